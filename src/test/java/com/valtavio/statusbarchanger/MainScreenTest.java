/*
 * Walks the app from the launcher as a user would: the splash timing, the home screen's design
 * tile with its interstitial and cooldown, share, the rate and more-apps dialogs, and banner
 * visibility on both screens. setUp clears the static MainActivity.adManager and saves an install
 * time an hour old. Each test therefore starts without a carried-over manager and past the ad
 * start delay. The other test classes use two static helpers from here: installedAnHourAgo, and
 * idle, which runs the main-looper tasks due now so posted ad loads and close callbacks finish.
 */
package com.valtavio.statusbarchanger;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.krishtech.international.callblocker.R;
import com.valtavio.statusbarchanger.prefs.AdPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher path and the home screen's jobs, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    /** Saves an install time an hour ago, so interstitials may load without waiting. */
    static void installedAnHourAgo(Application app) {
        // The time is formatted with the app's currentDateFormat string in English, the form
        // AdPreferences reads back. 3600_000 ms is one hour.
        new AdPreferences(app).setInstallTime(new SimpleDateFormat(app.getString(R.string.currentDateFormat),
                Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 3600_000L)));
    }

    static void idle() {
        // Runs only tasks due now; delayed tasks such as the splash timer need idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainActivity.adManager = null;
        installedAnHourAgo(app);
    }

    @Test
    public void launcherShowsSplashThenHomeScreenAfterTwoSeconds() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(app.getColor(R.color.colorPrimaryDark), splash.getWindow().getStatusBarColor());

        // After 1900 ms nothing has started. Another 100 ms reaches 2000, and the splash starts
        // the home screen, finishes and slides in from the right.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(R.anim.slide_in_right, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void designTileShowsLoadedInterstitialAndOpensDesignerWhenItCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen loads an interstitial as soon as it is built, since the saved install
        // time is an hour old.
        assertTrue(MainActivity.adManager.interstitialAd.isLoaded());

        // With an ad loaded, the click shows it instead of opening the designer. Running the
        // looper closes it, and only then does the designer start.
        main.findViewById(R.id.relStatusBarDesign).performClick();
        assertNull(shadowOf(main).peekNextStartedActivity());
        idle();
        assertFalse(MainActivity.adManager.interstitialAd.isLoaded());
        assertEquals(StatusBarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Inside the cooldown the designer opens at once and no interstitial is asked for.
        main.findViewById(R.id.relStatusBarDesign).performClick();
        assertEquals(StatusBarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        idle();
        assertFalse(MainActivity.adManager.interstitialAd.isLoaded());

        // Once the cooldown is over the click asks for the next one.
        app.getSharedPreferences("USER_PREFS", 0).edit().putInt("KAdsInterstitialInterval", -1).commit();
        // The designer still opens at once; the ad being loaded after idle shows that the click
        // asked for a new one.
        main.findViewById(R.id.relStatusBarDesign).performClick();
        assertEquals(StatusBarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        idle();
        assertTrue(MainActivity.adManager.interstitialAd.isLoaded());
    }

    @Test
    public void designTileOpensDesignerAfterItsInterstitialEvenOnceADesignerWasClosed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Destroying a separate designer beforehand must not stop the tile from opening a new one
        // after its interstitial.
        Robolectric.buildActivity(StatusBarActivity.class).setup().pause().stop().destroy();
        // Clears starts already queued, so the next read is the one caused by the click.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.relStatusBarDesign).performClick();
        idle();
        assertEquals(StatusBarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareOffersAChooserWithTheStoreLink() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llShare).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Status Bar Changer", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Only the start and end of the text are checked, so the wording in between may change.
        assertTrue(text, text.startsWith("I am using Status Bar Changer "));
        assertTrue(text, text.endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
    }

    @Test
    public void rateAndMoreAppsDialogsOpenTheStoreOnOkAndNothingOnCancel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.llRate).performClick();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Us", shadowOf(rate).getTitle().toString());
        // Clicks the button and then runs the looper, so the dialog's handlers have finished
        // before the asserts.
        press(rate, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(rate.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.llRate).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // OK opens the store with the market scheme for this package.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), market.getData());

        main.findViewById(R.id.llMoreApps).performClick();
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("More Apps", shadowOf(more).getTitle().toString());
        press(more, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        // More Apps opens the playstoreUrl from USER_PREFS when one is set.
        app.getSharedPreferences("USER_PREFS", 0).edit().putString("playstoreUrl", "https://example.org/apps").commit();
        main.findViewById(R.id.llMoreApps).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://example.org/apps"), shadowOf(main).getNextStartedActivity().getData());
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void bannersShowOnlyOnceLoaded() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).create();
        // After create alone the banner frame is gone. It becomes visible only after start, resume
        // and a looper run let the banner load.
        assertEquals(View.GONE, home.get().findViewById(R.id.frameAd).getVisibility());
        home.start().resume().visible();
        idle();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.frameAd).getVisibility());
        View tile = home.get().findViewById(R.id.relStatusBarDesign);
        // With the banner shown, the design tile must still end within the height of the window's
        // decor view.
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        assertTrue(at[1] + tile.getHeight() <= home.get().getWindow().getDecorView().getHeight());

        // The designer has two banner frames, and both follow the same rule: gone after create and
        // visible once loaded.
        ActivityController<StatusBarActivity> designer = Robolectric.buildActivity(StatusBarActivity.class).create();
        assertEquals(View.GONE, designer.get().findViewById(R.id.frameAd).getVisibility());
        assertEquals(View.GONE, designer.get().findViewById(R.id.frameAd2).getVisibility());
        idle();
        assertEquals(View.VISIBLE, designer.get().findViewById(R.id.frameAd).getVisibility());
        assertEquals(View.VISIBLE, designer.get().findViewById(R.id.frameAd2).getVisibility());
    }

    @Test
    public void anEmptyBannerIdLoadsNoBanner() {
        // An empty banner id keeps all three banner frames gone, even after the looper has run.
        app.getSharedPreferences("USER_PREFS", 0).edit().putString("KAdBannerAdId", "").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StatusBarActivity designer = Robolectric.buildActivity(StatusBarActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.frameAd).getVisibility());
        assertEquals(View.GONE, designer.findViewById(R.id.frameAd).getVisibility());
        assertEquals(View.GONE, designer.findViewById(R.id.frameAd2).getVisibility());
    }
}
