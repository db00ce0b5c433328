/*
 * Lets the user configure a status bar overlay that ColorService draws: a solid color with a
 * frame, a gradient made from checked color slots, image styles, a bar height, a frame background
 * color and an on/off switch. Each choice is saved in the "MyShare" preferences and sent to
 * ColorService as an Intent action through startColorService, and onCreate restores the controls
 * from the same keys. The popups only stage a choice in shared fields (pickerKey with pickedColor,
 * pendingFrame), which is committed when the popup closes or its back button is tapped. Ads go
 * through the static MainActivity.adManager: banners fill two frames, an interstitial may show on
 * exit, and a timer recreates the screen once the "adsTemp" state seen at creation is no longer
 * active.
 */
package com.valtavio.statusbarchanger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.krishtech.international.callblocker.R;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.valtavio.statusbarchanger.ads.AdDismissListener;
import com.valtavio.statusbarchanger.ads.AdManager;
import com.valtavio.statusbarchanger.ads.AdStateListener;
import com.valtavio.statusbarchanger.prefs.AdPreferences;
import com.valtavio.statusbarchanger.utils.StatusBarColorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StatusBarActivity extends AppCompatActivity implements AdDismissListener,
        AdStateListener {

    /**
     * adFrame holds the banner for the isTop case and adFrame2 for the other; both stay GONE until
     * onBannerLoaded reports a banner for that position.
     */
    private FrameLayout adFrame, adFrame2;
    /**
     * The first onStateChanged call sets this false, so only one AdView is built and added per
     * instance of this screen.
     */
    private boolean firstAdLoad = true;

    private int defaultHeightDp;

    /**
     * Preference key of the slot the open color picker edits. It is set from the anchor's id in
     * onButtonShowPopupClicker and read by saveColor when the picker's back button is tapped.
     */
    String pickerKey;

    /**
     * The frame popup and the backgrounds popup share this array: each opening replaces it, and
     * each popup's dismiss listener clears the entries it filled.
     */
    private ImageView[] popupImageViews;
    private ImageView[] cardViewImageViews;

    /**
     * Frame background color, shown on both frame-back buttons and saved under "frameBackColor".
     */
    private int frameBackColor;
    private Button frameBackButton, frameBackButtonGradient;

    private Timer pollTimer, backupTimer;

    /**
     * These stay open from onCreate until onDestroy recycles them; applyStyle finds a style's
     * image at the same index the clicked view has in its set array.
     */
    TypedArray popupImages, cardViewImages;
    private TypedArray frameImages;

    /**
     * Drops the backgrounds and references of the first num popup views. Null entries are skipped,
     * so clearing the same entries twice does no harm.
     */
    private void clearPopupImages(final int num) {

        for (int i = 0; i < num; i++) {
            if (popupImageViews[i] != null) {
                popupImageViews[i].setBackground(null);
                popupImageViews[i] = null;
            }
        }
    }

    /**
     * Opens the frame chooser centered over anchorView. The id of the button that opened it
     * decides whether the solid or the gradient frame is edited, and the choice is committed only
     * when the popup is dismissed.
     */
    public void onButtonShowPopupFrame(final View anchorView) {

        View popupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.more_frame_free, null);
        final PopupWindow popupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

        final View.OnClickListener dismissClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismissPopup(popupWindow, v);
            }
        };

        View dismiss = popupView.findViewById(R.id.BackbtnFrame);
        dismiss.setOnClickListener(dismissClick);

        final TypedArray popupSets = getResources().obtainTypedArray(
                R.array.frameSets);

        // View i from frameSets picks drawable i from frameImages, so both arrays must list their
        // entries in the same order.
        popupImageViews = new ImageView[popupSets.length()];
        final int length = popupSets.length();
        for (int i = 0; i < length; i++) {
            // Store a reference to each ImageView
            popupImageViews[i] = popupView.findViewById(popupSets
                    .getResourceId(i, -1));

            // Get the image-int so that we can show the correct picture if
            // they select it
            final int imageInt = frameImages.getResourceId(i, -1);

            // Each listener captures its own imageInt, so tapping the third view picks the third
            // drawable of frameImages.
            popupImageViews[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    pickFrame(imageInt, popupWindow, v);
                }
            });
        }
        // The id array is only needed to find the views, so it is recycled here, unlike
        // frameImages, which stays open until onDestroy.
        popupSets.recycle();

        // Set the touch listener to dismiss the PopupWindow when tapped
        popupView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return dismissOnTouch(popupWindow, v, event);
            }
        });

        // pendingFrame starts as the anchor's current frame, so closing the popup without a pick
        // saves that same frame again. Example: opened from FrameButtonGradient while
        // gradientFrame is frame1, a tap on the back button leaves frame1 shown and saved.
        final int id = anchorView.getId();
        pendingFrame = (id == R.id.FrameButtonSolid) ? solidFrame
                : gradientFrame;

        // Every way of closing (a pick, the back button or a touch on the root) ends here, so this
        // is the one place where the frame is committed and the views are released.
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                updateFrameButton(id);
                for (int i = 0; i < length; i++) {
                    if (popupImageViews[i] != null) {
                        popupImageViews[i].setBackground(null);
                        popupImageViews[i] = null;
                    }
                }
            }
        });
    }

    /**
     * Drawable resource id picked in the frame popup, held until updateFrameButton copies it into
     * the solid or gradient frame.
     */
    private int pendingFrame;
    /**
     * These hold drawable resource ids. The same values are stored under the frameIndex keys and
     * sent to the service as "imageInt".
     */
    private int solidFrame, gradientFrame;
    private Button solidFrameButton, gradientFrameButton;

    /**
     * Any id other than FrameButtonSolid updates the gradient frame. The new frame is shown and
     * saved, but the service gets it only when an apply button is tapped.
     */
    private void updateFrameButton(final int id) {

        if (id == R.id.FrameButtonSolid) {
            solidFrameButton.setBackgroundResource(pendingFrame);
            solidFrame = pendingFrame;

            getApplicationContext().getSharedPreferences("MyShare", Context.MODE_PRIVATE).edit()
                    .putInt("frameIndexSolid", solidFrame).apply();
        } else {
            gradientFrameButton.setBackgroundResource(pendingFrame);
            gradientFrame = pendingFrame;

            getApplicationContext().getSharedPreferences("MyShare", Context.MODE_PRIVATE).edit()
                    .putInt("frameIndexGradient", gradientFrame).apply();
        }
    }

    /**
     * Last color reported by the change listener of any picker popup; saveColor copies it into the
     * slot named by its key.
     */
    private int pickedColor;
    int solidColor;

    /**
     * Shows pickedColor on the button for key, stores it in the matching field and saves it. Only
     * "frameBack" also reaches the service at once, through the SetBackground action; the other
     * slots take effect when the solid or gradient apply button is tapped.
     */
    private void saveColor(final String key) {
        final SharedPreferences prefs = getApplicationContext()
                .getSharedPreferences("MyShare", Context.MODE_PRIVATE);

        final Editor editor = prefs.edit();
        switch (key) {
            case "frameBack":
                // The two frame-back buttons share one color, so editing from either one updates
                // both.
                frameBackButton.setBackgroundColor(pickedColor);
                frameBackButtonGradient.setBackgroundColor(pickedColor);
                frameBackColor = pickedColor;
                editor.putInt("frameBackColor", frameBackColor).apply();
                final Intent frameIntent = new Intent(getApplicationContext(),
                        ColorService.class);
                frameIntent.putExtra("frameBackColor", pickedColor);
                frameIntent.setAction("SetBackground");
                startColorService(frameIntent);
                break;

            // any key without its own case is treated as the solid color picker
            case "picker":
            default:
                solidColorButton.setBackgroundColor(pickedColor);
                solidColor = pickedColor;
                editor.putInt("solidColor", pickedColor).apply();
                break;

            case "color1":
                color1Button.setBackgroundColor(pickedColor);
                color1Value = pickedColor;
                editor.putInt("color1", color1Value).apply();
                break;

            case "color2":
                color2Button.setBackgroundColor(pickedColor);
                color2Value = pickedColor;
                editor.putInt("color2", color2Value).apply();
                break;
            case "color3":
                color3Button.setBackgroundColor(pickedColor);
                color3Value = pickedColor;
                editor.putInt("color3", color3Value).apply();
                break;
            case "color4":
                color4Button.setBackgroundColor(pickedColor);
                color4Value = pickedColor;
                editor.putInt("color4", color4Value).apply();
                break;
            case "color5":
                color5Button.setBackgroundColor(pickedColor);
                color5Value = pickedColor;
                editor.putInt("color5", color5Value).apply();
                break;
            case "color6":
                color6Button.setBackgroundColor(pickedColor);
                color6Value = pickedColor;
                editor.putInt("color6", color6Value).apply();
                break;
            case "color7":
                color7Button.setBackgroundColor(pickedColor);
                color7Value = pickedColor;
                editor.putInt("color7", color7Value).apply();
                break;
            case "color8":
                color8Button.setBackgroundColor(pickedColor);
                color8Value = pickedColor;
                editor.putInt("color8", color8Value).apply();
                break;
        }
    }

    /**
     * The picker calls this as the wheel or its bars move. It only records the color; saving waits
     * for the popup's back button.
     */
    private void setPickedColor(final int pickedColor) {

        this.pickedColor = pickedColor;
    }

    /**
     * Records the chosen drawable and closes the popup; the dismiss listener set in
     * onButtonShowPopupFrame then commits it.
     */
    private void pickFrame(final int resId, final PopupWindow popupWindow,
                           final View v) {

        pendingFrame = resId;

        popupWindow.dismiss();
    }

    private static void dismissPopup(final PopupWindow popupWindow, final View v) {

        popupWindow.dismiss();
    }

    /**
     * Returning true marks the touch as handled; the popup closes on the first touch that reaches
     * its root view.
     */
    private static boolean dismissOnTouch(final PopupWindow popupWindow,
                                          final View v, final MotionEvent event) {
        popupWindow.dismiss();
        return true;
    }

    /**
     * Below Android M no runtime grant is needed, so nothing is asked. Otherwise the settings page
     * for this package opens when the grant is missing, and its result comes back to
     * onActivityResult under AppSettings.requestCode.
     */
    public void requestOverlayPermission() {

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return;
        }

        if (!Settings.canDrawOverlays(this)) {
            // open the settings screen for the 'Draw over other apps'
            // permission

            final Intent intent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, AppSettings.requestCode);
        }
    }

    /**
     * Only the action bar's home arrow is handled here. It goes through onBackPressed so it leads
     * to the same exit ad; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the default back handling first, then exitWithAd, which shows a loaded interstitial or
     * finishes with a slide animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitWithAd();
    }

    /**
     * Other request codes are ignored. When the overlay permission is now granted the user is
     * thanked. In every other case, including devices below M, the service is started with a plain
     * intent that has no action.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {

        if (requestCode != AppSettings.requestCode) {
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                && Settings.canDrawOverlays(this)) {
            // Permission is granted by the user
            Toast.makeText(this, "Thank you", Toast.LENGTH_LONG).show();
            return;
        }

        startColorService(new Intent(getApplicationContext(), ColorService.class));
    }

    /**
     * Holds a thumbnail's position and the list it came from, so one class serves both the card
     * views and the backgrounds popup.
     */
    class StyleClickListener implements OnClickListener {
        int styleIndex;
        boolean fromPopup;

        StyleClickListener(final int styleIndex, final boolean fromPopup) {
            this.styleIndex = styleIndex;
            this.fromPopup = fromPopup;
        }

        @Override
        public void onClick(final View v) {
            Log.d("TAG", "style clicked");
            applyStyle(styleIndex, fromPopup);
        }
    }

    /**
     * Resolves the position to a drawable in popupImages or cardViewImages (-1 if the entry has no
     * resource), saves it as "imageInt", sets the saved on flag and sends it with the SetStyle
     * action.
     */
    private void applyStyle(final int styleIndex, final boolean fromPopup) {

        Log.d("TAG", "Style Changed :/" + styleIndex);
        final Intent intent = new Intent(getApplicationContext(),
                ColorService.class);

        final int imageInt = (fromPopup ? popupImages
                .getResourceId(styleIndex, -1) : cardViewImages.getResourceId(
                styleIndex, -1));
        final Editor editor = getApplicationContext().getSharedPreferences(
                "MyShare", Context.MODE_PRIVATE).edit();
        editor.putInt("imageInt", imageInt);
        editor.putBoolean("onValue", true);
        editor.apply();
        intent.putExtra("imageInt", imageInt);
        intent.setAction("SetStyle");
        startColorService(intent);
    }

    private void onApplySolidClick(final View v) {

        sendSolidColor();
    }

    /**
     * Collects the checked slot numbers in slot order; checking slots 1, 3 and 4 gives "134".
     */
    private void applyGradient(final View v) {

        Log.d("TAG", "setGradient");
        final Intent intent = new Intent(getApplicationContext(),
                ColorService.class);
        final StringBuilder selectedColors = new StringBuilder();

        if (color1Check.isChecked()) {
            selectedColors.append("1");
        }
        if (color2Check.isChecked()) {
            selectedColors.append("2");
        }

        if (color3Check.isChecked()) {
            selectedColors.append("3");
        }

        if (color4Check.isChecked()) {
            selectedColors.append("4");
        }

        if (color5Check.isChecked()) {
            selectedColors.append("5");
        }

        if (color6Check.isChecked()) {
            selectedColors.append("6");
        }

        if (color7Check.isChecked()) {
            selectedColors.append("7");
        }

        if (color8Check.isChecked()) {
            selectedColors.append("8");
        }

        // Fewer than two slots can't form a gradient, so nothing is saved or sent. This also means
        // colorsToList always gets at least two digits.
        if (selectedColors.length() < 2) {
            Toast.makeText(this, "Please select at least least 2 colors for gradient", Toast.LENGTH_SHORT).show();
            return;
        }

        // A zero frame means no frame was ever set, so frame1 is used and saved.
        if (gradientFrame == 0) {
            gradientFrame = R.drawable.frame1;
        }
        final Editor editor = getApplicationContext().getSharedPreferences(
                "MyShare", Context.MODE_PRIVATE).edit();
        // onCreate reads "colors" back to restore the checkboxes.
        editor.putString("colors", selectedColors.toString());
        editor.putInt("imageInt", gradientFrame);
        intent.putExtra("imageInt", gradientFrame);
        editor.putBoolean("onValue", true);
        editor.apply();
        // colorArray carries the slot colors in slot order. For "134" with slots 1 and 3 at
        // Color.BLUE and slot 4 at Color.RED it is "-16776961,-16776961,-65536".
        intent.putExtra("colorArray", colorsToList(selectedColors.toString()));
        intent.setAction("UpdateGradient");
        startColorService(intent);
    }

    // starts or stops the color service when the switch is toggled
    private void setServiceEnabled(final CompoundButton buttonView, final boolean isChecked) {
        // The switch state is saved first; onCreate reads it to set the switch and to decide
        // whether to ask for the overlay permission.
        final Intent intent = new Intent(getApplicationContext(),
                ColorService.class);
        final Editor editor = getApplicationContext().getSharedPreferences(
                "MyShare", Context.MODE_PRIVATE).edit();
        editor.putBoolean("onValue", isChecked).apply();
        if (isChecked) {
            startColorService(intent);
        } else {
            stopService(intent);
        }

    }

    /**
     * Sends the current solidFrame and solidColor with UpdateColor. saveColor has already saved
     * the color, so only the frame and the on flag are written here.
     */
    private void sendSolidColor() {
        final Intent intent = new Intent(getApplicationContext(),
                ColorService.class);
        final Editor editor = getApplicationContext().getSharedPreferences(
                "MyShare", Context.MODE_PRIVATE).edit();
        editor.putInt("imageInt", solidFrame);
        intent.putExtra("imageInt", solidFrame);
        intent.putExtra("solidColor", solidColor);
        editor.putBoolean("onValue", true);
        editor.apply();
        intent.setAction("UpdateColor");
        startColorService(intent);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = getApplicationContext()
                .getSharedPreferences("MyShare", Context.MODE_PRIVATE);
        // adsTemp is read once here; the poll timer compares it with the live state to notice when
        // it ends.
        final boolean adsTemp = prefs.getBoolean("adsTemp", false) && AppSettings.isAdsTempActive(this);
        setContentView(R.layout.status_bar_everything);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.main_bg));
        }
        StatusBarColorHelper
                .setStatusBarColor(StatusBarActivity.this,
                        getResources().getColor(R.color.colorPrimaryDark));

        // Both banner frames stay hidden until onBannerLoaded shows the one whose banner arrived.
        adFrame = findViewById(R.id.frameAd);
        adFrame.setVisibility(View.GONE);
        adFrame2 = findViewById(R.id.frameAd2);
        adFrame2.setVisibility(View.GONE);
        // MainActivity.adManager is a shared static. It is created here when this screen opens
        // before MainActivity has set it, and asks for an interstitial as MainActivity does.
        if (MainActivity.adManager == null) {
            MainActivity.adManager = new AdManager(StatusBarActivity.this);
            MainActivity.adManager.loadInterstitial();
        }
        // The shared manager will call onDismissed on this screen when an interstitial closes;
        // onDestroy gives it back its own listener.
        MainActivity.adManager.setDismissListener(StatusBarActivity.this);
        // The boolean picks the position, as in onStateChanged and onBannerLoaded, where true
        // means adFrame.
        MainActivity.adManager.showBanner(adFrame2, this, false);

        MainActivity.adManager.showBanner(adFrame, this, true);
        defaultHeightDp = AppSettings.defaultHeightDp;

        findViewById(R.id.MoreBtn).setOnClickListener(
                this::onButtonShowPopupBackground);

        solidFrameButton = findViewById(R.id.FrameButtonSolid);
        solidFrameButton.setOnClickListener(this::onButtonShowPopupFrame);
        // Frame1 is used when no solid frame was saved.
        solidFrame = prefs.getInt("frameIndexSolid", R.drawable.frame1);
        solidFrameButton.setBackgroundResource(solidFrame);
        final SeekBar seekBarSolid = findViewById(R.id.heightSeeksolid);
        int calculatedHeight = AppSettings.computeStatusBarHeight(this);
        calculatedHeight *= 2;
        // Twice the computed status bar height, but at least 200: a computed 60 gives 120, raised
        // to 200, while 150 gives 300.
        final int maxSeekBarHeight = Math.max(200, calculatedHeight);
        final int savedStatusHeight = AppSettings.getSavedStatusHeight(this);
        seekBarSolid.setMax(maxSeekBarHeight);
        // SeekBar keeps progress within 0..max, so a saved height above the new max shows as the
        // max.
        seekBarSolid.setProgress(savedStatusHeight);
        seekBarSolid
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    Editor editor = prefs.edit();
                    // Starts at the bar's current progress, so ending a touch without moving
                    // resends the saved height.
                    int progress = seekBarSolid.getProgress();

                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) {
                        // The height is saved and sent only when the drag ends, not at each step.
                        editor.putInt("statusHeight", progress).apply();
                        final Intent intent = new Intent(getApplicationContext(),
                                ColorService.class);
                        intent.setAction("SetHeight");
                        intent.putExtra("statusHeight", progress);
                        startColorService(intent);
                        seekBar.setProgress(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(final SeekBar seekBar,
                                                  final int progress, final boolean fromUser) {
                        this.progress = progress;
                    }
                });
        seekBarSolid.setMax(maxSeekBarHeight);
        seekBarSolid.setProgress(savedStatusHeight);
        seekBarSolid
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    Editor editor = prefs.edit();
                    int progress = seekBarSolid.getProgress();

                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) {
                        editor.putInt("statusHeight", progress).apply();
                        final Intent intent = new Intent(getApplicationContext(),
                                ColorService.class);
                        intent.setAction("SetHeight");
                        intent.putExtra("statusHeight", progress);
                        startColorService(intent);
                        seekBar.setProgress(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(final SeekBar seekBar,
                                                  final int progress, final boolean fromUser) {
                        this.progress = progress;
                    }
                });

        // The solid apply button sends the frame and color already held in fields; picking a color
        // or frame alone does not send them.
        findViewById(R.id.frameApplySolid).setOnClickListener(
                this::onApplySolidClick);

        gradientFrameButton = findViewById(R.id.FrameButtonGradient);
        gradientFrameButton.setOnClickListener(this::onButtonShowPopupFrame);
        gradientFrame = prefs.getInt("frameIndexGradient",
                R.drawable.frame1);
        gradientFrameButton.setBackgroundResource(gradientFrame);

        // Blue is the default for the solid color and, below, for every gradient slot.
        solidColor = prefs.getInt("solidColor", Color.BLUE);
        solidColorButton = findViewById(R.id.solidColorButton);
        solidColorButton.setBackgroundColor(solidColor);
        solidColorButton.setOnClickListener(this::onButtonShowPopupClicker);

        // Default frame background color when none is saved.
        frameBackColor = prefs.getInt("frameBackColor",
                Color.parseColor("#494BC1"));
        frameBackButton = findViewById(R.id.frameBackBtn);
        frameBackButton.setBackgroundColor(frameBackColor);
        frameBackButton.setOnClickListener(this::onButtonShowPopupClicker);

        frameBackButtonGradient = findViewById(R.id.frameBackBtnGradient);
        frameBackButtonGradient.setBackgroundColor(frameBackColor);
        frameBackButtonGradient.setOnClickListener(this::onButtonShowPopupClicker);

        findViewById(R.id.frameApplyGradient).setOnClickListener(
                this::applyGradient);

        // split("") cuts the string into one-character strings, so the default "1234" checks slots
        // 1 to 4 and leaves slots 5 to 8 unchecked.
        final List<String> savedSelectedColors = Arrays.asList(prefs.getString("colors", "1234").split(""));

        color1Button = findViewById(R.id.color1);
        color1Button.setOnClickListener(this::onButtonShowPopupClicker);
        color1Value = prefs.getInt("color1", Color.BLUE);
        color1Button.setBackgroundColor(color1Value);
        color1Check = findViewById(R.id.checkColor1);
        color1Check.setChecked(savedSelectedColors.contains("1"));

        color2Button = findViewById(R.id.color2);
        color2Button.setOnClickListener(this::onButtonShowPopupClicker);
        color2Value = prefs.getInt("color2", Color.BLUE);
        color2Button.setBackgroundColor(color2Value);
        color2Check = findViewById(R.id.checkColor2);
        color2Check.setChecked(savedSelectedColors.contains("2"));

        color3Button = findViewById(R.id.color3);
        color3Button.setOnClickListener(this::onButtonShowPopupClicker);
        color3Value = prefs.getInt("color3", Color.BLUE);
        color3Button.setBackgroundColor(color3Value);
        color3Check = findViewById(R.id.checkColor3);
        color3Check.setChecked(savedSelectedColors.contains("3"));

        color4Button = findViewById(R.id.color4);
        color4Button.setOnClickListener(this::onButtonShowPopupClicker);
        color4Value = prefs.getInt("color4", Color.BLUE);
        color4Button.setBackgroundColor(color4Value);
        color4Check = findViewById(R.id.checkColor4);
        color4Check.setChecked(savedSelectedColors.contains("4"));

        color5Button = findViewById(R.id.color5);
        color5Button.setOnClickListener(this::onButtonShowPopupClicker);
        color5Value = prefs.getInt("color5", Color.BLUE);
        color5Button.setBackgroundColor(color5Value);
        color5Check = findViewById(R.id.checkColor5);
        color5Check.setChecked(savedSelectedColors.contains("5"));

        color6Button = findViewById(R.id.color6);
        color6Button.setOnClickListener(this::onButtonShowPopupClicker);
        color6Value = prefs.getInt("color6", Color.BLUE);
        color6Button.setBackgroundColor(color6Value);
        color6Check = findViewById(R.id.checkColor6);
        color6Check.setChecked(savedSelectedColors.contains("6"));

        color7Button = findViewById(R.id.color7);
        color7Button.setOnClickListener(this::onButtonShowPopupClicker);
        color7Value = prefs.getInt("color7", Color.BLUE);
        color7Button.setBackgroundColor(color7Value);
        color7Check = findViewById(R.id.checkColor7);
        color7Check.setChecked(savedSelectedColors.contains("7"));

        color8Button = findViewById(R.id.color8);
        color8Button.setOnClickListener(this::onButtonShowPopupClicker);
        color8Value = prefs.getInt("color8", Color.BLUE);
        color8Button.setBackgroundColor(color8Value);
        color8Check = findViewById(R.id.checkColor8);
        color8Check.setChecked(savedSelectedColors.contains("8"));

        final TypedArray styleSets = getResources().obtainTypedArray(
                R.array.cardViewSets);

        // Position i in cardViewSets goes to StyleClickListener and is later looked up at the same
        // position in cardViewImages.
        cardViewImageViews = new ImageView[styleSets.length()];
        final int length = styleSets.length();
        for (int i = 0; i < length; i++) {
            // Store a reference to each ImageView
            cardViewImageViews[i] = findViewById(styleSets
                    .getResourceId(i, -1));

            cardViewImageViews[i].setOnClickListener(new StyleClickListener(i,
                    false));
        }
        styleSets.recycle();

        // Clicks read these arrays long after onCreate, so they stay open until onDestroy recycles
        // them.
        this.cardViewImages = getResources().obtainTypedArray(
                R.array.cardViewImages);

        this.popupImages = getResources().obtainTypedArray(R.array.popupImages);

        this.frameImages = getResources().obtainTypedArray(
                R.array.frameImages);

        // Created on the main thread, so the posted check and recreate run there and not on the
        // Timer's background thread.
        final Handler handler = new Handler();

        pollTimer = new Timer();
        // Runs at once and then every adsTempDurationMs. It acts only when adsTemp was true at
        // creation and is no longer active. The recreated screen then reads adsTemp as false and
        // skips the recreate while the state stays inactive, and onDestroy cancels this timer.
        pollTimer.schedule(new TimerTask() {

            private void checkAdsTemp(final boolean adsTemp) {
                try {

                    if (adsTemp && !AppSettings.isAdsTempActive(StatusBarActivity.this)) {
                        recreate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void run() {

                handler.post(() -> checkAdsTemp(adsTemp));
            }
        }, 0, AppSettings.adsTempDurationMs);

        final boolean isEnabled = prefs.getBoolean("onValue", true);
        final SwitchCompat serviceSwitch = findViewById(R.id.notch_switch);
        // The checked state is set before the listener is attached, so restoring it neither starts
        // nor stops the service.
        serviceSwitch.setChecked(isEnabled);
        serviceSwitch
                .setOnCheckedChangeListener(this::setServiceEnabled);
        // The permission is asked for only while the overlay is switched on.
        if (isEnabled) {
            requestOverlayPermission();
        }
    }

    @Override
    public void onDestroy() {

        // Recycles the arrays obtained in onCreate and cancels the timers, so no further ads check
        // is scheduled after destruction. The shared ad manager gets back its own empty dismiss
        // listener, so it no longer calls this screen.
        super.onDestroy();
        if (MainActivity.adManager != null) {
            MainActivity.adManager.setDismissListener(MainActivity.adManager);
        }

        cardViewImages.recycle();
        popupImages.recycle();
        frameImages.recycle();
        if (pollTimer != null) {
            pollTimer.cancel();
        }

        if (backupTimer != null) {
            backupTimer.cancel();
        }
        // The card view ImageViews found in onCreate lose their backgrounds and references here;
        // popup views are cleared by their own dismiss listeners.
        for (int i = 0; i < cardViewImageViews.length; i++) {
            cardViewImageViews[i].setBackground(null);
            cardViewImageViews[i] = null;
        }
    }

    Button solidColorButton;
    Button color1Button, color2Button, color3Button, color4Button, color5Button, color6Button, color7Button, color8Button;

    CheckBox color1Check, color2Check, color3Check, color4Check, color5Check, color6Check, color7Check, color8Check;

    /**
     * With overlay permission on M or later, API levels above O use startForegroundService, and O
     * itself uses startService. Without the permission, or below M, startService is used.
     */
    private void startColorService(final Intent intent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } else {
            startService(intent);
        }

    }

    /**
     * Colors of the eight gradient slots. saveColor keeps them in step with their buttons and
     * colorsToList reads them.
     */
    private int color1Value, color2Value, color3Value, color4Value, color5Value, color6Value, color7Value, color8Value;

    // Turns a string of color slots such as "134" into a comma separated list of their color values
    private String colorsToList(String colors) {
        // Each slot digit turns into its color in the same order, and characters other than 1 to 8
        // are skipped.
        String[] list = colors.split("");
        List<Integer> colorList = new ArrayList<>(colors.length());

        for (String s : list) {

            switch (s) {
                case "1":
                    colorList.add(color1Value);
                    break;
                case "2":
                    colorList.add(color2Value);
                    break;

                case "3":
                    colorList.add(color3Value);
                    break;

                case "4":
                    colorList.add(color4Value);
                    break;

                case "5":
                    colorList.add(color5Value);
                    break;

                case "6":
                    colorList.add(color6Value);
                    break;

                case "7":
                    colorList.add(color7Value);
                    break;

                case "8":
                    colorList.add(color8Value);
                    break;

            }


        }
        final StringBuilder sb = new StringBuilder();
        for (int i : colorList) {
            sb.append(i).append(",");
        }
        // Removes the trailing comma. Callers pass at least two slots, so the builder is never
        // empty here.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();


    }

    /**
     * Maps a tapped button's id to a saveColor key. An unknown id gives "", which saveColor treats
     * as the solid color.
     */
    private String colorKeyForId(final int id) {
        String key = "";

        if (id == R.id.solidColorButton) {
            key = "picker";
        } else if (id == R.id.frameBackBtn || id == R.id.frameBackBtnGradient) {
            key = "frameBack";
        } else {
            switch (id) {
                case R.id.color1:
                    key = "color1";
                    break;

                case R.id.color2:
                    key = "color2";
                    break;

                case R.id.color3:
                    key = "color3";
                    break;

                case R.id.color4:
                    key = "color4";
                    break;

                case R.id.color5:
                    key = "color5";
                    break;

                case R.id.color6:
                    key = "color6";
                    break;
                case R.id.color7:
                    key = "color7";
                    break;
                case R.id.color8:
                    key = "color8";
                    break;

            }
        }
        return key;
    }


    /**
     * Opens the color picker for the tapped button. While the picker moves it only updates
     * pickedColor; the back button saves it under pickerKey and closes the popup, and no other
     * path here calls saveColor.
     */
    public void onButtonShowPopupClicker(final View anchorView) {

        View popupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.color_picker, null);
        final PopupWindow popupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

        final View.OnClickListener saveAndDismiss = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                saveColor(pickerKey);
                popupWindow.dismiss();
            }
        };

        View dismiss = popupView.findViewById(R.id.backBtnPicker);
        dismiss.setOnClickListener(saveAndDismiss);

        ColorPicker picker = popupView.findViewById(R.id.picker);
        SaturationBar saturationBar = popupView.findViewById(R.id.saturationBar);
        ValueBar valueBar = popupView.findViewById(R.id.valueBar);
        OpacityBar opacityBar = popupView.findViewById(R.id.opacityBar);

        // With the bars linked, their changes are part of the color the picker reports.
        picker.addOpacityBar(opacityBar);
        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);
        picker.setShowOldCenterColor(false);
        // pickerKey is set before any tap can reach saveAndDismiss, which reads it.
        pickerKey = colorKeyForId(anchorView.getId());

        picker.setOnColorChangedListener(this::setPickedColor);
    }

    /**
     * Shows the backgrounds popup. Each thumbnail applies its style at once through
     * StyleClickListener with fromPopup true and does not close the popup; the back button or a
     * touch on the root closes it.
     */
    public void onButtonShowPopupBackground(final View anchorView) {

        View popupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.more_backgrounds, null);

        final PopupWindow popupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

        final View.OnClickListener dismissClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismissPopup(popupWindow, v);
            }
        };

        View dismiss = popupView.findViewById(R.id.Backbtn);
        dismiss.setOnClickListener(dismissClick);

        final TypedArray popupSets = getResources().obtainTypedArray(
                R.array.popupSets);

        popupImageViews = new ImageView[popupSets.length()];
        final int length = popupSets.length();
        for (int i = 0; i < length; i++) {
            // Store a reference to each ImageView
            popupImageViews[i] = popupView.findViewById(popupSets
                    .getResourceId(i, -1));

            popupImageViews[i].setOnClickListener(new StyleClickListener(i,
                    true));
        }
        popupSets.recycle();

        // Set the touch listener to dismiss the PopupWindow when tapped
        popupView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return dismissOnTouch(popupWindow, v, event);
            }
        });

        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Clears the views this popup filled in popupImageViews.
                clearPopupImages(length);
            }
        });
    }

    /**
     * The shared ad manager calls this with the banner position whose state changed.
     */
    @Override
    public void onStateChanged(final boolean isTop) {
        final AdPreferences adPrefs = new AdPreferences(this);
        (isTop ? adFrame : adFrame2).setVisibility(View.GONE);
        // firstAdLoad lets only one banner view be built per activity instance; later state changes
        // only hide the frame. The frame stays hidden until onBannerLoaded shows it for the same
        // position.
        if (firstAdLoad) {
            firstAdLoad = false;
            final AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(adPrefs.getBannerAdId());
            (isTop ? adFrame : adFrame2).addView(adView);
            if (MainActivity.adManager == null) {
                MainActivity.adManager = new AdManager(this);
            }
            MainActivity.adManager.loadBanner(adView, isTop);

            // Registers this screen as the manager's state listener, so later changes come back
            // here.
            MainActivity.adManager.stateListener = this;

        }
    }

    /**
     * The frame is shown only once its banner has loaded, so an empty frame never takes space.
     */
    @Override
    public void onBannerLoaded(final boolean isTop, final AdView adView) {
        (isTop ? adFrame : adFrame2).setVisibility(View.VISIBLE);
    }

    /**
     * If the shared interstitial is loaded it is shown and the screen waits for onDismissed.
     * Otherwise a new load starts only when isCooldownOver allows it, and the screen finishes with
     * a slide animation.
     */
    public void exitWithAd() {

        if (MainActivity.adManager == null) {
            MainActivity.adManager = new AdManager(StatusBarActivity.this);
        }
        if (MainActivity.adManager.interstitialAd.isLoaded()) {
            MainActivity.adManager.interstitialAd.show();
        } else {
            if (MainActivity.adManager.isCooldownOver()) {
                MainActivity.adManager.loadInterstitial();
            }
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * After the interstitial closes, exitWithAd runs again so leaving carries on where the ad
     * paused it.
     */
    @Override
    public void onDismissed() {
        exitWithAd();
    }
}
