package com.valtavio.statusbarchanger.ads;

import com.google.android.gms.ads.AdView;

/**
 * Banner callbacks from AdManager. isTop carries the flag given to showBanner.
 */
public interface AdStateListener {
    void onStateChanged(boolean isTop);

    void onBannerLoaded(boolean isTop, AdView bannerAdView);
}
