// Stand-in for the ExoPlayer 2.9 library (not available here): data source and its factory (markers only).
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
