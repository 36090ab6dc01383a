// Stand-in for the in-house ads library's entry point: it has no server here, so no interstitial or
// more-apps list ever loads.
package com.inhouse.adslibrary;

import android.content.Context;

public class Ads_init {
    public Ads_init(String applicationId, String secretKey) {
    }

    public void loadInterstitialAds(String packageName) {
    }

    public static boolean isLoaded() {
        return false;
    }

    public static boolean isMoreAppsLoaded() {
        return false;
    }

    public static void showInterstitialAd(Context context, String devName) {
    }
}
