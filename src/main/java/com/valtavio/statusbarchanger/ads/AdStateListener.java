package com.valtavio.statusbarchanger.ads;

import com.google.android.gms.ads.AdView;

/**
 * Banner callbacks from AdManager. isContinue carries the isTop flag given to showBanner.
 */
public interface AdStateListener {
    void onStateChanged(boolean isContinue);

    void onBannerLoaded(boolean isContinue, AdView mBannerAdView);
}
