// Stand-in for the Unity Ads SDK (not available here): banner error info (empty).
package com.unity3d.services.banners;

public class BannerErrorInfo {
}
