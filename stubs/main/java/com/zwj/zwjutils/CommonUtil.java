/** Stand-in for the unserved com.zwj.zwjutils library: small view and list helpers. */
package com.zwj.zwjutils;

import android.view.View;

import java.util.List;

public class CommonUtil {

    /** VISIBLE when show is true, otherwise GONE. */
    public static void showView(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** True for a non-null, non-empty list. */
    public static boolean isValidList(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
