/*
 * A one-pixel-wide, full-height overlay view that takes no focus or touch and reports to a
 * BarStateListener whether the status bar looks hidden. It is kept as a single static instance:
 * init builds it, setFull and setOrientation change its flags, refresh records a baseline visible
 * width, and release drops the reference. Callbacks run only while the view is attached to a
 * window, because the layout and system UI listeners are added on attach and removed on detach.
 * onGlobalLayout compares the current visible frame with that baseline, and on Android O and later
 * onSystemUiVisibilityChange reports from the visibility flags directly.
 */
package com.valtavio.statusbarchanger;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class StatusBarOverlay
        extends View
        implements View.OnSystemUiVisibilityChangeListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Built once in the constructor and public, so callers can read them or pass them on.
     */
    public final WindowManager.LayoutParams layoutParams;
    private static StatusBarOverlay instance;
    private final Rect visibleFrame;
    private final BarStateListener listener;
    /**
     * Baseline flags compared with lastUiVisibility; at 0, any nonzero visibility reported later
     * counts as a change.
     */
    int initialVisibility = 0;
    private int lastUiVisibility;
    /**
     * Zero until updateVisibleWidth runs, so before that any positive frame width counts as wider.
     */
    private int visibleWidth;
    private boolean fullscreen;
    private boolean landscape;
    private StatusBarOverlay(Context context, BarStateListener barStateListener, boolean isFullscreen, boolean isLandscape) {
        super(context);
        listener = barStateListener;
        layoutParams = new WindowManager.LayoutParams();
        // One pixel wide and full height, so the window takes almost no space but still spans the
        // screen vertically.
        layoutParams.width = 1;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // TYPE_TOAST stays in effect below API 25; API 25 exactly uses TYPE_PHONE, and O and later
        // use TYPE_APPLICATION_OVERLAY.
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        // These flags make the overlay take no focus or touches, so input goes to the windows
        // below it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        visibleFrame = new Rect();

        fullscreen = isFullscreen;
        landscape = isLandscape;
    }

    /**
     * Only the first call builds the view; later calls return the existing instance and ignore
     * their arguments, so flags must be changed through setFull and setOrientation.
     */
    public static StatusBarOverlay init(Context context, BarStateListener barStateListener, boolean isFullscreen, boolean isLandscape) {
        if (instance == null) {
            synchronized (StatusBarOverlay.class) {
                instance = new StatusBarOverlay(context, barStateListener, isFullscreen, isLandscape);
                instance.initialVisibility = 0;
            }
        }
        return instance;
    }

    /**
     * Only the static reference is cleared; the view itself is not detached here, and the next
     * init builds a new one.
     */
    public static void release() {
        instance = null;
    }

    /**
     * Needs init to have run first, since it calls through the static instance.
     */
    public static void refresh() {
        instance.updateVisibleWidth();
    }

    public static StatusBarOverlay getHelper() {
        return instance;
    }

    public static void setFull(boolean isFullscreen) {
        if (instance != null) {
            instance.fullscreen = isFullscreen;
        }
    }

    public static void setOrientation(boolean isLandscape) {
        if (instance != null) {
            instance.landscape = isLandscape;
        }
    }

    public void updateVisibleWidth() {
        // Stores the current visible width as the baseline that onGlobalLayout compares against.
        getWindowVisibleDisplayFrame(visibleFrame);
        visibleWidth = visibleFrame.width();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both listeners are paired with removals in onDetachedFromWindow.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        setOnSystemUiVisibilityChangeListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        Log.d("TAG","Global Layout change :v");
        if (listener == null) {
            return;
        }
        // true is reported only when landscape, the frame is wider than the baseline, fullscreen
        // is set and the visibility test passes. Every other path reports false. For example, with
        // a baseline of 1080 and a landscape frame 2340 wide with top 0, fullscreen gives true,
        // while without fullscreen it gives false.
        getWindowVisibleDisplayFrame(visibleFrame);
        if (landscape) {
            Log.d("TAG","orientation change");
            if (visibleFrame.width() > visibleWidth) {
                if (fullscreen) {
                    Log.d("TAG","fullscreen change");

                    // Reports true when the last visibility differs from the initial flags or the
                    // visible frame starts at y 0, and reports nothing else.
                    if ((lastUiVisibility != initialVisibility) || (visibleFrame.top == 0)) {
                        listener.onBarStateChanged(true);
                        return;
                    }
                }
                listener.onBarStateChanged(false);
                return;
            }
        }
        listener.onBarStateChanged(false);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Below O the change is only logged and lastUiVisibility stays at 0, so onGlobalLayout's
        // test then depends on visibleFrame.top alone.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            Log.d("TAG","UI visibility change :v");
            lastUiVisibility = visibility;
            if (listener != null && fullscreen) {
                getWindowVisibleDisplayFrame(visibleFrame);
                // Unlike onGlobalLayout, this ignores orientation and width and reports whenever
                // fullscreen is set.
                listener.onBarStateChanged((lastUiVisibility != initialVisibility) || (visibleFrame.top == 0));
            }
        }else {
            Log.d("TAG","UI visibility ignored");
        }
    }

}
