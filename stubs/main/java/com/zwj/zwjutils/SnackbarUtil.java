/** Stand-in for the unserved com.zwj.zwjutils library: a short design-library Snackbar. */
package com.zwj.zwjutils;

import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackbarUtil {

    public static void makeSnackbar(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }
}
