// Stand-in for the ExoPlayer 2.9 library (not available here): a DASH media source that keeps its Uri.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Only holds its Uri and factories, whereas ExoPlayer's DashMediaSource loads the manifest and
 * supplies media periods to a player.
 */
public class DashMediaSource {
    private final Uri uri;
    private final DefaultDashChunkSource.Factory chunkSourceFactory;
    private final DataSource.Factory manifestDataSourceFactory;

    private DashMediaSource(Uri uri, DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
        this.uri = uri;
        this.chunkSourceFactory = chunkSourceFactory;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Factory {
        private final DefaultDashChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri, chunkSourceFactory, manifestDataSourceFactory);
        }
    }
}
