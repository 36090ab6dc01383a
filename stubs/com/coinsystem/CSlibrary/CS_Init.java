// Stand-in for the coin system library: the balance is kept on the device and starts at 0. The
// offer list and the install check need the library's server, which is not here, so they add no
// coin.
package com.coinsystem.CSlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class CS_Init {
    private static final String PREFS = "CS_coins";
    private static final String COINS = "coins";

    public static int getCoins(Context context) {
        return prefs(context).getInt(COINS, 0);
    }

    public static boolean deductCoin(Context context) {
        int coins = getCoins(context);
        if (coins <= 0)
            return false;
        prefs(context).edit().putInt(COINS, coins - 1).commit();
        return true;
    }

    /** Opens the developer's apps in the store, the offer list whose installs would earn coins. */
    public static void launchAppListActivicty(Activity activity, String applicationId, String secretKey, String devName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + Uri.encode(devName))));
    }

    public static void checkPackageandAddCoin(Activity activity) {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
