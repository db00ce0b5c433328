/*
 * Wraps the private "USER_PREFS" preferences with typed getters and setters for ad unit IDs,
 * timing in seconds and the ads-disabled state. Getters fall back to fixed defaults: a 60-second
 * interstitial interval, and 0 for the start delay and the minimum block time. Setters write
 * through one shared editor and commit before returning, so a value set by AdManager can be read
 * back immediately.
 */
package com.valtavio.statusbarchanger.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPreferences {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private String installTimeKey = "InstallTime";
    private String interstitialStartKey = "KAdInstrialStartTime";
    private String bannerStartKey = "KAdBannerStartTime";
    private String interstitialAdIdKey = "KAdInstrialAdId";
    private String bannerAdIdKey = "KAdBannerAdId";
    private String interstitialIntervalKey = "KAdsInterstitialInterval";
    private String adsDisabledKey = "isAdDisable";
    private String adsDisableDateKey = "KAdDisableDate";
    private String minimumAdBlockKey = "KAdMinimumAdBlockSec";
    private String playstoreUrlKey = "playstoreUrl";
    private String lastUpdatedJsonKey = "lastUpdatedJSON";
    private String fileWrittenKey = "isFileWritten";


    private String customFolderNamesKey = "customFolderNames";


    public AdPreferences(Context context) {
        prefs = context.getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE);
        // A single editor is kept for all setters; each put is committed at once, so no edits are
        // left pending between calls.
        editor = prefs.edit();
    }

    public String getInstallTime() {
        return prefs.getString(installTimeKey, "");
    }

    public void setInstallTime(String installTime) {
        // commit writes synchronously, unlike apply.
        editor.putString(installTimeKey, installTime).commit();

    }

    public void setAdsDisabled(boolean disabled) {
        editor.putBoolean(adsDisabledKey, disabled).commit();
    }


    public int getInterstitialStartTime() {
        // Seconds after the install time before interstitials may load; 0 allows them as soon as
        // the install time is recorded.
        return prefs.getInt(interstitialStartKey, 0);
    }


    public void setAdsDisableDate(String currentDate) {
        editor.putString(adsDisableDateKey, currentDate).commit();
    }

    public int getInterstitialInterval() {
        // Minimum number of seconds between an interstitial closing and the cooldown ending.
        return prefs.getInt(interstitialIntervalKey, 60);
    }

    public int getMinimumAdBlockSec() {
        // Seconds after install before ad interactions can set the disabled state.
        return prefs.getInt(minimumAdBlockKey, 0);
    }

    public String getInterstitialAdId() {
        return prefs.getString(interstitialAdIdKey, "YOUR_INTERSTITIAL_AD_UNIT_ID");
    }

    public String getBannerAdId() {
        return prefs.getString(bannerAdIdKey, "YOUR_BANNER_AD_UNIT_ID");
    }

    public String getAdsDisableDate() {
        // An empty string means no disable date has been stored.
        return prefs.getString(adsDisableDateKey, "");
    }

    public boolean isAdsDisabled() {
        return prefs.getBoolean(adsDisabledKey, false);
    }

    public String getPlaystoreUrl() {
        return prefs.getString(playstoreUrlKey, "https://play.google.com/store/apps/developer?id=Example+Developer");
    }



}
