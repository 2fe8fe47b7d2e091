// Stand-in for the InMobi ads SDK (not available here): ad metadata (empty).
package com.inmobi.ads;

public class AdMetaInfo {
}
