/*
 * Holds app-wide values read by other classes: widget action names, click event names, ad unit
 * ids, default prices, store and help links, and the product ids that billingManager queries and
 * buys.
 */
package com.raldanex.apps.bibleverses;

public class constanta {

    public  static String widget_btn_copy          = "com.raldanex.apps.bibleverses.BTN_COPY";
    public  static String widget_btn_refresh       = "com.raldanex.apps.bibleverses.BTN_REFRESH";
    public  static String widget_btn_share         = "com.raldanex.apps.bibleverses.BTN_SHARE";


    public  static String packageName = "com.raldanex.apps.bibleverses";

    public static String CLICK_STANDALONE_PURCASE = "CLICK_STANDALONE_PURCASE";
    public static String CLICK_FULL_PURCASE = "CLICK_FULL_PURCASE";

    public static String CLICK_YEAR_PURCASE = "CLICK_YEAR_PURCASE";
    public static String CLICK_MONTH_PURCASE = "CLICK_MONTH_PURCASE";

    /**
     * 24 hours times 60 minutes times 60 seconds times 1000 milliseconds.
     */
    public static final long     oneDayInMilliseconds       = 86400000L;

    public static final String appUID                       = "YOUR_ADMOB_APP_ID";

    public static final String bannerUID                    = "YOUR_ADMOB_BANNER_UNIT_ID";

    public static final String interstitialAdUID            = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";

    public static final String testDevice                   = "YOUR_TEST_DEVICE_ID";

    /**
     * List prices in dollars. billingManager shows them when product details are missing and
     * compares sale prices against them, so a sale price equal to one of these is not shown as a
     * sale.
     */
    public static float costForever                         = 3.49f;
    public static float costYear                            = 1.99f;
    public static float costMonth                           = 0.99f;

    public static final String buyPlayWWWPath               = "https://play.google.com/store/apps/details?id=com.raldanex.apps.bibleverses.full";
    public static final String unsubscribeHelpWWWPath       = "http://support.google.com/googleplay/answer/7018481";

    //                                                                                             REAL PURCHASES
    public static final String purchaseFullId                   = "bibleverses_full";

    /**
     * Both subscription ids are queried together as SUBS, while purchaseFullId is queried as
     * INAPP. Each id must equal a store product id for its details to load and its purchase to
     * start.
     */
    public static final String purchaseMonthId                  = "bibleverses_month_subscription_2";
    public static final String purchaseYearId                   = "bibleverses_year_subscription";

}
