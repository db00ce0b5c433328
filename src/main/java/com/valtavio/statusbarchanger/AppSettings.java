/*
 * Reads app settings from the private "MyShare" preferences through static helpers. One helper
 * reports whether a timed ads flag is still within its duration. Another returns the saved status
 * bar height, falling back to the system dimension or a computed default.
 */
package com.valtavio.statusbarchanger;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

public class AppSettings {
    public static long adsTempDurationMs = 600000L; // 10 minutes
    public static int requestCode = 21215;
    public static int defaultHeightDp = 20;

    public static boolean isAdsTempActive(Context context) {
        // Active while now is at most the stored activation time plus adsTempDurationMs; with no
        // stored time the default 0 puts the end far in the past, so the result is false.
        if (context.getSharedPreferences("MyShare", Context.MODE_PRIVATE).getLong("adsTempActivated", 0) + adsTempDurationMs >= System.currentTimeMillis())
            return true;
        // On expiry this also clears the "adsTemp" flag, with apply writing it in the background.
        context.getSharedPreferences("MyShare", Context.MODE_PRIVATE).edit().putBoolean("adsTemp", false).apply();
        return false;
    }


    public static int getSavedStatusHeight(Context context) {
        // The computed height is the default only when "statusHeight" was never saved, but it is
        // still computed on every call.
        return context.getSharedPreferences("MyShare", Context.MODE_PRIVATE).getInt("statusHeight", computeStatusBarHeight(context));
    }

    public static int computeStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen is missing; the fallback then gives, for density
        // 2.0 on M or later, ceil(24 * 2.0) = 48 px.
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        // Fall back to the platform's default status bar height in dp
        return (int) Math.ceil((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25) * resources.getDisplayMetrics().density);
    }

}
