// Stand-in for the Unity Ads SDK (not available here): init/load succeed at once; show counts and completes, showing nothing.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

public class UnityAds {
    public static int shown;

    public enum UnityAdsInitializationError { INTERNAL_ERROR }

    public enum UnityAdsLoadError { INTERNAL_ERROR }

    public enum UnityAdsShowError { INTERNAL_ERROR }

    public enum UnityAdsShowCompletionState { COMPLETED, SKIPPED }

    /**
     * Succeeds at once; Unity Ads initializes asynchronously.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        listener.onInitializationComplete();
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        listener.onUnityAdsAdLoaded(placementId);
    }

    /**
     * Shows nothing and always reports COMPLETED, unlike Unity Ads.
     */
    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
        shown++;
        listener.onUnityAdsShowStart(placementId);
        listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
    }
}
