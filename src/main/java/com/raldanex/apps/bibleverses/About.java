/*
 * Shows the about screen: linkified homepage text, a clickable privacy policy, the installed
 * version name, and buttons that open the rating link, the contact form or a purchase prompt. It
 * builds its views only when its static flag was set before launch; otherwise it may start main
 * and then closes. Back and the home arrow both just finish it.
 */
package com.raldanex.apps.bibleverses;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class About extends AppCompatActivity {
	/**
	 * Static gate read in onCreate; it stays false unless other code sets it, so starting this
	 * activity without that step makes it close at once.
	 */
	public static boolean isAboutInitOK = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the flag, open main only if main has not initialised itself, and swallow any
		// launch failure; either way this activity finishes before touching the layout.
		if (!isAboutInitOK) {
			Log.e("100500","prefs init failed!!!");
			if (!main.isInitOK) {
				try {
					Intent intent = new Intent(this, main.class); 
					startActivity(intent);
				}
				catch (Exception e) {
				}
			}
			finish();
			return;
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.app_item_about));
		getWindow().setBackgroundDrawableResource(R.color.white80_color);
		setContentView(R.layout.activities_about);
		TextView textView = findViewById(R.id.homepageText);
		Linkify.addLinks(textView, Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
		textView = findViewById(R.id.privacyPolicy);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		try {
			String packageName = getApplicationContext().getPackageName();
			// The version name comes from the package manager for this package; if the lookup
			// throws NameNotFoundException, the version text is left empty.
			String versionName =  getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
			textView = findViewById(R.id.appver);
			textView.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			textView = findViewById(R.id.appver);
			textView.setText("");
		}		
	}
	
	public void onRateEvent(View v) {
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_app_link)));startActivity(viewIntent);
	}
	
	public void onContactEvent(View v) {
		// BugReport refuses to build unless this static flag is set, so it is raised before the
		// start.
		BugReport.isBugInitOK = true;
		Intent intent = new Intent(getApplicationContext(), BugReport.class); 
		startActivity(intent);
	}
	
	public void onBuyEvent(View v) {
		billingManager.showBuyGotoAlert(this);

	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
		        return super.onKeyDown(keyCode, event);
		}
	}	

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
