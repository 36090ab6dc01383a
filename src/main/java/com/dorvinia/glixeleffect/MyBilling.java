/*
 * Wraps an IabHelper for the single remove-ads item. The host activity calls onCreate to set the
 * helper up, and setup then queries the inventory. The query stores the item's price in the
 * "price" preference and disables ads when the item is owned. purchaseRemoveAds needs onCreate to
 * have run, since it uses mHelper without a check, and its result arrives only if the host
 * forwards onActivityResult. onDestroy disposes the helper, after which forwarded results are
 * ignored.
 */
package com.dorvinia.glixeleffect;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorvinia.glixeleffect.util.IabHelper;
import com.dorvinia.glixeleffect.util.IabResult;
import com.dorvinia.glixeleffect.util.Inventory;
import com.dorvinia.glixeleffect.util.Purchase;
import com.dorvinia.glixeleffect.util.SkuDetails;

import java.util.Collections;

/**
 * In-app purchase of the remove-ads item. A completed purchase, or an item that the store reports
 * as owned, sets "isAdsDisabled" in the default preferences and sends the "Remove_Watermark"
 * broadcast, which ShareImageActivity answers by saving the picture again without watermark.
 */
public class MyBilling {
    /**
     * The same id is used for the inventory query, the purchase flow and the check of the
     * purchased item.
     */
    static final String SKU_REMOVE_ADS = "remove_ads";
    private static final int RC_REQUEST = 10001;
    private static final String TAG = "MyBilling";

    private final Activity activity;
    private final SharedPreferences prefs;
    /**
     * Null before onCreate and after onDestroy. The setup callback checks it because onDestroy may
     * come before setup finishes.
     */
    private IabHelper mHelper;

    public MyBilling(Activity activity) {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    }

    public void onCreate() {
        mHelper = new IabHelper(activity);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure() || mHelper == null)
                    return;
                try {
                    // Asks only about SKU_REMOVE_ADS, with its details, so the listener can read
                    // the price.
                    mHelper.queryInventoryAsync(true, Collections.singletonList(SKU_REMOVE_ADS), null, inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // The query is then skipped, not retried, until the next onCreate.
                    Log.e(TAG, "Inventory query while another billing call runs", e);
                }
            }
        });
    }

    private final IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result.isFailure())
                return;
            SkuDetails details = inv.getSkuDetails(SKU_REMOVE_ADS);
            // apply writes in the background; when no details come back, the last stored price
            // stays.
            if (details != null)
                prefs.edit().putString("price", details.getPrice()).apply();
            // An item bought earlier is recognised here at each setup, not only right after a
            // purchase.
            if (inv.hasPurchase(SKU_REMOVE_ADS))
                disableAds();
        }
    };

    public void purchaseRemoveAds() {
        try {
            mHelper.launchPurchaseFlow(activity, SKU_REMOVE_ADS, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    // The purchase is read only after the success check, so a failed result never
                    // reaches getSku.
                    if (result.isSuccess() && SKU_REMOVE_ADS.equals(purchase.getSku()))
                        disableAds();
                }
            }, "");
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Purchase while another billing call runs", e);
        }
    }

    /**
     * The host activity must pass its results on here, or the helper never sees the purchase
     * flow's outcome.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null)
            mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() throws IabHelper.IabAsyncInProgressException {
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
    }

    private void disableAds() {
        // commit writes synchronously, unlike the apply used for the price, so the flag is stored
        // before the broadcast goes out.
        prefs.edit().putBoolean("isAdsDisabled", true).commit();
        activity.sendBroadcast(new Intent("Remove_Watermark"));
    }
}
