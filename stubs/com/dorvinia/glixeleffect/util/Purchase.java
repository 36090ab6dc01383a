// Part of the Google Play billing stand-in (see IabHelper): a bought item.
package com.dorvinia.glixeleffect.util;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
