// Stand-in for the ExoPlayer 2.9 library (not available here): bandwidth meter (measures nothing).
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements TransferListener {
}
