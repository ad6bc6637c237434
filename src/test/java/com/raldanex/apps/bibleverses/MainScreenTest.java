/*
 * Robolectric tests of main's buttons and menu. Each test starts main through AppHost, whose
 * WorkManager runs work on the calling thread. A refresh therefore picks, broadcasts and shows a
 * new verse within the click. The tests read the shown text, main's static fields, the clipboard,
 * started intents and the latest dialog. The theme test also runs main through a Prefs round trip
 * and a restart.
 */
package com.raldanex.apps.bibleverses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<main> controller;
    private main screen;

    @Before
    public void open() {
        controller = AppHost.start();
        screen = controller.get();
    }

    @After
    public void close() {
        AppHost.stop(controller);
    }

    /**
     * Returns the text shown in the TextView with that id.
     */
    private String shown(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // Idling the main looper after the click delivers the worker's broadcast, so the new verse
        // is on screen before the asserts.
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(ListView list, int position) {
        // Builds the row's view from the adapter, because performItemClick needs a view for that
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void refreshBringsAnotherVerseAndCountsTheClick() {
        String before = shown(R.id.verseText);
        long id = main.prefs_id;
        // The counter is static, so it is reset here to get an exact count of one.
        main.refreshClickedNum = 0;
        click(R.id.refreshBtn);
        assertNotEquals(id, main.prefs_id);
        assertNotEquals(before, shown(R.id.verseText));
        assertEquals(1, main.refreshClickedNum);
    }

    @Test
    public void copyPutsTheVerseAndItsReferenceOnTheClipboard() {
        click(R.id.copyBtn);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown(R.id.verseText) + "\n" + shown(R.id.verseRef), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareReplacesOlderPicturesWithOneAndOffersItThroughAChooser() throws Exception {
        // The share directory exists only once something has been shared.
        assertFalse(new File(main.APP_SHARE_SD_DIR).exists());
        Utils.deleteAllPNGs();
        new File(main.APP_SHARE_SD_DIR).mkdirs();
        // A leftover picture proves that share clears older PNGs before writing its own.
        File old = new File(main.APP_SHARE_SD_DIR, "old.png");
        assertTrue(old.createNewFile());
        click(R.id.shareBtn);
        String[] pictures = new File(main.APP_SHARE_SD_DIR).list();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].endsWith(".png") && !pictures[0].equals("old.png"));

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        // The content URI ends in the file name, so it points at the picture that was just
        // written.
        assertEquals(pictures[0], picture.getLastPathSegment());
    }

    @Test
    public void aBookmarkIsListedOpensItsVerseAndIsDeletedOnALongClick() {
        long marked = main.prefs_id;
        String markedText = shown(R.id.verseText);
        // Bookmarks the shown verse under the "en" bible.
        click(R.id.bookmarkBtn);
        assertTrue(Utils.findBookmarkVerse("en", marked));
        assertEquals(screen.getString(R.string.app_item_unbookmark), ((Button) screen.findViewById(R.id.bookmarkBtn)).getText().toString());
        click(R.id.refreshBtn);
        // The refreshed verse is not bookmarked, so the button goes back to the bookmark label.
        assertFalse(Utils.findBookmarkVerse("en", main.prefs_id));
        assertEquals(screen.getString(R.string.app_item_bookmark), ((Button) screen.findViewById(R.id.bookmarkBtn)).getText().toString());

        shadowOf(screen).clickMenuItem(R.id.menu_bookmarks);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menuView);
        // Only the single bookmark from above is listed.
        assertEquals(1, list.getCount());
        clickRow(list, 0);
        // Clicking the row brings back the bookmarked verse and its text.
        assertEquals(marked, main.prefs_id);
        assertEquals(markedText, shown(R.id.verseText));

        shadowOf(screen).clickMenuItem(R.id.menu_bookmarks);
        list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menuView);
        // Calls the long-click listener directly with position 0; this deletes the bookmark and
        // empties the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(0, list.getCount());
        assertFalse(Utils.findBookmarkVerse("en", marked));
    }

    @Test
    public void aThemeChosenInSettingsIsAppliedOnReturnAndKeptAcrossARestart() {
        shadowOf(screen).clickMenuItem(R.id.menu_prefs);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // Pauses and stops main, as happens when Prefs covers it.
        controller.pause().stop();
        Prefs prefs = Robolectric.buildActivity(Prefs.class, opened).setup().get();
        // Row 2 of the settings list opens the theme dialog, and its row 1 picks Dark.
        clickRow((ListView) prefs.findViewById(R.id.prefsList), 2);
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menuView), 1);
        assertEquals("Dark", ((TextView) ((ListView) prefs.findViewById(R.id.prefsList)).getAdapter().getView(2, null, null).findViewById(R.id.summary)).getText().toString());
        // A back key down and up pair finishes Prefs.
        prefs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        prefs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(prefs.isFinishing());
        // Restarting and resuming main runs onResume, which reapplies the theme and turns the text
        // white.
        controller.restart().resume();
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.verseText)).getCurrentTextColor());

        AppHost.stop(controller);
        // Sets the static field back to light, so the check after the restart proves the theme was
        // read from the saved preferences.
        main.prefsTheme = "bg_light.jpg";
        controller = AppHost.start();
        screen = controller.get();
        assertEquals("bg_dark.jpg", main.prefsTheme);
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.verseText)).getCurrentTextColor());
    }
}
