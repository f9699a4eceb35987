/*
 * Runs the control screen for one Bluetooth LE device, whose DeviceBean comes in the launching
 * intent. The screen connects through the application's Bluetooth service, or on the first-add
 * path skips straight to the authenticated state. Authentication and command results arrive
 * through mBleStatusCallback. Once authenticated, the lock, up, pause and down buttons send
 * commands through BluetoothUtil. A shared Handler runs several timeouts: connectRunnable ends the
 * screen if authentication never arrives, ctrlRunnable recovers from a command with no answer,
 * waitTimeOutRunnable ends the screen after idle time, and keepConnectRunnable sends one UID
 * request while a dialog is open. Name, password and default-device changes set isUpdate, and
 * finishMyActiviy then returns the edited DeviceBean to the caller.
 */
package com.selrevex.bluetoothcontroller.ui.activity.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.bean.DeviceBean;
import com.selrevex.bluetoothcontroller.constant.Constant;
import com.selrevex.bluetoothcontroller.db.DeviceDAO;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseAutoLayoutCommonActivity;
import com.selrevex.bluetoothcontroller.utils.CommonUtils;
import com.selrevex.bluetoothcontroller.utils.ble.BleCmdSet;
import com.selrevex.bluetoothcontroller.utils.ble.BleCmdType;
import com.selrevex.bluetoothcontroller.utils.ble.BleResponseCallback;
import com.selrevex.bluetoothcontroller.utils.ble.BlueCmdCtrl;
import com.selrevex.bluetoothcontroller.utils.ble.BluetoothUtil;
import com.jaeger.library.StatusBarUtil;
import com.zhy.autolayout.AutoDrawerLayout;
import com.zhy.autolayout.utils.AutoUtils;
import com.zhy.autolayout.utils.ScreenUtils;
import com.zwj.customview.progress.ProgressBean;
import com.zwj.customview.progress.ProgressUtil;
import com.zwj.customview.titleview.CommonTitleView;
import com.zwj.customview.titleview.SimpleTitleMenuClickListener;
import com.zwj.zwjutils.CommonUtil;
import com.zwj.zwjutils.DialogUtils;
import com.zwj.zwjutils.LogUtils;
import com.zwj.zwjutils.ToastUtil;

/**
 * The activity is itself the click listener for the four control buttons; onClick tells them apart
 * by view id.
 */
public class DeviceDetailActivity extends BaseAutoLayoutCommonActivity implements View.OnClickListener {
    /**
     * Static, so callbacks posted to it are not tied to this instance; onDestroy removes the four
     * named runnables so they cannot fire after the screen is gone.
     */
    private static Handler mHandler = new Handler();
    private RelativeLayout rlContent;
    private DrawerLayout drawer;
    private CommonTitleView titleView;
    private ImageView ivSignal, ivLock, ivUp, ivPause, ivDown, ivDefaultDevice;
    private LinearLayout llDefaultDevice, llDeviceInfo;
    private TextView tvDeviceName, tvDefaultDevice, tvChangeDevice;
    private DeviceBean deviceBean;
    /**
     * isAuth gates every control and the info screen. showSetPassDialog stops a disconnect from
     * closing the screen while a password is re-entered. isFinishing makes finishMyActiviy run
     * once. isUpdate, isUpdateDefault and isPassError are copied into the result intent.
     */
    private boolean isFristAdd, isUpdate, isLock, isAuth, showSetPassDialog, isFinishing, isPassError, isUpdateDefault;
    /**
     * Holds the new password typed in the set-password dialog until the device confirms it;
     * onExecuteCmdSuccessed then writes it into deviceBean and the database.
     */
    private String password;
    private Dialog dialogSetDeviceName, dialogSetPass, dialogInputPass;
    private DeviceDAO deviceDAO;
    /**
     * A screen-off or close-system-dialogs broadcast ends the screen. The service-connected action
     * attaches the status callback and starts a connection with a progress dialog. The finish
     * action, also sent by waitTimeOutRunnable, ends the screen.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) ||
                    Intent.ACTION_SCREEN_OFF.equals(action)) {
                finishMyActiviy();
            } else if ("ckeyom.erling.bleservice.connected".equals(action)) {
                // The callback is attached before connecting so that the connection and
                // authentication events reach this activity.
                MyApplication.getBluetoothBLeService().setBleStatusCallback(mBleStatusCallback);
                connect(deviceBean.getDeviceAddress(), true);
            } else if ("com.selrevex.bleservice.finish".equals(action)) {
                finishMyActiviy();
            }
        }
    };
    /**
     * Set once the connect timeout fires, so that an authentication success arriving afterwards is
     * ignored by onAuthSuccess.
     */
    private boolean connectTimeOuting = false;
    /**
     * Posted by connect after CONNECT_AUTH_PERIOD; removed by onAuthSuccess and onAuthFail. If
     * authentication has not succeeded by then, the screen shows a timeout toast and closes.
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAuth) {
                connectTimeOuting = true;
                ToastUtil.toast(MyApplication.getGlobalContext(), R.string.connect_timeout);
                finishMyActiviy();
            }
        }
    };
    /**
     * Receives every connection, authentication and command event from the Bluetooth service and
     * turns each into UI state and timer changes.
     */
    private BleResponseCallback mBleStatusCallback = new BleResponseCallback() {
        @Override
        public void onGattConnected() {
            LogUtils.i(TAG, "onGattConnected");
        }

        @Override
        public void onGattDisconnected(boolean isManual) {
            LogUtils.i(TAG, "onGattDisconnected");
            // Authentication is lost on any disconnect, so the controls stop accepting clicks.
            isAuth = false;
            // onAuthFail sets showSetPassDialog before it disconnects, so this disconnect leaves
            // the screen open for the password dialog. Any other disconnect closes the screen, and
            // it shows the toast only when the disconnect was not manual.
            if (!showSetPassDialog) {
                if (!isManual) {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.disconnect_tip);
                }
                finishMyActiviy();
            }
        }

        @Override
        public void onGetCharracteristicSuccess(BluetoothGattCharacteristic characteristic) {
            ProgressUtil.hideProgress();
            LogUtils.sysout("onGetCharracteristicSuccess");
            // Once the characteristic is found, the stored password is sent as the authentication
            // request after AUTH_DELAY_PERIOD. The null check covers a bean that is missing when
            // the delayed post runs.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (deviceBean != null)
                        BluetoothUtil.sendGetAuthRequest(deviceBean.getPass());
                }
            }, BluetoothUtil.AUTH_DELAY_PERIOD);
        }

        @Override
        public void onUnAuth() {
            // A pending command timeout is cancelled so that ctrlRunnable does not act on a screen
            // that is already closing.
            mHandler.removeCallbacks(ctrlRunnable);
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.unatuh);
            finishMyActiviy();
        }

        @Override
        public void onAuthFail() {
            // The connect timeout is cancelled first, or it would close the screen while the user
            // re-enters the password. The flag is set before disconnect() so that
            // onGattDisconnected keeps the screen open.
            mHandler.removeCallbacks(connectRunnable);
            showSetPassDialog = true;
            MyApplication.disconnect();
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.password_error);
            isAuth = false;
            showInputPasswordDialog();
        }

        @Override
        public void onAuthSuccessed() {
            onAuthSuccess();
        }

        @Override
        public void onExecuteCmdSuccessed(int currentCmd) {
            // Any success means the command was answered, so the command timeout is dropped.
            mHandler.removeCallbacks(ctrlRunnable);
            // The command type and value come from the static BluetoothUtil.currentCmd and
            // currentCmdValue fields set when the command was sent.
            if (BluetoothUtil.currentCmd == BleCmdType.BLECMD_TYPE_CTRL) {
                // A successful lock sets isLock and shows the pressed icon; a successful stop (the
                // pause button) clears the lock state and restores the normal selector.
                if (BluetoothUtil.currentCmdValue == BlueCmdCtrl.CMD_CTRL_LOCK) {
                    isLock = true;
                    ivLock.setImageResource(R.drawable.ic_lock_pressed);
                } else if (BluetoothUtil.currentCmdValue == BlueCmdCtrl.CMD_CTRL_STOP) {
                    isLock = false;
                    ivLock.setImageResource(R.drawable.selector_btn_lock);
                }
            } else if (BluetoothUtil.currentCmd == BleCmdType.BLECMD_TYPE_SET) {
                if (BluetoothUtil.currentCmdValue == BleCmdSet.CMD_SET_PASSWD) {
                    //设置密码成功
                    isUpdate = true;
                    deviceBean.setPass(password);
                    deviceDAO.update(deviceBean);
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.password_modify_success);
                    if (dialogSetPass != null)
                        dialogSetPass.dismiss();
                    showSetDeviceNameDialog(false);
                }
            }

        }

        @Override
        public void onExecuteCmdFail() {
            // Failures are handled only for the password-set command: both password fields are
            // cleared for another try.
            if (BluetoothUtil.currentCmd == BleCmdType.BLECMD_TYPE_SET) {
                if (BluetoothUtil.currentCmdValue == BleCmdSet.CMD_SET_PASSWD) {
                    //设置密码失败
                    setPassFail();
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.password_modify_fail);
                }
            }
        }

        @Override
        public void beforeHandleResponse() {
            // Cancels the command timeout as soon as any response comes in, before it is
            // dispatched to the specific callbacks.
            mHandler.removeCallbacks(ctrlRunnable);
        }

        @Override
        public void onReconnection() {
            // A reconnect runs without a progress dialog, but it still arms the connect timeout.
            connect(deviceBean.getDeviceAddress(), false);
        }

        @Override
        public void onDeviceLocked() {
            ivLock.setImageResource(R.drawable.ic_lock_pressed);
            CommonUtils.makeSnackbar(rlContent, getString(R.string.please_unlock), Snackbar.LENGTH_SHORT);
        }

        @Override
        public void onNoFunction() {
            CommonUtils.makeSnackbar(rlContent, getString(R.string.no_function), Snackbar.LENGTH_SHORT);
        }

        @Override
        public void onFinish() {
            // Re-enables the buttons that onClick disabled while a command was in flight.
            enableKey(true);
        }
    };
    /**
     * Idle timeout. It flags the application for an update and broadcasts the finish action, which
     * mReceiver turns into finishMyActiviy.
     */
    private Runnable waitTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            MyApplication.needUpdate = true;
            sendBroadcast(new Intent("com.selrevex.bleservice.finish"));
        }
    };
    /**
     * Fires when a command gets no response within CTRL_PERIOD. It re-enables the keys, clears the
     * password fields if a password set was pending, and resets BluetoothUtil's command flags so
     * another command can be sent.
     */
    private Runnable ctrlRunnable = new Runnable() {
        @Override
        public void run() {
            enableKey(true);
            setPassFail();
            BluetoothUtil.resetCmdFlag();
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.ctrl_timeout);
        }
    };
    /**
     * Posted once each time a dialog opens, after KEEY_CONNECT_TIME. It sends a single UID request
     * and does not re-post itself.
     */
    private Runnable keepConnectRunnable = new Runnable() {
        @Override
        public void run() {
            BluetoothUtil.getUID();
        }
    };

    /**
     * These wrappers return BluetoothUtil's result, but onClick ignores it and relies on the
     * callbacks and ctrlRunnable instead.
     */
    public boolean sendUpCommand() {
        return BluetoothUtil.sendUpCommand();
    }

    public boolean sendDownCommand() {
        return BluetoothUtil.sendDownCommand();
    }

    public boolean sendLockCommand() {
        return BluetoothUtil.sendLockCommand();
    }

    public boolean sendPauseCommand() {
        return BluetoothUtil.sendPauseCommand();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_device_detail;
    }

    @Override
    protected void findViews() {
        // Binds the layout views; every field here is used later without a null check.
        rlContent = (RelativeLayout) getView(R.id.rl_content);
        drawer = (DrawerLayout) getView(R.id.drawer_layout);
        titleView = (CommonTitleView) getView(R.id.id_title);
        ivLock = (ImageView) getView(R.id.iv_lock);
        ivUp = (ImageView) getView(R.id.iv_up);
        ivPause = (ImageView) getView(R.id.iv_pause);
        ivDown = (ImageView) getView(R.id.iv_down);
        ivSignal = (ImageView) getView(R.id.iv_signal);
        tvDeviceName = (TextView) getView(R.id.tv_device_name);
        llDefaultDevice = (LinearLayout) getView(R.id.ll_default_device);
        tvDefaultDevice = (TextView) getView(R.id.tv_default_device);
        ivDefaultDevice = (ImageView) getView(R.id.iv_defalut_device);
        tvChangeDevice = (TextView) getView(R.id.tv_change_device);
        llDeviceInfo = (LinearLayout) getView(R.id.ll_device_info);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Makes the status bar translucent over the drawer, and pushes the content down by the
        // status bar height so it does not sit under the bar.
        StatusBarUtil.setTranslucentForDrawerLayout(this, drawer);
        AutoDrawerLayout.LayoutParams layoutParams = (AutoDrawerLayout.LayoutParams) rlContent.getLayoutParams();
        layoutParams.topMargin = ScreenUtils.getStatusBarHeight(this);

        isFinishing = false;
        deviceDAO = new DeviceDAO(mContext);
        // The launching intent must carry "deviceBean"; without it, the next line throws.
        deviceBean = getIntent().getParcelableExtra("deviceBean");
        tvDeviceName.setText(deviceBean.getName());
        // RSSI thresholds: -79 or higher is strong, -80 to -85 is medium, and anything lower is
        // weak. For example, -82 shows the medium icon and -90 shows the weak one.
        if (deviceBean.getRssi() >= -79) {
            ivSignal.setImageResource(R.drawable.ic_signal_strong);
        } else if (deviceBean.getRssi() <= -80 && deviceBean.getRssi() >= -85) {
            ivSignal.setImageResource(R.drawable.ic_signal_medium);
        } else {
            ivSignal.setImageResource(R.drawable.ic_signal_weak);
        }
        // The default-device row shows either the "is default" state in orange or the "set as
        // default" prompt.
        if (deviceBean.isDefalut()) {
            tvDefaultDevice.setText(R.string.it_is_default_device);
            tvDefaultDevice.setTextColor(mContext.getResources().getColor(R.color.color_orange));
            ivDefaultDevice.setImageResource(R.drawable.ic_default_device);
        } else {
            tvDefaultDevice.setText(R.string.set_it_be_default_device);
            tvDefaultDevice.setTextColor(mContext.getResources().getColor(R.color.color_white_cc));
            ivDefaultDevice.setImageResource(R.drawable.ic_no_default_device);
        }

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction("ckeyom.erling.bleservice.connected");
        intentFilter.addAction("com.selrevex.bleservice.finish");
        // Registered here and unregistered in onDestroy.
        registerReceiver(mReceiver, intentFilter);

        isFristAdd = getIntent().getBooleanExtra("isFirstAdd", false);
        LogUtils.i(TAG, "isFristAdd ---> " + isFristAdd);
        // On first add, the service is already available, so the callback is attached and the
        // screen goes straight to the authenticated state without connecting. Otherwise the
        // service is bound, and its connected broadcast triggers connect through mReceiver.
        if (isFristAdd) {
            MyApplication.getBluetoothBLeService().setBleStatusCallback(mBleStatusCallback);
            onAuthSuccess();
        } else {
            mApp.bindBluetoothService();
        }
        // Starts the idle timer with the default WAIT_TIME_OUT.
        resetWaitTimeOutRunnable(0);
    }

    @Override
    protected void setListener() {

        titleView.setOnTitleMenuClickListener(new SimpleTitleMenuClickListener() {
            @Override
            public void onClickImLeftListener() {
                drawer.openDrawer(GravityCompat.START);
            }

            @Override
            public void onClickTvRightListener() {
                // The info screen is reachable only after authentication. The idle timer is
                // stopped while it is open and restarted in onActivityResult.
                if (isAuth) {
                    mHandler.removeCallbacks(waitTimeOutRunnable);
                    Intent intent = new Intent(mContext, DeviceInfoActivity.class);
                    intent.putExtra("deviceBean", deviceBean);
                    startActivityForResult(intent, Constant.REQUEST_CODE_UPDATE_DEVICE);
                } else {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.please_connect);
                }
            }
        });

        ivLock.setOnClickListener(this);
        ivUp.setOnClickListener(this);
        ivPause.setOnClickListener(this);
        ivDown.setOnClickListener(this);

        tvChangeDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMyActiviy();
            }
        });
        llDefaultDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens if the device is already the default. On a successful database
                // change, the flags record it for the result intent and the row switches to the
                // same "is default" look that initData uses.
                if (!deviceBean.isDefalut()) {
                    if (deviceDAO.setDefaultDevice(deviceBean.getDeviceAddress())) {
                        isUpdate = true;
                        isUpdateDefault = true;
                        deviceBean.setDefalut(true);
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.set_success);
                        tvDefaultDevice.setText(R.string.it_is_default_device);
                        tvDefaultDevice.setTextColor(mContext.getResources().getColor(R.color.color_orange));
                        ivDefaultDevice.setImageResource(R.drawable.ic_default_device);
                    } else {
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.set_fail);
                    }
                }
            }
        });
        // A long press on either row opens the naming dialog with a cancel button.
        llDefaultDevice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSetDeviceNameDialog(true);
                return true;
            }
        });
        llDeviceInfo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSetDeviceNameDialog(true);
                return false;
            }
        });
        // On the bind path, the keys stay disabled until onAuthSuccess or onFinish enables them.
        if (!isFristAdd) {
            //首次添加设备故不需要执行此步骤
            enableKey(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because mHandler is static, every runnable this screen posts by name is removed here.
        // The command flags are then reset, the device disconnected and the service unbound.
        mHandler.removeCallbacks(waitTimeOutRunnable);
        mHandler.removeCallbacks(connectRunnable);
        mHandler.removeCallbacks(ctrlRunnable);
        mHandler.removeCallbacks(keepConnectRunnable);
        BluetoothUtil.resetCmdFlag();
        MyApplication.disconnect();
        mApp.unbindBluetoothService();
        unregisterReceiver(mReceiver);
        ProgressUtil.hideProgress();
    }

    @Override
    public void onClick(View v) {
        // Clicks count only after authentication. Keys are disabled until onFinish or ctrlRunnable
        // re-enables them.
        if (isAuth) {
            enableKey(false);
            switch (v.getId()) {
                case R.id.iv_down:
                    // While locked, up or down first shows the unlock hint and then still sends
                    // the command.
                    if (isLock) {
                        ivLock.setImageResource(R.drawable.ic_lock_pressed);
                        CommonUtils.makeSnackbar(rlContent, getString(R.string.please_unlock), Snackbar.LENGTH_SHORT);
                    }
                    sendDownCommand();
                    break;
                case R.id.iv_lock:
                    sendLockCommand();
                    break;
                case R.id.iv_pause:
                    sendPauseCommand();
                    break;
                case R.id.iv_up:
                    if (isLock) {
                        ivLock.setImageResource(R.drawable.ic_lock_pressed);
                        CommonUtils.makeSnackbar(rlContent, getString(R.string.please_unlock), Snackbar.LENGTH_SHORT);
                    }
                    sendUpCommand();
                    break;
            }
            // Each command arms the no-response timeout and restarts the idle timer.
            mHandler.postDelayed(ctrlRunnable, BluetoothUtil.CTRL_PERIOD);
            resetWaitTimeOutRunnable(0);
        } else {
            CommonUtils.makeSnackbar(rlContent, getString(R.string.please_connect), Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the info screen restarts the idle timer, and both the OK and canceled
        // cases set this activity's callback on the service again.
        resetWaitTimeOutRunnable(0);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUEST_CODE_UPDATE_DEVICE:
                    MyApplication.setBleStatusCallback(mBleStatusCallback);
                    // The returned bean supplies the new name and password. This screen's bean
                    // takes them and is marked bonded, and isUpdate makes sure the caller receives
                    // it.
                    DeviceBean deviceBean = data.getParcelableExtra("deviceBean");
                    tvDeviceName.setText(deviceBean.getName());
                    this.deviceBean.setName(deviceBean.getName());
                    this.deviceBean.setPass(deviceBean.getPass());
                    this.deviceBean.setBond(true);
                    isUpdate = true;
                    LogUtils.i(TAG, "new pass updated");
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case Constant.REQUEST_CODE_UPDATE_DEVICE:
                    MyApplication.setBleStatusCallback(mBleStatusCallback);
                    break;
            }
        }
    }

    /**
     * Asks for the password again after a failed authentication. The dialog and its cancel handler
     * are built once. Cancel marks the device unbonded and a password error, then closes the
     * screen.
     */
    private void showInputPasswordDialog() {
        if (dialogInputPass == null) {
            dialogInputPass = DialogUtils.createCustomDialog(mContext, R.layout.dialog_input_password, false);
            dialogInputPass.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isUpdate = true;
                    isPassError = true;
                    deviceBean.setBond(false);
                    dialogInputPass.dismiss();
                    finishMyActiviy();
                }
            });
        }
        EditText etPassword = (EditText) dialogInputPass.findViewById(R.id.et_password);
        // The dialog is reused, so the previous entry is cleared each time it opens.
        etPassword.setText("");
        CommonUtils.setClearAndLimitInputTextWatcher(etPassword, (ImageView) dialogInputPass.findViewById(R.id.iv_clear));
        // Accepts 6 to 12 characters. For example, "12345" is rejected for length, while "1234567"
        // is saved to the bean and database and a new connection starts with the progress dialog.
        dialogInputPass.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pass = etPassword.getText().toString();
                if (TextUtils.isEmpty(pass)) {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.password_cannot_be_null);
                } else if (pass.length() < 6 || pass.length() > 12) {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.pass_must_be_6_12);
                } else {
                    isUpdate = true;
                    deviceBean.setPass(pass);
                    deviceDAO.update(deviceBean);
                    dialogInputPass.dismiss();
                    // The flag is cleared before connecting, so a later disconnect closes the
                    // screen again as usual.
                    showSetPassDialog = false;
                    connect(deviceBean.getDeviceAddress(), true);
                }
            }
        });
        dialogInputPass.show();
        WindowManager.LayoutParams params = dialogInputPass.getWindow().getAttributes();
        // The dialog width is 960 design units, scaled to the screen by AutoUtils.
        params.width = AutoUtils.getPercentWidthSize(960);
        dialogInputPass.getWindow().setAttributes(params);
        // The keyboard is requested 100 ms after show, once the dialog is on screen.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showKeyBoardForEditText(etPassword);
            }
        }, 100);
        // While the dialog is open, the idle timer uses WAIT_TIME_OUT2 and one UID request is
        // scheduled.
        resetWaitTimeOutRunnable(BluetoothUtil.WAIT_TIME_OUT2);
        mHandler.postDelayed(keepConnectRunnable, BluetoothUtil.KEEY_CONNECT_TIME);
    }

    /**
     * The progress dialog cannot be cancelled by the user. The connect timeout is armed only when
     * the service exists and its connect call returns true; otherwise the progress is hidden and
     * no timeout is posted.
     */
    private void connect(String address, boolean isShowProgress) {
        if (isShowProgress)
            new ProgressBean().setLoadingTip(getString(R.string.connect_tip)).setColor(R.color.color_orange).setCancelable(false).startProgress(mContext);
        if (MyApplication.getBluetoothBLeService() != null && MyApplication.getBluetoothBLeService().connect(address)) {
            mHandler.postDelayed(connectRunnable, BluetoothUtil.CONNECT_AUTH_PERIOD);
        } else {
            ProgressUtil.hideProgress();
        }
    }

    /**
     * Reached from the service callback, or directly on first add.
     */
    private void onAuthSuccess() {
        mHandler.removeCallbacks(connectRunnable);
        // If the connect timeout has already fired, the screen is closing, so the success is
        // ignored.
        if (!connectTimeOuting) {
            isAuth = true;
            ProgressUtil.hideProgress();
            enableKey(true);
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.connect_success);
            resetWaitTimeOutRunnable(0);
            mHandler.removeCallbacks(keepConnectRunnable);
            // If the stored password equals this fixed value, the user must set a new one, and the
            // naming dialog follows once the device confirms it. Otherwise, a name containing the
            // fragment checked below forces the naming dialog without a cancel button.
            if ("888888".equals(deviceBean.getPass())) {
                showSetPasswordDialog();
            } else {
                if (deviceBean.getName().contains("UT02-")) {
                    showSetDeviceNameDialog(false);
                }
            }
        }
    }

    /**
     * A result is set only when something changed. Otherwise the caller gets the activity's
     * default canceled result.
     */
    private void finishMyActiviy() {
        //防止重复执行结束逻辑
        if (!isFinishing) {
            isFinishing = true;
            if (isUpdate) {
                Intent intent = new Intent();
                intent.putExtra("isUpdate", isUpdate);
                intent.putExtra("isUpdateDefault", isUpdateDefault);
                intent.putExtra("isPassError", isPassError);
                intent.putExtra("deviceBean", deviceBean);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finishMyActiviy();
        }
    }

    /**
     * Keeps at most one idle timeout pending. A positive time is used as the delay in
     * milliseconds, and 0 or less means the default WAIT_TIME_OUT. For example,
     * resetWaitTimeOutRunnable(0) waits WAIT_TIME_OUT, while the dialogs pass WAIT_TIME_OUT2.
     */
    private void resetWaitTimeOutRunnable(int time) {
        mHandler.removeCallbacks(waitTimeOutRunnable);
        if (time > 0) {
            mHandler.postDelayed(waitTimeOutRunnable, time);
        } else {
            mHandler.postDelayed(waitTimeOutRunnable, BluetoothUtil.WAIT_TIME_OUT);
        }
    }

    /**
     * Closes the drawer only if it is open.
     */
    public void closeMenu() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * 显示设置设备名称的对话框
     */
    private void showSetDeviceNameDialog(boolean showCancle) {
        // When showCancle is true (long press), the cancel button and divider appear; when false
        // (after authentication or a password change), the tip shows instead and the user must
        // enter a name.
        if (dialogSetDeviceName == null) {
            dialogSetDeviceName = DialogUtils.createCustomDialog(mContext, R.layout.dialog_set_device_name, false);
        }
        TextView tvCancle = (TextView) dialogSetDeviceName.findViewById(R.id.tv_cancel);
        CommonUtil.showView(tvCancle, showCancle);
        CommonUtil.showView(dialogSetDeviceName.findViewById(R.id.view_line), showCancle);
        CommonUtil.showView((TextView) dialogSetDeviceName.findViewById(R.id.tv_tip), !showCancle);

        if (showCancle) {
            // The cancel handler is attached only when the button is visible.
            tvCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSetDeviceName.dismiss();
                }
            });
        }

        final EditText etDeviceName = (EditText) dialogSetDeviceName.findViewById(R.id.et_device_name);
        etDeviceName.setText("");
        CommonUtils.setClearAndLimitInputTextWatcher(etDeviceName, (ImageView) dialogSetDeviceName.findViewById(R.id.iv_clear), null);
        // An empty name is rejected. A valid one is saved to the bean, database and title. It also
        // returns the idle timer to the default and cancels the pending UID request.
        dialogSetDeviceName.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String deviceName = etDeviceName.getText().toString();
                if (TextUtils.isEmpty(deviceName)) {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.device_name_must_not_null);
                } else {
                    isUpdate = true;
                    deviceBean.setName(deviceName);
                    deviceDAO.update(deviceBean);
                    tvDeviceName.setText(deviceName);
                    dialogSetDeviceName.dismiss();
                    resetWaitTimeOutRunnable(0);
                    mHandler.removeCallbacks(keepConnectRunnable);
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.device_name_update_success);
                }
            }
        });
        dialogSetDeviceName.show();
        WindowManager.LayoutParams params = dialogSetDeviceName.getWindow().getAttributes();
        params.width = AutoUtils.getPercentWidthSize(960);
        dialogSetDeviceName.getWindow().setAttributes(params);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showKeyBoardForEditText(etDeviceName);
            }
        }, 100);
        resetWaitTimeOutRunnable(BluetoothUtil.WAIT_TIME_OUT2);
        mHandler.postDelayed(keepConnectRunnable, BluetoothUtil.KEEY_CONNECT_TIME);
    }

    /**
     * 显示设置密码的对话框
     */
    private void showSetPasswordDialog() {
        // Built once with the old-password field and cancel button hidden, so the user cannot skip
        // setting a password.
        if (dialogSetPass == null) {
            dialogSetPass = DialogUtils.createCustomDialog(mContext, R.layout.dialog_set_password, false);
            CommonUtil.showView((TextView) dialogSetPass.findViewById(R.id.tv_cancel), false);
            CommonUtil.showView(dialogSetPass.findViewById(R.id.view_line_2), false);
            CommonUtil.showView((EditText) dialogSetPass.findViewById(R.id.et_old_password), false);
            CommonUtil.showView(dialogSetPass.findViewById(R.id.view_line_1), false);
            CommonUtil.showView((TextView) dialogSetPass.findViewById(R.id.tv_tip), true);
        }

        final EditText etPassword = (EditText) dialogSetPass.findViewById(R.id.et_password);
        etPassword.setText("");
        CommonUtils.setClearAndLimitInputTextWatcher(etPassword, (ImageView) dialogSetPass.findViewById(R.id.iv_clear_password));
        final EditText etRepassword = (EditText) dialogSetPass.findViewById(R.id.et_repassword);
        etRepassword.setText("");
        CommonUtils.setClearAndLimitInputTextWatcher(etRepassword, (ImageView) dialogSetPass.findViewById(R.id.iv_clear_repassword));
        // Checks in order: both fields filled, at least 6 characters, both entries match,
        // different from the current password, and not rejected by passIsTooEasy. Only then is the
        // change sent to the device.
        dialogSetPass.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                password = etPassword.getText().toString();
                String re_password = etRepassword.getText().toString();

                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(re_password)) {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.password_cannot_be_null);
                } else {
                    if (password.length() < 6) {
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.pass_must_be_6_12);
                    } else {
                        if (!password.equals(re_password)) {
                            //两次密码输入不一样
                            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.twice_pass_different);
                        } else {
                            String oldPass = deviceBean.getPass();
                            if (password.equals(oldPass)) {
                                ToastUtil.toast(MyApplication.getGlobalContext(), R.string.new_pass_equal_to_old_pass);
                            } else {
                                if (CommonUtils.passIsTooEasy(password)) {
                                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.pass_too_simple);
                                } else {
                                    //校验通过，允许修改密码
                                    boolean result = BluetoothUtil.modifyPass(password);
                                    // When the command is sent, the command timeout is armed. The
                                    // outcome arrives in onExecuteCmdSuccessed or
                                    // onExecuteCmdFail.
                                    if (result) {
                                        mHandler.removeCallbacks(keepConnectRunnable);
                                        resetWaitTimeOutRunnable(0);
                                        mHandler.postDelayed(ctrlRunnable, BluetoothUtil.CTRL_PERIOD);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        dialogSetPass.show();
        WindowManager.LayoutParams params = dialogSetPass.getWindow().getAttributes();
        params.width = AutoUtils.getPercentWidthSize(960);
        dialogSetPass.getWindow().setAttributes(params);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showKeyBoardForEditText(etPassword);
            }
        }, 100);
        resetWaitTimeOutRunnable(BluetoothUtil.WAIT_TIME_OUT2);
        mHandler.postDelayed(keepConnectRunnable, BluetoothUtil.KEEY_CONNECT_TIME);
    }

    /**
     * Clears both password fields and hides their clear icons. It acts only when the pending
     * command is the password set, because ctrlRunnable calls it after any command times out.
     */
    private void setPassFail() {
        if (BluetoothUtil.currentCmd == BleCmdType.BLECMD_TYPE_SET &&
                BluetoothUtil.currentCmdValue == BleCmdSet.CMD_SET_PASSWD) {
            if (dialogSetPass != null) {
                ((EditText) dialogSetPass.findViewById(R.id.et_password)).setText("");
                CommonUtil.showView((ImageView) dialogSetPass.findViewById(R.id.iv_clear_password), false);
                ((EditText) dialogSetPass.findViewById(R.id.et_repassword)).setText("");
                CommonUtil.showView((ImageView) dialogSetPass.findViewById(R.id.iv_clear_repassword), false);
            }
        }
    }

    /**
     * Enables or disables all four control buttons together. They are disabled while a command is
     * in flight or authentication is missing.
     */
    private void enableKey(boolean enabled) {
        ivLock.setEnabled(enabled);
        ivUp.setEnabled(enabled);
        ivPause.setEnabled(enabled);
        ivDown.setEnabled(enabled);
    }

}
