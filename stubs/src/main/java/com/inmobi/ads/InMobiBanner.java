// Stand-in for the InMobi ads SDK (not available here): a banner that shows nothing.
package com.inmobi.ads;

import android.content.Context;
import android.view.View;

public class InMobiBanner extends View {
    public enum AnimationType { ROTATE_HORIZONTAL_AXIS }

    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void setAnimationType(AnimationType type) {
    }

    public void load() {
    }
}
