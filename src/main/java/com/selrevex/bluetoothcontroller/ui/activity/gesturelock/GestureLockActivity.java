/*
 * Settings screen for the gesture lock: it shows the close-lock row only while a pattern is stored
 * under the application's gesture key, and labels the set row as set or reset to match. With a
 * pattern stored, the set row opens SetGestureLockActivity for a result straight away; first-time
 * setup and closing the lock both go through a password dialog checked against a Base64 value kept
 * in SPUtil storage. A successful result from the setup screen switches to the has-pattern state,
 * while closing clears the stored pattern and switches back.
 */
package com.selrevex.bluetoothcontroller.ui.activity.gesturelock;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.constant.Constant;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseAutoLayoutCommonActivity;
import com.zhy.autolayout.utils.AutoUtils;
import com.zwj.customview.gesturelock.utils.PatternLockUtils2;
import com.zwj.customview.titleview.CommonTitleView;
import com.zwj.customview.titleview.SimpleTitleMenuClickListener;
import com.zwj.zwjutils.CommonUtil;
import com.zwj.zwjutils.DialogUtils;
import com.zwj.zwjutils.SPUtil;
import com.zwj.zwjutils.ToastUtil;
import com.zwj.zwjutils.encrypt.Base64Utils;

public class GestureLockActivity extends BaseAutoLayoutCommonActivity {

    private CommonTitleView titleView;
    private LinearLayout llCloseGestureLock;
    private RelativeLayout rlSetGestureLock, rlCloseGestureLock;
    private TextView tvSetGestureLock;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_gesture_lock;
    }

    @Override
    protected void findViews() {
        titleView = (CommonTitleView) getView(R.id.id_title);
        llCloseGestureLock = (LinearLayout) getView(R.id.ll_close_gesture_lock);
        rlSetGestureLock = (RelativeLayout) getView(R.id.rl_set_gesture_lock);
        rlCloseGestureLock = (RelativeLayout) getView(R.id.rl_close_gesture_lock);
        tvSetGestureLock = (TextView) getView(R.id.tv_set_gesture_lock);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both branches keep the close row's visibility and the set row's text in step; the same
        // pair of updates is repeated in the dialog and in onActivityResult.
        if (PatternLockUtils2.hasPattern(MyApplication.getGlobalContext(),
                MyApplication.getGestureKey())) {
            CommonUtil.showView(llCloseGestureLock, true);
            tvSetGestureLock.setText(R.string.reset_gesture_pass);
        } else {
            CommonUtil.showView(llCloseGestureLock, false);
            tvSetGestureLock.setText(R.string.set_gesture_pass);
        }
    }

    @Override
    protected void setListener() {
        titleView.setOnTitleMenuClickListener(new SimpleTitleMenuClickListener() {
            @Override
            public void onClickImLeftListener() {
                finish();
            }
        });
        rlSetGestureLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a pattern already stored the user goes straight to resetting it, so only
                // first-time setup passes through the password dialog.
                if (PatternLockUtils2.hasPattern(MyApplication.getGlobalContext(),
                        MyApplication.getGestureKey())) {
                    startActivityForResult(new Intent(mContext, SetGestureLockActivity.class)
                            , Constant.REQUEST_SET_PATTERN);
                } else {
                    showPasswordDialog(false);
                }
            }
        });
        rlCloseGestureLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordDialog(true);
            }
        });
    }

    /**
     * Created on first use and then reused; each showPasswordDialog call re-binds the confirm
     * listener, so it captures the current isClose value.
     */
    private Dialog dialog;

    /**
     * With isClose true a passed check clears the stored pattern; with false it opens
     * SetGestureLockActivity.
     */
    private void showPasswordDialog(final boolean isClose) {
        if (dialog == null) {
            dialog = DialogUtils.createCustomDialog(mContext, R.layout.dialog_gesture_password, false);
            ((TextView) dialog.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        final EditText etPassword = (EditText) dialog.findViewById(R.id.et_password);
        // Clearing the field stops text typed in an earlier opening of the reused dialog from
        // being submitted.
        etPassword.setText("");
        ((TextView) dialog.findViewById(R.id.tv_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClose) {
                    // The stored password is read under "pwd_" followed by the saved account name,
                    // so account "a1" reads key "pwd_a1"; it is compared with the Base64 of the
                    // typed text's bytes.
                    String oldPassword = SPUtil.getString(MyApplication.getGlobalContext(), "pwd_"
                            + SPUtil.getString(MyApplication.getGlobalContext(), "account"));
                    // When no password is stored the comparison is passed over and the pattern is
                    // cleared directly; a wrong entry shows an error toast and leaves the dialog
                    // open.
                    if (!TextUtils.isEmpty(oldPassword)
                            && !oldPassword.equals(Base64Utils.encode(etPassword.getText().toString().getBytes()))) {
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.password_error);
                        return;
                    }
                    PatternLockUtils2.clearPattern(MyApplication.getGlobalContext(),
                            MyApplication.getGestureKey());
                    CommonUtil.showView(llCloseGestureLock, false);
                    tvSetGestureLock.setText(R.string.set_gesture_pass);
                    dialog.dismiss();
                } else {
                    String account = SPUtil.getString(MyApplication.getGlobalContext(),
                            "account");
                    String oldPassword = SPUtil.getString(MyApplication.getGlobalContext(),
                            "pwd_" + account);
                    // With no stored password the setup screen opens without looking at the input;
                    // otherwise the encoded input must equal the stored value.
                    if (TextUtils.isEmpty(oldPassword)) {
                        startActivityForResult(new Intent(mContext, SetGestureLockActivity.class)
                                , Constant.REQUEST_SET_PATTERN);
                        dialog.dismiss();
                    } else {
                        // Encoded the same way as in the close path, so both paths compare like
                        // with like.
                        String inputPassword = Base64Utils.encode(etPassword.getText().toString().getBytes());
                        if (oldPassword.equals(inputPassword)) {
                            startActivityForResult(new Intent(mContext, SetGestureLockActivity.class)
                                    , Constant.REQUEST_SET_PATTERN);
                            dialog.dismiss();
                        } else {
                            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.password_error);
                        }
                    }
                }

            }
        });
        // The window width is changed after show(), set to the size AutoUtils gives for 960.
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = AutoUtils.getPercentWidthSize(960);
        dialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the setup request flips the screen to the has-pattern state; a
        // cancelled setup leaves it unchanged.
        if (resultCode == RESULT_OK && requestCode == Constant.REQUEST_SET_PATTERN) {
            CommonUtil.showView(llCloseGestureLock, true);
            tvSetGestureLock.setText(R.string.reset_gesture_pass);
        }
    }
}
