/**
 * Stand-in for the unserved com.zwj.customview library: one global, modal progress dialog built in code
 * (a ProgressBar and the tip text). Starting a new one closes the previous one.
 */
package com.zwj.customview.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressUtil {

    public interface OnCancelListener {
        /** The user cancelled the dialog (back key) while it was cancelable. */
        void onCancel();
    }

    private static Dialog dialog;

    public static void startProgress(Context context, String tip) {
        new ProgressBean().setLoadingTip(tip).startProgress(context);
    }

    /** Closes the progress dialog if one is shown. */
    public static void hideProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    static void show(Context context, final ProgressBean bean) {
        hideProgress();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(pad, pad, pad, pad);
        if (!bean.isBackgroudTransparent()) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(8 * density);
            panel.setBackground(bg);
        }

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        panel.addView(progressBar);

        TextView tvTip = new TextView(context);
        tvTip.setText(bean.getLoadingTip());
        tvTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvTip.setPadding(0, pad / 2, 0, 0);
        tvTip.setGravity(Gravity.CENTER);
        panel.addView(tvTip);

        if (bean.getColor() != 0) {
            int color = context.getResources().getColor(bean.getColor());
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
            tvTip.setTextColor(color);
        }

        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(panel);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (bean.isBackgroudTransparent()) {
            d.getWindow().setDimAmount(0f);
        }
        d.setCancelable(bean.isCancelable());
        d.setCanceledOnTouchOutside(false);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                if (bean.getCancelListener() != null) {
                    bean.getCancelListener().onCancel();
                }
            }
        });
        dialog = d;
        d.show();
    }
}
