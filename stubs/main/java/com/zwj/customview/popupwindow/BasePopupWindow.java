/**
 * Stand-in for the unserved com.zwj.customview library: a PopupWindow over a given content view whose
 * constructor runs the hooks beforeInitWeNeedSomeParams, init, initViews, initEvents in that order.
 */
package com.zwj.customview.popupwindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(View contentView, int width, int height, boolean focusable, Object... params) {
        super(contentView, width, height, focusable);
        // A background lets a touch outside or the back key close the window.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        beforeInitWeNeedSomeParams(params);
        init();
        initViews();
        initEvents();
    }

    /** Receives the extra constructor arguments before the other hooks run. */
    protected abstract void beforeInitWeNeedSomeParams(Object... params);

    public abstract void init();

    public abstract void initViews();

    public abstract void initEvents();

    /** Finds a view in the content view. */
    public View findViewById(int id) {
        return getContentView().findViewById(id);
    }
}
