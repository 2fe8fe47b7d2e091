// Stand-in for the ExoPlayer 2.9 library (not available here): user-agent helper.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + "/1.0 (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerStandIn";
    }
}
