/*
 * Shows a Bluetooth device's name, MAC, hardware model, firmware version and install side, and
 * lets the user rename it, change its password, reboot it or switch its install side. On open it
 * shows a progress dialog the user cannot cancel and chains reads: hardware model, then firmware
 * version (requested from the model reply), then switch state, where the progress closes. Replies
 * arrive through mCallback, registered with MyApplication, which checks
 * BluetoothUtil.currentCmdValue to tell which command answered. One Handler schedules a
 * command-timeout toast, an idle timer that broadcasts the finish action, and a keep-alive UID
 * request while a dialog waits for input. Edits set isUpdate so that finishing returns the changed
 * bean with RESULT_OK.
 */
package com.selrevex.bluetoothcontroller.ui.activity.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.bean.DeviceBean;
import com.selrevex.bluetoothcontroller.db.DeviceDAO;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseAutoLayoutCommonActivity;
import com.selrevex.bluetoothcontroller.utils.CommonUtils;
import com.selrevex.bluetoothcontroller.utils.ble.BleCmdSet;
import com.selrevex.bluetoothcontroller.utils.ble.BleCmdType;
import com.selrevex.bluetoothcontroller.utils.ble.BlueCmdGet;
import com.selrevex.bluetoothcontroller.utils.ble.BluetoothUtil;
import com.selrevex.bluetoothcontroller.utils.ble.SimpleBleResponseCallback;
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
 * 设备信息界面
 */
public class DeviceInfoActivity extends BaseAutoLayoutCommonActivity implements View.OnClickListener
{
    /**
     * One per instance of this screen, so onDestroy clears only this screen's callbacks and
     * messages.
     */
    private Handler mHandler = new Handler();
    /**
     * Read from the launching intent's "deviceBean" extra; renames and accepted password changes
     * modify it and save it through deviceDAO, and it is returned to the caller when isUpdate is
     * set.
     */
    private DeviceBean deviceBean;
    private CommonTitleView titleView;
    private RelativeLayout rlContent;
    private RelativeLayout rlDeviceName;
    private RelativeLayout rlSetPass;
    private Button btnRebootDevice;
    private Dialog dialogSetPass;
    private DeviceDAO deviceDAO;
    /**
     * Set after a rename or a password change the device accepted; finishMyActivity uses it to
     * choose between RESULT_OK with the bean and RESULT_CANCELED.
     */
    private boolean isUpdate;
    private TextView tvName;
    private TextView tvType;
    private TextView tvVersion;
    private TextView tvMac;
    /**
     * True from initData until the switch-state reply arrives or timeoutRunnable fires; while
     * true, beforeHandleResponse leaves the timeout pending so the model and version replies do
     * not cancel it.
     */
    private boolean isGetInfoing;
    /**
     * New password held from the confirm tap until the device reports success, because the bean is
     * updated only then.
     */
    private String password;
    private Dialog dialogSetDeviceName;
    private ImageView ivChangeInstallLocation;
    /**
     * Changed only by the switch-state reply and the switch command's success callback, never by
     * the tap itself, so it follows the side the device last reported or acknowledged.
     */
    private int switchLocation = 0;   // 0 == left  1 == right


    /**
     * initData and setListener dereference these fields, so they are null until this runs.
     */
    @Override
    protected void findViews()
    {
        rlContent = (RelativeLayout) getView(R.id.rl_content);
        titleView = (CommonTitleView) getView(R.id.id_title);
        tvName = (TextView) getView(R.id.tv_name);
        tvType = (TextView) getView(R.id.tv_type);
        tvVersion = (TextView) getView(R.id.tv_version);
        tvMac = (TextView) getView(R.id.tv_mac);
        ivChangeInstallLocation = (ImageView) getView(R.id.iv_change_install_location);
        rlDeviceName = (RelativeLayout) getView(R.id.rl_device_name);
        rlSetPass = (RelativeLayout) getView(R.id.rl_set_pass);
        btnRebootDevice = (Button) getView(R.id.btn_reboot_device);
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        StatusBarUtil.setTranslucent(this);
        // On Lollipop and later the translucent navigation flag is cleared, so only the status bar
        // is translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The next lines read this bean directly, so every intent that launches this screen must
        // carry it.
        deviceBean = getIntent().getParcelableExtra("deviceBean");
        deviceDAO = new DeviceDAO(mContext);
        tvName.setText(deviceBean.getName());
        tvMac.setText(deviceBean.getDeviceAddress());
        // Screen-off and close-system-dialog broadcasts close the screen without a result; the
        // custom finish action closes it through finishMyActivity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // finish信号
        intentFilter.addAction("com.selrevex.bleservice.finish");
        registerReceiver(mReceiver, intentFilter);
        MyApplication.setBleStatusCallback(mCallback);
        // Because the progress cannot be cancelled, the user waits until the switch reply or the
        // 4000 ms timeout hides it.
        new ProgressBean().setLoadingTip(getString(R.string.reading_device_info))
                .setColor(R.color.color_orange).setCancelable(false).startProgress(mContext);
        // Starts the read chain; each later request is sent from onGetInfo when the previous reply
        // arrives.
        BluetoothUtil.getHwmModel();
        isGetInfoing = true;
        // A single 4000 ms timeout covers the whole chain, since isGetInfoing keeps
        // beforeHandleResponse from removing it after each intermediate reply.
        mHandler.postDelayed(timeoutRunnable, 4000);
        // Passing 0 selects the default idle limit, BluetoothUtil.WAIT_TIME_OUT.
        resetWaitTimeOutRunnable(0);
    }

    /**
     * 设置监听,在这里加入点击事件
     */
    @Override
    protected void setListener()
    {
        titleView.setOnTitleMenuClickListener(new SimpleTitleMenuClickListener()
        {
            @Override
            public void onClickImLeftListener()
            {
                finishMyActivity();
            }
        });
        rlDeviceName.setOnClickListener(this);
        rlSetPass.setOnClickListener(this);
        btnRebootDevice.setOnClickListener(this);
        ivChangeInstallLocation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Each command button sends its command, arms timeoutRunnable for CTRL_PERIOD and restarts
        // the idle timer; any reply then cancels the timeout through beforeHandleResponse.
        switch (v.getId()) {
            case R.id.rl_device_name:
                showSetDeviceNameDialog();
                break;
            case R.id.rl_set_pass:
                showSetPasswordDialog();
                break;
            case R.id.btn_reboot_device:
                BluetoothUtil.rebootDevice();
                resetWaitTimeOutRunnable(0);
                mHandler.postDelayed(timeoutRunnable, BluetoothUtil.CTRL_PERIOD);
                break;
            case R.id.iv_change_install_location:
                // Sends the side opposite to switchLocation, so with 0 (left) a tap asks for
                // right; the field flips only when the device acknowledges.
                if (switchLocation == 0) {
                    BluetoothUtil.sendSetupRightCommand();
                    mHandler.postDelayed(timeoutRunnable, BluetoothUtil.CTRL_PERIOD);
                } else {
                    BluetoothUtil.sendSetupLeftCommand();
                    mHandler.postDelayed(timeoutRunnable, BluetoothUtil.CTRL_PERIOD);
                }
                resetWaitTimeOutRunnable(0);
                break;
        }
    }

    /**
     * Fires if no reply removed it first; clearing isGetInfoing makes later replies cancel later
     * timeouts, and the progress is hidden in case the initial read was still running.
     */
    private Runnable timeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            isGetInfoing = false;
            ProgressUtil.hideProgress();
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.send_command_timeout);
        }
    };

    /**
     * 结束当前Activity
     */
    private void finishMyActivity()
    {
        // Reached from the title's left button, the back key and the finish broadcast, so each of
        // these returns the edited bean when isUpdate is set.
        if (isUpdate) {
            Intent intent = new Intent();
            intent.putExtra("deviceBean", deviceBean);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed()
    {
        finishMyActivity();
    }

    /**
     * 显示设置设备名的对话框
     */
    private void showSetDeviceNameDialog()
    {
        // The dialog and its cancel listener are created once and reused on later opens.
        if (dialogSetDeviceName == null) {
            dialogSetDeviceName = DialogUtils.createCustomDialog(mContext, R.layout.dialog_set_device_name, false);
            TextView tvCancel = (TextView) dialogSetDeviceName.findViewById(R.id.tv_cancel);
            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialogSetDeviceName.dismiss();
                }
            });
        }
        // The field is cleared and the confirm listener replaced on every open, so each open
        // starts with empty input.
        final EditText etDeviceName = (EditText) dialogSetDeviceName.findViewById(R.id.et_device_name);
        etDeviceName.setText("");
        CommonUtils.setClearAndLimitInputTextWatcher(etDeviceName,
                (ImageView) dialogSetDeviceName.findViewById(R.id.iv_clear), null);
        // 确认按钮的点击事件
        TextView tvConfirm = (TextView) dialogSetDeviceName.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String name = etDeviceName.getText().toString();
                // Renaming is local only: no BLE command is sent; the name goes into the bean, the
                // database and the view.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.device_name_must_not_null);
                } else {
                    isUpdate = true;
                    deviceBean.setName(name);
                    deviceDAO.update(deviceBean);
                    tvName.setText(name);
                    dialogSetDeviceName.dismiss();
                    ToastUtil.toast(MyApplication.getGlobalContext(), "设备名修改成功!");
                    // Input is finished, so the pending keep-alive is dropped and the idle timer
                    // goes back to the default limit.
                    mHandler.removeCallbacks(keepConnectRunnable);
                    resetWaitTimeOutRunnable(0);
                }
            }
        });
        dialogSetDeviceName.show();
        WindowManager.LayoutParams lp = dialogSetDeviceName.getWindow().getAttributes();
        // 960 is a width in AutoUtils design units, scaled to the current screen.
        lp.width = AutoUtils.getPercentWidthSize(960);
        dialogSetDeviceName.getWindow().setAttributes(lp);
        showKeyBoard(etDeviceName);
        // While the dialog waits for input the idle limit becomes WAIT_TIME_OUT2 instead of the
        // default.
        resetWaitTimeOutRunnable(BluetoothUtil.WAIT_TIME_OUT2);
        mHandler.postDelayed(keepConnectRunnable, BluetoothUtil.KEEY_CONNECT_TIME);   // 等待用户输入设备名时，15s后执行一次请求UID的命令以保持连接
    }

    /**
     * 显示修改密码对话框
     */
    private void showSetPasswordDialog()
    {
        // Built once and reused, like the rename dialog.
        if (dialogSetPass == null) {
            dialogSetPass = DialogUtils.createCustomDialog(mContext, R.layout.dialog_set_password, false);
            TextView tvCancel = (TextView) dialogSetPass.findViewById(R.id.tv_cancel);
            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialogSetPass.dismiss();
                }
            });
        }
        final EditText etOldPass = (EditText) dialogSetPass.findViewById(R.id.et_old_password);
        etOldPass.setText("");
        CommonUtils.setClearAndLimitInputTextWatcher(etOldPass,
                (ImageView) dialogSetPass.findViewById(R.id.iv_clear_old_password));
        final EditText etPassword = (EditText) dialogSetPass.findViewById(R.id.et_password);
        etPassword.setText("");
        CommonUtils.setClearAndLimitInputTextWatcher(etPassword,
                (ImageView) dialogSetPass.findViewById(R.id.iv_clear_password));
        final EditText etRepassword = (EditText) dialogSetPass.findViewById(R.id.et_repassword);
        etRepassword.setText("");
        CommonUtils.setClearAndLimitInputTextWatcher(etRepassword,
                (ImageView) dialogSetPass.findViewById(R.id.iv_clear_repassword));

        // 确认按钮的点击事件
        TextView tvConfirm = (TextView) dialogSetPass.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String oldPass = etOldPass.getText().toString();
                password = etPassword.getText().toString();
                String repass = etRepassword.getText().toString();
                // Checks run in order and stop at the first failure: all fields filled, new length
                // at least 6, new equals repeat, old equals the stored password, new differs from
                // it, not too simple; for example "12345" is rejected for length before the other
                // checks run.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repass) || TextUtils.isEmpty(oldPass)) {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.password_cannot_be_null);
                } else {
                    if (password.length() < 6) {
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.pass_must_be_6_12);
                        return;
                    }
                    if (!password.equals(repass)) {
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.twice_pass_different);
                        return;
                    }
                    if (!oldPass.equals(deviceBean.getPass())) {
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.old_pass_error);
                        return;
                    }
                    if (password.equals(deviceBean.getPass())) {
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.new_pass_equal_to_old_pass);
                        return;
                    }
                    if (CommonUtils.passIsTooEasy(password)) {
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.pass_too_simple);
                        return;
                    }
                    // The dialog closes before sending; timers switch back to command mode only
                    // when modifyPass returns true.
                    dialogSetPass.dismiss();
                    if (BluetoothUtil.modifyPass(password)) {
                        mHandler.removeCallbacks(keepConnectRunnable);
                        resetWaitTimeOutRunnable(0);
                        mHandler.postDelayed(timeoutRunnable, BluetoothUtil.CTRL_PERIOD);
                    }
                }
            }
        });
        dialogSetPass.show();
        WindowManager.LayoutParams lp = dialogSetPass.getWindow().getAttributes();
        lp.width = AutoUtils.getPercentWidthSize(960);
        dialogSetPass.getWindow().setAttributes(lp);
        showKeyBoard(etOldPass);
        resetWaitTimeOutRunnable(BluetoothUtil.WAIT_TIME_OUT2);
        mHandler.postDelayed(keepConnectRunnable, BluetoothUtil.KEEY_CONNECT_TIME);   // 等待用户输入密码时，15s后执行一次请求UID的命令以保持连接
    }

    /**
     * 接收部分系统广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // These two actions call finish() directly, so no result is set and a rename made on
            // this screen is not handed back to the caller.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)
                    || Intent.ACTION_SCREEN_OFF.equals(action)) {
                finish();
            } else if ("com.selrevex.bleservice.finish".equals(action)) {
                finishMyActivity();
            }
        }
    };

    private SimpleBleResponseCallback mCallback = new SimpleBleResponseCallback()
    {
        @Override
        public void onExecuteCmdFail()
        {
            // Only failures of the password and reboot SET commands show a message; other failures
            // are silent.
            if (BluetoothUtil.currentCmd == BleCmdType.BLECMD_TYPE_SET) {
                if (BluetoothUtil.currentCmdValue == BleCmdSet.CMD_SET_PASSWD) {
                    CommonUtils.makeSnackbar(rlContent, getString(R.string.modify_pass_fail), Snackbar.LENGTH_SHORT);
                } else if (BluetoothUtil.currentCmdValue == BleCmdSet.CMD_SET_REBOOT) {
                    CommonUtils.makeSnackbar(rlContent, getString(R.string.reboot_fail), Snackbar.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onExecuteCmdSuccessed(int currentCmd)
        {
            // password was stored when confirm was tapped. The bean's password changes only here,
            // after the device accepts it.
            if (BluetoothUtil.currentCmdValue == BleCmdSet.CMD_SET_PASSWD) {
                isUpdate = true;
                deviceBean.setPass(password);
                deviceDAO.update(deviceBean);
                CommonUtils.makeSnackbar(rlContent, getString(R.string.password_modify_success), Snackbar.LENGTH_SHORT);
            } else if (BluetoothUtil.currentCmdValue == BleCmdSet.CMD_SET_REBOOT) {
                ToastUtil.toast(MyApplication.getGlobalContext(), R.string.reboot_success);
                // After a reboot, needUpdate is set and the finish broadcast closes this screen
                // along with any other receiver registered for that action.
                MyApplication.needUpdate = true;
                sendBroadcast(new Intent("com.selrevex.bleservice.finish"));
            } else if (BluetoothUtil.currentCmdValue == BleCmdSet.CMD_SET_SWITCH) {
                // Mirrors onClick: with 0 the command just acknowledged was the right-side
                // command, so the field becomes 1, and the reverse.
                if (switchLocation == 0) {
                    CommonUtils.makeSnackbar(rlContent, getString(R.string.change_install_right), Snackbar.LENGTH_SHORT);
                    ivChangeInstallLocation.setImageResource(R.drawable.ic_change_install_location_right);
                    switchLocation = 1;
                } else {
                    CommonUtils.makeSnackbar(rlContent, getString(R.string.change_install_left), Snackbar.LENGTH_SHORT);
                    ivChangeInstallLocation.setImageResource(R.drawable.ic_change_install_location_left);
                    switchLocation = 0;
                }
            }
        }

        @Override
        public void beforeHandleResponse()
        {
            // During the initial read the timeout is kept; afterwards any reply cancels the
            // pending command timeout.
            if (!isGetInfoing) {
                mHandler.removeCallbacks(timeoutRunnable);
            }
        }

        @Override
        public void onUnAuth()
        {

        }

        @Override
        public void onAuthFail()
        {

        }

        @Override
        public void onAuthSuccessed()
        {

        }

        @Override
        public void onGetInfo(final byte[] datas)
        {
            // The view update and the next request are posted to mHandler, so they run on the
            // thread that created it, this activity's main thread.
            if (BluetoothUtil.currentCmdValue == BlueCmdGet.CMD_GETINFO_HWMODEL) {
                final String hwModel = parseToStr(datas);
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tvType.setText(hwModel);
                        BluetoothUtil.getFwVersion();
                    }
                });
            } else if (BluetoothUtil.currentCmdValue == BlueCmdGet.CMD_GETINFO_FWVER) {
                final String fwVersion = parseToStr(datas);
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tvVersion.setText(fwVersion);
                        BluetoothUtil.getSwitch();
                    }
                });
            } else if (BluetoothUtil.currentCmdValue == BlueCmdGet.CMD_GETINFO_UID) {
                // A UID reply answers the keep-alive request and is only logged.
                LogUtils.i(TAG, "get id");
            } else if (BluetoothUtil.currentCmdValue == BlueCmdGet.CMD_GETINFO_SWITCH) {
                // The switch reply ends the read chain, so the flag is cleared and the timeout
                // removed here; datas[0] is read, so the reply must hold at least one byte.
                isGetInfoing = false;
                mHandler.removeCallbacks(timeoutRunnable);
                LogUtils.i(TAG, "data --> " + datas[0]);
                LogUtils.i(TAG, "switch datas length --> " + datas.length);
                resetWaitTimeOutRunnable(0);
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A first byte of 0 means left; any other value means right.
                        if (datas[0] == 0) {
                            switchLocation = 0;
                            ivChangeInstallLocation.setImageResource(R.drawable.ic_change_install_location_left);
                        } else {
                            switchLocation = 1;
                            ivChangeInstallLocation.setImageResource(R.drawable.ic_change_install_location_right);
                        }
                    }
                });
                // Called directly rather than inside the posted runnable.
                ProgressUtil.hideProgress();
            }
        }

        @Override
        public void onNoFunction()
        {
            CommonUtils.makeSnackbar(rlContent, getString(R.string.no_function), Snackbar.LENGTH_SHORT);
        }
    };

    /**
     * Idle limit: when no action restarts it in time, needUpdate is set and the finish broadcast
     * closes the screen with its result.
     */
    private Runnable waitTimeOutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            MyApplication.needUpdate = true;
            sendBroadcast(new Intent("com.selrevex.bleservice.finish"));
        }
    };

    /**
     * Sent once per dialog open after KEEY_CONNECT_TIME; its reply is only logged in onGetInfo.
     */
    private Runnable keepConnectRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            BluetoothUtil.getUID();
        }
    };

    /**
     * 将当前byte[]转换成字符串
     */
    private String parseToStr(byte[] result)
    {
        // Returns null for null or empty input, and the view then shows no text.
        if (result == null || result.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < result.length; i++) {
            // Every zero byte is dropped wherever it sits, so a three-byte reply with a zero in
            // the middle yields two characters; each remaining byte is decoded alone with the
            // platform default charset.
            if (result[i] != 0) { // 跳过0字节
                byte[] temp = {result[i]};
                builder.append(new String(temp));
            }
        }
        return builder.toString();
    }

    /**
     * <b>功能描述：</b>重置无操作退出时长<br>
     *
     * @param ms 时长(毫秒), 不大于0时使用40秒
     */
    private void resetWaitTimeOutRunnable(int ms)
    {
        // Always removes the pending idle timer first, so at most one is scheduled; a ms of 0, as
        // initData passes, uses WAIT_TIME_OUT.
        mHandler.removeCallbacks(waitTimeOutRunnable);
        if (ms > 0) {
            mHandler.postDelayed(waitTimeOutRunnable, ms);
        } else {
            mHandler.postDelayed(waitTimeOutRunnable, BluetoothUtil.WAIT_TIME_OUT);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Drops every pending runnable, including the idle timer that would otherwise broadcast
        // finish after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    private void showKeyBoard(final EditText et)
    {
        // The keyboard request runs 100 ms after the dialog's show() call.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                CommonUtils.showKeyBoardForEditText(et);
            }
        }, 100);
    }

    @Override
    protected int getContentViewId()
    {
        // The layout whose views findViews looks up.
        return R.layout.activity_device_info;
    }
}
