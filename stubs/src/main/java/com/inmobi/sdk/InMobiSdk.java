// Stand-in for the InMobi ads SDK (not available here): init reports success at once.
package com.inmobi.sdk;

import android.content.Context;
import org.json.JSONObject;

public class InMobiSdk {
    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        listener.onInitializationComplete(null);
    }
}
