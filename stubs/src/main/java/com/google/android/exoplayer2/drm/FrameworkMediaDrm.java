// Stand-in for the ExoPlayer 2.9 library (not available here): a DRM provider for a scheme the platform supports.
package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;
import java.util.UUID;

public class FrameworkMediaDrm {
    private final UUID uuid;

    private FrameworkMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        if (uuid == null || !MediaDrm.isCryptoSchemeSupported(uuid)) {
            throw new UnsupportedDrmException("Unsupported DRM scheme: " + uuid);
        }
        return new FrameworkMediaDrm(uuid);
    }
}
