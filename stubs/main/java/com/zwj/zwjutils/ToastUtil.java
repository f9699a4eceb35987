/** Stand-in for the unserved com.zwj.zwjutils library: Android toasts, optionally with a view built in code. */
package com.zwj.zwjutils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {

    /** When true the toast shows a rounded dark text view instead of the system look. */
    public static boolean useCustomeLayout;

    private static boolean hasDefaultGravity;
    private static int defaultGravity;
    private static int defaultXOffset;
    private static int defaultYOffset;

    public static void setDefaultGravity(int gravity, int xOffset, int yOffset) {
        defaultGravity = gravity;
        defaultXOffset = xOffset;
        defaultYOffset = yOffset;
        hasDefaultGravity = true;
    }

    public static void toast(Context context, int resId) {
        toast(context, context.getString(resId));
    }

    public static void toast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        if (useCustomeLayout) {
            float density = context.getResources().getDisplayMetrics().density;
            TextView tv = new TextView(context);
            tv.setText(text);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(16);
            int pad = (int) (12 * density);
            tv.setPadding(pad * 2, pad, pad * 2, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xCC000000);
            bg.setCornerRadius(8 * density);
            tv.setBackground(bg);
            toast.setView(tv);
        }
        if (hasDefaultGravity) {
            toast.setGravity(defaultGravity, defaultXOffset, defaultYOffset);
        }
        toast.show();
    }
}
