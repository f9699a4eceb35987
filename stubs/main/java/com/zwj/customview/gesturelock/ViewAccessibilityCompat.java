/** Stand-in for the unserved com.zwj.customview library: accessibility announcement helper. */
package com.zwj.customview.gesturelock;

import android.view.View;

public class ViewAccessibilityCompat {

    public static void announceForAccessibility(View view, CharSequence text) {
        view.announceForAccessibility(text);
    }
}
