// Stand-in for the ExoPlayer 2.9 library (not available here): DRM license callback holding its URL and data source factory.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.DataSource;

public class HttpMediaDrmCallback {
    private final String licenseUrl;
    private final DataSource.Factory dataSourceFactory;

    public HttpMediaDrmCallback(String licenseUrl, DataSource.Factory dataSourceFactory) {
        this.licenseUrl = licenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }
}
