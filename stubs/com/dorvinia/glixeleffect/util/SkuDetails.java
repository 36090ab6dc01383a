// Part of the Google Play billing stand-in (see IabHelper): an item's details as the store lists
// them; the stand-in has none to give.
package com.dorvinia.glixeleffect.util;

public class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
