/*
 * Robolectric tests of the verse notification worker, checking the verses table en0, the id saved
 * under prefs_id in BibleVersesPrefs, the posted notifications and main's views. Each test either
 * starts main through AppHost or runs the worker, then idles the main looper so queued work
 * finishes before any check. The controller field is shared with close, which hands it to
 * AppHost.stop after every test. Notifications are read from the shadow NotificationManager, so
 * only what this process posted is seen.
 */
package com.raldanex.apps.bibleverses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import kotlin.coroutines.EmptyCoroutineContext;

@RunWith(RobolectricTestRunner.class)
public class VerseNotificationTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in a test that never starts main, or that destroys main itself; close passes it
     * on either way.
     */
    private ActivityController<main> controller;

    @After
    public void close() {
        AppHost.stop(controller);
    }

    /**
     * Reads the shadow's list afresh on each call, so a count taken after more work sees the new
     * posts.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void theWorkerPostsAnUnshownVerseMarksItAndSavesItsId() {
        controller = AppHost.start();
        // The default -1 means no id was saved; the query then finds no row and the moveToFirst
        // check fails.
        long id = app.getSharedPreferences("BibleVersesPrefs", Context.MODE_PRIVATE).getLong("prefs_id", -1);
        SQLiteDatabase db = StartTest.versesDb();
        // Columns 0 to 3 are chapter, verse, text and show_state; a row with chapter C and verse V
        // must give the title "C, V".
        Cursor cursor = db.rawQuery("SELECT chapter, verse, text, show_state FROM en0 WHERE _id = ?", new String[] {Long.toString(id)});
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getInt(3));
        // Exactly one shown row proves the posted verse is the only one marked.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "en0", "show_state = 1"));
        db.close();

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals(cursor.getString(0) + ", " + cursor.getString(1), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(cursor.getString(2), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(cursor.getString(2), ((TextView) controller.get().findViewById(R.id.verseText)).getText().toString());
    }

    @Test
    public void whenEveryVerseIsShownTheCycleStartsAgain() {
        controller = AppHost.start();
        SQLiteDatabase db = StartTest.versesDb();
        // Marks every verse shown, so the worker run below finds none left unshown.
        db.execSQL("UPDATE en0 SET show_state = 1");
        WorkerStarter.startPeriodicalWorker(app);
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 1 shows the marks were cleared and only the verse picked in the new cycle was
        // marked.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "en0", "show_state = 1"));
        db.close();
    }

    @Test
    public void inAProcessWhereMainNeverRanTheWorkerPostsTheVerseItSaves() {
        controller = AppHost.start();
        // Destroying main and cancelling its notification leaves the worker run below as the only
        // source of the one notification checked later.
        controller.pause().stop().destroy();
        controller = null;
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Clears main's static path, as in a process where main never ran.
        main.APP_DB_PATH = "";
        WorkerStarter.startPeriodicalWorker(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, notifications().size());
        long id = app.getSharedPreferences("BibleVersesPrefs", Context.MODE_PRIVATE).getLong("prefs_id", -1);
        SQLiteDatabase db = StartTest.versesDb();
        Cursor cursor = db.rawQuery("SELECT chapter, verse FROM en0 WHERE _id = ?", new String[] {Long.toString(id)});
        assertTrue(cursor.moveToFirst());
        assertEquals(cursor.getString(0) + ", " + cursor.getString(1), notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        cursor.close();
        db.close();
    }

    @Test
    public void textWithoutTheSeparatorIsTitledWithTheAppName() throws Exception {
        // Built by hand with empty input and no tags; Runnable::run runs any task at once on the
        // calling thread.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, EmptyCoroutineContext.INSTANCE, null, null, null, null);
        // getNotification is private, so reflection calls it directly and tests the title choice
        // without running the worker.
        Method getNotification = WorkerCustom.class.getDeclaredMethod("getNotification", Context.class, String.class);
        getNotification.setAccessible(true);
        Notification notification = (Notification) getNotification.invoke(new WorkerCustom(app, parameters), app, "Be still");
        assertEquals("Bible Verses", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Be still", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aTapWithMainClosedOpensSplashThenMainOnTheNotifiedVerse() throws Exception {
        controller = AppHost.start();
        // Taken while main runs and compared at the end, showing that opening main from the tap
        // leaves the scheduled work as it was.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(WorkerStarter.worker_tag).get();
        controller.pause().stop().destroy();
        controller = null;
        Notification notification = notifications().get(0);
        String title = notification.extras.getString(Notification.EXTRA_TITLE);

        // The pending intent's saved intent shows which activity a tap opens.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), tap.getComponent().getClassName());
        Splash splash = Robolectric.buildActivity(Splash.class, tap).setup().get();
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(main.class.getName(), opened.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Main is built from the intent Splash started, so it sees what the notification carried.
        controller = Robolectric.buildActivity(main.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(title, ((TextView) controller.get().findViewById(R.id.verseRef)).getText().toString());
        // One notification with the same title shows that opening main posted no second or
        // different verse.
        assertEquals(1, notifications().size());
        assertEquals(title, notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(work, WorkManager.getInstance(app).getWorkInfosByTag(WorkerStarter.worker_tag).get());
    }
}
