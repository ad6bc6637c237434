/*
 * Manages one banner ad and one interstitial ad through static state shared with main: mainLayout,
 * ctx, refreshClickedNum and the two prefs timestamps. create starts the ads SDK and init builds
 * the banner request, and both must run before load, because addBanner loads with that request.
 * load then places a banner in the ad_layout container and starts an interstitial load. The banner
 * is rebuilt whenever it is missing or its container is empty, and it is torn down when ads are
 * off, there is no data connection, or a load fails for any reason other than no fill. The
 * interstitial moves through the states 0, 2 and 1, and it is shown only after a one-second
 * please-wait dialog.
 */
package com.raldanex.apps.bibleverses;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import static com.raldanex.apps.bibleverses.main.*;

// Only static members: main's come in by import, since the hidden Context.destroy() of the SDK that the build
// compiles against may not be hidden by a static destroy() in an Activity subclass.
public class ads {
    private static int adBannerId = 28005;
    private static AdView adView;
    private static AdRequest adRequest;
    /**
     * 0 means no usable interstitial, 2 means a load is in flight and 1 means one is loaded. It is
     * changed here and in the interstitial listener callbacks.
     */
    private static int interstitialState;
    private static InterstitialAd interstitial;
    private static AlertDialog pleaseWaitAlert;
    /**
     * Gates banner creation and interstitial loading and showing. It starts as false, so nothing
     * appears until setShowAd(true).
     */
    private static boolean showAd;

    /**
     * Returns null while mainLayout is unset, after logging it. destroy passes that null straight
     * to removeBanner.
     */
    public static RelativeLayout getAdContainer(){
        if(mainLayout==null){
            Log.e("102500","mainLL == null");
        }
        if(mainLayout!=null){
            return mainLayout.findViewById(R.id.ad_layout);
        }
        return null;
    }
    public static void setShowAd(boolean enable){
        showAd = enable;
    }
    public static boolean getShowAdState(){
        return showAd;
    }
    /**
     * Dismisses any leftover please-wait dialog before refreshing. Failures here are ignored, such
     * as a dialog whose window is already gone.
     */
    public static void load(){
        try {
            if (pleaseWaitAlert != null) pleaseWaitAlert.dismiss();
        }catch (Exception er){}
        loadOrCreateAd();
        loadInterstitial();
    }
    /**
     * The extras bundle is empty. The two registered test devices receive test ads instead of live
     * ones.
     */
    public static void init() {
        final Bundle extras = new Bundle();

        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("A5BF7AF3E6EC50E92E5793E2618CE8D8")
                .build();
    }
    public static void create(final Context c) {
        MobileAds.initialize(c);

        MobileAds.setAppVolume(0.15f);
    }
    public static void pause() {
        if (adView != null) {
            adView.pause();
        }
    }
    /**
     * With no banner, resume tries to build one, under the same showAd and connection checks as
     * load.
     */
    public static void resume() {
        if (adView != null) {
            adView.resume();
        } else {
            loadOrCreateAd();
        }
    }
    public static void destroy() {
        final RelativeLayout adContainer = getAdContainer();
        removeBanner(adContainer);
    }

    /**
     * Rebuilds when no AdView exists or when the container has lost its children. destroy runs
     * first so that stale views and any old AdView are released before the new one is added. When
     * ads are off or there is no connection, an existing banner is removed instead.
     */
    private static void loadOrCreateAd() {
        final RelativeLayout adContainer = getAdContainer();

        if (showAd && Utils.checkDataConnection(ctx)) {
            if (adView == null) {
                destroy();
                addBanner(adContainer);
            } else if (adContainer.getChildCount() == 0) {
                destroy();
                addBanner(adContainer);
            }
        }else {
            if(adView!=null) destroy();
        }
    }
    private static AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        final Display display = ((WindowManager) main.ctx.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        final DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        final float screenWidthPixels = outMetrics.widthPixels;
        final float density = outMetrics.density;

        // Converts pixels to dp for the adaptive size. For example, 1080 px at density 2.625 gives
        // 411.43, which the int cast truncates to 411.
        final int adWidth = (int) (screenWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(main.ctx, adWidth);
    }

    private static void addBanner(final RelativeLayout adContainer){
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                  ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        adView = new AdView(ctx);
        adView.setLayoutParams(layoutParams);
        AdSize adsize = getAdSize();
        adView.setAdSize(adsize);
        adView.setAdUnitId("ca-app-pub-1371830136365912/9613362583");
        // A no-fill failure keeps the empty banner in place. Any other error code removes it, and
        // the next loadOrCreateAd or resume builds a fresh one.
        adView.setAdListener(new AdListener(){
             @Override
            public void onAdFailedToLoad(int i) {
                 if( i!=AdRequest.ERROR_CODE_NO_FILL && ads.adView!=null){
                      ads.destroy();
                 }
            }
            @Override
            public void onAdLoaded() {
            }
        });

        // The view joins the container before loading, so loadOrCreateAd's child-count check
        // already sees it while the request is pending.
        adContainer.addView(adView);
        adView.loadAd(adRequest);
    }
    /**
     * Clears the AdView's child frames, detaches it, empties the container and destroys it. Each
     * step has its own try, so one failure does not skip the rest. adView is then set to null,
     * which lets the next loadOrCreateAd create a new banner.
     */
    private static void removeBanner(final RelativeLayout adContainer) {
        Log.e("102500","Remove Banner");
        if(adView!=null) {
            int i = 0;
            try {
                // Each child is cast to FrameLayout. A child of another type throws, which ends
                // the loop and is logged.
                for(i=0;i<adView.getChildCount();i++){
                    FrameLayout fl = (FrameLayout)adView.getChildAt(i);
                    fl.removeAllViews();
                }
            }catch (Exception er){Log.e("102500","Err::::"+er.toString());}
            try{adView.removeAllViews();}catch (Exception er) {}
        }
        if (adView != null) {
            try {
                adContainer.removeView(adView);
            }catch (Exception er) {
            }
        }
        try {
            if (adContainer != null) adContainer.removeAllViews();
            adView.destroy();
        } catch (Exception e) {}
        adView = null;
    }

    public static void showInterstitial(){
        if(interstitial==null) return;

        if(showAd) {
            if (interstitial.isLoaded()) {
                // Showing needs more than 3 refresh clicks and more than 14000 ms since the last
                // show. For example, 4 clicks with the last show 20000 ms ago passes, while 3
                // clicks does not.
                if(refreshClickedNum>3 && System.currentTimeMillis() - prefsInterstitialLastShowed > 14000) {
                    Log.e("101500", "show !!!");
                    MobileAds.setAppVolume(0.15f);
                    showPleaseWait();
                }
                else Log.e("100500","Display: Last show < one Day");
            }
            else  Log.e("100500","Display: isLoaded = false;");
        }
    }
    /**
     * The Handler binds to the calling thread's looper, so the delayed show runs on that thread.
     * The non-cancelable dialog stays up until the interstitial's onAdOpened dismisses it.
     */
    private static void showPleaseWait() {
        final Handler handler = new Handler();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(main.ctx);
        LayoutInflater inflater = LayoutInflater.from(main.ctx);
        View layout = inflater.inflate(R.layout.alerts_please_wait, null);

        alertDialog.setView(layout);
        alertDialog.setCancelable(false);
        pleaseWaitAlert = alertDialog.create();
        pleaseWaitAlert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pleaseWaitAlert.show();
        handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // Records the show time, then resets the state to 0 so the
                                    // next loadInterstitial fetches a new ad. It also zeroes the
                                    // click counter, so more than 3 new clicks are needed before
                                    // the next show.
                                    prefsInterstitialLastShowed = System.currentTimeMillis();
                                    interstitial.show();
                                    interstitialState = 0;
                                    refreshClickedNum=0;
                                }
                            }, 1000);


    }
    public static void loadInterstitial(){
        if(!showAd) return;
        // A load already in flight is never started twice.
        if(interstitialState==2) return;

        // A loaded interstitial older than 40 minutes is reloaded
        if(interstitialState==1 && (System.currentTimeMillis() - prefsPrevIntersitialLoaded) > 1000*60*40) interstitialState=0;

        if(interstitialState==1) return;

        try{
            // Each load replaces the previous InterstitialAd object, so showInterstitial always
            // works with the latest one.
            interstitial = new InterstitialAd(main.ctx);
            interstitial.setAdUnitId("ca-app-pub-1371830136365912/6833761782");
            final Bundle extras = new Bundle();

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("A5BF7AF3E6EC50E92E5793E2618CE8D8")
                    .build();

            // The state is set to 2 before loadAd, so calls made while the request is pending
            // return early. The callbacks below then move it to 1 on a load or to 0 on a failure.
            interstitialState=2;
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try{pleaseWaitAlert.dismiss();}catch (Exception er){}

                }
                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Log.e("101500","onAdImpression()");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    interstitialState=0;
                }

                @Override
                public void onAdLoaded() {
                    // This timestamp feeds the 40-minute staleness check in loadInterstitial.
                    prefsPrevIntersitialLoaded = System.currentTimeMillis();
                    interstitialState=1;
                }
            });
            interstitial.loadAd(adRequest);
        }catch (Exception e){}

    }

}
