/*
 * Shows a contact form and turns the typed name and message into an email sent through a chooser
 * of mail apps. It builds only when its static flag was set beforehand, as About's contact button
 * does; otherwise it may start main and then finishes. Back and the home arrow close it.
 */
package com.raldanex.apps.bibleverses;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class BugReport extends AppCompatActivity {
	/**
	 * Checked in onCreate; while false, the activity finishes without inflating its layout.
	 */
	public static boolean isBugInitOK = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isBugInitOK) {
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
		getSupportActionBar().setTitle(getResources().getString(R.string.app_item_contactus));
		getWindow().setBackgroundDrawableResource(R.color.white80_color);
		setContentView(R.layout.activities_bugreport);
		Button sendbtn = findViewById(R.id.send);
		sendbtn.requestFocus();
		sendbtn.setOnClickListener(sendBtnListener);
		
	}
	
    /**
     * Both text fields are read at click time, so it sends whatever they hold then; the subject
     * joins the app name with the entered name, and an empty name leaves the subject ending after
     * "from ".
     */
    private View.OnClickListener sendBtnListener = new View.OnClickListener() {
      public void onClick(View v) {
		TextView msg = findViewById(R.id.bugText);
		TextView name = findViewById(R.id.nameText);
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String[] mailto = { "bugs@mail.example" };
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailto);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name)+" support ticket from " + name.getText().toString());
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg.getText().toString());
		// The message/rfc822 type narrows the chooser to apps that handle email messages.
		emailIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(emailIntent, getString(R.string.app_message_chooseemail)));
      }
    };
	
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
