// Stand-in for the Unity Ads SDK (not available here): banner size (holds nothing).
package com.unity3d.services.banners;

public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {
    }
}
