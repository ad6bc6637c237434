/*
 * Robolectric tests for the About and contact screens reached from main's options menu. Each test
 * starts main through AppHost and clicks a menu entry. It then builds the activity from the exact
 * intent main started and checks what that screen shows. It also checks which intents or dialogs
 * the screen's buttons produce.
 */
package com.raldanex.apps.bibleverses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AboutContactTest {
    /**
     * A fresh main for each test, created by AppHost in open and closed by AppHost in close.
     */
    private ActivityController<main> controller;

    @Before
    public void open() {
        controller = AppHost.start();
    }

    @After
    public void close() {
        AppHost.stop(controller);
    }

    /** Opens the activity that main's menu entry starts. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T openFromMenu(int item) throws ClassNotFoundException {
        shadowOf(controller.get()).clickMenuItem(item);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // The class is taken from the intent's component, so the test opens whichever activity
        // main really started, with that intent's extras.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static void clickButton(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views by their displayed text and clicks the first match; if no view matches,
        // get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void aboutShowsVersionAndLinksAndItsButtonsRateContactAndBuy() throws Exception {
        About about = openFromMenu(R.id.menu_about);
        assertEquals("About", about.getSupportActionBar().getTitle());
        // The shown version must equal "1.2", so this check changes whenever the app's version
        // text changes.
        assertEquals("1.2", ((TextView) about.findViewById(R.id.appver)).getText().toString());
        assertEquals(1, ((TextView) about.findViewById(R.id.homepageText)).getUrls().length);
        TextView privacy = (TextView) about.findViewById(R.id.privacyPolicy);
        assertTrue(privacy.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(1, privacy.getUrls().length);

        clickButton(about, "Rate");
        // getNextStartedActivity consumes the queued intent, so each check reads the intent its
        // own click started.
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(about.getString(R.string.app_app_link), rate.getDataString());
        clickButton(about, "Contact us");
        assertEquals(BugReport.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        clickButton(about, "Remove ads");
        // Remove ads opens a dialog holding the radioGroupBuy choices.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.radioGroupBuy) != null);
    }

    @Test
    public void contactSendsNameAndMessageAsAnEmail() throws Exception {
        BugReport contact = openFromMenu(R.id.menu_contact);
        ((TextView) contact.findViewById(R.id.nameText)).setText("Ann");
        ((TextView) contact.findViewById(R.id.bugText)).setText("The font is too small.");
        // The send button builds the email intent from the two fields set above.
        contact.findViewById(R.id.send).performClick();
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent is wrapped in a chooser as its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"bugs@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject ends with the sender's name, here "Ann".
        assertEquals("Bible Verses support ticket from Ann", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The font is too small.", email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
