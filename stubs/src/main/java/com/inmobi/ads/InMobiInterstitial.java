// Stand-in for the InMobi ads SDK (not available here): counts interstitial shows, shows nothing.
package com.inmobi.ads;

import android.content.Context;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiInterstitial {
    public static int shown;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
    }

    public void show() {
        shown++;
    }

    public boolean isReady() {
        return true;
    }
}
