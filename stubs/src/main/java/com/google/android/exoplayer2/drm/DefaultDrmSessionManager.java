// Stand-in for the ExoPlayer 2.9 library (not available here): DRM session manager holding what it is given.
package com.google.android.exoplayer2.drm;

import java.util.HashMap;
import java.util.UUID;

/**
 * Only stores its arguments, unlike ExoPlayer's manager, which acquires DRM sessions and fetches
 * licenses through the callback.
 */
public class DefaultDrmSessionManager<T> {
    private final UUID uuid;
    private final FrameworkMediaDrm mediaDrm;
    private final HttpMediaDrmCallback callback;
    private final HashMap<String, String> optionalKeyRequestParameters;
    private final boolean multiSession;

    public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, HttpMediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, boolean multiSession) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.multiSession = multiSession;
    }
}
