/*
 * Stand-in for the nend ad SDK's interstitial module, which can't be had here: it logs the call.
 */
package net.nend.NendModule;

import android.util.Log;

public class NendInterstitialModule {

    public static void showNADInterstitialViewFromBackKey() {
        Log.i("nend", "showNADInterstitialViewFromBackKey");
    }
}
