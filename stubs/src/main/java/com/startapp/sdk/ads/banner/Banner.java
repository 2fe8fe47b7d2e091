// Stand-in for the Start.io (StartApp) ads SDK (not available here): a banner that shows nothing.
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class Banner extends View {
    public Banner(Activity activity) {
        super(activity);
    }

    public Banner(Context context) {
        super(context);
    }
}
