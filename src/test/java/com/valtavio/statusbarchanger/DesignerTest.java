/*
 * Drives StatusBarActivity, the designer screen, as a user would: clicks, popups, the colour
 * picker and the height seek bar. Each intent the screen sends to ColorService is taken from the
 * application's started-service queue and delivered by deliverNext, so the assertions can read the
 * bar window that results. One service controller serves every intent in a test, so the bar
 * carries over between commands. The static helpers windows, bar and pixel are shared with
 * ColorServiceTest. setUp clears MainActivity.adManager before the screen is built, so each
 * designer starts without a manager from an earlier test.
 */
package com.valtavio.statusbarchanger;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.krishtech.international.callblocker.R;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.List;

import static com.valtavio.statusbarchanger.MainScreenTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The designer screen's jobs, each service intent it sends delivered to ColorService. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignerTest {
    private Application app;
    private SharedPreferences myShare;
    /**
     * This is null until the first delivered intent; deliverNext creates the service then and
     * afterwards only swaps intents.
     */
    private ServiceController<ColorService> service;
    private StatusBarActivity designer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        myShare = app.getSharedPreferences("MyShare", 0);
        // Reset before the designer is built, because the field is static and outlives each test.
        MainActivity.adManager = null;
        designer = Robolectric.buildActivity(StatusBarActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Delivers the next intent that the screen sent to ColorService, the way Android would. */
    private Intent deliverNext() {
        // Each call consumes one queued start, and the assertion fails if the next one is not for
        // ColorService.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ColorService.class.getName(), intent.getComponent().getClassName());
        // The first intent goes to buildService, so it is present while onCreate runs. Later
        // intents reuse the running service, which keeps the same bar window.
        service = service == null ? Robolectric.buildService(ColorService.class, intent).create() : service.withIntent(intent);
        service.startCommand(0, 1);
        return intent;
    }

    static List<View> windows() {
        // The shadow window manager lists every view added through it, including the bar and the
        // full-screen watch view.
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Application.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** The bar: the TextView window that ColorService added. */
    static View bar() {
        // Returns the first TextView found, which is only reliable while a single service owns a
        // single bar.
        for (View view : windows()) {
            if (view instanceof TextView) {
                return view;
            }
        }
        return null;
    }

    static int pixel(View view, float x) {
        Bitmap bitmap = ((BitmapDrawable) view.getBackground()).getBitmap();
        // x is a fraction of the width: 0 is the leftmost column, 1 the rightmost and 0.5 the
        // middle, always on the middle row. For a bitmap 101 wide, x = 0.5 reads column 50.
        return bitmap.getPixel((int) (x * (bitmap.getWidth() - 1)), bitmap.getHeight() / 2);
    }

    private View popup() {
        // The picker, frame and style popups all open as PopupWindows, and only the latest one is
        // read.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Opens the picker from button, picks color and closes it with its button; gives what it picked. */
    private int pick(int button, int color) {
        // The tests compare against the picker's own value, not the colour passed in.
        designer.findViewById(button).performClick();
        ColorPicker picker = popup().findViewById(R.id.picker);
        picker.setColor(color);
        popup().findViewById(R.id.backBtnPicker).performClick();
        return picker.getColor();
    }

    private static int colorOf(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void serviceSwitchAsksForOverlayPermissionAndStartsOrStopsTheService() {
        // Opening the screen without overlay permission asks straight away, using the
        // manage-overlay settings screen for this package.
        ShadowActivity.IntentForResult ask = shadowOf(designer).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), ask.intent.getData());
        // A cancelled request still starts the service. After permission is granted, an OK result
        // shows the thanks toast and starts nothing further.
        shadowOf(designer).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals(ColorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(designer).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // The service switch is on after that. A click stops the service and stores onValue as
        // false.
        SwitchCompat serviceSwitch = designer.findViewById(R.id.notch_switch);
        assertTrue(serviceSwitch.isChecked());
        serviceSwitch.performClick();
        assertEquals(ColorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(myShare.getBoolean("onValue", true));

        // With permission gone and onValue false, a reopened screen does not ask for permission
        // and shows the switch off. A click then saves true and starts the service.
        ShadowSettings.setCanDrawOverlays(false);
        StatusBarActivity reopened = Robolectric.buildActivity(StatusBarActivity.class).setup().get();
        assertNull(shadowOf(reopened).getNextStartedActivityForResult());
        SwitchCompat reopenedSwitch = reopened.findViewById(R.id.notch_switch);
        assertFalse(reopenedSwitch.isChecked());
        reopenedSwitch.performClick();
        assertTrue(myShare.getBoolean("onValue", false));
        assertEquals(ColorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void solidColourIsPickedAndAppliedPlainOrThroughAFrame() {
        // The picked colour tints the solid button and is saved under solidColor.
        int picked = pick(R.id.solidColorButton, Color.RED);
        assertEquals(picked, colorOf(designer.findViewById(R.id.solidColorButton)));
        assertEquals(picked, myShare.getInt("solidColor", 0));

        // Applying with no frame sends UpdateColor, and the bar becomes a plain ColorDrawable in
        // that colour.
        designer.findViewById(R.id.frameApplySolid).performClick();
        assertEquals("UpdateColor", deliverNext().getAction());
        assertEquals(picked, colorOf(bar()));

        // With the band frame chosen, the same apply gives a bitmap bar. Its middle pixel is the
        // picked colour and its corner is transparent, since no frame background was picked.
        designer.findViewById(R.id.FrameButtonSolid).performClick();
        popup().findViewById(R.id.frameBand).performClick();
        designer.findViewById(R.id.frameApplySolid).performClick();
        deliverNext();
        assertEquals(picked, pixel(bar(), 0.5f));
        assertEquals(Color.TRANSPARENT, ((BitmapDrawable) bar().getBackground()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void framePopupSetsTheFrameOnATapAndKeepsItWhenClosedWithoutOne() {
        designer.findViewById(R.id.FrameButtonSolid).performClick();
        PopupWindow frames = shadowOf(app).getLatestPopupWindow();
        // A tap on a frame closes the popup and saves the frame's drawable id under
        // frameIndexSolid. The button preview then shows that frame with a fixed colour in its
        // middle.
        frames.getContentView().findViewById(R.id.frameCircle).performClick();
        assertFalse(frames.isShowing());
        assertEquals(R.drawable.frame3, myShare.getInt("frameIndexSolid", 0));
        assertEquals(0xFF616161, pixel(designer.findViewById(R.id.FrameButtonSolid), 0.5f));

        // The gradient side saves its frame under its own key. Closing that popup with its back
        // button later keeps the choice, and the solid choice is not touched.
        designer.findViewById(R.id.FrameButtonGradient).performClick();
        popup().findViewById(R.id.frameBand).performClick();
        assertEquals(R.drawable.frame2, myShare.getInt("frameIndexGradient", 0));
        designer.findViewById(R.id.FrameButtonGradient).performClick();
        popup().findViewById(R.id.BackbtnFrame).performClick();
        assertEquals(R.drawable.frame2, myShare.getInt("frameIndexGradient", 0));
        assertEquals(R.drawable.frame3, myShare.getInt("frameIndexSolid", 0));
    }

    @Test
    public void gradientSendsTheTickedColoursInSlotOrder() {
        // Slots 3 and 4 are unticked and slot 5 is ticked. The saved "colors" string lists the
        // ticked slot numbers as "125", and colorArray joins their colours in slot order, for
        // example first,second,fifth.
        int first = pick(R.id.color1, Color.RED);
        int second = pick(R.id.color2, Color.GREEN);
        int fifth = pick(R.id.color5, Color.BLUE);
        assertEquals(fifth, myShare.getInt("color5", 0));
        ((CheckBox) designer.findViewById(R.id.checkColor3)).setChecked(false);
        ((CheckBox) designer.findViewById(R.id.checkColor4)).setChecked(false);
        ((CheckBox) designer.findViewById(R.id.checkColor5)).setChecked(true);

        designer.findViewById(R.id.frameApplyGradient).performClick();
        assertEquals("125", myShare.getString("colors", ""));
        Intent sent = deliverNext();
        assertEquals("UpdateGradient", sent.getAction());
        assertEquals(first + "," + second + "," + fifth, sent.getStringExtra("colorArray"));
        GradientDrawable gradient = (GradientDrawable) bar().getBackground();
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, gradient.getOrientation());
        assertArrayEquals(new int[]{first, second, fifth}, gradient.getColors());

        // With the band frame, the two ends of the gradient bitmap match the first and last ticked
        // colours.
        designer.findViewById(R.id.FrameButtonGradient).performClick();
        popup().findViewById(R.id.frameBand).performClick();
        designer.findViewById(R.id.frameApplyGradient).performClick();
        deliverNext();
        // The two ends of the tinted band, where the gradient has hardly begun to blend.
        assertEquals(first & 0xFFF0F0F0, pixel(bar(), 0) & 0xFFF0F0F0);
        assertEquals(fifth & 0xFFF0F0F0, pixel(bar(), 1) & 0xFFF0F0F0);
    }

    @Test
    public void gradientWithFewerThanTwoTicksOnlyWarns() {
        // Unticking slots 2 to 4 leaves fewer than two ticks. The apply then only shows a toast,
        // saves no "colors" and starts no service.
        for (int id : Arrays.asList(R.id.checkColor2, R.id.checkColor3, R.id.checkColor4)) {
            ((CheckBox) designer.findViewById(id)).setChecked(false);
        }
        designer.findViewById(R.id.frameApplyGradient).performClick();
        assertEquals("Please select at least least 2 colors for gradient", ShadowToast.getTextOfLatestToast());
        assertFalse(myShare.contains("colors"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void frameBackgroundColourShowsOnBothButtonsAndFillsAFramedBarAroundItsSolidColour() {
        // A solid colour is applied in the circle frame first, so the frame background has a
        // framed bar to fill.
        int solid = pick(R.id.solidColorButton, Color.GREEN);
        designer.findViewById(R.id.FrameButtonSolid).performClick();
        popup().findViewById(R.id.frameCircle).performClick();
        designer.findViewById(R.id.frameApplySolid).performClick();
        deliverNext();

        // Picking on the gradient-side button updates both background buttons and myShare, and
        // sends SetBackground. The service saves the colour in its own store, and the bar stays
        // attached with the solid colour in the middle and the picked colour in the corner.
        int picked = pick(R.id.frameBackBtnGradient, Color.YELLOW);
        assertEquals(picked, colorOf(designer.findViewById(R.id.frameBackBtn)));
        assertEquals(picked, colorOf(designer.findViewById(R.id.frameBackBtnGradient)));
        assertEquals(picked, myShare.getInt("frameBackColor", 0));
        assertEquals("SetBackground", deliverNext().getAction());
        assertEquals(picked, app.getSharedPreferences("STATUS_BAR_SERVICE", 0).getInt("frameBackColor", 0));
        assertTrue(bar().isAttachedToWindow());
        assertEquals(solid, pixel(bar(), 0.5f));
        assertEquals(picked, ((BitmapDrawable) bar().getBackground()).getBitmap().getPixel(0, 0));

        // Applying the solid colour again leaves the middle pixel unchanged under the frame
        // background.
        designer.findViewById(R.id.frameApplySolid).performClick();
        deliverNext();
        assertEquals(solid, pixel(bar(), 0.5f));
    }

    @Test
    public void heightSeekBarSavesAndSendsTheHeightOnRelease() {
        SeekBar height = designer.findViewById(R.id.heightSeeksolid);
        // The maximum is the larger of 200 and twice the computed status-bar height. A computed 63
        // gives 126, so the maximum is 200; a computed 120 gives 240. Progress starts at the
        // computed height.
        assertEquals(Math.max(200, 2 * AppSettings.computeStatusBarHeight(app)), height.getMax());
        assertEquals(AppSettings.computeStatusBarHeight(app), height.getProgress());

        // The listener is taken from the shadow so that events can be fired without a real touch.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(height).getOnSeekBarChangeListener();
        // Touched and let go without a drag, it keeps the height it showed.
        listener.onStartTrackingTouch(height);
        listener.onStopTrackingTouch(height);
        assertEquals(AppSettings.computeStatusBarHeight(app), myShare.getInt("statusHeight", 0));
        deliverNext();
        assertEquals(AppSettings.computeStatusBarHeight(app), bar().getLayoutParams().height);

        // Stopping the touch both saves 57 under statusHeight and sends it as SetHeight, which
        // resizes the bar window.
        listener.onProgressChanged(height, 57, true);
        listener.onStopTrackingTouch(height);
        assertEquals(57, myShare.getInt("statusHeight", 0));
        Intent sent = deliverNext();
        assertEquals("SetHeight", sent.getAction());
        assertEquals(57, bar().getLayoutParams().height);

        // A newly built screen reads its starting progress from the saved statusHeight.
        myShare.edit().putInt("statusHeight", 80).commit();
        SeekBar reopened = Robolectric.buildActivity(StatusBarActivity.class).setup().get().findViewById(R.id.heightSeeksolid);
        assertEquals(80, reopened.getProgress());
    }

    @Test
    public void styleThumbnailsAndMorePopupSendTheirOwnImage() {
        // The second style card sends SetStyle with img_1, and the bar's middle pixel is then
        // compared with a fixed colour.
        designer.findViewById(R.id.cardStyle2).performClick();
        Intent sent = deliverNext();
        assertEquals("SetStyle", sent.getAction());
        assertEquals(R.drawable.img_1, sent.getIntExtra("imageInt", 0));
        assertEquals(0xFF43A047, pixel(bar(), 0.5f));

        // The More popup's third style sends set3 in the same way.
        designer.findViewById(R.id.MoreBtn).performClick();
        popup().findViewById(R.id.popupStyle3).performClick();
        assertEquals(R.drawable.set3, deliverNext().getIntExtra("imageInt", 0));
        assertEquals(0xFF8E24AA, pixel(bar(), 0.5f));
    }

    @Test
    public void backLeavesADesignerOpenedWithoutTheHomeScreen() {
        // Back finishes the screen when no home screen was built in this test.
        designer.onBackPressed();
        assertTrue(designer.isFinishing());
    }

    @Test
    public void backAndUpLeaveThroughALoadedInterstitial() {
        // With an interstitial already loaded by a home screen, back shows it, so it is no longer
        // loaded. The screen only finishes after the looper runs the close.
        MainScreenTest.installedAnHourAgo(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(MainActivity.adManager.interstitialAd.isLoaded());
        StatusBarActivity screen = Robolectric.buildActivity(StatusBarActivity.class).setup().get();
        screen.onBackPressed();
        assertFalse(MainActivity.adManager.interstitialAd.isLoaded());
        idle();
        assertTrue(screen.isFinishing());

        // The Up item also finishes the screen and sets slide_in_left as the enter animation.
        StatusBarActivity again = Robolectric.buildActivity(StatusBarActivity.class).setup().get();
        assertTrue(shadowOf(again).clickMenuItem(android.R.id.home));
        assertTrue(again.isFinishing());
        assertEquals(R.anim.slide_in_left, shadowOf(again).getPendingTransitionEnterAnimationResourceId());
        main.finish();
    }
}
