/*
 * Walks the user through putting a device onto the phone's Wi-Fi network and then registering it
 * with the server. On start it turns Wi-Fi on if it is off and waits for the state-change
 * broadcast. It then reads the current SSID, fills in a saved password, and probes a test URL
 * under a 3-second timeout. A failed or timed-out probe switches the app to LAN mode and closes
 * the screen. Submitting starts SDK onboarding with a once-per-second progress tick; the SDK
 * callback, the server reply and every timer meet in MyHandler, and finishMyActivity sets the
 * result.
 */
package com.selrevex.bluetoothcontroller.ui.activity.wifi;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.alibaba.fastjson.JSON;
import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.bean.wifi.InitWifiDeviceParam;
import com.selrevex.bluetoothcontroller.bean.wifi.WifiDeviceBean;
import com.selrevex.bluetoothcontroller.constant.Constant;
import com.selrevex.bluetoothcontroller.constant.UrlConstant;
import com.selrevex.bluetoothcontroller.constant.wifi.WIFIConstant;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseJZYActivity;
import com.selrevex.bluetoothcontroller.utils.CommonUtils;
import com.selrevex.bluetoothcontroller.utils.Utils;
import com.selrevex.bluetoothcontroller.utils.wifi.WifiAdmin;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.zwj.customview.progress.ProgressBean;
import com.zwj.customview.progress.ProgressUtil;
import com.zwj.customview.titleview.CommonTitleView;
import com.zwj.customview.titleview.SimpleTitleMenuClickListener;
import com.zwj.zwjutils.CommonUtil;
import com.zwj.zwjutils.DateUtil;
import com.zwj.zwjutils.DialogUtils;
import com.zwj.zwjutils.LogUtils;
import com.zwj.zwjutils.SPUtil;
import com.zwj.zwjutils.ToastUtil;
import com.zwj.zwjutils.net.bean.RequestBean;
import com.zwj.zwjutils.net.bean.ResponseBean;
import com.zwj.zwjutils.net.callback.SimpleCallBack;

import java.lang.ref.SoftReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;


public class AddWifiDeviceActivity extends BaseJZYActivity {
    /**
     * Message codes handled by MyHandler; they only need to differ from one another within this
     * handler.
     */
    private static final int MESSAGE_CONNECT_SUCCESS = 5555;
    private static final int MESSAGE_CONNECT_FAIL = 5556;
    private static final int MESSAGE_TEST_NET_TIMEOUT = 5557;
    private static final int MESSAGE_FINISH_TRUE = 5558;
    private static final int MESSAGE_UPDATE_PROGRESS = 5559;
    private CommonTitleView titleView;
    private EditText etName;
    private EditText etPass;
    private TextView tvSSID;
    private LinearLayout llSSID;
    private ImageView ivLaw;
    private boolean isShowPwd;
    private LinearLayout llContent;
    private BGAProgressBar bgaProgressBar;
    /**
     * SSID and password used for onboarding. setCurConnectWifi also compares the SSID so it
     * repeats the network check only when the connected network changes.
     */
    private String workWifiSSID;
    private String workWifiPass;

    private WifiDeviceBean currentWifiDevice;
    /**
     * Created along with the activity and holding it only by SoftReference. Delayed checks,
     * progress ticks and async results are all posted here, so onDestroy can cancel them in one
     * call.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Guards finishMyActivity so the result is set and finish is called once, even when a failure
     * and a timeout both arrive.
     */
    private boolean isFinishing;
    private WifiAdmin mWifiAdmin;
    /**
     * Makes the enable broadcast trigger setCurConnectWifi only once, even if the state change is
     * delivered again.
     */
    private boolean isGetCurWifiInfo = false;
    private ConnectivityManager manager;
    private AlertDialog noWifiPassDialog;
    /**
     * Seconds counted by MESSAGE_UPDATE_PROGRESS, from 0 up to WIFIConstant.AIR_LINK_TIME_OUT; the
     * bar shows progress * 100 / timeout percent.
     */
    private double progress;
    /**
     * Set once server registration succeeds, so the final progress tick shows success instead of
     * the timeout path.
     */
    private boolean addSuccess;
    private String deviceName;

    /**
     * Agent types passed to onboarding; filled with the ESP type on first use when it is empty.
     */
    List<GizWifiGAgentType> modeList;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_wifi_device;
    }

    @Override
    protected void findViews() {
        titleView = (CommonTitleView) getView(R.id.id_title);
        etName = (EditText) getView(R.id.et_name);
        etPass = (EditText) getView(R.id.et_pass);
        tvSSID = (TextView) getView(R.id.tv_ssid);
        llSSID = (LinearLayout) getView(R.id.ll_ssid);
        ivLaw = (ImageView) getView(R.id.iv_law);
        llContent = (LinearLayout) getView(R.id.ll_content);
        bgaProgressBar = (BGAProgressBar) getView(R.id.bgap_progress);
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);

        // Registered here and unregistered in onDestroy; it carries the rest of start-up when
        // Wi-Fi had to be switched on.
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, filter);

        mWifiAdmin = new WifiAdmin(mContext);
        // When Wi-Fi is off, show a non-cancelable spinner and request enabling; the current
        // network is read later by mReceiver once the state reaches ENABLED.
        if (!mWifiAdmin.getWifiManager().isWifiEnabled()) {
            new ProgressBean()
                    .setLoadingTip(getString(R.string.opening_wifi))
                    .setColor(R.color.color_orange)
                    .setCancelable(false)
                    .startProgress(mContext);

            mWifiAdmin.getWifiManager().setWifiEnabled(true);
        } else {
            setCurConnectWifi();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i(TAG, "action ---> " + intent.getAction());
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra defaults to 0, which is not WIFI_STATE_ENABLED, so such
                // broadcasts do nothing.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        0);
                LogUtils.i(TAG, "wifiState ----> " + wifiState);

                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    if (!isGetCurWifiInfo) {
                        isGetCurWifiInfo = true;

                        // Reads the connection after an 1800 ms delay. It goes through mHandler,
                        // so onDestroy's removeCallbacksAndMessages drops it if the screen closes
                        // first.
                        mHandler.postDelayed(() -> setCurConnectWifi(), 1800);
                    }
                }
            }
        }
    };

    @Override
    protected void setListener() {
        titleView.setOnTitleMenuClickListener(new SimpleTitleMenuClickListener() {
            @Override
            public void onClickImLeftListener() {
                finish();
            }

            @Override
            public void onClickTvRightListener() {
                //查找设备，进行配网，获取SN和设备名字，添加到服务器
                workWifiSSID = tvSSID.getText().toString().trim();
                if (TextUtils.isEmpty(workWifiSSID)) {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.please_select_enable_wifi);
                    return;
                }
                workWifiPass = etPass.getText().toString().trim();
                // An empty password needs confirmation. The dialog is built once and reused;
                // confirm proceeds to onboarding, and cancel only dismisses it.
                if (TextUtils.isEmpty(workWifiPass)) {
                    if (noWifiPassDialog == null) {
                        AlertDialog.Builder builder = DialogUtils.createAlertDailog(mContext, R.string.tip,
                                R.string.confirm_wifi_no_pass, -1, false);
                        builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
                            noWifiPassDialog.dismiss();
                            searchAndConnect();
                        }).setNegativeButton(R.string.cancel, (dialog, which) -> {
                            noWifiPassDialog.dismiss();
                        });

                        noWifiPassDialog = builder.create();
                    }
                    noWifiPassDialog.show();
                } else {
                    searchAndConnect();
                }
            }
        });

        // The chosen network name comes back in onActivityResult under WIFI_NAME.
        llSSID.setOnClickListener(view -> startActivityForResult(new Intent(mContext, WifiListActivity.class), Constant.REQUEST_CODE_WIFI_LIST));
        ivLaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between visible and masked password input and swaps the eye icon to match.
                isShowPwd = !isShowPwd;
                String pwd = etPass.getText().toString();
                if (isShowPwd) {
                    etPass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ivLaw.setImageResource(R.drawable.button_visible);
                } else {
                    ivLaw.setImageResource(R.drawable.button_invisible);
                    etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the caret back at the end of the text after the input type changes.
                etPass.setSelection(pwd.length());
            }
        });
    }

    /**
     * 添加到服务器
     */
    private void addDevice() {
        // Precondition: currentWifiDevice was filled by didSetDeviceOnboarding.
        // MESSAGE_CONNECT_SUCCESS is the only caller.
        LogUtils.i(TAG, "addDevice");
        // A typed name replaces the SDK product name; leaving the field blank keeps the product
        // name.
        deviceName = etName.getText().toString().trim();
        if (!TextUtils.isEmpty(deviceName)) {
            currentWifiDevice.setDeviceName(deviceName);
        }

        // The nonce (0 to 999) and the millisecond timestamp go into both the body and the
        // signature, so they must be the same values in each.
        String nonce = String.valueOf(new SecureRandom().nextInt(1000));
        String timestamp = String.valueOf(new Date().getTime());

        InitWifiDeviceParam initWifiDeviceParam = new InitWifiDeviceParam();
        initWifiDeviceParam.setDeviceId(currentWifiDevice.getDeviceId());
        initWifiDeviceParam.setDeviceName(currentWifiDevice.getDeviceName());
        initWifiDeviceParam.setTimestamp(timestamp);
        initWifiDeviceParam.setNonce(nonce);
        initWifiDeviceParam.setAddr(currentWifiDevice.getAddr());

        // The signature covers the device id, the login token, the timestamp and the nonce.
        // Changing any of these in the body without re-signing makes the two disagree.
        String deviceSign = CommonUtils.generatorDeviceSign(currentWifiDevice.getDeviceId(),
                MyApplication.getToken(), timestamp, nonce);
        initWifiDeviceParam.setSign(deviceSign);
        // Location fields come from the base activity and are sent as they stand when this runs.
        // Their lookup is started in setCurConnectWifi, since autoStartLocation returns false.
        initWifiDeviceParam.setLatitude(latitude);
        initWifiDeviceParam.setLongitude(longitude);
        initWifiDeviceParam.setCountry(country);
        initWifiDeviceParam.setProvince(province);
        initWifiDeviceParam.setCity(city);
        initWifiDeviceParam.setDistrict(district);
        initWifiDeviceParam.setAddress(address);

        String jsonStr = JSON.toJSONString(initWifiDeviceParam);
        // Appends the request body to the local info log before sending.
        Utils.saveInfo(mContext, DateUtil.getCurDateStr() + " add jsonStr  ----> " + jsonStr, "info");

        // Success posts MESSAGE_FINISH_TRUE and an error posts MESSAGE_CONNECT_FAIL, so the
        // outcome is handled on the handler. A logged-out response goes to the activity's
        // onUnlogin.
        new RequestBean(UrlConstant.GET_ADD_DEVICE, 2001)
                .addHead("localize", getString(R.string.localize))
                .setBodyContent(jsonStr)
                .setCallback(new SimpleCallBack() {
                    @Override
                    public void onSuccess(ResponseBean responseBean) {
                        mHandler.sendEmptyMessage(MESSAGE_FINISH_TRUE);
                    }

                    @Override
                    public void onUnlogin(String data) {
                        mActivity.onUnlogin();
                    }

                    @Override
                    public void onError(ResponseBean responseBean) {
                        super.onError(responseBean);
                        Utils.saveInfo(mContext, DateUtil.getCurDateStr() + "  ----> " + responseBean.getMessage(), "info");
                        mHandler.sendEmptyMessage(MESSAGE_CONNECT_FAIL);
                    }
                }).request(mContext);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending ticks, the network-check timeout and the delayed SSID read, so none of
        // them runs against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);

        ProgressUtil.hideProgress();

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * 完成或者超时，关闭Activity
     */
    private void finishMyActivity(boolean resultTrue) {
        if (!isFinishing) {
            isFinishing = true;
            ProgressUtil.hideProgress();
            if (resultTrue) {
                // On success the device is marked admin-owned and online, then returned to the
                // caller in the WIFI_DEVICE extra with RESULT_OK.
                currentWifiDevice.setOwnerAdmin(true);
                currentWifiDevice.setOnline(true);
                LogUtils.i(TAG, "is null ---> " + (currentWifiDevice.getGizWifiDevice() == null));
                Utils.saveInfo(mContext, DateUtil.getCurDateStr() + "：" + " is null ---> " + (currentWifiDevice.getGizWifiDevice() == null), "info");
                Utils.saveInfo(mContext, DateUtil.getCurDateStr() + "：" + " add deviceid ---> " + currentWifiDevice.getGizWifiDevice().getDid(), "info");
                Intent intent = new Intent();
                intent.putExtra("WIFI_DEVICE", currentWifiDevice);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only accepted results count; for the Wi-Fi list, the picked name replaces the label that
        // is read when the form is submitted.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.REQUEST_CODE_WIFI_LIST) {
                String wifiSSID = data.getStringExtra("WIFI_NAME");
                tvSSID.setText(wifiSSID);
            }
        }
    }

    /**
     * 获取当前连接的wifi
     */
    private void setCurConnectWifi() {
        // The ConnectivityManager is fetched on first use and then reused.
        if (manager == null) {
            manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        LogUtils.i(TAG, "isConnected ----> " + info.isConnected());
        boolean checkNetStatus = false;
        // Runs only when Wi-Fi is connected and the SSID differs from the last one handled. It
        // updates the label, restores the password saved under that SSID by searchAndConnect, and
        // marks the network for checking.
        if (info.isConnected()) {
            if (mWifiAdmin == null) {
                mWifiAdmin = new WifiAdmin(mContext);
            }
            String wifissid = mWifiAdmin.getWIFISSID(mActivity);
            if (!wifissid.equals(workWifiSSID)) {
                tvSSID.setText(wifissid);
                etPass.requestFocus();

                workWifiSSID = wifissid;
                workWifiPass = SPUtil.getString(MyApplication.getGlobalContext(), workWifiSSID);
                if (!TextUtils.isEmpty(workWifiPass)) {
                    etPass.setText(workWifiPass);
                    etPass.setSelection(workWifiPass.length());
                }
                checkNetStatus = true;
            }

        }

        // The check shows a spinner and posts a 3000 ms timeout. If the test request has not
        // answered by then, the timeout handler switches to LAN and closes the screen. Each
        // callback below removes that timeout.
        if (checkNetStatus) {
            new ProgressBean()
                    .setLoadingTip(getString(R.string.checking_wifi_network))
                    .setColor(R.color.color_orange)
                    .setCancelable(false)
                    .startProgress(mContext);
            mHandler.sendEmptyMessageDelayed(MESSAGE_TEST_NET_TIMEOUT, 3000);

            new RequestBean(UrlConstant.GET_TEST_NET, 2000)
                    .addHead("localize", getString(R.string.localize))
                    .setParseMode(RequestBean.ParseMode.FALSE)
                    .setCallback(new SimpleCallBack() {
                        @Override
                        public void onSuccess(ResponseBean responseBean) {
                            mHandler.removeMessages(MESSAGE_TEST_NET_TIMEOUT);
                            MyApplication.setUseLAN(false);
                        }

                        @Override
                        public void onError(ResponseBean responseBean) {
                            mHandler.removeMessages(MESSAGE_TEST_NET_TIMEOUT);
                            String cause = null;
                            if (responseBean.getThrowable() != null) {
                                cause = responseBean.getThrowable().toString();
                                LogUtils.i(TAG, "cause -----> " + responseBean.getThrowable().toString());
                            } else {
                                LogUtils.i(TAG, "cause -----> " + cause);
                            }
                            // The last clause makes any throwable text without HTTP Status match,
                            // the listed patterns included. For example, an UnknownHostException
                            // switches to LAN and closes if Wi-Fi is on. A null throwable or an
                            // HTTP status error keeps online mode.
                            if (cause != null && (cause.contains("GaiException")
                                    || cause.contains("No address associated with hostname")
                                    || cause.contains("ErrnoException")
                                    || cause.contains("No route to host")
                                    || !cause.contains("HTTP Status"))) {
                                WifiManager wifiManager = (WifiManager) mContext.getSystemService(WIFI_SERVICE);
                                if (wifiManager.isWifiEnabled()) {
                                    MyApplication.setUseLAN(true);
                                    ToastUtil.toast(MyApplication.getGlobalContext(), getString(R.string.use_LAN), Toast.LENGTH_LONG);
                                    finish();
                                }
                            } else {
                                MyApplication.setUseLAN(false);
                            }
                        }

                        @Override
                        public void onFinished(ResponseBean responseBean) {
                            super.onFinished(responseBean);
                            mHandler.removeMessages(MESSAGE_TEST_NET_TIMEOUT);
                            ProgressUtil.hideProgress();
                        }
                    })
                    .request(MyApplication.getGlobalContext());

            // Location lookup starts only along with a network check, that is, on a newly seen
            // connected SSID.
            startGetLocation();
        }
    }

    @Override
    public boolean autoStartLocation() {
        return false;
    }

    @Override
    public boolean isNeedLocation() {
        return true;
    }

    /**
     * 开始查找设备，并进行配网
     */
    private void searchAndConnect() {
        // Saves the password under the SSID so setCurConnectWifi can pre-fill it next time this
        // network is detected.
        SPUtil.putString(MyApplication.getGlobalContext(), workWifiSSID, workWifiPass);

        // Swaps the form for the progress bar and hides the right menu so onboarding cannot be
        // submitted twice. The first progress tick fires after 1000 ms.
        CommonUtil.showView(llContent, false);
        CommonUtil.showView(bgaProgressBar, true);
        titleView.setTitle(getString(R.string.configing_device));
        titleView.setRightTvMenuVisible(false);
        mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PROGRESS, 1000);

        if (!CommonUtil.isValidList(modeList)) {
            modeList = new ArrayList<GizWifiGAgentType>();
            modeList.add(GizWifiGAgentType.GizGAgentESP);
        }
        // The result arrives in didSetDeviceOnboarding; the ticking bar runs against the same
        // timeout constant.
        GizWifiSDK.sharedInstance().setDeviceOnboardingDeploy(workWifiSSID,
                workWifiPass, GizWifiConfigureMode.GizWifiAirLink, null,
                WIFIConstant.AIR_LINK_TIME_OUT, modeList, true);
    }

    @Override
    protected void didSetDeviceOnboarding(GizWifiErrorCode result, GizWifiDevice device) {
        // An already-running result is not final, so it neither fails nor finishes the screen.
        if(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING == result){
            return;
        }
        Utils.saveInfo(mContext, DateUtil.getCurDateStr() + " didSetDeviceOnboarding ----> ：" + result, "info");
        LogUtils.i(TAG, "didSetDeviceOnboarding ----> " + result.toString());
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            // Only the first success builds the bean and posts MESSAGE_CONNECT_SUCCESS, so
            // addDevice runs once. A success with a null device goes the fail path, and a non-null
            // one is stored as JSON under JZY_DEVICE.
            if (currentWifiDevice == null) {
                LogUtils.i(TAG, "currentWifiDevice is null");
                currentWifiDevice = new WifiDeviceBean();
                if(device == null){
                    LogUtils.i(TAG, "jzy device is null");
                    Utils.saveInfo(mContext, DateUtil.getCurDateStr() + "  -----> jzy device is null" , "info");
                    mHandler.sendEmptyMessage(MESSAGE_CONNECT_FAIL);
                    return;
                } else {
                    Utils.saveInfo(mContext, DateUtil.getCurDateStr() + "  -----> jzy device is not null" , "info");
                    SPUtil.putString(MyApplication.getGlobalContext(), "JZY_DEVICE", JSON.toJSONString(device));
                }
                Utils.saveInfo(mContext, DateUtil.getCurDateStr() + " add did -----> " + device.getDid(), "info");

                currentWifiDevice.setGizWifiDevice(device);
                currentWifiDevice.setDeviceId(device.getDid());
                currentWifiDevice.setManufacturers(0);
                currentWifiDevice.setAddr(device.getMacAddress());
                currentWifiDevice.setDeviceName(device.getProductName());

                mHandler.sendEmptyMessage(MESSAGE_CONNECT_SUCCESS);
            } else {
                LogUtils.i(TAG, "currentWifiDevice is not null");
                Utils.saveInfo(mContext, DateUtil.getCurDateStr() + "  -----> currentWifiDevice is not null" , "info");
            }
        } else {
            // Any other error code ends the flow through the fail path.
            mHandler.sendEmptyMessage(MESSAGE_CONNECT_FAIL);
        }
    }

    private static class MyHandler extends Handler {
        private SoftReference<AddWifiDeviceActivity> reference;

        public MyHandler(AddWifiDeviceActivity activity) {
            reference = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been released, the message is dropped.
            AddWifiDeviceActivity activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MESSAGE_CONNECT_SUCCESS:
                        activity.addDevice();
                        break;
                    case MESSAGE_CONNECT_FAIL:
                        // Stops the tick so it cannot later toast a timeout, then closes with
                        // RESULT_CANCELED.
                        activity.mHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.add_device_fail);
                        activity.finishMyActivity(false);
                        break;
                    case MESSAGE_TEST_NET_TIMEOUT:
                        // The network check took too long, so the app switches to LAN mode and
                        // closes without setting a result.
                        MyApplication.setUseLAN(true);
                        ProgressUtil.hideProgress();
                        ToastUtil.toast(MyApplication.getGlobalContext(), activity.getString(R.string.use_LAN));
                        activity.finish();
                        break;
                    case MESSAGE_FINISH_TRUE:
                        // Jumps progress to the full timeout and posts one tick; with addSuccess
                        // set, that tick draws 100% and shows the success toast. The screen then
                        // closes with the device.
                        activity.addSuccess = true;
                        activity.mHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
                        activity.progress = WIFIConstant.AIR_LINK_TIME_OUT;
                        activity.mHandler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
                        activity.finishMyActivity(true);
                        break;
                    case MESSAGE_UPDATE_PROGRESS:
                        // Each tick adds one up to the timeout. For example, with a timeout of 60,
                        // tick 30 gives progress 30 and the bar shows 30 * 100 / 60 = 50.
                        if(activity.progress <= WIFIConstant.AIR_LINK_TIME_OUT){
                            if(activity.progress < WIFIConstant.AIR_LINK_TIME_OUT){
                                activity.progress++;
                            }
                            int curProgress = (int) (activity.progress * 100d / WIFIConstant.AIR_LINK_TIME_OUT);
                            activity.bgaProgressBar.setProgress(curProgress);
                            // At the limit without a successful registration, the timeout toast
                            // shows and the screen closes cancelled. Otherwise the next tick is
                            // scheduled one second later.
                            if(activity.progress >= WIFIConstant.AIR_LINK_TIME_OUT){
                                if(activity.addSuccess){
                                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.add_device_success);
                                } else {
                                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.add_device_timeout);
                                    activity.finishMyActivity(false);
                                }
                            } else {
                                activity.mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PROGRESS, 1000);
                            }
                        }
                        break;
                }
            }
        }
    }
}
