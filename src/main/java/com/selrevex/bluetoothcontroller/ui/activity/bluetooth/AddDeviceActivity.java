/*
 * Asks the user for a 6–12 character password for a Bluetooth LE device passed in the launching
 * intent, connects to it through the application's Bluetooth service and saves it via DeviceDAO
 * once the device accepts the password. Control runs from the confirm button into connect(), then
 * through the BleResponseCallback events. Characteristic discovery triggers a delayed auth
 * request, a wrong password reopens an input dialog for another attempt, and success stores the
 * device and returns it as the activity result. A static Handler carries the connect, control and
 * wait timeouts, which the callback and finishing paths remove. Every exit goes through
 * finishActivity(), and onFinish() runs once, either from the success path or from onDestroy().
 */
package com.selrevex.bluetoothcontroller.ui.activity.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.bean.DeviceBean;
import com.selrevex.bluetoothcontroller.db.DeviceDAO;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseAutoLayoutCommonActivity;
import com.selrevex.bluetoothcontroller.utils.CommonUtils;
import com.selrevex.bluetoothcontroller.utils.ble.BleResponseCallback;
import com.selrevex.bluetoothcontroller.utils.ble.BluetoothUtil;
import com.jaeger.library.StatusBarUtil;
import com.zhy.autolayout.utils.AutoUtils;
import com.zwj.customview.progress.ProgressBean;
import com.zwj.customview.progress.ProgressUtil;
import com.zwj.customview.titleview.CommonTitleView;
import com.zwj.customview.titleview.SimpleTitleMenuClickListener;
import com.zwj.zwjutils.DialogUtils;
import com.zwj.zwjutils.LogUtils;
import com.zwj.zwjutils.ToastUtil;

/**
 * 添加设备界面，需要获取到设备的权限
 *
 */
public class AddDeviceActivity extends BaseAutoLayoutCommonActivity {
    /**
     * Static, so it is shared by all instances; runnables it still holds when an instance ends
     * keep running unless removed, which is why the finishing paths remove them by reference.
     */
    private static Handler mHandler = new Handler();
    private CommonTitleView titleView;
    private TextView tvName;
    private EditText etPass;
    private DeviceBean deviceBean;
    private Button btnConfirm;
    private DeviceDAO deviceDAO;
    private ImageView ivClear;

    private boolean showSetPassDialog;
    private Dialog dialogSetPass;
    private boolean isFinishing;
    private boolean isPassRight;
    /**
     * Registered in initData() and unregistered in onFinish(). Screen-off and system-dialog-close
     * broadcasts cancel the add, and the finish broadcast, which waitTimeOutRunnable also sends,
     * closes this screen.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)
                    || Intent.ACTION_SCREEN_OFF.equals(action)) {

                finishActivity(false);

            } else if ("ckeyom.erling.bleservice.connected".equals(action)) {
                // The status callback is attached each time this broadcast arrives, so the auth
                // events below reach this screen.
                MyApplication.getBluetoothBLeService().setBleStatusCallback(mBleStatusCallback);
            } else if ("com.selrevex.bleservice.finish".equals(action)) {//接收到特定action之后，AddDeviceActivy结束自身，不影响其他界面状态
                finishActivity(false);
            }
        }
    };
    private BleResponseCallback mBleStatusCallback = new BleResponseCallback() {

        @Override
        public void onGattConnected() {
            LogUtils.i(TAG, "onGattConnected");
        }

        @Override
        public void onGattDisconnected(boolean isDisconnectedByUser) {
            LogUtils.i(TAG, "onGattDisconnected");
            if (!isDisconnectedByUser) {
                ToastUtil.toast(MyApplication.getGlobalContext(), R.string.disconnect_tip);
            }
        }

        @Override
        public void onGetCharracteristicSuccess(BluetoothGattCharacteristic characteristic) {
            ProgressUtil.hideProgress();
            LogUtils.sysout("onGetCharracteristicSuccess");
            // The auth request goes out AUTH_DELAY_PERIOD after discovery, using the password the
            // confirm button or the dialog stored in deviceBean.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (deviceBean != null) {
                        BluetoothUtil.sendGetAuthRequest(deviceBean.getPass());
                    }
                }
            }, BluetoothUtil.AUTH_DELAY_PERIOD);
        }

        @Override
        public void onUnAuth() {
            mHandler.removeCallbacks(ctrlRunnable);
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.unatuh);
            finishActivity(false);
        }

        @Override
        public void onAuthFail() {
            // Removing the connect timeout keeps it from closing the screen while the user
            // retypes. Disconnecting makes the next connect() open a new connection for the new
            // password.
            mHandler.removeCallbacks(connectRunnable);
            showSetPassDialog = true;
            MyApplication.disconnect();
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.pass_error_please_reinput);//密码错误是可以重新输入密码的，
            showSetPasswordDialog();
        }

        @Override
        public void onAuthSuccessed() {
            mHandler.removeCallbacks(connectRunnable);
            ProgressUtil.hideProgress();
            // Both branches below end in onFinish(), directly or through onDestroy(), which
            // removes this wait timer again.
            resetWaitTimeOutRunnable();
            // The bean saved here carries the password the device just accepted.
            if (deviceDAO.addOrReplace(deviceBean)) {
                finishActivity(true);
            } else {
                ToastUtil.toast(MyApplication.getGlobalContext(), R.string.add_device_fail_please_retry);
                finishActivity(false);
            }
        }

        @Override
        public void onExecuteCmdSuccessed(int cmdId) {
            mHandler.removeCallbacks(ctrlRunnable);
        }

        @Override
        public void onExecuteCmdFail() {

        }

        @Override
        public void beforeHandleResponse() {
            mHandler.removeCallbacks(ctrlRunnable);
        }

        // Reconnects to the same address; each call starts a new progress dialog and posts another
        // connect timeout, and removeCallbacks later clears all pending posts of that runnable at
        // once.
        @Override
        public void onReconnection() {
            connect(deviceBean.getDeviceAddress(), false);
        }

        @Override
        public void onDeviceLocked() {
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.device_locked_please_unlock);
        }
    };
    /**
     * Control timeout: clears the command flag in BluetoothUtil and shows a timeout toast; removed
     * when a response starts being handled, a command succeeds or the device reports unauthorised.
     */
    private Runnable ctrlRunnable = new Runnable() {
        @Override
        public void run() {
            BluetoothUtil.resetCmdFlag();
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.ctrl_timeout);
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_device;
    }

    @Override
    protected void findViews() {
        titleView = (CommonTitleView) getView(R.id.id_title);
        tvName = (TextView) getView(R.id.tv_device_name);
        etPass = (EditText) getView(R.id.et_pass);
        btnConfirm = (Button) getView(R.id.btn_confirm);
        ivClear = (ImageView) getView(R.id.iv_clear);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        StatusBarUtil.setTranslucent(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The launcher must supply this extra; without it the next line throws a
        // NullPointerException.
        deviceBean = getIntent().getParcelableExtra("deviceBean");
        tvName.setText(deviceBean.getDevcieName());
        deviceDAO = new DeviceDAO(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction("ckeyom.erling.bleservice.connected");
        intentFilter.addAction("com.selrevex.bleservice.finish");
        registerReceiver(mReceiver, intentFilter);
        // connect() checks for a null service, so a confirm tap before the service exists only
        // shows the send-fail toast.
        mApp.bindBluetoothService();
    }

    @Override
    protected void setListener() {
        titleView.setOnTitleMenuClickListener(new SimpleTitleMenuClickListener() {

            @Override
            public void onClickImLeftListener() {
                finishActivity(false);
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = etPass.getText().toString();
                // Empty text and lengths outside 6..12 inclusive are rejected: "12345" (5) fails,
                // "123456" passes, a 13-character string fails.
                if (TextUtils.isEmpty(pass)) {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.password_cannot_be_null);
                    return;
                }
                if (pass.length() < 6 || pass.length() > 12) {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.pass_must_be_6_12);
                    return;
                }
                // The password is stored on the bean before connecting because the delayed auth
                // request reads it from there.
                deviceBean.setPass(pass);
                connect(deviceBean.getDeviceAddress(), true);
            }
        });

        CommonUtils.setClearAndLimitInputTextWatcher(etPass, ivClear);
    }

    @Override
    protected void onDestroy() {
        // After a successful add, onFinish(true) already ran and unregistered the receiver, so
        // skipping it here avoids a second unregisterReceiver, which Android rejects with an
        // IllegalArgumentException. On every other path this call does the cleanup, including
        // disconnecting and unbinding the service.
        if (!isPassRight) {
            onFinish(isPassRight);
        }
        if (dialogSetPass != null) {
            dialogSetPass.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 完成该Activity，关闭或者继续其他操作
     */
    private void finishActivity(boolean isSuccess) {
        // isPassRight is set before onFinish() so onDestroy() skips its cleanup and the service
        // stays connected and bound. The result intent returns the saved bean, while any other
        // outcome returns RESULT_CANCELED with no data.
        if (isSuccess) {
            isPassRight = true;
            onFinish(isPassRight);
            Intent intent = new Intent();
            intent.putExtra("deviceBean", deviceBean);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishActivity(false) so the caller gets RESULT_CANCELED.
        finishActivity(false);
    }

    private void showSetPasswordDialog() {
        // The dialog and its cancel handler are built once and reused for every wrong-password
        // retry; cancelling marks the bean unbonded and closes the screen.
        if (dialogSetPass == null) {
            dialogSetPass = DialogUtils.createCustomDialog(mContext, R.layout.dialog_input_password, false);
            TextView tvCancel = (TextView) dialogSetPass.findViewById(R.id.tv_cancel);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deviceBean.setBond(false);
                    dialogSetPass.dismiss();
                    finishActivity(false);
                }
            });
        }

        // The field and its confirm handler are refreshed on each show, so text from the last
        // failed attempt is cleared and the handler reads this dialog's field.
        final EditText etPassword = (EditText) dialogSetPass.findViewById(R.id.et_password);
        etPassword.setText("");
        ImageView ivClear = (ImageView) dialogSetPass.findViewById(R.id.iv_clear);
        CommonUtils.setClearAndLimitInputTextWatcher(etPassword, ivClear);

        TextView tvConfirm = (TextView) dialogSetPass.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = etPassword.getText().toString();
                if (TextUtils.isEmpty(pass)) {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.password_cannot_be_null);
                    return;
                }
                // Same 6..12 inclusive length rule as the main confirm button.
                if (pass.length() < 6 || pass.length() > 12) {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.pass_must_be_6_12);
                    return;
                }
                deviceBean.setPass(pass);
                dialogSetPass.dismiss();
                showSetPassDialog = false;
                connect(deviceBean.getDeviceAddress(), true);
            }
        });
        dialogSetPass.show();
        // The width is set after show(), scaled by AutoUtils from a value of 960 in its design
        // units.
        WindowManager.LayoutParams params = dialogSetPass.getWindow().getAttributes();
        params.width = AutoUtils.getPercentWidthSize(960);
        dialogSetPass.getWindow().setAttributes(params);

        // Opening the keyboard is deferred 100 ms so it runs after show() has returned.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showKeyBoardForEditText(etPassword);
            }
        }, 100);
    }

    /**
     * Connect timeout posted by connect(); if neither auth success nor auth failure removes it
     * within CONNECT_AUTH_PERIOD, the add is cancelled.
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.connect_timeout);
            finishActivity(false);
        }
    };

    private void connect(String address, boolean showProgress) {
        // The progress dialog is not cancelable, so the user cannot dismiss it; it is hidden on
        // failure below, on characteristic discovery, on auth success or in onFinish().
        ProgressBean progressBean = new ProgressBean();
        progressBean.setLoadingTip(getString(R.string.confirming_pass))
                .setColor(R.color.color_orange)
                .setCancelable(false)
                .startProgress(mContext);

        // A missing service and a false return from connect() are handled alike: progress hidden,
        // toast shown, no timeout posted.
        if (MyApplication.getBluetoothBLeService() == null || !MyApplication.getBluetoothBLeService().connect(address)) {
            LogUtils.i(TAG, "hideProgress");
            ProgressUtil.hideProgress();
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.send_fail_please_retry);
        } else {
            LogUtils.i(TAG, "connect");
            mHandler.postDelayed(connectRunnable, BluetoothUtil.CONNECT_AUTH_PERIOD);
        }
    }

    /**
     * Sends the finish broadcast, which the receiver of any registered instance of this screen
     * turns into finishActivity(false).
     */
    private Runnable waitTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            sendBroadcast(new Intent("com.selrevex.bleservice.finish"));
        }
    };

    /**
     * 重新开始40秒计时，超时后发送结束广播
     */
    private void resetWaitTimeOutRunnable() {
        // Removing first keeps only one pending wait timer, however often this is called.
        mHandler.removeCallbacks(waitTimeOutRunnable);
        mHandler.postDelayed(waitTimeOutRunnable, BluetoothUtil.WAIT_TIME_OUT);
    }

    /**
     * Always cancels the wait and connect timers, command flag, receiver and progress; only a wrong
     * or missing password also disconnects and unbinds the service.
     */
    private void onFinish(boolean isPassRight) {
        mHandler.removeCallbacks(waitTimeOutRunnable);
        mHandler.removeCallbacks(connectRunnable);
        BluetoothUtil.resetCmdFlag();
        if (!isPassRight) {
            MyApplication.disconnect();
            mApp.unbindBluetoothService();
        }
        unregisterReceiver(mReceiver);
        ProgressUtil.hideProgress();
    }
}
