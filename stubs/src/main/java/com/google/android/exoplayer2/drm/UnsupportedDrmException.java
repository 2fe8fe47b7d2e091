// Stand-in for the ExoPlayer 2.9 library (not available here): thrown when a DRM scheme is unsupported.
package com.google.android.exoplayer2.drm;

public class UnsupportedDrmException extends Exception {
    public UnsupportedDrmException(String message) {
        super(message);
    }
}
