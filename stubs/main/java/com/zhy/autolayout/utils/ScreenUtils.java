/** Stand-in for the unserved com.zhy AutoLayout library: screen measurements. */
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {

    /**
     * The height in pixels of the system status bar, read from the platform dimension
     * status_bar_height; 0 if the platform has none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
