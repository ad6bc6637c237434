/*
 * Runs the verse screen. onCreate sets the static paths, installs the bundled databases and loads
 * saved preferences into the static fields, then shows the verse whose _id is prefs_id. A worker
 * picks verses and announces each one in a UI_UPDATE broadcast carrying prefs_id; updateReceiver
 * takes that id and calls showVerse, so the screen follows the worker. The static fields are
 * shared with other screens: when needToUpdate is set, onResume reapplies fonts and theme.
 * Preferences are written back on every onPause, and the databases are closed in onDestroy.
 */
package com.raldanex.apps.bibleverses;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class main extends AppCompatActivity {
	/**
	 * Set true only as the last step of onCreate, after ads and billing have been created.
	 */
	public static boolean isInitOK = false;
	/**
	 * Holds this activity once onCreate has run, for code that needs a Context without a reference
	 * to main.
	 */
	public static Context ctx;
	public static View mainLayout;
	/**
	 * Ends in "/", so a file name can be appended directly, as in APP_DB_PATH + DB_NAME.
	 */
	public static String APP_DB_PATH = "";
	public static String APP_SD_PATH = "";
	public static String APP_SHARE_SD_DIR = "";
	public static final String DB_NAME = "verses.db";
	/**
	 * File name of the bookmarks database; copyDatabases copies it only when it is absent and
	 * never replaces it.
	 */
	public static final String DB_NAME_LIST = "label";
	public static String prefsFontFace = "";
	/**
	 * Text size in sp units, applied by applyPrefs.
	 */
	public static int prefsFontSize = 24;
	/**
	 * Names a background drawable with ".jpg" added, and also chooses dark or light text through
	 * isDarkTheme.
	 */
	public static String prefsTheme = "bg_light.jpg";
	/**
	 * When set, the next onResume clears it and reapplies fonts and theme.
	 */
	public static boolean needToUpdate = false;
	public static boolean prefsNotifyActive = true;
	public static boolean prefsLastPurchaseState = false;
	/**
	 * The _id of the shown verse in table currentBible + "0". The value -1 means no verse has been
	 * picked yet, and in that case onCreate schedules the worker.
	 */
	public static long prefs_id = -1;
	/**
	 * Increased on each refresh tap; the tests reset it because it is static.
	 */
	public static int refreshClickedNum = 0;
	public static long prefsInterstitialLastShowed = 0;
	public static long prefsPrevIntersitialLoaded = 0;

	// The verses table is <language>0, as WorkerCustom reads it.
	private String currentBible;
	/**
	 * Keep the last verse actually shown, so copy and share use what is on screen; both stay empty
	 * until a verse is found.
	 */
	private String verse = "", reference = "";

	/**
	 * Runs on each UI_UPDATE broadcast. If the intent has no prefs_id, the current id is kept and
	 * the same verse is shown again.
	 */
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			prefs_id = intent.getLongExtra("prefs_id", prefs_id);
			showVerse();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		// The parent of the database path is the app's databases directory.
		APP_DB_PATH = getDatabasePath(DB_NAME).getParent() + "/";
		APP_SD_PATH = Utils.getSDPath(this);
		// Share pictures go under the cache directory, which onShareEvent exposes through
		// FileProvider.
		APP_SHARE_SD_DIR = getCacheDir().getPath() + "/share/";
		// Must run before showVerse, because readVerse opens the verses database.
		copyDatabases();

		SharedPreferences prefs = getSharedPreferences("BibleVersesPrefs", Context.MODE_PRIVATE);
		// Defaults to the device language; for example "en" makes readVerse query table en0.
		currentBible = prefs.getString("prefs_locale", Locale.getDefault().getLanguage());
		prefsFontFace = prefs.getString("prefs_font_face", "");
		prefsFontSize = prefs.getInt("prefs_font_size", 24);
		prefsTheme = prefs.getString("prefs_theme", "bg_light.jpg");
		prefsLastPurchaseState = prefs.getBoolean("prefs_last_purchase_state", false);
		prefs_id = prefs.getLong("prefs_id", -1);

		// The layout must be set before findViewById and applyPrefs run.
		setContentView(R.layout.activity_main);
		mainLayout = findViewById(R.id.main_layout);
		// applyPrefs uses mainLayout, so it must follow the lookup above.
		applyPrefs();
		// If prefs_id matches no row, the views keep their layout text until a broadcast arrives.
		showVerse();
		// The action is the package name plus ".UI_UPDATE"; it must match what the worker
		// broadcasts.
		registerReceiver(updateReceiver, new IntentFilter(constanta.packageName + ".UI_UPDATE"));

		// Once a verse is picked, WorkManager keeps the periodic work; starting it again would pick another verse.
		if (prefs_id == -1) WorkerStarter.startPeriodicalWorker(this);
		// create binds the ads code to this activity before init uses it.
		ads.create(this);
		ads.init();
		new billingManager(this);
		isInitOK = true;
	}

	/**
	 * Copies both databases from res/raw when missing; the verses one also replaces the installed copy when the
	 * shipped one has a newer user version.
	 */
	private void copyDatabases() {
		// Copies the shipped database to a side file first, so the installed copy stays whole
		// until the version check.
		File verses = new File(APP_DB_PATH, DB_NAME);
		if (verses.exists()) {
			File shipped = new File(APP_DB_PATH, DB_NAME + ".new");
			Utils.reWriteFileFromRaw(this, getPackageName(), "verses", shipped.getName());
			// For example, an installed copy at version 0 and a shipped one at version 1 lets the
			// shipped file take the name verses.db. With equal versions the installed copy stays
			// and the .new file is deleted.
			if (Utils.getDbVersionFromFile(shipped) > Utils.getDbVersionFromFile(verses)) {
				// Closes the open handle first, so no connection still points at the replaced
				// file.
				Utils.closeDB();
				shipped.renameTo(verses);
			} else shipped.delete();
		} else Utils.reWriteFileFromRaw(this, getPackageName(), "verses", DB_NAME);
		// Bookmarks come from res/raw only on first install; after that the user's file is kept.
		if (!new File(APP_DB_PATH, DB_NAME_LIST).exists()) {
			Utils.reWriteFileFromRaw(this, getPackageName(), "label", DB_NAME_LIST);
		}
	}

	/** Reference ("John 3, 16", as the notification titles it) and text of the verse with this _id, or null. */
	private String[] readVerse(long id) {
		// Returns null when the database cannot be opened.
		if (!Utils.openDB()) return null;
		String[] ret = null;
		// The table name is built as currentBible plus "0", and the id is bound as a query
		// argument.
		Cursor cursor = Utils.getDB().rawQuery("SELECT * FROM " + currentBible + "0" + " WHERE _id = ?;", new String[] {Long.toString(id)});
		if (cursor.moveToFirst()) {
			// Columns 1 and 2 are joined with ", " for the reference, so "3" and "16" give "3,
			// 16". Column 5 is the verse text.
			ret = new String[] {cursor.getString(1) + ", " + cursor.getString(2), cursor.getString(5)};
		}
		cursor.close();
		return ret;
	}

	/**
	 * Shows the verse and text for prefs_id, and labels the bookmark button by whether that verse
	 * is bookmarked. Callers run it again after any bookmark change so the label stays correct.
	 */
	void showVerse() {
		String[] shown = readVerse(prefs_id);
		// When no row is found, the previous verse, reference and views are left as they were.
		if (shown == null) return;
		reference = shown[0];
		verse = shown[1];
		((TextView) findViewById(R.id.verseText)).setText(verse);
		((TextView) findViewById(R.id.verseRef)).setText(reference);
		((Button) findViewById(R.id.bookmarkBtn)).setText(Utils.findBookmarkVerse(currentBible, prefs_id) ? R.string.app_item_unbookmark : R.string.app_item_bookmark);
	}

	// Theme values name their background drawable; the dark ones say so in their name.
	private boolean isDarkTheme() {
		// For example, "bg_dark.jpg" counts as dark and "bg_light.jpg" does not.
		return prefsTheme.contains("dark");
	}

	void applyPrefs() {
		TextView text = findViewById(R.id.verseText);
		TextView ref = findViewById(R.id.verseRef);
		Typeface face = Typeface.DEFAULT;
		// An empty face keeps the default typeface; otherwise the font is loaded from the asset
		// "fonts/<name>-F.ttf".
		if (!prefsFontFace.equals("")) {
			face = Typeface.createFromAsset(getAssets(), "fonts/" + prefsFontFace + "-F.ttf");
		}
		text.setTypeface(face);
		ref.setTypeface(face, Typeface.BOLD);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefsFontSize);
		// Dark themes get white text and light themes near-black rgb(40, 40, 40), for both the
		// verse and its reference.
		int color = isDarkTheme() ? Color.WHITE : Color.rgb(40, 40, 40);
		text.setTextColor(color);
		ref.setTextColor(color);
		// Strips ".jpg" and looks up the drawable of that name, so "bg_light.jpg" becomes drawable
		// bg_light.
		mainLayout.setBackgroundResource(getResources().getIdentifier(prefsTheme.replaceAll(".jpg", ""), "drawable", getPackageName()));
	}

	private void savePrefs() {
		// prefs_locale is read in onCreate but not written here, so the stored bible choice stays
		// as it was.
		getSharedPreferences("BibleVersesPrefs", Context.MODE_PRIVATE).edit()
				.putString("prefs_font_face", prefsFontFace)
				.putInt("prefs_font_size", prefsFontSize)
				.putString("prefs_theme", prefsTheme)
				.putBoolean("prefs_last_purchase_state", prefsLastPurchaseState)
				.putLong("prefs_id", prefs_id)
				.apply();
	}

	/** The worker picks the next verse and broadcasts it; the receiver shows it. */
	public void onRefreshEvent(View v) {
		// Starting the worker again makes it pick another verse; the new verse arrives through
		// updateReceiver, not as a return value.
		WorkerStarter.startPeriodicalWorker(this);
		refreshClickedNum++;
		ads.showInterstitial();
	}

	public void onCopyEvent(View v) {
		// Copies the verse, then its reference on the next line.
		Utils.putText(this, verse + "\n" + reference);
	}

	public void onShareEvent(View v) {
		// Creates the directory, then removes older PNGs, so after a share it holds only the new
		// picture.
		new File(APP_SHARE_SD_DIR).mkdirs();
		Utils.deleteAllPNGs();
		// Style 1 draws for a dark theme and 0 for a light one. A null bitmap ends the share.
		Bitmap bitmap = Utils.drawTextToBitmap(this, isDarkTheme() ? 1 : 0, verse, reference);
		if (bitmap == null) return;
		// The timestamp gives each share a new file name and URI.
		File file = new File(APP_SHARE_SD_DIR + "verse" + System.currentTimeMillis() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return;
		}
		// The authority is the package name plus ".fileprovider"; it has to match the provider
		// declared under that authority.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// Lets the app that receives the share read the content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, getString(R.string.app_item_share)));
	}

	public void onBookmarkEvent(View v) {
		// Toggles the bookmark: it deletes an existing one, or writes one with -1 as its third
		// argument.
		if (Utils.findBookmarkVerse(currentBible, prefs_id)) Utils.deleteBookmarkVerse(currentBible, prefs_id);
		else Utils.writeBookmarkVerse(currentBible, prefs_id, -1);
		// Shows the verse again so the button label reflects the new state.
		showVerse();
	}

	/** Lists the bookmarks of this bible, newest first: a click shows the verse, a long click deletes the bookmark. */
	void showBookmarks() {
		if (!Utils.openMarkDB()) return;
		final List<Long> ids = new ArrayList<Long>();
		final List<String> rows = new ArrayList<String>();
		// Bookmarks store the table name with its "0" suffix, for example "en0", and the verse _id
		// in _id_rec.
		Cursor cursor = Utils.getMarkDB().rawQuery("SELECT _id, _id_rec FROM bookmark WHERE _name_bible = ? ORDER BY time DESC;", new String[] {currentBible + "0"});
		while (cursor.moveToNext()) {
			// Bookmarks whose verse is not found are skipped. ids and rows grow together, so a
			// list position indexes both.
			String[] marked = readVerse(cursor.getLong(1));
			if (marked != null) {
				ids.add(cursor.getLong(0));
				rows.add(marked[0] + "\n" + marked[1]);
			}
		}
		cursor.close();
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.menu_list);
		dialog.setTitle(R.string.app_item_bookmarks);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.row_menu, R.id.name, rows);
		ListView lv = dialog.findViewById(R.id.menuView);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the bookmark id back to its verse _id, then shows that verse.
				prefs_id = Utils.getVerseIDByBookmarkID(ids.get(position));
				showVerse();
				dialog.dismiss();
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// ids.remove returns the bookmark id at that position. The ArrayAdapter wraps rows
				// itself, so adapter.remove shrinks rows too and both lists stay aligned.
				Utils.deleteBookmarkVerseByBookmarkId(ids.remove(position));
				adapter.remove(adapter.getItem(position));
				// Relabels the bookmark button in case the deleted bookmark was on the shown
				// verse.
				showVerse();
				// Returning true consumes the long click, so no ordinary click follows it.
				return true;
			}
		});
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_bookmarks:
				showBookmarks();
				return true;
			case R.id.menu_prefs:
				// Each screen's static init flag is set before the screen is started.
				Prefs.isPrefsInitOK = true;
				startActivity(new Intent(this, Prefs.class));
				return true;
			case R.id.menu_about:
				About.isAboutInitOK = true;
				startActivity(new Intent(this, About.class));
				return true;
			case R.id.menu_contact:
				BugReport.isBugInitOK = true;
				startActivity(new Intent(this, BugReport.class));
				return true;
			case R.id.menu_removeads:
				billingManager.showBuyGotoAlert(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ads.resume();
		// The flag is cleared before applying, so later resumes skip the work until it is set
		// again.
		if (needToUpdate) {
			needToUpdate = false;
			applyPrefs();
		}
	}

	@Override
	protected void onPause() {
		ads.pause();
		// Saves on every pause, so the state survives even if the process is killed while main is
		// in the background.
		savePrefs();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(updateReceiver);
		ads.destroy();
		billingManager.destroy();
		// Both databases are closed when main goes away.
		Utils.closeDB();
		Utils.closeMarkDB();
		super.onDestroy();
	}
}
