/*
 * Runs the settings screen for one Wi-Fi device, which arrives as the "WIFI_DEVICE" parcelable
 * extra. On start, an online device is asked for its hardware model; that reply triggers a
 * firmware version query through the handler, and the replies come back as binary frames parsed in
 * didReceiveData. The install-side toggle, the reboot button, rename and cover-picture upload each
 * send a device command or server request, and MESSAGE_OPERATE_OUTTIME acts as a shared timeout
 * that any reply cancels. The flags sendChangeInstallCmd, resetInstallButton, isZJ and isChange
 * tie those paths together, and finishMyActivity returns the changed name, cover URL and reboot
 * flag to the caller.
 */
package com.selrevex.bluetoothcontroller.ui.activity.wifi;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.bean.wifi.WifiDeviceBean;
import com.selrevex.bluetoothcontroller.constant.UrlConstant;
import com.selrevex.bluetoothcontroller.constant.wifi.CmdGet;
import com.selrevex.bluetoothcontroller.constant.wifi.CmdRsp;
import com.selrevex.bluetoothcontroller.constant.wifi.CmdSet;
import com.selrevex.bluetoothcontroller.constant.wifi.CmdType;
import com.selrevex.bluetoothcontroller.constant.wifi.WIFIConstant;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseJZYActivity;
import com.selrevex.bluetoothcontroller.ui.customeview.BottomMenuDialog;
import com.selrevex.bluetoothcontroller.utils.CommonUtils;
import com.selrevex.bluetoothcontroller.utils.HexStrUtils;
import com.selrevex.bluetoothcontroller.utils.oss.OssService;
import com.selrevex.bluetoothcontroller.utils.photo.PhotoUtils;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.zhy.autolayout.utils.AutoUtils;
import com.zwj.customview.ToggleButton;
import com.zwj.customview.progress.ProgressBean;
import com.zwj.customview.progress.ProgressUtil;
import com.zwj.customview.titleview.CommonTitleView;
import com.zwj.customview.titleview.SimpleTitleMenuClickListener;
import com.zwj.zwjutils.CommonUtil;
import com.zwj.zwjutils.DialogUtils;
import com.zwj.zwjutils.LogUtils;
import com.zwj.zwjutils.SnackbarUtil;
import com.zwj.zwjutils.ToastUtil;
import com.zwj.zwjutils.image.ImageBuilder;
import com.zwj.zwjutils.net.bean.RequestBean;
import com.zwj.zwjutils.net.bean.ResponseBean;
import com.zwj.zwjutils.net.callback.SimpleCallBack;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class WifiDeviceManagerActivity extends BaseJZYActivity implements View.OnClickListener {

    /**
     * Milliseconds allowed for the whole info exchange: the model reply, then the version reply,
     * must both arrive before the single timeout posted in initData fires.
     */
    private static final int GET_INFO_OUTTIME = 4000;

    private RelativeLayout rlMemberAuthorization;
    private RelativeLayout rlMemberManager;
    private RelativeLayout rlEditDevcieInfo;
    private RelativeLayout rlWifiDevieLog;
    private TextView tvAuthoriedTag;
    private ImageView ivDevice;
    private View rootView;
    private ToggleButton tbInstallLocation;
    private TextView tvDeviceName;
    private TextView tvType;
    private TextView tvVersion;
    /**
     * Door index taken from the intent, -1 when absent; it is only passed on to the device log
     * screen.
     */
    private int curDoor;
    /**
     * True when the device is mounted on the right side; it is set from the intent and later from
     * the device's "setup_pos" data, and setInstallLocation reads it.
     */
    private boolean isRightInstall;
    private Button btnReboot;
    private TextView tvInstallLocation;
    private WifiDeviceBean wifiDeviceBean;
    private LinearLayout llUpdateCoverPic;
    private CommonTitleView titleView;
    private Dialog dialog;
    private PhotoUtils photoUtils;
    private BottomMenuDialog picDialog;
    private OssService ossService;
    private String imagePath = "";
    /**
     * Set after a successful rename, cover upload or reboot; finishMyActivity only returns a
     * result when it is true.
     */
    private boolean isChange;
    /**
     * True while a "setup_pos" command is waiting for its reply, so the timeout and "no function"
     * paths know to flip the toggle back.
     */
    private boolean sendChangeInstallCmd;
    /**
     * Set when the reported hardware model starts with "WIFI-ZJ"; it is never cleared, and while
     * it is set the install toggle refuses to send commands.
     */
    private boolean isZJ;
    /**
     * Set just before the toggle is flipped in code, so onToggle can tell that flip apart from a
     * user tap and skip it once.
     */
    private boolean resetInstallButton;
    /**
     * Reported back to the caller so it knows the device was rebooted from this screen.
     */
    private boolean isReboot;
    /**
     * Private message codes for MyHandler; they must not clash with the WIFIConstant codes handled
     * in the same switch.
     */
    private static final int MESSAGE_GETINFO_FWVER = 1124;
    private static final int MESSAGE_REBOOT_SUCCESS = 1125;
    private static final int MESSAGE_UPDATE_INFO = 1126;
    private static final int MESSAGE_HIDE_PROGRESS = 1127;

    /**
     * Created with the activity itself; the handler keeps only a soft reference to it.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected int getContentViewId() {
        return R.layout.activity_wifi_device_manager;
    }

    @Override
    protected boolean getNeedValidGestureLock() {
        return true;
    }

    @Override
    protected void findViews() {
        rootView = getView(R.id.rootView);
        titleView = getView(R.id.id_title);
        rlMemberAuthorization = getView(R.id.rl_member_authorization);
        rlMemberManager = getView(R.id.rl_member_manager);
        rlEditDevcieInfo = getView(R.id.rl_edit_devcie_info);
        tvAuthoriedTag = getView(R.id.tv_authrized_tag);
        llUpdateCoverPic = getView(R.id.ll_select_pic);
        ivDevice = getView(R.id.iv_device);
        rlWifiDevieLog = getView(R.id.rl_device_log);
        tbInstallLocation = getView(R.id.tb_install_location);
        tvDeviceName = getView(R.id.tv_device_name);
        tvType = getView(R.id.tv_type);
        tvVersion = getView(R.id.tv_version);
        btnReboot = getView(R.id.btn_reboot_device);
        tvInstallLocation = getView(R.id.tv_install_location);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The intent must carry "WIFI_DEVICE", because the next line dereferences it without a
        // null check.
        wifiDeviceBean = getIntent().getParcelableExtra("WIFI_DEVICE");
        curDoor = getIntent().getIntExtra("curDoor", -1);
        // An offline device gets only a toast: no progress dialog, no info query and no timeout.
        // The rest of the screen is still filled in.
        if (!wifiDeviceBean.isOnline()) {
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.wifi_device_disabled);
        } else {
            new ProgressBean().setLoadingTip(getString(R.string.getting_device_info))
                    .setColor(R.color.color_orange).startProgress(mContext);
            // Only the hardware model is asked for here; the firmware version request is sent once
            // the model reply arrives.
            CommonUtils.getInfoCmd(wifiDeviceBean, CmdGet.CMD_GETINFO_HWMODEL, null);
            // Any later removeMessages call for this code cancels this timeout as well, including
            // one made for a "setup_pos" or error reply.
            mHandler.sendEmptyMessageDelayed(WIFIConstant.MESSAGE_OPERATE_OUTTIME, GET_INFO_OUTTIME);
        }
        // The extra defaults to false, which matches the toggle's starting state, so the toggle is
        // only switched on for a right-side install.
        isRightInstall = getIntent().getBooleanExtra("data_setup_pos", false);
        if (isRightInstall) {
            tbInstallLocation.setToggleOn();
            tvInstallLocation.setText(R.string.install_right);
        }
        tvDeviceName.setText(wifiDeviceBean.getDeviceName());
        // The SDK device can be null here, so the inherited device listener is only attached when
        // one exists.
        if (wifiDeviceBean.getGizWifiDevice() != null) {
            wifiDeviceBean.getGizWifiDevice().setListener(gizWifiDeviceListener);
        }
        // The "authorized" tag is shown only to users who are not the owner admin.
        CommonUtil.showView(tvAuthoriedTag, !wifiDeviceBean.isOwnerAdmin());
        new ImageBuilder(mContext, ivDevice, wifiDeviceBean.getCoverpic(), ImageBuilder.LoadMode.URL).build();
        photoUtils = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri uri) {
                // A null URI or an empty path is ignored. Otherwise the path is kept in imagePath,
                // because uploadDevicePic uploads from that field and later displays it.
                if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                    imagePath = uri.getPath();
                    new ProgressBean().setLoadingTip(getString(R.string.uploading_pic)).setColor(R.color.color_orange)
                            .startProgress(mContext);
                    uploadDevicePic(new File(imagePath));
                }
            }

            @Override
            public void onPhotoCancel() {

            }
        });

    }

    @Override
    protected void setListener() {
        titleView.setOnTitleMenuClickListener(new SimpleTitleMenuClickListener() {
            @Override
            public void onClickImLeftListener() {
                finishMyActivity();
            }
        });

        // Only the owner admin may open the add-member screen; anyone else gets a snackbar.
        rlMemberAuthorization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wifiDeviceBean.isOwnerAdmin()) {
                    Intent intent = new Intent(mContext, AddMemberActivity.class);
                    intent.putExtra("WIFI_DEVICE", wifiDeviceBean);
                    startActivity(intent);
                } else {
                    SnackbarUtil.makeSnackbar(rootView, getString(R.string.have_not_authorize));
                }
            }
        });

        rlMemberManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MemberManagerActivity.class);
                intent.putExtra("WIFI_DEVICE", wifiDeviceBean);
                startActivity(intent);
            }
        });


        rlEditDevcieInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wifiDeviceBean.isOwnerAdmin()) {
                    showModifyNameDialog();
                } else {
                    SnackbarUtil.makeSnackbar(rootView, getString(R.string.have_not_authorize));
                }
            }
        });


        llUpdateCoverPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wifiDeviceBean.isOwnerAdmin()) {
                    showPhotoDialog();
                } else {
                    SnackbarUtil.makeSnackbar(rootView, getString(R.string.have_not_authorize));
                }

            }
        });

        rlWifiDevieLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WifiDeviceLogActivity.class);
                intent.putExtra("deviceId", wifiDeviceBean.getDeviceId());
                intent.putExtra("curDoor", curDoor);
                startActivity(intent);
            }
        });

        // Every toggle change comes here, including the programmatic flip from
        // resetInstallButtonStatus, which is consumed by the else branch.
        tbInstallLocation.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (!resetInstallButton) {
                    // Offline devices and WIFI-ZJ models get the toggle flipped back at once,
                    // because no command will be sent to confirm the change.
                    if (!wifiDeviceBean.isOnline()) {
                        resetInstallButtonStatus();
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.wifi_device_disabled);

                    } else {
                        if (isZJ) {
                            resetInstallButtonStatus();
                            mHandler.sendEmptyMessage(WIFIConstant.MESSAGE_NO_FUNCTION);
                        } else {
                            // The pending flag is raised before sending, so a timeout or "no
                            // function" reply can undo the toggle. On means right (1), off means
                            // left (0).
                            sendChangeInstallCmd = true;
                            sendCommand("setup_pos", on ? 1 : 0);
                        }
                    }
                } else {
                    // This call was caused by resetInstallButtonStatus, so the flag is cleared and
                    // nothing is sent.
                    resetInstallButton = false;
                }
            }
        });
        btnReboot.setOnClickListener(this);
    }


    private void showModifyNameDialog() {
        // The dialog is built once and reused, so only the cancel listener is fixed here. The text
        // and confirm listener are set again on every show.
        if (dialog == null) {
            dialog = DialogUtils.createCustomDialog(mContext, R.layout.dialog_modify_name, false);
            dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        final EditText etDeviceName = dialog.findViewById(R.id.et_device_name);
        // The field is refilled with the current name, with the cursor at the end, each time the
        // dialog opens.
        etDeviceName.setText(wifiDeviceBean.getDeviceName());
        etDeviceName.setSelection(etDeviceName.getText().length());
        dialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String deviceName = etDeviceName.getText().toString();
                // An empty name is rejected locally and never sent to the server.
                if (TextUtils.isEmpty(deviceName)) {
                    ToastUtil.toast(MyApplication.getGlobalContext(), getResources().getString(R.string.device_name_cannot_be_null));
                } else {
                    new RequestBean(UrlConstant.GET_RENAME_DEVICE, 2000)
                            .addHead("localize", getString(R.string.localize))
                            .addParam("deviceId", wifiDeviceBean.getDeviceId())
                            .addParam("name", deviceName)
                            .setCallback(new SimpleCallBack() {

                                @Override
                                public void onSuccess(ResponseBean responseBean) {
                                    // The label, the bean and isChange are updated only after the
                                    // server accepts the rename, so the caller receives the new
                                    // name on finish.
                                    tvDeviceName.setText(deviceName);
                                    wifiDeviceBean.setDeviceName(deviceName);
                                    isChange = true;
                                    dialog.dismiss();
                                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.modify_success);
                                }

                                @Override
                                public void onUnlogin(String message) {
                                    super.onUnlogin(message);
                                    // The base callback runs first, then the activity's own
                                    // session-expired handling.
                                    mActivity.onUnlogin();
                                }

                                @Override
                                public void onError(ResponseBean responseBean) {
                                    super.onError(responseBean);
                                    ToastUtil.toast(MyApplication.getGlobalContext(), responseBean.getMessage());
                                }
                            }).request(mContext);
                }
            }
        });


        dialog.show();
        // The width is set after show(), using AutoUtils to scale a design width of 960.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = AutoUtils.getPercentWidthSize(960);
        dialog.getWindow().setAttributes(params);
    }


    private void finishMyActivity() {
        // Without a change no result is set, and the caller sees Android's default
        // RESULT_CANCELED.
        if (isChange) {
            Intent intent = new Intent();
            intent.putExtra("DEVICE_NAME", wifiDeviceBean.getDeviceName());
            intent.putExtra("COVER_PIC_URL", wifiDeviceBean.getCoverpic());
            intent.putExtra("isReboot", isReboot);
            setResult(RESULT_OK, intent);
        }
        finish();
    }


    @Override
    public void onBackPressed() {
        // Back goes through finishMyActivity, so back navigation reports the same result as the
        // title's back icon.
        finishMyActivity();
    }


    private void showPhotoDialog() {
        // The bottom menu is created once. Its confirm button takes a photo, the middle button
        // picks one from the gallery, and each closes the menu first.
        if (picDialog == null) {
            picDialog = new BottomMenuDialog(mContext);
            picDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (picDialog != null && picDialog.isShowing()) {
                        picDialog.dismiss();
                    }
                    photoUtils.takePicture(mActivity);
                }
            });

            picDialog.setMiddleListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (picDialog != null && picDialog.isShowing()) {
                        picDialog.dismiss();
                    }
                    photoUtils.selectPicture(mActivity);
                }
            });
        }
        picDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 2, 3 and 4 are forwarded to PhotoUtils. Other results are dropped,
        // and super is not called.
        if (requestCode == 2 || requestCode == 3 || requestCode == 4) {
            photoUtils.onActivityResult(mActivity, requestCode, resultCode, data);
        }
    }


    private void uploadDevicePic(File file) {
        if (file == null) {
            return;
        }
        // The OSS client is created lazily on the first upload and reused afterwards.
        if (ossService == null) {
            ossService = OssService.initOSS();
        }
        StringBuilder builder = new StringBuilder();
        // The object key is "device/" plus the file name with "tiny" replaced by the device id.
        // For example, "tiny_12.jpg" with id "ab" becomes "device/ab_12.jpg", and the stored URL
        // is IMAGE_DOMAIN plus that key.
        final String tmpPictureName = file.getName().replace("tiny", wifiDeviceBean.getDeviceId());
        builder.append("device/");
        builder.append(tmpPictureName);
        final String coverPicUrl = OssService.IMAGE_DOMAIN + builder.toString();

        // The upload reads from the imagePath field rather than the file argument; in this class
        // both point to the same path.
        ossService.asyncPutImage(builder.toString(), imagePath, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                LogUtils.i(TAG, "upload success");
                // After the storage upload succeeds, the server is told the new URL. Only when
                // that also succeeds does the screen show the local file and record the URL in the
                // bean.
                new RequestBean(UrlConstant.GET_RESET_COVER_PIC, 2000)
                        .addHead("localize", getString(R.string.localize))
                        .addParam("deviceId", wifiDeviceBean.getDeviceId())
                        .addParam("coverPicUrl", coverPicUrl)
                        .setCallback(new SimpleCallBack() {
                            @Override
                            public void onSuccess(ResponseBean response) {
                                new ImageBuilder(mContext, ivDevice, imagePath, ImageBuilder.LoadMode.FILE).build();
                                ToastUtil.toast(MyApplication.getGlobalContext(), R.string.upload_success);
                                wifiDeviceBean.setCoverpic(coverPicUrl);
                                isChange = true;
                            }

                            @Override
                            public void onError(ResponseBean response) {
                                ToastUtil.toast(MyApplication.getGlobalContext(), R.string.upload_fail);
                            }

                            @Override
                            public void onFinished(ResponseBean bean) {
                                super.onFinished(bean);
                                // The progress opened in onPhotoResult is closed here whatever the
                                // server's answer; an upload failure closes it in onFailure
                                // instead.
                                ProgressUtil.hideProgress();
                            }
                        })
                        .request(MyApplication.getGlobalContext());
            }

            @Override
            public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                LogUtils.i(TAG, "upload fail");
                ToastUtil.toast(MyApplication.getGlobalContext(), R.string.upload_fail);
                ProgressUtil.hideProgress();
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Only the reboot button uses this listener; any other view id is ignored.
        switch (v.getId()) {
            case R.id.btn_reboot_device:
                setRebootCmd();
                break;
        }

    }


    @Override
    protected void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
        super.didReceiveData(result, device, dataMap, sn);
        LogUtils.i(TAG, "接收到数据 ---》 " + sn);
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            LogUtils.i(TAG, "操作成功");
            // The "data" map holds named data points. A "setup_pos" entry confirms the install
            // side, cancels the timeout and clears the pending flag.
            if (dataMap.get("data") != null) {
                LogUtils.i(TAG, "data ----> " + dataMap.toString());
                ConcurrentMap<String, Object> data = (ConcurrentMap<String, Object>) dataMap.get("data");
                Set<String> keys = data.keySet();
                for (String key : keys) {
                    if (key.equals("setup_pos")) {
                        mHandler.removeMessages(WIFIConstant.MESSAGE_OPERATE_OUTTIME);
                        isRightInstall = (boolean) data.get(key);
                        sendChangeInstallCmd = false;
                    }
                }
                // The install label is refreshed on any data report, not only on a "setup_pos"
                // reply.
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_INFO);
            }

            // Binary frames are laid out as b[0] command type, b[1] length byte, b[2] response
            // code, b[3] sub-command or info type, and payload from b[4].
            if (dataMap.get("binary") != null) {
                byte[] b = (byte[]) dataMap.get("binary");
                LogUtils.i(TAG, "Binary:" + HexStrUtils.bytesToHex(b));
                // The device does not support the last command. A pending install change is
                // reverted, the timeout is cancelled and a "no function" toast is queued.
                if (b.length > 2 && b[2] == CmdRsp.CMD_RSP_NOFUNCTION) {
                    if (sendChangeInstallCmd) {
                        sendChangeInstallCmd = false;
                        resetInstallButtonStatus();
                    }
                    mHandler.removeMessages(WIFIConstant.MESSAGE_OPERATE_OUTTIME);
                    mHandler.sendEmptyMessage(WIFIConstant.MESSAGE_NO_FUNCTION);
                }


                // A reboot acknowledgement needs a set-type frame with an OK code and the reboot
                // sub-command in b[3]; it leads to MESSAGE_REBOOT_SUCCESS.
                if (b.length > 3 && b[0] == CmdType.CMD_TYPE_SET && b[2] == CmdRsp.CMD_RSP_OK && CmdSet.CMD_SET_REBOOT == b[3]) {
                    mHandler.removeMessages(WIFIConstant.MESSAGE_OPERATE_OUTTIME);
                    mHandler.sendEmptyMessage(MESSAGE_REBOOT_SUCCESS);
                }

                // The length byte must be at least 2, and the payload (length minus 2 bytes from
                // index 4) must fit in the array. For example, b[1]=5 needs at least 7 bytes and
                // copies b[4]..b[6]. A length byte above 127 reads as negative and is rejected.
                if (b.length > 3 && b[0] == CmdType.CMD_TYPE_GETINFO && b[2] == CmdRsp.CMD_RSP_INFO
                        && b[1] >= 2 && b[1] - 2 <= b.length - 4) {
                    int datalen = b[1];
                    final byte infoType = b[3];
                    // the payload starts at index 4 and is (datalen - 2) bytes long
                    byte[] value = new byte[datalen - 2];
                    for (int i = 0; i < value.length; i++) {
                        value[i] = b[i + 4];
                    }

                    // The text views are only touched from the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String text = new String(value, "UTF-8");
                                // The model reply queues the firmware query and may mark the
                                // device as WIFI-ZJ. The version reply ends the info exchange by
                                // cancelling the timeout and hiding the progress.
                                if (infoType == CmdGet.CMD_GETINFO_HWMODEL) {
                                    mHandler.sendEmptyMessage(MESSAGE_GETINFO_FWVER);
                                    tvType.setText(text);
                                    if (text.startsWith("WIFI-ZJ")) {
                                        isZJ = true;
                                    }
                                } else if (infoType == CmdGet.CMD_GETINFO_FWVER) {
                                    mHandler.removeMessages(WIFIConstant.MESSAGE_OPERATE_OUTTIME);
                                    mHandler.sendEmptyMessage(MESSAGE_HIDE_PROGRESS);
                                    tvVersion.setText(text);
                                }
                                Log.e(TAG, "text=" + text);
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                    });

                }
            }
        } else {
            // Any SDK error cancels whichever timeout is pending and shows a generic failure
            // toast.
            mHandler.removeMessages(WIFIConstant.MESSAGE_OPERATE_OUTTIME);
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.operate_failed);

        }
    }


    private void setRebootCmd() {
        // Offline devices are skipped without any message.
        if (!wifiDeviceBean.isOnline()) {
            return;
        }
        // The frame is the set command type, a length byte of 1 covering the single sub-command
        // byte, then the reboot code.
        byte[] setBytes = new byte[]{CmdType.CMD_TYPE_SET, 1, CmdSet.CMD_SET_REBOOT};

        ConcurrentHashMap<String, Object> hashMap = new ConcurrentHashMap<String, Object>();
        hashMap.put("binary", setBytes);
        wifiDeviceBean.getGizWifiDevice().write(hashMap, WIFIConstant.EXT_SN);
        // A timeout is armed that only a matching reboot acknowledgement, an SDK error or a "no
        // function" reply cancels.
        mHandler.sendEmptyMessageDelayed(WIFIConstant.MESSAGE_OPERATE_OUTTIME, WIFIConstant.SEND_COMMAND_OUTTIME);

    }

    private void sendCommand(String key, Object value) {
        // Offline devices and null values return without sending anything.
        if (!wifiDeviceBean.isOnline()) {
            return;
        }
        if (!wifiDeviceBean.isOnline()) {
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.wifi_device_disabled);
            return;
        }
        if (value == null) {
            return;
        }
        ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
        command.put(key, value);
        // The command is written as a single key/value data point with SN_CONTROL, and a timeout
        // is armed for the reply.
        wifiDeviceBean.getGizWifiDevice().write(command, WIFIConstant.SN_CONTROL);
        Log.i("CmdLog", "下发命令：" + command.toString());
        mHandler.sendEmptyMessageDelayed(WIFIConstant.MESSAGE_OPERATE_OUTTIME, WIFIConstant.SEND_COMMAND_OUTTIME);
    }


    private void setInstallLocation() {
        // Only the text label changes here; the toggle's own state is left alone.
        if (isRightInstall) {
            tvInstallLocation.setText(R.string.install_right);
        } else {
            tvInstallLocation.setText(R.string.install_left);
        }
    }

    private static class MyHandler extends Handler {
        /**
         * A soft reference avoids a strong reference from queued messages to the activity; if the
         * activity has been collected, the message is dropped.
         */
        private SoftReference<WifiDeviceManagerActivity> reference;

        public MyHandler(WifiDeviceManagerActivity activity) {
            reference = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WifiDeviceManagerActivity activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                    // When a timeout fires, a failure toast is shown, any progress is hidden and a
                    // pending install toggle is flipped back.
                    case WIFIConstant.MESSAGE_OPERATE_OUTTIME:
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.send_wifi_device_command_failed);
                        ProgressUtil.hideProgress();
                        if (activity.sendChangeInstallCmd) {
                            activity.sendChangeInstallCmd = false;
                            activity.resetInstallButtonStatus();
                        }
                        break;
                    case MESSAGE_GETINFO_FWVER:
                        CommonUtils.getInfoCmd(activity.wifiDeviceBean, CmdGet.CMD_GETINFO_FWVER, null);
                        break;
                    case MESSAGE_REBOOT_SUCCESS:
                        ProgressUtil.hideProgress();
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.reboot_success);
                        // The change and reboot flags are set first, so the result returned by
                        // finishMyActivity reports the reboot to the caller.
                        activity.isChange = true;
                        activity.isReboot = true;
                        activity.finishMyActivity();
                        break;
                    case MESSAGE_UPDATE_INFO:
                        activity.setInstallLocation();
                        break;
                    case MESSAGE_HIDE_PROGRESS:
                        ProgressUtil.hideProgress();
                        break;
                    case WIFIConstant.MESSAGE_NO_FUNCTION:
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.no_function);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void resetInstallButtonStatus() {
        // The flag must be set before toggle(true), so the onToggle callback that the toggle may
        // fire is swallowed instead of sending another "setup_pos" command.
        resetInstallButton = true;
        tbInstallLocation.toggle(true);
    }


}
