/*
 * Robolectric tests of main's first start. It shows a verse from the bundled database and
 * schedules the verse worker. It also replaces an older installed verses database but leaves an
 * existing bookmarks file alone. Each test starts main through AppHost and reads the database
 * files directly through APP_DB_PATH.
 */
package com.raldanex.apps.bibleverses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ActivityController<main> controller;

    @After
    public void close() {
        AppHost.stop(controller);
    }

    /**
     * Opens the installed verses file directly, separate from the handle Utils keeps.
     */
    static SQLiteDatabase versesDb() {
        return SQLiteDatabase.openDatabase(main.APP_DB_PATH + main.DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Test
    public void startShowsAShippedVerseAndSchedulesTheWorker() throws Exception {
        controller = AppHost.start();
        main screen = controller.get();
        assertTrue(main.isInitOK);
        SQLiteDatabase db = versesDb();
        // Reads table en0, the table for the English locale, to compare its row with what the
        // screen shows.
        Cursor cursor = db.rawQuery("SELECT chapter, verse, text FROM en0 WHERE _id = ?", new String[] {Long.toString(main.prefs_id)});
        assertTrue(cursor.moveToFirst());
        assertEquals(cursor.getString(2), ((TextView) screen.findViewById(R.id.verseText)).getText().toString());
        // The reference is the chapter and verse joined by ", ".
        assertEquals(cursor.getString(0) + ", " + cursor.getString(1), ((TextView) screen.findViewById(R.id.verseRef)).getText().toString());
        db.close();
        List<WorkInfo> work = WorkManager.getInstance(screen).getWorkInfosByTag(WorkerStarter.worker_tag).get();
        // Exactly one enqueued work item carries the worker tag.
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void anOlderVersesCopyIsReplacedWhileTheInstalledOneAndTheBookmarksStay() {
        Context app = RuntimeEnvironment.getApplication();
        app.getDatabasePath(main.DB_NAME).getParentFile().mkdirs();
        // An empty verses file at user version 0 exists before the first start.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(main.DB_NAME), null).close();
        // A bookmarks file with one row is created, to check that start keeps it.
        SQLiteDatabase label = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(main.DB_NAME_LIST), null);
        label.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY, _name_bible TEXT, _id_rec INTEGER, _num TEXT, parent TEXT, current TEXT, text TEXT, time INTEGER)");
        label.execSQL("INSERT INTO bookmark (_name_bible, _id_rec) VALUES ('en0', 1)");
        label.close();

        controller = AppHost.start();
        // The shipped copy at version 1 replaced the older empty file.
        assertEquals(1, Utils.getDbVersionFromFile(new File(main.APP_DB_PATH, main.DB_NAME)));
        AppHost.stop(controller);
        // On the second start the versions are equal, so the installed copy stays; the rows with
        // show_state = 1 are counted in that copy.
        controller = AppHost.start();
        SQLiteDatabase db = versesDb();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "en0", "show_state = 1"));
        db.close();
        label = SQLiteDatabase.openDatabase(main.APP_DB_PATH + main.DB_NAME_LIST, null, SQLiteDatabase.OPEN_READONLY);
        // The existing bookmarks file was not replaced, so its single row remains.
        assertEquals(1, DatabaseUtils.queryNumEntries(label, "bookmark"));
        label.close();
    }
}
