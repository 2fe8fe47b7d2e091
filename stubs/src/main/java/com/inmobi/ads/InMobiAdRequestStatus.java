// Stand-in for the InMobi ads SDK (not available here): ad request status (empty).
package com.inmobi.ads;

public class InMobiAdRequestStatus {
}
