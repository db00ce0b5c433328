/*
 * Checks ColorService on its own, started through Robolectric's ServiceController without the
 * designer screen. The tests cover what the service restores from the STATUS_BAR_SERVICE
 * preferences when created, its foreground notification, the bar and watch windows it adds, the
 * full-screen handling in StatusBarOverlay, and which start commands save their style. Each test
 * writes preferences first, then create() builds a new service so those values are read during
 * creation. tearDown destroys any service that is left, so its windows cannot leak into the next
 * test. The window and pixel helpers come from DesignerTest.
 */
package com.valtavio.statusbarchanger;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.krishtech.international.callblocker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import static com.valtavio.statusbarchanger.DesignerTest.bar;
import static com.valtavio.statusbarchanger.DesignerTest.pixel;
import static com.valtavio.statusbarchanger.DesignerTest.windows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ColorService on its own: its window, its notification, what it restores, and the full-screen watch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorServiceTest {
    private Application app;
    private SharedPreferences saved;
    /**
     * Holds the running controller. A test that destroys the service itself sets this to null, so
     * tearDown does not destroy it a second time.
     */
    private ServiceController<ColorService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        saved = app.getSharedPreferences("STATUS_BAR_SERVICE", 0);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * The previous service is destroyed before another is built. That leaves only one bar window
     * for bar() to find as the first TextView.
     */
    private void create() {
        if (service != null) {
            service.destroy();
        }
        service = Robolectric.buildService(ColorService.class).create();
    }

    private Intent intent(String action) {
        return new Intent(app, ColorService.class).setAction(action);
    }

    private void send(Intent intent) {
        // The intent replaces the one the controller holds, then onStartCommand runs with flags 0
        // and startId 1.
        service.withIntent(intent).startCommand(0, 1);
    }

    @Test
    public void createdItGoesForegroundAndAddsTheBarAndTheWatchWindows() {
        // A saved height of 66 must come back as the bar window's layout height, with the bar
        // pinned to the top.
        saved.edit().putInt("statusHeight", 66).commit();
        create();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Status Bar Changer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.mipmap.ic_noti, notification.getSmallIcon().getResId());
        assertEquals(StatusBarActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bar().getLayoutParams();
        assertEquals(66, params.height);
        assertEquals(Gravity.TOP, params.gravity);
        assertTrue(windows().contains(StatusBarOverlay.getHelper()));

        // The read defaults to true, so a false result proves that SetOrientation wrote its
        // boolean extra.
        send(intent("SetOrientation").putExtra("orientation", false));
        assertFalse(saved.getBoolean("orientation", true));

        // The overlay view is kept before destroy, because getHelper returns null once the service
        // is gone.
        View overlay = StatusBarOverlay.getHelper();
        service.destroy();
        service = null;
        assertNull(bar());
        assertFalse(windows().contains(overlay));
        assertNull(StatusBarOverlay.getHelper());
    }

    @Test
    public void fullScreenClearsTheBarAndItsEndRebuildsIt() {
        saved.edit().putString("overlay", "SOLID").putInt("solidColor", Color.MAGENTA).commit();
        create();
        assertEquals(Color.MAGENTA, ((ColorDrawable) bar().getBackground()).getColor());

        // A full-screen flag clears the bar to transparent, and a later layout pass brings back
        // the saved magenta.
        StatusBarOverlay.getHelper().onSystemUiVisibilityChange(View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) bar().getBackground()).getColor());
        StatusBarOverlay.getHelper().onGlobalLayout();
        assertEquals(Color.MAGENTA, ((ColorDrawable) bar().getBackground()).getColor());
        // Full screen in a frame wider than the one watched at the start clears the bar.
        RuntimeEnvironment.setQualifiers("+land");
        StatusBarOverlay.getHelper().onGlobalLayout();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) bar().getBackground()).getColor());

        // Stopped while the bar is cleared, the service still takes both windows away.
        StatusBarOverlay.getHelper().onSystemUiVisibilityChange(View.SYSTEM_UI_FLAG_FULLSCREEN);
        service.destroy();
        service = null;
        assertNull(bar());
        assertNull(StatusBarOverlay.getHelper());
    }

    @Test
    public void createdItRestoresEachSavedStyle() {
        // Gradient colours are saved as one comma-separated string of ARGB ints. They must come
        // back in the same order, left to right.
        saved.edit().putString("overlay", "GRADIENT").putString("colorArray", Color.RED + "," + Color.BLUE)
                .putInt("imageInt", R.drawable.frame1).commit();
        create();
        GradientDrawable gradient = (GradientDrawable) bar().getBackground();
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, gradient.getOrientation());
        assertArrayEquals(new int[]{Color.RED, Color.BLUE}, gradient.getColors());

        // A frame is tinted again, and the frame background fills what it leaves clear.
        saved.edit().putInt("imageInt", R.drawable.frame2).putInt("frameBackColor", Color.YELLOW).commit();
        create();
        // The mask 0xFFF0F0F0 drops the low four bits of each channel, so small rounding from
        // tinting cannot fail the check. For example, 0xFFFF0000 masks to 0xFFF00000.
        assertEquals(Color.RED & 0xFFF0F0F0, pixel(bar(), 0) & 0xFFF0F0F0);
        assertEquals(Color.YELLOW, ((BitmapDrawable) bar().getBackground()).getBitmap().getPixel(0, 0));

        // With an empty premium colour list, the restored gradient runs top to bottom with blue at
        // both ends.
        saved.edit().putString("overlay", "PREMIUM_GRADIENT").putString("pColorArray", "").commit();
        create();
        gradient = (GradientDrawable) bar().getBackground();
        assertEquals(GradientDrawable.Orientation.TOP_BOTTOM, gradient.getOrientation());
        assertArrayEquals(new int[]{Color.BLUE, Color.BLUE}, gradient.getColors());

        saved.edit().putString("overlay", "STYLE").putInt("imageInt", R.drawable.set2).commit();
        create();
        // The STYLE image is drawn into the bar, and its middle pixel is compared with a fixed
        // colour.
        assertEquals(0xFFFB8C00, pixel(bar(), 0.5f));

        saved.edit().putString("overlay", "NOTCH").commit();
        create();
        // NOTCH paints the bar plain black, whatever colours were saved earlier.
        assertEquals(Color.BLACK, ((ColorDrawable) bar().getBackground()).getColor());
    }

    @Test
    public void onlyActionsThatReachTheEndSaveTheirStyleAndNoActionOrNoBarChangesNothing() {
        saved.edit().putString("overlay", "STYLE").commit();
        create();
        // SetBackground leaves the saved overlay as STYLE. UpdateGradient runs to the end and
        // saves GRADIENT in its place.
        send(intent("SetBackground").putExtra("frameBackColor", Color.GRAY));
        assertEquals("STYLE", saved.getString("overlay", ""));
        send(intent("UpdateGradient").putExtra("colorArray", Color.RED + "," + Color.BLUE));
        assertEquals("GRADIENT", saved.getString("overlay", ""));

        // A start intent with no action stores nothing, even when it carries a solidColor extra.
        send(new Intent(app, ColorService.class).putExtra("solidColor", Color.RED));
        assertFalse(saved.contains("solidColor"));
        // This controller is never created, so no bar exists, and UpdateColor saves nothing
        // either.
        Robolectric.buildService(ColorService.class, intent("UpdateColor").putExtra("solidColor", Color.RED)).startCommand(0, 1);
        assertFalse(saved.contains("solidColor"));
    }

    @Test
    public void adFreeWindowEndsAfterItsDuration() {
        SharedPreferences myShare = app.getSharedPreferences("MyShare", 0);
        // An activation time of now makes the temporary ad-free window active.
        myShare.edit().putBoolean("adsTemp", true).putLong("adsTempActivated", System.currentTimeMillis()).commit();
        assertTrue(AppSettings.isAdsTempActive(app));
        assertTrue(myShare.getBoolean("adsTemp", false));
        // An activation time one second more than adsTempDurationMs ago is past the window. The
        // check both returns false and resets adsTemp to false.
        myShare.edit().putLong("adsTempActivated", System.currentTimeMillis() - AppSettings.adsTempDurationMs - 1000).commit();
        assertFalse(AppSettings.isAdsTempActive(app));
        assertFalse(myShare.getBoolean("adsTemp", true));
    }
}
