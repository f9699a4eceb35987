/*
 * Shows one Wi‑Fi door controller, connects to it through its GizWifiDevice and sends door
 * commands to it. initData reads the WifiDeviceBean from the intent, subscribes to the device and
 * arms an 8 second connect timeout; a successful subscription asks for the device status. Incoming
 * reports are parsed in didReceiveData into the data_* fields, and a MESSAGE_UPDATE_DEVICE_INFO
 * message then redraws the page, either as a multi-door grid for "WIFI-ZJ" machines or as a single
 * status panel. Button clicks go through sendCommand, which writes a "door_ctrl" value with an
 * operate timeout; the reply is shown to the user and then reported to the server. While the page
 * is visible, MyHandler also polls the server device list and closes the page if this device has
 * gone, and finishMyActiviy chooses the result code handed back to the caller.
 */
package com.selrevex.bluetoothcontroller.ui.activity.wifi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.aspect.annotation.DeviceOnLineAnnotation;
import com.selrevex.bluetoothcontroller.bean.wifi.WifiDeviceBean;
import com.selrevex.bluetoothcontroller.constant.Constant;
import com.selrevex.bluetoothcontroller.constant.UrlConstant;
import com.selrevex.bluetoothcontroller.constant.wifi.CmdRsp;
import com.selrevex.bluetoothcontroller.constant.wifi.CmdType;
import com.selrevex.bluetoothcontroller.constant.wifi.DoorState;
import com.selrevex.bluetoothcontroller.constant.wifi.WIFIConstant;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseJZYActivity;
import com.selrevex.bluetoothcontroller.ui.adpter.wifi.DoorAdapter;
import com.selrevex.bluetoothcontroller.utils.CommonUtils;
import com.selrevex.bluetoothcontroller.utils.HexStrUtils;
import com.selrevex.bluetoothcontroller.utils.Utils;
import com.selrevex.bluetoothcontroller.utils.jzy.JZYUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.jaeger.library.StatusBarUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zwj.customview.progress.ProgressBean;
import com.zwj.customview.progress.ProgressUtil;
import com.zwj.customview.titleview.CommonTitleView;
import com.zwj.customview.titleview.SimpleTitleMenuClickListener;
import com.zwj.zwjutils.CommonUtil;
import com.zwj.zwjutils.DateUtil;
import com.zwj.zwjutils.LogUtils;
import com.zwj.zwjutils.SPUtil;
import com.zwj.zwjutils.ToastUtil;
import com.zwj.zwjutils.net.bean.RequestBean;
import com.zwj.zwjutils.net.bean.ResponseBean;
import com.zwj.zwjutils.net.callback.ParseListCallBack;
import com.zwj.zwjutils.net.callback.SimpleCallBack;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The command and curDoorIndex fields link the click handler, the reply handling in didReceiveData
 * and the server report, so changing how one of them is set affects all three.
 */
public class WifiDeviceDetailActivity extends BaseJZYActivity implements View.OnClickListener {
    /**
     * Message codes for MyHandler: sendCommand posts the operate timeout and a reply removes it,
     * initData posts the connect timeout, the refresh message reposts itself, and each parsed data
     * map posts the update message.
     */
    private static final int MESSAGE_OPERATE_TIMEOUT = 1123;
    private static final int MESSAGE_UPDATE_DEVICE_INFO = 1124;
    private static final int MESSAGE_CONNECT_TIMOUT = 1125;
    private static final int MESSAGE_REFRESH_WIFI_LIST = 1126;

    //连接状态标志
    private boolean isSubscribe;
    //标题栏
    private CommonTitleView titleView;
    //上门 停 下门
    private ImageView ivUp, ivPause, ivDown, ivLock;
    //wifi设备
    private WifiDeviceBean wifiDeviceBean;
    //设备名称
    private TextView tvDeviceName;
    //设备地址
    private TextView tvDeviceAddress;
    //设备控制
    private RelativeLayout rlControl;
    //锁标志
    private boolean isLock;
    //设备离线提示
    private LinearLayout llNotOnline;
    //记录设备到位
    protected boolean data_setup_pos;
    //开关门状态信息
    protected int data_door_state = -1;
    //开门时间
    protected byte[] data_open_time;
    //关门时间
    protected byte[] data_close_time;
    //开关门状态控制
    protected int data_door_ctrl;
    //障碍物时间
    protected byte[] data_obstacle_time;
    //打门撬门时间
    protected byte[] data_pry_door_time;
    //设备概要信息
    private RelativeLayout rlContent;
    //状态
    private TextView tvDeviceStatus;
    //开门时间
    private TextView tvOpenTime;
    //关门时间
    private TextView tvCloseTime;
    /**
     * Set when the management screen reports a changed name or cover; it makes finishMyActiviy
     * return the edited bean with RESULT_OK.
     */
    private boolean isUpdate;
    //是否是ZJ设备
    private boolean isZJ;
    /**
     * Grid used to pick a door; it is shown only for ZJ devices with more than one door.
     */
    private RecyclerView rvDoor;
    private FrameLayout flRight;
    private LinearLayout llDeviceState;
    /**
     * Last status handled in didUpdateNetStatus, so a repeated identical status does not run the
     * online handling again; it stays null until the first call after the first connection.
     */
    private GizWifiDeviceNetStatus preNetStatus;
    ////连接成功标志
    private boolean connectSuccess;
    //是否需要刷新门列表
    private boolean needRefreshDoor, needRefreshAdapter;
    //是否需要重置当前门
    private boolean needRestDoor;
    //门个数
    private int doorCount;
    //门名字列表
    private List<String> doorNameList = new ArrayList<>();
    /**
     * Created lazily in updateDevicInfo the first time a ZJ device reports more than one door;
     * changeDoor dereferences it, and it is only reached after creation or from the adapter's own
     * click listener.
     */
    private DoorAdapter doorAdapter;
    //正在操作的命令
    private int command = -1;
    //当前操作的门
    private int curDoorIndex = -1;
    //是否局域网连接
    private boolean isLAN;
    //连接设备超时
    private boolean connectTimeOut;
    /**
     * Set by getWifiDevice when the server list no longer holds this deviceId, which makes
     * finishMyActiviy return RESULT_DEVICE_DELETE.
     */
    private boolean deviceNotExist;
    // record door lock state
    private SparseBooleanArray doorLockMap = new SparseBooleanArray();
    /**
     * Created on the thread that builds the activity, so its messages run there; onDestroy removes
     * every pending message.
     */
    private MyHandler mHandler = new MyHandler(this);
    // if GizWifiDevice instance is null
    private boolean isJzyDeviceNull;
    //是否是第一次连接
    private boolean isFirstConnect = true;
    //防止重复更新设备是否在线状态
    private boolean setOnlineing;
    //连接中
    private boolean isConnecting;

    @Override
    protected void findViews() {
        rlContent = (RelativeLayout) getView(R.id.rl_content);
        titleView = (CommonTitleView) getView(R.id.id_title);
        ivLock = (ImageView) getView(R.id.iv_lock);
        ivUp = (ImageView) getView(R.id.iv_up);
        ivPause = (ImageView) getView(R.id.iv_pause);
        ivDown = (ImageView) getView(R.id.iv_down);
        tvDeviceName = (TextView) getView(R.id.tv_device_name);
        tvDeviceAddress = (TextView) getView(R.id.tv_device_address);
        tvDeviceStatus = (TextView) getView(R.id.tv_device_status);
        tvOpenTime = (TextView) getView(R.id.tv_open_time);
        tvCloseTime = (TextView) getView(R.id.tv_close_time);
        rlControl = (RelativeLayout) getView(R.id.rl_control);
        llNotOnline = (LinearLayout) getView(R.id.ll_not_online);
        llDeviceState = (LinearLayout) getView(R.id.ll_device_state);
        rvDoor = (RecyclerView) getView(R.id.rv_door);
        flRight = (FrameLayout) getView(R.id.fl_status);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The status bar becomes translucent; on Lollipop and later the navigation bar is
        // explicitly kept non-translucent.
        StatusBarUtil.setTranslucent(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        Intent intent = getIntent();
        // The caller must put a WifiDeviceBean under "WIFI_DEVICE"; without it getParcelableExtra
        // returns null and the following dereference throws.
        wifiDeviceBean = (WifiDeviceBean) intent.getParcelableExtra("WIFI_DEVICE");
        // The listener is attached before subscribing so the device's callbacks reach this page
        // from the start.
        if (wifiDeviceBean.getGizWifiDevice() != null) {
            wifiDeviceBean.getGizWifiDevice().setListener(gizWifiDeviceListener);
            // Captured once here; didUpdateNetStatus changes it later as the device moves between
            // local and remote access.
            isLAN = wifiDeviceBean.getGizWifiDevice().isLAN();
            LogUtils.i(TAG, "initData ----> " + isLAN);
        }
        tvDeviceName.setText(wifiDeviceBean.getDeviceName());
        tvDeviceAddress.setText(wifiDeviceBean.getAddr());
        CommonUtil.showView(rlControl, wifiDeviceBean.isOnline());
        CommonUtil.showView(llNotOnline, !wifiDeviceBean.isOnline());
        // Three cases: an offline device only shows the offline panel; an online bean without a
        // GizWifiDevice closes the page with RESULT_JZY_DEVICE_NULL; otherwise a cancellable
        // progress is shown, the device is subscribed and the connect timeout is armed.
        if (!wifiDeviceBean.isOnline()) {
            ToastUtil.toast(MyApplication.getGlobalContext(), getString(R.string.wifi_device_disabled), Toast.LENGTH_LONG);
            // Clearing isFirstConnect here lets didUpdateNetStatus act on status changes at once,
            // and a later setOnline(true) shows the reconnect toast instead of the connect-success
            // one.
            isFirstConnect = false;
        } else if (wifiDeviceBean.getGizWifiDevice() == null) {// GizWifiDevice is null
            ToastUtil.toast(MyApplication.getGlobalContext(), "GizWifiDevice is null");
            isJzyDeviceNull = true;
            Utils.saveInfo(mContext, DateUtil.getCurDateStr() + "： GizWifiDevice is null", "info");
            // finish() does not end this method, so updateDevicInfo below still runs once before
            // the page closes.
            finishMyActiviy();
        } else {
            ProgressBean progressBean = new ProgressBean().setLoadingTip(getString(R.string.connecting_device)).setColor(R.color.color_orange)
                    .setCancelable(true).setCancelListener(new ProgressUtil.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            // Cancelling the connecting dialog closes the page.
                            Utils.saveInfo(mContext, DateUtil.getCurDateStr() + "： onCancel", "info");
                            finishMyActiviy();
                        }
                    });
            progressBean.startProgress(mContext);
            // While true, sendCommand refuses to write; setOnline(true) clears it once the device
            // is first reported online.
            isConnecting = true;
            wifiDeviceBean.getGizWifiDevice().setSubscribe(true);
            // If the device is not reported online within 8000 ms, MyHandler sets connectTimeOut,
            // hides the progress and marks the device offline; closing the page then yields
            // RESULT_WIFI_DEVICE_CONNECT_TIMEOUT.
            mHandler.sendEmptyMessageDelayed(MESSAGE_CONNECT_TIMOUT, 8000);
        }
        // Runs with the initial field values, before any device data: isZJ is false, so the
        // single-door panel is drawn and curDoorIndex becomes 0, which makes the first command
        // values carry no door offset.
        updateDevicInfo();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.content_wifi_device_detail;
    }

    @Override
    protected void setListener() {
        titleView.setOnTitleMenuClickListener(new SimpleTitleMenuClickListener() {
            @Override
            public void onClickImLeftListener() {
                finishMyActiviy();
            }

            @Override
            public void onClickTvRightListener() {
                // The management screen receives the bean, the setup_pos flag and the current
                // door; its result is handled in onActivityResult.
                Intent intent = new Intent(mContext, WifiDeviceManagerActivity.class);
                intent.putExtra("WIFI_DEVICE", wifiDeviceBean);
                intent.putExtra("data_setup_pos", data_setup_pos);
                intent.putExtra("curDoor", curDoorIndex);
                startActivityForResult(intent, Constant.REQUEST_CODE_WIFI_DEVICE_MANAGE);
            }
        });
        ivLock.setOnClickListener(this);
        ivUp.setOnClickListener(this);
        ivPause.setOnClickListener(this);
        ivDown.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the server list polling one second after each resume; onStop removes it, and
        // MyHandler reposts it every 16000 ms while it runs.
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_WIFI_LIST, 1000);
        // Only after a successful subscription and while online: the listener is attached again
        // and a fresh status is requested.
        if (isSubscribe) {
            if (wifiDeviceBean.isOnline()) {
                if (wifiDeviceBean.getGizWifiDevice() != null) {
                    wifiDeviceBean.getGizWifiDevice().setListener(gizWifiDeviceListener);
                }
                LogUtils.i(TAG, "onResume getStatusOfDevice");
                getStatusOfDevice();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timeouts and the polling so no message reaches the destroyed page.
        mHandler.removeCallbacksAndMessages(null);
        // isSubscribe is only set by a subscription that initData started on a non-null
        // GizWifiDevice, so the device is present whenever this branch runs.
        if (isSubscribe) {
            wifiDeviceBean.getGizWifiDevice().setListener(null);
            wifiDeviceBean.getGizWifiDevice().setSubscribe(false);
        }
    }

    @Override
    public void onClick(final View v) {
        // 命令：0 上门，1 下门，2 停止，3 锁门
        final int command;
        switch (v.getId()) {
            case R.id.iv_up:
                // For a locked ZJ device, up, down and lock map to -1, so nothing is sent and the
                // unlock snackbar appears; stop is still allowed, and a successful stop clears the
                // lock in didReceiveData.
                if (isZJ && isLock) {
                    command = -1;
                } else {
                    command = WIFIConstant.CMD_CTRL_UP;
                }
                break;
            case R.id.iv_down:
                if (isZJ && isLock) {
                    command = -1;
                } else {
                    command = WIFIConstant.CMD_CTRL_DOWN;
                }
                break;
            case R.id.iv_pause:
                command = WIFIConstant.CMD_CTRL_STOP;
                break;
            case R.id.iv_lock:
                if (isZJ && isLock) {
                    command = -1;
                } else {
                    command = WIFIConstant.CMD_CTRL_LOCK;
                }
                break;
            default:
                command = -1;
                break;
        }
        // Worked example: a click with base command B while door index 2 is selected writes B + 2
        // * 4 = B + 8, and sendCommand subtracts curDoorIndex * 4 again so command holds B.
        if (command != -1) {
            // 每个门占用4个命令值
            sendCommand(wifiDeviceBean, "door_ctrl", command + curDoorIndex * 4);
        } else {
            if (isZJ && isLock) {
                CommonUtils.makeSnackbar(rlContent, getString(R.string.please_unlock), Snackbar.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and the returned intent is read without a null check, so the
        // management screen must attach one with that result.
        if (RESULT_OK == resultCode) {

            switch (requestCode) {
                case Constant.REQUEST_CODE_WIFI_DEVICE_MANAGE:
                    // A reboot closes this page; otherwise a non-empty name or cover URL is copied
                    // into the bean, and isUpdate makes the caller receive the edited bean.
                    boolean isReboot = data.getBooleanExtra("isReboot", false);
                    if (isReboot) {
                        finishMyActiviy();
                    } else {
                        String newName = data.getStringExtra("DEVICE_NAME");
                        if (!TextUtils.isEmpty(newName)) {
                            wifiDeviceBean.setDeviceName(newName);
                            tvDeviceName.setText(newName);
                        }
                        String picUrl = data.getStringExtra("COVER_PIC_URL");
                        if (!TextUtils.isEmpty(picUrl)) {
                            wifiDeviceBean.setCoverpic(picUrl);
                        }
                        isUpdate = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        finishMyActiviy();
    }

    /**
     * 关闭页面时返回数据
     */
    private void finishMyActiviy() {
        // Each later setResult replaces the earlier one, so the precedence is deviceNotExist, then
        // isJzyDeviceNull, then connectTimeOut, then isUpdate; e.g. with both isUpdate and
        // connectTimeOut set, the caller gets RESULT_WIFI_DEVICE_CONNECT_TIMEOUT and no bean.
        if (isUpdate) {
            Intent intent = new Intent();
            intent.putExtra("WIFI_DEVICE", wifiDeviceBean);
            setResult(RESULT_OK, intent);
        }
        if (connectTimeOut) {
            setResult(Constant.RESULT_WIFI_DEVICE_CONNECT_TIMEOUT);
        }
        if (isJzyDeviceNull) {
            Intent intent = new Intent();
            intent.putExtra("deviceId", wifiDeviceBean.getDeviceId());
            setResult(Constant.RESULT_JZY_DEVICE_NULL, intent);
        }
        if (deviceNotExist) {
            setResult(Constant.RESULT_DEVICE_DELETE);
        }
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the polling while the page is hidden; onResume starts it again.
        mHandler.removeMessages(MESSAGE_REFRESH_WIFI_LIST);
    }

    /**
     * 控制是否禁用操作键
     *
     * @param enable
     */
    private void enableKey(boolean enable) {
        // The buttons are disabled while a command is in flight; didReceiveData or the operate
        // timeout enables them again.
        ivLock.setEnabled(enable);
        ivUp.setEnabled(enable);
        ivPause.setEnabled(enable);
        ivDown.setEnabled(enable);
    }

    @Override
    protected void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
        super.didReceiveData(result, device, dataMap, sn);
        LogUtils.i(TAG, "接收到数据 ---》 " + sn);
        // Records whether a control write succeeded; it is sent to the server as the "overplus"
        // parameter.
        boolean cmdFlag = false;
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            LogUtils.i(TAG, "操作成功");
            // Replies to writes from sendCommand carry SN_CONTROL; other sn values, 0 in
            // particular, are treated below as status reports.
            if (sn == WIFIConstant.SN_CONTROL) {// 控制设备
                cmdFlag = true;
                // 操作成功
                mHandler.removeMessages(MESSAGE_OPERATE_TIMEOUT);
                boolean needToast = true;
                LogUtils.i(TAG, "op success");
                // command holds the base value without the door offset here. For ZJ devices a
                // successful lock sets the lock state and a successful stop clears it; while
                // locked, a successful up or down shows the unlock prompt instead of the success
                // message.
                if (isZJ) {
                    if (command == WIFIConstant.CMD_CTRL_LOCK) {// 锁门
                        setLock(true);
                    } else if (command == WIFIConstant.CMD_CTRL_STOP) {// 停止
                        // 开锁
                        setLock(false);
                    } else if (isLock) {
                        if (command == WIFIConstant.CMD_CTRL_UP || command == WIFIConstant.CMD_CTRL_DOWN) {// 上门、下门
                            CommonUtils.makeSnackbar(rlContent, getString(R.string.please_unlock), Snackbar.LENGTH_SHORT);
                            needToast = false;
                        }
                    }
                    if (needToast) {
                        CommonUtils.makeSnackbar(rlContent, getString(R.string.operate_success), Snackbar.LENGTH_SHORT);
                    }
                } else if (isLock) {
                    if (command != WIFIConstant.CMD_CTRL_UP && command != WIFIConstant.CMD_CTRL_DOWN) {
                        CommonUtils.makeSnackbar(rlContent, getString(R.string.operate_success), Snackbar.LENGTH_SHORT);
                    }
                } else {
                    CommonUtils.makeSnackbar(rlContent, getString(R.string.operate_success), Snackbar.LENGTH_SHORT);
                }
                ProgressUtil.hideProgress();
            }
            if (dataMap.get("data") != null) {
                LogUtils.i(TAG, "data ----> " + dataMap.toString());
                // The first status report with data and sn 0 before a confirmed connection counts
                // as connecting: status is requested again, the device is marked online and the
                // connecting progress is hidden.
                if (!connectSuccess && sn == 0) {
                    getStatusOfDevice();
                    setOnline(true);
                    ProgressUtil.hideProgress();
                }
                getDataFromReceiveDataMap(dataMap);
            } else if (sn == 0) {
                setOnline(false);
            }
            if (dataMap.get("binary") != null) {
                // Byte 0 is compared with the command type and byte 2 with the response code, so
                // the payload needs at least three bytes.
                byte[] data = (byte[]) dataMap.get("binary");
                LogUtils.i(TAG, "Binary:" + HexStrUtils.bytesToHex(data));
                //分析数据
                byte type = data[1];
                if (data[0] == CmdType.CMD_TYPE_CTRL) {
                    //控制命令返回数据
                    if (data[2] == CmdRsp.CMD_RSP_LOCK) {  //锁了
                        CommonUtils.makeSnackbar(rlContent, getString(R.string.please_unlock), Snackbar.LENGTH_SHORT);
                    }
                }
                // A no-function response stops the operate timeout whatever the type byte holds.
                if (data[2] == CmdRsp.CMD_RSP_NOFUNCTION) {
                    mHandler.removeMessages(MESSAGE_OPERATE_TIMEOUT);
                    CommonUtils.makeSnackbar(rlContent, getString(R.string.no_function), Snackbar.LENGTH_SHORT);
                }
            }
        } else if (sn == WIFIConstant.SN_CONTROL) {// 控制设备
            mHandler.removeMessages(MESSAGE_OPERATE_TIMEOUT);
            CommonUtils.makeSnackbar(rlContent, getString(R.string.operate_failed), Snackbar.LENGTH_SHORT);
            ProgressUtil.hideProgress();
        }
        // The buttons are enabled again after every callback, not only after command replies.
        enableKey(true);
        if (sn == WIFIConstant.SN_CONTROL) {
            // Every control reply, successful or not, is reported to the server with its outcome.
            sendCommandToServer(cmdFlag);
        }
    }

    @DeviceOnLineAnnotation(toast = true)
    private void sendCommand(WifiDeviceBean wifiDeviceBean, String key, Object value) {
        // All writes from the buttons use SN_CONTROL, which is how didReceiveData tells their
        // replies apart from status reports.
        sendCommand(wifiDeviceBean, key, value, WIFIConstant.SN_CONTROL);
    }

    private void sendCommand(WifiDeviceBean wifiDeviceBean, String key, Object value, int sn) {
        // A null value sends nothing and leaves the buttons and the progress untouched.
        if (value == null) {
            return;
        }
        // Writes are refused with a toast until the first connection is confirmed.
        if (isConnecting) {
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.connecting_device2);
            return;
        }
        // Removes the door offset; e.g. a value of 9 with curDoorIndex 2 stores 9 - 8 = 1 as the
        // base command.
        command = (int) value - curDoorIndex * 4;
        enableKey(false);
        ProgressBean progressBean = new ProgressBean().setLoadingTip(getString(R.string
                .sending_command2)).setColor(R.color.color_orange).setBackgroudTransparent(true);
        progressBean.startProgress(mContext);
        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();
        map.put(key, value);
        // The write is tagged with sn so its reply is routed in didReceiveData; the operate
        // timeout is armed after the write and cancelled by that reply.
        wifiDeviceBean.getGizWifiDevice().write(map, sn);
        LogUtils.i(TAG, "下发命令：" + map.toString());
        mHandler.sendEmptyMessageDelayed(MESSAGE_OPERATE_TIMEOUT, WIFIConstant.SEND_COMMAND_OUTTIME);
    }

    private void sendCommandToServer(boolean success) {
        // command stays -1 until the first write, so nothing is reported before then; afterwards
        // it holds the last base command together with the current door index.
        if (command != -1) {
            RequestBean requestBean = new RequestBean(UrlConstant.GET_SEND_COMMAND_TO_DEVICE, 2000)
                    .addHead("localize", getString(R.string.localize))
                    .addParam("deviceId", wifiDeviceBean.getDeviceId())
                    .addParam("cmd", String.valueOf(command))
                    .addParam("overplus", String.valueOf(success))
                    .addParam("doorIndex", String.valueOf(curDoorIndex))
                    .setCallback(new SimpleCallBack() {
                        @Override
                        public void onSuccess(ResponseBean responseBean) {
                            // A reachable server clears the application-wide LAN flag, which lets
                            // getWifiDevice poll again.
                            MyApplication.setUseLAN(false);
                        }

                        @Override
                        public void onUnlogin(String receiveInfo) {
                            super.onUnlogin(receiveInfo);
                            MyApplication.setUseLAN(false);
                            mActivity.onUnlogin();
                        }

                        @Override
                        public void onError(ResponseBean responseBean) {
                            String cause = null;
                            if (responseBean.getThrowable() != null) {
                                cause = responseBean.getThrowable().toString();
                                LogUtils.i("SimpleCallBack", "cause -----> " + responseBean.getThrowable().toString());
                            } else {
                                LogUtils.i("SimpleCallBack", "cause -----> " + null);
                            }
                            // DNS or routing failures, and any error whose text lacks "HTTP
                            // Status", count as the server being unreachable; with Wi‑Fi enabled
                            // the app switches to LAN mode, which stops getWifiDevice polling. An
                            // HTTP status error, or an error with no throwable, clears LAN mode.
                            if (cause != null && (cause.contains("GaiException") || cause.contains("No address associated with hostname") || cause.contains("ErrnoException") || cause.contains("No route to host") || !cause.contains("HTTP Status"))) {
                                WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                                if (wifiManager.isWifiEnabled()) {
                                    MyApplication.setUseLAN(true);
                                }
                            } else {
                                MyApplication.setUseLAN(false);
                            }
                        }

                    });
            requestBean.request(MyApplication.getGlobalContext());
        }
    }

    /**
     * 设置是否锁门状态
     *
     * @param lock
     */
    private void setLock(boolean lock) {
        // isLock drives both the ZJ click filter in onClick and the reply handling in
        // didReceiveData; the lock icon shows its pressed image while locked.
        isLock = lock;
        ivLock.setImageResource(lock ? R.drawable.ic_lock_pressed : R.drawable.selector_btn_lock);
    }

    @Override
    protected void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
        // A success while isSubscribe is false is the first subscription: it is recorded and
        // status is requested. A success after that is only logged as an unsubscribe.
        if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {
            if (!isSubscribe) {
                LogUtils.i(TAG, "订阅成功");
                isSubscribe = true;
                LogUtils.i(TAG, "mac addr ---> " + device.getMacAddress());
                getStatusOfDevice();
            } else {
                LogUtils.i(TAG, "取消订阅");
            }
        } else {
            // A failure before subscribing closes the page with a toast; a failure once subscribed
            // only hides the progress.
            ProgressUtil.hideProgress();
            if (!isSubscribe) {//非取消订阅
                LogUtils.i(TAG, "订阅失败");
                ToastUtil.toast(MyApplication.getGlobalContext(), R.string.connect_fail_tip);
                Utils.saveInfo(mContext, DateUtil.getCurDateStr() + "： 订阅失败", "info");
                finishMyActiviy();
            }
        }
    }

    /**
     * 获取订阅设备的状态
     */
    private void getStatusOfDevice() {
        // Status is requested only when JZYUtil reports the device as controllable; otherwise
        // nothing is sent and no report follows.
        if (JZYUtil.isDeviceCanBeControlled(wifiDeviceBean.getGizWifiDevice())) {
            wifiDeviceBean.getGizWifiDevice().getDeviceStatus();
        }
    }

    /**
     * 获取设备各种状态数据
     *
     * @param dataMap
     */
    protected void getDataFromReceiveDataMap(ConcurrentHashMap<String, Object> dataMap) {
        // Only known keys of the "data" map are copied into fields and the others are ignored; the
        // casts expect Boolean, Integer and byte[] values for the listed keys.
        if (dataMap.get("data") != null) {
            ConcurrentMap<String, Object> map = (ConcurrentMap<String, Object>) dataMap.get("data");
            for (String key : map.keySet()) {
                //记录设备到位
                if (key.equals("setup_pos")) {
                    data_setup_pos = (Boolean) map.get(key);
                }
                // 开关门控制设置的数值
                if (key.equals("door_ctrl")) {
                    data_door_ctrl = (Integer) map.get(key);
                }
                //机器状态值
                if (key.equals("door_state")) {
                    data_door_state = (int) map.get(key);
                }
                //开门时间
                if (key.equals("open_time")) {
                    data_open_time = (byte[]) map.get(key);
                }
                //关门时间
                if (key.equals("close_time")) {
                    data_close_time = (byte[]) map.get(key);
                }
                //打门撬门时间
                if (key.equals("pry_door_time")) {
                    data_pry_door_time = (byte[]) map.get(key);
                }
                //障碍物时间
                if (key.equals("obstacle_time")) {
                    data_obstacle_time = (byte[]) map.get(key);
                }
                //ZJ设备类型
                if (key.equals("machine_type")) {
                    // A machine_type starting with "WIFI-ZJ" switches the page to multi-door mode,
                    // and the first such detection starts in the locked state.
                    byte[] bytes = (byte[]) map.get(key);
                    if (bytes != null && bytes.length > 0) {
                        String deviceType = new String(bytes);
                        if (deviceType.startsWith("WIFI-ZJ")) {
                            if (!isZJ) {
                                setLock(true);
                            }
                            isZJ = true;
                        }
                    }
                }
                // The count is taken as the door count. Example: with doorCount 3 and curDoorIndex
                // 2, a new count of 2 gives 2 <= 2, so the selection is reset; going from 3 to 6
                // crosses the four-door boundary, so the grid layout is rebuilt.
                if (key.equals("remote_count")) {
                    Integer tempCount = (Integer) map.get(key);
                    LogUtils.i(TAG, "tempCount --> " + tempCount);
                    if (tempCount != null && tempCount != doorCount) {
                        if (tempCount <= curDoorIndex) {
                            needRestDoor = true;
                        }
                        if ((tempCount > 4 && doorCount <= 4)
                                || (tempCount <= 4 && doorCount > 4)) {
                            needRefreshAdapter = true;
                        }
                        doorCount = tempCount;
                        needRefreshDoor = true;
                    }
                }
            }
        }
        // Every alert or fault entry set to true adds a "key=true" line, and all of them are shown
        // in one long toast under a heading line.
        StringBuilder stringBuilder = new StringBuilder();
        if (dataMap.get("alerts") != null) {
            ConcurrentHashMap<String, Object> map = (ConcurrentHashMap<String, Object>) dataMap.get("alerts");
            for (String key : map.keySet()) {
                if ((Boolean) map.get(key)) {
                    stringBuilder.append(getString(R.string.warning)).append(key).append("=true\n");
                }
            }
        }
        if (dataMap.get("faults") != null) {
            ConcurrentHashMap<String, Object> map = (ConcurrentHashMap<String, Object>) dataMap.get("faults");
            for (String key : map.keySet()) {
                if ((Boolean) map.get(key)) {
                    stringBuilder.append(getString(R.string.fault)).append(key).append("=true\n");
                }
            }
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.insert(0, getString(R.string.device_failure_or_warn) + "\n");
            ToastUtil.toast(MyApplication.getGlobalContext(), stringBuilder.toString().trim(), Toast.LENGTH_LONG);
        }
        if (dataMap.get("binary") != null) {
            Log.i("", "Binary data:" + HexStrUtils.bytesToHexString((byte[]) dataMap.get("binary")));
        }
        // The redraw is posted through mHandler, so updateDevicInfo runs on the handler's thread
        // rather than the callback's.
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_DEVICE_INFO);
    }

    protected void updateDevicInfo() {
        // ZJ devices: zero doors closes the page, one door hides the selector and uses index 0,
        // and more doors build a grid; e.g. five doors get names "1" to "5" in three columns,
        // while four or fewer use two columns.
        if (isZJ) {//ZJ设备显示
            LogUtils.i(TAG, "doorCount ---> " + doorCount);
            if (doorCount == 0) {
                ToastUtil.toast(MyApplication.getGlobalContext(), R.string.not_learning_remote_controller_yet);
                finishMyActiviy();
            } else if (doorCount == 1) {
                CommonUtil.showView(flRight, false);
                curDoorIndex = 0;
            } else {
                if (needRefreshDoor) {
                    CommonUtil.showView(flRight, true);
                    doorNameList.clear();
                    for (int i = 1; i <= doorCount; i++) {
                        doorNameList.add(String.valueOf(i));
                    }
                    // The first build hides the state panel, shows the grid and selects door 0.
                    if (doorAdapter == null) {//初始化adapter
                        CommonUtil.showView(llDeviceState, false);
                        CommonUtil.showView(rvDoor, true);
                        if (doorCount > 4) {
                            rvDoor.setLayoutManager(new GridLayoutManager(mContext, 3));
                        } else {
                            rvDoor.setLayoutManager(new GridLayoutManager(mContext, 2));
                        }
                        rvDoor.setHasFixedSize(true);
                        doorAdapter = new DoorAdapter(mContext, doorNameList);
                        rvDoor.setAdapter(doorAdapter);
                        rvDoor.setItemAnimator(new DefaultItemAnimator());
                        doorAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<String>() {
                            @Override
                            public void onItemClick(View view, RecyclerView.ViewHolder holder, String s, int pos) {
                                changeDoor(pos);
                            }

                            @Override
                            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, String s, int pos) {
                                return false;
                            }

                        });
                        changeDoor(0);
                    } else {
                        // Later counts reuse the adapter; the layout manager is replaced only when
                        // the count crosses four, and the selection falls back to door 0 only when
                        // the current index is past the new count.
                        doorAdapter.setDatas(doorNameList);
                        if (needRefreshAdapter) {
                            if (doorCount > 4) {
                                rvDoor.setLayoutManager(new GridLayoutManager(mContext, 3));
                            } else {
                                rvDoor.setLayoutManager(new GridLayoutManager(mContext, 2));
                            }
                        }
                        if (needRestDoor) {
                            changeDoor(0);
                            needRestDoor = false;
                        } else {
                            doorAdapter.notifyDataSetChanged();
                        }
                    }
                    needRefreshDoor = false;
                    needRefreshAdapter = false;
                }
            }
            // Stores the current door's lock state so changeDoor can restore it when the user
            // switches back.
            doorLockMap.put(curDoorIndex, isLock);
        } else {//其他设备显示
            // Other devices have a single door at index 0; moving states color the status text,
            // and the lock state follows door_state.
            curDoorIndex = 0;
            if (DoorState.DOOR_UP == data_door_state || DoorState.DOOR_DOWN == data_door_state || DoorState.DOOR_RUN == data_door_state) {
                tvDeviceStatus.setTextColor(getResources().getColor(R.color.door_operating));
            } else {
                tvDeviceStatus.setTextColor(Color.WHITE);
            }
            if (DoorState.DOOR_LOCK == data_door_state) {//门锁住了
                tvDeviceStatus.setText(R.string.state_lock);
            } else if (DoorState.DOOR_UP == data_door_state) {
                tvDeviceStatus.setText(R.string.state_up);
            } else if (DoorState.DOOR_DOWN == data_door_state) {
                tvDeviceStatus.setText(R.string.state_down);
            } else if (DoorState.DOOR_OPEN == data_door_state) {
                tvDeviceStatus.setText(R.string.state_open);
            } else if (DoorState.DOOR_CLOSE_NG == data_door_state) {
                tvDeviceStatus.setText(R.string.state_close_ng);
            } else if (DoorState.DOOR_CLOSE == data_door_state) {
                tvDeviceStatus.setText(R.string.state_close);
            } else if (DoorState.DOOR_RUN == data_door_state) {
                tvDeviceStatus.setText(R.string.state_run);
            } else if (DoorState.DOOR_OPEN_TOP == data_door_state) {
                tvDeviceStatus.setText(R.string.door_opened_top);
            } else {
                tvDeviceStatus.setText(R.string.unknow);
            }
            //开门时间
            tvOpenTime.setText(JZYUtil.parseTime(data_open_time));
            //关门时间
            tvCloseTime.setText(JZYUtil.parseTime(data_close_time));
            setLock(DoorState.DOOR_LOCK == data_door_state);
            doorLockMap.put(curDoorIndex, DoorState.DOOR_LOCK == data_door_state);
        }
    }

    @Override
    protected void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
        super.didUpdateNetStatus(device, netStatus);

        LogUtils.i(TAG, "isLAN ----> " + device.isLAN());
        // Ignored until the first connection is settled, then the online handling runs only when
        // the status differs from the previous one.
        if (!isFirstConnect) {
            if (isLAN) {
                if (device.isLAN()) {// 局域网状态
                    if (preNetStatus == null || preNetStatus != netStatus) {// 网络状态变化
                        if (netStatus == GizWifiDeviceNetStatus.GizDeviceControlled) {
                            getStatusOfDevice();
                            setOnline(true);
                            ProgressUtil.hideProgress();
                        } else if (netStatus == GizWifiDeviceNetStatus.GizDeviceOffline) {
                            setOnline(false);
                        }
                    }
                } else {
                    // Dropping out of local access only clears isLAN here; the next call takes the
                    // remote branch and handles the status there.
                    isLAN = false;
                }
            } else {
                isLAN = device.isLAN();
                if (preNetStatus == null || preNetStatus != netStatus) {// 网络状态变化
                    if (netStatus == GizWifiDeviceNetStatus.GizDeviceControlled) {
                        getStatusOfDevice();
                        setOnline(true);
                        ProgressUtil.hideProgress();
                    } else if (netStatus == GizWifiDeviceNetStatus.GizDeviceOffline) {
                        setOnline(false);
                    }
                }
            }
            // Updated only after the first connection, so statuses before that never count as the
            // previous one.
            preNetStatus = netStatus;
        }
    }

    private void setOnline(boolean isOnline) {
        // The flag stops a nested call while the body runs; it is cleared at the end whether or
        // not the body ran.
        if (!setOnlineing) {
            setOnlineing = true;
            // Ignored before the subscription succeeds. The first offline-to-online change clears
            // isConnecting, cancels the connect timeout and shows the success toast, and later
            // ones show the reconnect toast; online-to-offline shows the disconnect toast only
            // after the first connection.
            if (isSubscribe) {
                wifiDeviceBean.setOnline(isOnline);
                CommonUtil.showView(rlControl, wifiDeviceBean.isOnline());
                CommonUtil.showView(llNotOnline, !wifiDeviceBean.isOnline());
                if (wifiDeviceBean.isOnline() && !connectSuccess) {
                    isConnecting = false;
                    connectSuccess = true;
                    if (isFirstConnect) {
                        mHandler.removeMessages(MESSAGE_CONNECT_TIMOUT);
                        isFirstConnect = false;
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.connect_success);
                    } else {
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.device_reconnect);
                    }
                } else if (!wifiDeviceBean.isOnline() && connectSuccess) {
                    connectSuccess = false;
                    if (!isFirstConnect) {
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.device_disconnect);
                    }
                }
            }
        }
        setOnlineing = false;
    }

    /**
     * Holds the activity only through a SoftReference; once that is cleared, incoming messages are
     * dropped.
     */
    private static class MyHandler extends Handler {

        private SoftReference<WifiDeviceDetailActivity> reference;

        public MyHandler(WifiDeviceDetailActivity activity) {
            reference = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WifiDeviceDetailActivity activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MESSAGE_OPERATE_TIMEOUT:
                        activity.enableKey(true);
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.send_wifi_device_command_failed);
                        ProgressUtil.hideProgress();
                        break;

                    case MESSAGE_UPDATE_DEVICE_INFO:
                        activity.updateDevicInfo();
                        break;
                    case MESSAGE_CONNECT_TIMOUT:
                        // Marks the timeout for finishMyActiviy and hides the progress;
                        // setOnline(false) changes the views only if the subscription already
                        // succeeded.
                        activity.connectTimeOut = true;
                        ProgressUtil.hideProgress();
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.connect_wifi_devie_timeout);
                        activity.setOnline(false);
                        break;
                    case MESSAGE_REFRESH_WIFI_LIST:
                        // Each poll schedules the next one 16000 ms later, until onStop or
                        // onDestroy removes it.
                        activity.getWifiDevice();
                        activity.mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_WIFI_LIST, 16000);
                        break;
                }
            }
        }
    }

    @Override
    protected boolean getNeedValidGestureLock() {
        return true;
    }

    private void getWifiDevice() {
        // Polling is skipped in LAN mode. The first page (pageNum 100) is cached as JSON under
        // "LAST_WIFI_DEVICE_LIST", and if no entry has this deviceId, an empty list included, the
        // page closes with RESULT_DEVICE_DELETE.
        if (!MyApplication.getUseLAN()) {
            RequestBean requestBean = new RequestBean(UrlConstant.GET_DEVICE_BY_PAGE, 2000)
                    .addHead("localize", getString(R.string.localize))
                    .addParam("pageNo", "1")
                    .addParam("pageNum", "100")
                    .setCallback(new ParseListCallBack<WifiDeviceBean>(WifiDeviceBean.class) {
                        @Override
                        public void onSuccess(ResponseBean responseBean, List<WifiDeviceBean> list) {
                            LogUtils.i("SimpleCallBack", "onSuccess");
                            SPUtil.putString(MyApplication.getGlobalContext(), "LAST_WIFI_DEVICE_LIST", JSON.toJSONString(list));
                            boolean hasDevice = false;
                            Utils.saveInfo(mContext, DateUtil.getCurDateStr() + " wifiDeviceBean did -----> " + wifiDeviceBean.getDeviceId(), "info");
                            if (CommonUtil.isValidList(list)) {
                                for (WifiDeviceBean device : list) {
                                    if (device.getDeviceId().equals(wifiDeviceBean.getDeviceId())) {
                                        hasDevice = true;
                                        break;
                                    }
                                }
                            }
                            if (!hasDevice) {
                                deviceNotExist = true;
                                ToastUtil.toast(MyApplication.getGlobalContext(), R.string.device_deleted);
                                finishMyActiviy();
                            }
                        }

                        @Override
                        public void onError(ResponseBean responseBean) {
                            super.onError(responseBean);
                            LogUtils.i("SimpleCallBack", responseBean.getMessage());
                        }

                        @Override
                        public void onUnlogin(String receiveInfo) {
                            super.onUnlogin(receiveInfo);
                            mActivity.onUnlogin();
                        }
                    });
            requestBean.request(mContext);
        }
    }

    private void changeDoor(int pos) {
        // Switching doors restores that door's lock state from doorLockMap, which reads false for
        // a door never recorded; the adapter then marks pos as selected and redraws.
        if (curDoorIndex != pos) {
            curDoorIndex = pos;
            setLock(doorLockMap.get(pos));
        }
        doorAdapter.setCheckPosition(pos);
        doorAdapter.notifyDataSetChanged();
    }

}
