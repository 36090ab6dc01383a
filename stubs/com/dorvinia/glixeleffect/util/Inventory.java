// Part of the Google Play billing stand-in (see IabHelper): what the store reports as owned. With no
// store here it reports no prices.
package com.dorvinia.glixeleffect.util;

import java.util.Set;

public class Inventory {
    private final Set<String> owned;

    Inventory(Set<String> owned) {
        this.owned = owned;
    }

    public boolean hasPurchase(String sku) {
        return owned.contains(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
