// Stand-in for the InMobi ads SDK (not available here): init completion callback.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
