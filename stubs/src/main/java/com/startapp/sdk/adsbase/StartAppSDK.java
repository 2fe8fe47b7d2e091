// Stand-in for the Start.io (StartApp) ads SDK (not available here): setup calls that do nothing.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
