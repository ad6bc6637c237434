/*
 * Robolectric tests of the ad banner, the interstitial and the remove-ads purchase.
 * BillingClient's static storeProducts, ownedPurchases and flowPurchase decide what the store
 * offers, what is already owned and what a purchase flow returns. AppHost.stop clears them after
 * each test. Each test fills them before AppHost.start, because main sets up billing and ads
 * during onCreate.
 */
package com.raldanex.apps.bibleverses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    private ActivityController<main> controller;

    @After
    public void close() {
        AppHost.stop(controller);
    }

    /**
     * The banner counts as shown only when ad_layout holds exactly one child and that child is an
     * AdView.
     */
    private boolean bannerShown() {
        ViewGroup adLayout = (ViewGroup) controller.get().findViewById(R.id.ad_layout);
        return adLayout.getChildCount() == 1 && adLayout.getChildAt(0) instanceof AdView;
    }

    /** Opens the remove-ads dialog from main's menu, checks a choice and clicks Buy. */
    private AlertDialog buy(int choice) {
        // Opens the remove-ads dialog through main's menu, as a user would.
        shadowOf(controller.get()).clickMenuItem(R.id.menu_removeads);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(choice)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the billing callbacks and UI updates the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void setNetwork(boolean up) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void aPurchaseTurnsTheBannerOffWhileTheUnpaidDefaultLeavesItOn() {
        // The product is added before start, so its store price is known when the dialog opens.
        BillingClient.storeProducts.add(new SkuDetails(constanta.purchaseFullId, BillingClient.SkuType.INAPP, "€2.99"));
        controller = AppHost.start();
        assertTrue(bannerShown());

        AlertDialog dialog = buy(R.id.disable_forever);
        // The lifetime choice shows the store price, and the yearly choice ends with "$" and
        // constanta.costYear.
        assertTrue(((RadioButton) dialog.findViewById(R.id.disable_forever)).getText().toString().endsWith("€2.99"));
        assertTrue(((RadioButton) dialog.findViewById(R.id.disable_year)).getText().toString().endsWith("$" + constanta.costYear));
        // With no flowPurchase the purchase flow completes nothing, so the banner and the stored
        // purchase state stay as they were.
        assertTrue(bannerShown());
        assertFalse(main.prefsLastPurchaseState);

        Purchase purchase = new Purchase(constanta.purchaseFullId, "token", Purchase.PurchaseState.PURCHASED);
        // The next purchase flow returns this PURCHASED purchase.
        BillingClient.flowPurchase = purchase;
        buy(R.id.disable_forever);
        assertFalse(bannerShown());
        // A completed purchase must be acknowledged.
        assertTrue(purchase.isAcknowledged());
        controller.pause();
        // onPause saved the purchase state, so it can be read from the preferences after the
        // pause.
        assertTrue(controller.get().getSharedPreferences("BibleVersesPrefs", Context.MODE_PRIVATE).getBoolean("prefs_last_purchase_state", false));

        AppHost.stop(controller);
        // At the next start the owned purchase restores the ad-free state without a new flow.
        BillingClient.ownedPurchases.put(BillingClient.SkuType.INAPP, Collections.singletonList(purchase));
        controller = AppHost.start();
        assertFalse(bannerShown());
        assertTrue(main.prefsLastPurchaseState);
    }

    @Test
    public void buyingAnOwnedProductSaysSoAndTheSingleAppChoiceOpensTheStorePage() {
        BillingClient.storeProducts.add(new SkuDetails(constanta.purchaseYearId, BillingClient.SkuType.SUBS, "€1.49"));
        BillingClient.ownedPurchases.put(BillingClient.SkuType.SUBS, Collections.singletonList(
                new Purchase(constanta.purchaseYearId, "year", Purchase.PurchaseState.PURCHASED)));
        controller = AppHost.start();
        // An owned subscription at start keeps the banner off.
        assertFalse(bannerShown());
        buy(R.id.disable_year);
        // Buying a product already owned only shows a toast.
        assertEquals("Already purchased", ShadowToast.getTextOfLatestToast());

        buy(R.id.disable_single_app);
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The single-app choice opens the store page at constanta.buyPlayWWWPath.
        assertEquals(constanta.buyPlayWWWPath, store.getDataString());
    }

    @Test
    public void theBannerFollowsTheNetworkAndMainsLifecycle() {
        // Starting offline shows no banner.
        setNetwork(false);
        controller = AppHost.start();
        assertFalse(bannerShown());
        setNetwork(true);
        // A pause and resume after the network comes back loads the banner.
        controller.pause().resume();
        assertTrue(bannerShown());
        ViewGroup adLayout = (ViewGroup) controller.get().findViewById(R.id.ad_layout);
        controller.pause().stop().destroy();
        // Destroying main removes the banner from its layout.
        assertEquals(0, adLayout.getChildCount());
        // Set to null so close does not destroy the same activity a second time.
        controller = null;
    }

    @Test
    public void theInterstitialShowsBehindThePleaseWaitDialogOnlyAfterFourRefreshesAnd14Seconds() {
        controller = AppHost.start();
        main.refreshClickedNum = 0;
        // The interstitial counts as just shown, so four refreshes inside 14 seconds open no
        // dialog.
        main.prefsInterstitialLastShowed = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) controller.get().findViewById(R.id.refreshBtn).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // 15 seconds have passed and the count is 2. The next tap makes it 3 and opens nothing;
        // the tap after that makes it 4 and opens the dialog.
        main.prefsInterstitialLastShowed = System.currentTimeMillis() - 15000;
        main.refreshClickedNum = 2;
        controller.get().findViewById(R.id.refreshBtn).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.get().findViewById(R.id.refreshBtn).performClick();
        Dialog pleaseWait = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(pleaseWait.isShowing());
        // One second later the wait dialog closes, the count is back to 0 and the last-shown time
        // is renewed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(pleaseWait.isShowing());
        assertEquals(0, main.refreshClickedNum);
        assertTrue(System.currentTimeMillis() - main.prefsInterstitialLastShowed < 14000);
    }
}
