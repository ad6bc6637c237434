/*
 * Periodic background work that picks a not-yet-shown verse at random from the locale's verse
 * table, marks it shown and posts it as a notification. doWork calls getVerse, which opens its own
 * database handle, updates the show_state flags, saves the chosen id and timestamp in
 * SharedPreferences, broadcasts them for a UI update, then closes the handle. The returned
 * "chapter, verse***text" string is split by getNotification into title and body. The channel is
 * created before each notification is built.
 */
package com.raldanex.apps.bibleverses;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Locale;
import java.util.Random;

public class WorkerCustom extends Worker {

	/**
	 * The same id is used to create the channel and to build the notification; on API 26 and above
	 * the notification is posted to the channel with that id.
	 */
	final String NOTIFICATION_CHANNEL_ID = "NOTIFY_CHANNEL_VERSES";
	Context ctx;
	public WorkerCustom(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		ctx = context;
	}
	@NonNull
	@Override
	public Result doWork() {
        final String TAG = "TAG";
        // The fixed tag and id make each new verse replace the previous notification instead of
        // stacking.
        final int NOTIFICATION_ID = 100;
		Log.e("102500", "doWork Periodic");
        String notificationText = getVerse(ctx);
        // Nothing is posted when no verse was found or the database could not be opened. The work
        // still reports success either way.
        if (notificationText != null && !notificationText.isEmpty()) {
            createNotificationChannel(ctx);
            Notification notification = getNotification(ctx, notificationText);
            NotificationManagerCompat.from(ctx).notify(TAG, NOTIFICATION_ID, notification);
        }

		return Result.success();
	}
    private void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Only required for API 26+
            //Set the channel params
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "My Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setDescription("My Description");
            // Creating a channel whose id already exists does not add a second one, so calling
            // this on every run is harmless.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
    private Notification getNotification(Context context, String notificationText) {

        // Split into the chapter:verse title and the verse text
        String verse = null, chapverseText = null;
        if (notificationText != null && !notificationText.isEmpty()) {
            // For example, "A, 5***T" gives the title "A, 5" and the body "T". Without the marker,
            // the title falls back to the app name and the whole string becomes the body.
            int pos = notificationText.indexOf("***");
            if (pos != -1) {
                chapverseText = notificationText.substring(0, pos);
                verse = notificationText.substring(pos + 3);
            }
        }
        if ((verse != null) && (chapverseText != null)) {
            notificationText = verse;
        } else chapverseText = context.getResources().getString(R.string.app_name);


        //Set the intent parameters
        Intent intent = new Intent(context, Splash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Tapping the notification opens Splash; FLAG_ACTIVITY_SINGLE_TOP reuses that activity
        // when it is already on top.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(chapverseText)
                .setContentText(notificationText)
                .setTicker(context.getResources().getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .setAutoCancel(true);

        return builder.build();
    }

	// Load new verse
    public String getVerse(Context ctx) {
        Random random;
        String notificationText = null, chapterNum = "", verseNum = "", numText = "", text = "";
        String APP_SD_PATH = Utils.getSDPath(ctx);
        Cursor cursor;
        SQLiteDatabase db = null;
        long random_id = -1;
        long timestamp_ = System.currentTimeMillis();
		// Get current verse info
        SharedPreferences prefs = ctx.getSharedPreferences("BibleVersesPrefs", Context.MODE_PRIVATE);
        // The verse table is named after the saved locale plus "0"; the locale defaults to the
        // device language.
        String prefs_locale = prefs.getString("prefs_locale", Locale.getDefault().getLanguage());
        // The stored timestamp is kept as-is when no verse is picked below.
        timestamp_ = prefs.getLong("prefs_timestamp", timestamp_);

        try {
            db = SQLiteDatabase.openDatabase(APP_SD_PATH + main.DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			db = null;
		};
        if (db == null) {
            // In a process started for this work alone main never ran, so its path is still empty.
            if (main.APP_DB_PATH.isEmpty()) main.APP_DB_PATH = ctx.getDatabasePath(main.DB_NAME).getParent() + "/";
            try {
	            db = SQLiteDatabase.openDatabase(main.APP_DB_PATH + main.DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
			} catch (SQLiteException e) {
				db = null;
			};
        }
        // Without a database, nothing is saved or broadcast and null is returned.
        if (db == null) return notificationText;	

        // When every verse has been shown, start the cycle again
        cursor = db.rawQuery("SELECT * FROM " + prefs_locale + "0" + " WHERE " + "show_state" + " = 0;", null);
        // A missing cursor, or no unshown rows left, resets every row's show_state to 0.
        boolean run = false;
        if (cursor != null) {
        	run = (cursor.getCount() == 0);
            cursor.close();
        } else run = true;
        if (run) {
        	try {
         		db.execSQL("UPDATE " + prefs_locale + "0" + " SET " + "show_state" + " = 0;");
            } catch (SQLiteException e) {
            }
        	
        }
        cursor = db.rawQuery("SELECT * FROM " + prefs_locale + "0" + " WHERE " + "show_state" + " = 0;", null);
        if (cursor != null) {
        	if (cursor.getCount() != 0) {
        		cursor.moveToFirst();
                random = new Random();
                int count = cursor.getCount();
        		// Picks a uniformly random unshown row; with 3 rows, nextInt(3) gives position 0,
        		// 1 or 2.
        		cursor.moveToPosition(random.nextInt(count));
        		random_id = cursor.getLong(0);
        		// get verse text
                text = cursor.getString(5);
        		// get chapter:verse
        		chapterNum = cursor.getString(1);
    			verseNum = cursor.getString(2);
    			numText = cursor.getString(3);
      			timestamp_ = System.currentTimeMillis();
      			// "***" separates the "chapter, verse" title from the text for getNotification.
      			notificationText = chapterNum + ", " + verseNum + "***" + text;
	            try {
	        		// Marking the row shown keeps it from being picked again until every row has
	        		// been shown and the flags are reset.
	        		db.execSQL("UPDATE " + prefs_locale + "0" + " SET " + "show_state=1" + " WHERE " + "_id" + " = " + Long.toString(random_id) + ";");
	            } catch (SQLiteException e) {
	            }
        	}
        	cursor.close();
        }

		// Save new verse info
        SharedPreferences.Editor prefs_editor;
        prefs_editor = prefs.edit();
        // random_id stays -1 when no row was picked.
        prefs_editor.putLong("prefs_id", random_id);
        prefs_editor.putLong("prefs_timestamp", timestamp_);
        // commit writes synchronously, so the values are stored before the broadcast below goes
        // out.
        prefs_editor.commit();
        
        if (ctx != null) {
	        Intent intent; 
	        intent = new Intent();
	        intent.putExtra("prefs_id", random_id);
	        intent.putExtra("prefs_timestamp", timestamp_);
            intent.putExtra("verse", notificationText);
            // Unlike the notification title, this extra also appends ":" and column 3.
            intent.putExtra("chapter_verse", chapterNum + ", " + verseNum + ":" + numText);
		    // The action string is built from constanta.packageName, so receivers must register
		    // for the same string.
		    intent.setAction(constanta.packageName + ".UI_UPDATE");
		    ctx.sendBroadcast(intent);
        }

        // End
        if ((db != null) && (db.isOpen())) {
            db.close();
        }
        return notificationText;
	}

}
