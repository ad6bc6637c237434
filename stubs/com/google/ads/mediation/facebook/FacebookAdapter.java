package com.google.ads.mediation.facebook;

/** Stand-in for the Facebook mediation adapter of Google Mobile Ads: ads.java names its class for network extras. */
public class FacebookAdapter {
}
