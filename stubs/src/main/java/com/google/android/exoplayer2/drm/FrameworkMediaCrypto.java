// Stand-in for the ExoPlayer 2.9 library (not available here): media crypto type marker.
package com.google.android.exoplayer2.drm;

public class FrameworkMediaCrypto {
}
