package com.valtavio.statusbarchanger.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarColorHelper {

    /**
     * Colours the activity's own status bar. Before LOLLIPOP a window cannot colour it, so this
     * does nothing there.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
