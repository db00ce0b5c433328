/*
 * Exercises the rules in AdManager and AdPreferences that decide whether an interstitial may load,
 * using Robolectric and the shared application. Each test builds a fresh manager, changes values
 * in the USER_PREFS store or in the saved install and disable dates, then asks for a load. loads()
 * runs the main looper after the request, because the loaded state only shows once posted work has
 * run. Most tests call MainScreenTest.installedAnHourAgo first to get past the start delay.
 */
package com.valtavio.statusbarchanger;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.valtavio.statusbarchanger.ads.AdManager;
import com.valtavio.statusbarchanger.prefs.AdPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static com.valtavio.statusbarchanger.MainScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules in ads.AdManager and prefs.AdPreferences that decide when an interstitial loads. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private Application app;
    private SharedPreferences userPrefs;
    private AdManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        userPrefs = app.getSharedPreferences("USER_PREFS", 0);
        manager = new AdManager(app);
        // The dismiss listener is set before any interstitial is shown, and it has nothing to do.
        manager.setDismissListener(() -> { });
    }

    private boolean loads() {
        manager.loadInterstitial();
        idle();
        return manager.interstitialAd.isLoaded();
    }

    @Test
    public void noInterstitialBeforeTheStartDelayNorWithAnEmptyId() {
        // No install time is saved yet and the start delay is 3600. The request does not load, but
        // the check after it shows that an install time has now been stored.
        userPrefs.edit().putInt("KAdInstrialStartTime", 3600).commit();
        assertFalse(loads());
        assertFalse(new AdPreferences(app).getInstallTime().isEmpty());

        MainScreenTest.installedAnHourAgo(app);
        // An empty ad id stops the load, while removing the key lets the load go ahead again.
        userPrefs.edit().putString("KAdInstrialAdId", "").commit();
        assertFalse(loads());
        userPrefs.edit().remove("KAdInstrialAdId").commit();
        assertTrue(loads());
    }

    @Test
    public void aClickKeepsInterstitialsOffForAnHour() {
        MainScreenTest.installedAnHourAgo(app);
        assertTrue(loads());
        // Firing the listener's left-application callback stands for a click on the ad, and it
        // sets the disabled flag.
        manager.interstitialAd.getAdListener().onAdLeftApplication();
        AdPreferences prefs = new AdPreferences(app);
        assertTrue(prefs.isAdsDisabled());
        manager.interstitialAd.show();
        idle();
        assertFalse(loads());

        // A disable date 61 minutes old is past the one-hour block. The next load succeeds and
        // clears both the flag and the stored date to "".
        prefs.setAdsDisableDate(new Date(System.currentTimeMillis() - 61 * 60_000L).toString());
        assertTrue(loads());
        assertFalse(prefs.isAdsDisabled());
        assertEquals("", prefs.getAdsDisableDate());
    }

    @Test
    public void cooldownRunsForTheIntervalAfterAnInterstitialCloses() {
        MainScreenTest.installedAnHourAgo(app);
        assertTrue(manager.isCooldownOver());
        assertTrue(loads());
        manager.interstitialAd.show();
        idle();
        assertFalse(manager.isCooldownOver());
        // An interval of -1 makes the cooldown count as over straight after a close.
        userPrefs.edit().putInt("KAdsInterstitialInterval", -1).commit();
        assertTrue(manager.isCooldownOver());
    }

    @Test
    public void aFailedLoadRetriesOnceNotTwice() {
        MainScreenTest.installedAnHourAgo(app);
        manager.loadInterstitial();
        AdListener first = manager.interstitialAd.getAdListener();
        // The first failure installs a new listener for one retry. A failure on that retry leaves
        // the same listener in place, so no further retry starts.
        first.onAdFailedToLoad(3);
        AdListener retry = manager.interstitialAd.getAdListener();
        assertNotSame(first, retry);
        retry.onAdFailedToLoad(3);
        assertSame(retry, manager.interstitialAd.getAdListener());
    }
}
