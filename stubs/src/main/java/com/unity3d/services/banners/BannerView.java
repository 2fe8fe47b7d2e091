// Stand-in for the Unity Ads SDK (not available here): a banner that shows nothing; load reports success.
package com.unity3d.services.banners;

import android.app.Activity;
import android.view.View;

public class BannerView extends View {
    private IListener listener;

    public interface IListener {
        void onBannerLoaded(BannerView banner);

        void onBannerClick(BannerView banner);

        void onBannerFailedToLoad(BannerView banner, BannerErrorInfo error);

        void onBannerLeftApplication(BannerView banner);
    }

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) listener.onBannerLoaded(this);
    }
}
