/*
 * Loads AdMob interstitial and banner ads using unit IDs and timing read from AdPreferences. An
 * interstitial is requested only once a delay counted from a stored install time has passed, and
 * not during a one-hour ads-disabled window. Ad clicks, opens or leaving the app start that window
 * once a minimum age since install is reached. When an interstitial closes, its time is kept for
 * isCooldownOver and the listener from setDismissListener is called, so that listener needs
 * setting before an ad is shown. Banner results go to the AdStateListener passed to showBanner.
 */
package com.valtavio.statusbarchanger.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.krishtech.international.callblocker.R;
import com.valtavio.statusbarchanger.prefs.AdPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AdManager implements AdDismissListener {
    public InterstitialAd interstitialAd;
    public AdStateListener stateListener;
    private AdPreferences prefs;
    private Context context;
    /**
     * Null until the first interstitial closes, which makes isCooldownOver true.
     */
    private Date lastShownTime = null;
    /**
     * Allows exactly one automatic retry after a failed interstitial load.
     */
    private boolean firstLoad = true;
    /**
     * Pattern used to parse the stored install and disable dates.
     */
    private String dateFormat;
    private AdDismissListener dismissListener;

    public AdManager(Context context) {
        this.context = context;
        prefs = new AdPreferences(this.context);
        dateFormat = this.context.getResources().getString(R.string.currentDateFormat);
    }

    @Override
    public void onDismissed() {

    }

    /**
     * Any parse failure yields the current time, so a stored date that does not match the pattern
     * behaves as "now".
     */
    private Date parseDate(String dateString, String format) {
        SimpleDateFormat currentFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        Date parsedDate = null;
        try {
            parsedDate = currentFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (parsedDate != null) {
            return parsedDate;
        } else {
            return Calendar.getInstance().getTime();
        }
    }

    /**
     * Returns true when now is after install time plus presentationStartTime seconds and ads are
     * not disabled, or the disable date plus 60 minutes has passed. For example, with a start of
     * 3600 and install at 10:00, 10:30 gives false and 11:05 gives true if ads are not disabled.
     */
    private boolean shouldShowInterstitial(int presentationStartTime) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat(context.getResources().getString(R.string.currentDateFormat), Locale.ENGLISH);
        String currentDate = formatter.format(Calendar.getInstance().getTime());
        // The first call saves the current date as the install time, so the delay counts from the
        // first check.
        if (prefs.getInstallTime().isEmpty() || prefs.getInstallTime().equalsIgnoreCase("")) {
            prefs.setInstallTime(currentDate);
        }
        Date parsedDate = parseDate(prefs.getInstallTime(), dateFormat);
        cal.setTime(parsedDate);
        cal.add(Calendar.SECOND, presentationStartTime);

        if (Calendar.getInstance().getTime().after(cal.getTime())) {
            if (prefs.isAdsDisabled()) {

                Log.e("AdManager", "saved date" + prefs.getAdsDisableDate());
                Date currDate = Calendar.getInstance().getTime();
                // updateAdsDisabledState stores Date.toString(), which is parsed here with
                // dateFormat; if it does not match, parseDate gives now and the hour counts from
                // this call.
                Date savedDate = parseDate(prefs.getAdsDisableDate(), dateFormat);
                Calendar adCal = Calendar.getInstance();
                try {
                    adCal.setTime(savedDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Ads stay disabled for an hour after the disable date
                adCal.add(Calendar.MINUTE, 60);

                // Passing the window clears the disabled state and allows the ad; otherwise the
                // method falls through to false.
                if (currDate.after(adCal.getTime())) {
                    prefs.setAdsDisableDate("");
                    prefs.setAdsDisabled(false);
                    return true;
                }
            } else {
                return true;
            }

        }
        return false;
    }

    private void setupInterstitialListener() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // The retry goes back through loadInterstitial, so the timing checks apply again;
                // clearing the flag stops any further retries.
                if (firstLoad)
                {
                    loadInterstitial();
                    firstLoad = false;
                }
            }

            @Override
            public void onAdOpened() {
            }


            @Override
            public void onAdClosed() {

                // Start of the cooldown measured by isCooldownOver.
                lastShownTime = Calendar.getInstance().getTime();
                dismissListener.onDismissed();
            }

            @Override
            public void onAdLeftApplication() {

                updateAdsDisabledState();
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * Disables ads, storing now as the disable date, once now is past install time plus
     * getMinimumAdBlockSec seconds; with the default of 0 that is any time after install.
     */
    private void updateAdsDisabledState() {
        Calendar installCal = Calendar.getInstance();
        Date parsedDate = parseDate(prefs.getInstallTime(), dateFormat);
        installCal.setTime(parsedDate);
        installCal.add(Calendar.SECOND, prefs.getMinimumAdBlockSec());
        if (Calendar.getInstance().getTime().after(installCal.getTime())) {
            prefs.setAdsDisabled(true);
            prefs.setAdsDisableDate(Calendar.getInstance().getTime() + "");
        }
    }

    public void loadInterstitial() {
        // The ad object and its unit ID are set once and reused for every later load.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(prefs.getInterstitialAdId());
        }

        // shouldShowInterstitial runs first, so it may record the install time even when the ID is
        // empty; the listener is attached after loadAd is called.
        if (shouldShowInterstitial(prefs.getInterstitialStartTime()) && !prefs.getInterstitialAdId().equals("")) {
            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialAdRequest);
            setupInterstitialListener();
        }
    }

    /**
     * Does nothing if the banner ID is empty. The banner is still loaded when adContainer is null,
     * it just isn't added to a container.
     */
    public void showBanner(FrameLayout adContainer, AdStateListener listener, boolean isTop) {
        // equalsIgnoreCase("") matches only the empty string.
        if (!prefs.getBannerAdId().equalsIgnoreCase("")) {
            AdView bannerAdView = new AdView(context);
            bannerAdView.setAdSize(AdSize.BANNER);
            bannerAdView.setAdUnitId(prefs.getBannerAdId());

            if (adContainer != null) {
                adContainer.addView(bannerAdView);
            }
            loadBanner(bannerAdView, isTop);
            // A single shared field, so a later showBanner replaces the listener for callbacks
            // from earlier banners too.
            stateListener = listener;
        }
    }

    public void loadBanner(AdView bannerAdView, boolean isTop) {

        if (prefs.getBannerAdId().equals("")) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);

        bannerAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // isTop is captured from this call and handed back to let the listener tell
                // banners apart.
                stateListener.onBannerLoaded(isTop, bannerAdView);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                stateListener.onStateChanged(isTop);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                updateAdsDisabledState();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }


            @Override
            public void onAdClicked() {
                super.onAdClicked();
                updateAdsDisabledState();
            }
        });
    }

    public void setDismissListener(AdDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * True when no interstitial has closed yet, or when now is after the last close plus the
     * interval in seconds. For example, with a close at 12:00:00 and the default 60, it stays
     * false until after 12:01:00.
     */
    public boolean isCooldownOver() {
        if (lastShownTime != null) {
            Calendar interstitialCal = Calendar.getInstance();
            interstitialCal.setTime(lastShownTime);
            interstitialCal.add(Calendar.SECOND, prefs.getInterstitialInterval());

            return Calendar.getInstance().getTime().after(interstitialCal.getTime());
        }
        return true;
    }
}
