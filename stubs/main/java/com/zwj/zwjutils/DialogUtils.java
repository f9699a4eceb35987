/** Stand-in for the unserved com.zwj.zwjutils library: dialogs (created, not shown: the callers show them). */
package com.zwj.zwjutils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public class DialogUtils {

    public static Dialog createCustomDialog(Context context, int layoutId, boolean cancelable) {
        return createCustomDialog(context, layoutId, cancelable, -1);
    }

    /** A title-less dialog holding the inflated layout; style -1 means the default dialog theme. */
    public static Dialog createCustomDialog(Context context, int layoutId, boolean cancelable, int style) {
        Dialog dialog = style == -1 ? new Dialog(context) : new Dialog(context, style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** An android.app.AlertDialog.Builder with title and message; iconId -1 means no icon. */
    public static AlertDialog.Builder createAlertDailog(Context context, int titleId, int messageId, int iconId,
                                                       boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setCancelable(cancelable);
        if (iconId != -1) {
            builder.setIcon(iconId);
        }
        return builder;
    }
}
