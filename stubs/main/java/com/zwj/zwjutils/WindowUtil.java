/** Stand-in for the unserved com.zwj.zwjutils library: screen size. */
package com.zwj.zwjutils;

import android.content.Context;

public class WindowUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
