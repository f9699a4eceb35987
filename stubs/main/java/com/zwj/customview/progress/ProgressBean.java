/** Stand-in for the unserved com.zwj.customview library: settings of the global progress dialog (ProgressUtil). */
package com.zwj.customview.progress;

import android.content.Context;

public class ProgressBean {

    private String loadingTip;
    private int color;
    private boolean cancelable = true;
    private boolean backgroudTransparent;
    private ProgressUtil.OnCancelListener cancelListener;

    public ProgressBean setLoadingTip(String loadingTip) {
        this.loadingTip = loadingTip;
        return this;
    }

    /** Colour resource id of the spinner and the tip text. */
    public ProgressBean setColor(int colorResId) {
        this.color = colorResId;
        return this;
    }

    /** Whether the back key closes the dialog (default true). */
    public ProgressBean setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ProgressBean setCancelListener(ProgressUtil.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /** No panel behind the spinner and no dimming of the screen. */
    public ProgressBean setBackgroudTransparent(boolean backgroudTransparent) {
        this.backgroudTransparent = backgroudTransparent;
        return this;
    }

    /** Shows the global progress dialog with these settings (closing any earlier one). */
    public void startProgress(Context context) {
        ProgressUtil.show(context, this);
    }

    String getLoadingTip() {
        return loadingTip;
    }

    int getColor() {
        return color;
    }

    boolean isCancelable() {
        return cancelable;
    }

    boolean isBackgroudTransparent() {
        return backgroudTransparent;
    }

    ProgressUtil.OnCancelListener getCancelListener() {
        return cancelListener;
    }
}
