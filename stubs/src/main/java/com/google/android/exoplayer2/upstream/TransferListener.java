// Stand-in for the ExoPlayer 2.9 library (not available here): transfer listener marker.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
