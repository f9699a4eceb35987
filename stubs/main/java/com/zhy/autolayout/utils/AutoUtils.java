/**
 * Stand-in for the unserved com.zhy AutoLayout library: scales design pixels to screen pixels.
 * The design size is the application's meta-data design_width / design_height in the manifest.
 */
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class AutoUtils {
    private static int designWidth;
    private static int designHeight;

    /** A length of val pixels on the design width, as pixels on this screen's width. */
    public static int getPercentWidthSize(int val) {
        Context context = getContext();
        readDesignSize(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) ((long) val * dm.widthPixels / designWidth);
    }

    /** A length of val pixels on the design height, as pixels on this screen's height. */
    public static int getPercentHeightSize(int val) {
        Context context = getContext();
        readDesignSize(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) ((long) val * dm.heightPixels / designHeight);
    }

    private static void readDesignSize(Context context) {
        if (designWidth != 0) {
            return;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            designWidth = info.metaData.getInt("design_width");
            designHeight = info.metaData.getInt("design_height");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The callers pass no Context, so the running application is asked for. */
    private static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
