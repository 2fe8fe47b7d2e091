// Stand-in for the Unity Ads SDK (not available here): show options (empty).
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
