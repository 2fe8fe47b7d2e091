// Stand-in for the ExoPlayer 2.9 library (not available here): the DRM provider of a device, which
// supports Widevine and ClearKey; any other scheme is unsupported.
package com.google.android.exoplayer2.drm;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class FrameworkMediaDrm {
    private static final List<UUID> DEVICE_SCHEMES = Arrays.asList(
            UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"),  // Widevine
            UUID.fromString("e2719d58-a985-b3c9-781a-b030af78d30e")); // ClearKey
    private final UUID uuid;

    private FrameworkMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        if (uuid == null || !DEVICE_SCHEMES.contains(uuid)) {
            throw new UnsupportedDrmException("Unsupported DRM scheme: " + uuid);
        }
        return new FrameworkMediaDrm(uuid);
    }
}
