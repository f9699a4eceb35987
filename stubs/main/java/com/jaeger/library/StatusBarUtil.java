/**
 * Stand-in for the unserved com.jaeger StatusBarUtil library: lets the screen draw behind a
 * translucent status bar.
 */
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    /** The status bar's colour over the screen: black at about 44% opacity. */
    private static final int TRANSLUCENT_COLOR = Color.argb(112, 0, 0, 0);

    /**
     * The screen's background shows through a translucent status bar; its content keeps clear of
     * the bar (the content root fits the system windows).
     */
    public static void setTranslucent(Activity activity) {
        makeStatusBarTranslucent(activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(true);
        }
    }

    /**
     * For a screen whose root is a DrawerLayout: the drawer and the content draw from the top of
     * the screen, under the translucent status bar. The caller moves its content below the bar.
     */
    public static void setTranslucentForDrawerLayout(Activity activity, DrawerLayout drawerLayout) {
        makeStatusBarTranslucent(activity);
        drawerLayout.setFitsSystemWindows(false);
        for (int i = 0; i < drawerLayout.getChildCount(); i++) {
            drawerLayout.getChildAt(i).setFitsSystemWindows(false);
        }
    }

    private static void makeStatusBarTranslucent(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(TRANSLUCENT_COLOR);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
