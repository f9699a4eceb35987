package com.selrevex.bluetoothcontroller.utils.window;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.constant.UrlConstant;
import com.selrevex.bluetoothcontroller.ui.activity.WebActivity;

/**
 * Privacy agreement shown on the first start: the agreement's short text, a link that opens the
 * full privacy page, and an agree button that calls the ConfirmClickListener. It covers the
 * screen, and only the agree button (through the listener) closes it.
 */
public class AgreementPopWindow extends PopupWindow {

    private ConfirmClickListener confirmClickListener;

    public interface ConfirmClickListener {
        void confirmClick(View v);
    }

    public AgreementPopWindow(final Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.pw_agreement, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        View contentView = getContentView();
        contentView.findViewById(R.id.tv_privacy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(WebActivity.newIntent(activity, UrlConstant.Privacy_Url,
                        activity.getString(R.string.privacy_title)));
            }
        });
        contentView.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmClickListener != null) {
                    confirmClickListener.confirmClick(v);
                }
            }
        });
    }

    public void setConfirmClickListener(ConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public void showPopupWindow(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
