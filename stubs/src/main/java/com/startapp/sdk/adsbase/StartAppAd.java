// Stand-in for the Start.io (StartApp) ads SDK (not available here): counts interstitial shows, shows nothing.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public static int shown;

    public static void showAd(Context context) {
        shown++;
    }

    public static void disableSplash() {
    }
}
