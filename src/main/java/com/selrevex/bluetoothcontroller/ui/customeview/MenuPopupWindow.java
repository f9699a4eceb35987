/*
 * Shows a fixed-size popup menu with two rows, Wi-Fi and scan, and passes a tap on either row to a
 * listener set by the caller. initViews binds the two rows and initEvents makes this class their
 * click handler.
 */
package com.selrevex.bluetoothcontroller.ui.customeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selrevex.bluetoothcontroller.R;
import com.zhy.autolayout.utils.AutoUtils;
import com.zwj.customview.popupwindow.BasePopupWindow;

public class MenuPopupWindow extends BasePopupWindow implements View.OnClickListener{

    private LinearLayout llMenuWifi;
    private LinearLayout llMenuScan;

    private OnClickMenuListener onClickMenuListener;

    public MenuPopupWindow(Context context) {
        // The inflated menu layout is sized by having AutoUtils scale 440 and 320 design units to
        // the current screen for width and height.
        super(LayoutInflater.from(context).inflate(R.layout.pw_menu, null),
                AutoUtils.getPercentWidthSize(440), AutoUtils.getPercentHeightSize(320), true);
    }

    @Override
    protected void beforeInitWeNeedSomeParams(Object... os) {
    }

    @Override
    public void init() {
    }

    @Override
    public void initViews() {
        llMenuWifi = (LinearLayout) findViewById(R.id.ll_menu_wifi);
        llMenuScan = (LinearLayout) findViewById(R.id.ll_menu_scan);
    }

    @Override
    public void initEvents() {
        llMenuWifi.setOnClickListener(this);
        llMenuScan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (onClickMenuListener != null) {
            // Dispatches on the tapped view's id; an id matching neither row calls nothing.
            switch (v.getId()) {
                case R.id.ll_menu_scan:
                    onClickMenuListener.onClickScan();
                    break;
                case R.id.ll_menu_wifi:
                    onClickMenuListener.onClickWifi();
                    break;
            }
        }
        // The popup closes after every tap, even when no listener is set.
        this.dismiss();
    }

    public void setOnClickMenuListener(OnClickMenuListener onClickMenuListener) {
        this.onClickMenuListener = onClickMenuListener;
    }

    public interface OnClickMenuListener{
        void onClickWifi();
        void onClickScan();
    }
}
