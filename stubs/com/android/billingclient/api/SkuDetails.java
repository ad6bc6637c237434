package com.android.billingclient.api;

/** Stand-in for Google Play Billing's SkuDetails: a product the store offers, with its price. */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String originalPrice;

    public SkuDetails(String sku, String type, String originalPrice) {
        this.sku = sku;
        this.type = type;
        this.originalPrice = originalPrice;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }
}
