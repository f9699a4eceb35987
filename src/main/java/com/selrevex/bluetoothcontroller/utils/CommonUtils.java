/*
 * Static helpers shared by screens. They check a version endpoint and show an update dialog that
 * may lead to the Play Store. They look up, clean and persist device lists, attach input watchers,
 * build MD5 request signatures and probe the network to decide whether MyApplication uses LAN
 * mode. They also send a binary info command to a Wi-Fi device. State kept across calls lives in
 * MyApplication.isCheckUpdate, MyApplication.setUseLAN and the shared-preference keys
 * "ignoreVersionCode" and "LAST_WIFI_DEVICE_LIST". Handler-based helpers post timeout messages
 * that the caller's handler must handle.
 */
package com.selrevex.bluetoothcontroller.utils;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.bean.DeviceBean;
import com.selrevex.bluetoothcontroller.bean.VersionBean;
import com.selrevex.bluetoothcontroller.bean.wifi.WifiDeviceBean;
import com.selrevex.bluetoothcontroller.constant.Constant;
import com.selrevex.bluetoothcontroller.constant.UrlConstant;
import com.selrevex.bluetoothcontroller.constant.wifi.CmdType;
import com.selrevex.bluetoothcontroller.constant.wifi.WIFIConstant;
import com.selrevex.bluetoothcontroller.ui.ClearAndLimitInputTextWatcher;
import com.zwj.customview.LimitInputTextWatcher;
import com.zwj.customview.progress.ProgressUtil;
import com.zwj.zwjutils.AppManager;
import com.zwj.zwjutils.CommonUtil;
import com.zwj.zwjutils.DialogUtils;
import com.zwj.zwjutils.JsonUtil;
import com.zwj.zwjutils.LogUtils;
import com.zwj.zwjutils.SPUtil;
import com.zwj.zwjutils.SystemUtil;
import com.zwj.zwjutils.ToastUtil;
import com.zwj.zwjutils.WindowUtil;
import com.zwj.zwjutils.encrypt.DecriptTools;
import com.zwj.zwjutils.net.bean.RequestBean;
import com.zwj.zwjutils.net.bean.ResponseBean;
import com.zwj.zwjutils.net.callback.SimpleCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class CommonUtils {
    /**
     * isInitiative is true for a user-triggered check: it shows a progress spinner and reports
     * "already latest". An automatic check returns null without a request once
     * MyApplication.isCheckUpdate is set, so callers must allow a null Cancelable.
     */
    public static Callback.Cancelable checkForUpdate(final Context context, final boolean isInitiative) {
        if (isInitiative) {
            ProgressUtil.startProgress(context, context.getString(R.string.getting_current_version));
        } else {
            //当既不是手动检测，主界面也已经检测过更新的话，则不在继续检测
            if (MyApplication.isCheckUpdate) {
                return null;
            }
        }
        RequestBean request = new RequestBean(UrlConstant.GET_VERSION, 2000);
        request.addHead("localize", context.getString(R.string.localize));
        // ParseMode.FALSE leaves the body as a raw string, which onSuccess parses by hand as a
        // JSON object.
        return request.addParam("appFlag", "1")
                .setParseMode(RequestBean.ParseMode.FALSE)
                .setCallback(new SimpleCallBack() {
                    @Override
                    public void onSuccess(ResponseBean response) {
                        // The spinner is hidden before any toast or dialog appears. onFinished
                        // hides it again on the error path.
                        if (isInitiative) {
                            ProgressUtil.hideProgress();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response.getResult());
                            // Only a response with code 1 and a non-empty "data" field goes
                            // further. Anything else ends silently, even for a manual check.
                            if (jsonObject.optInt("code") == 1) {
                                String data = jsonObject.optString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    VersionBean versionBean = JsonUtil.getObject(data, VersionBean.class);

                                    int localVersion = SystemUtil.getPackageInfo(context).versionCode;
                                    int ignoreVersionCode = SPUtil.getInt(context, "ignoreVersionCode");
                                    //如果最新版本不大于当前版本 并且是手动检测的，提示用户无需更新
                                    if (isInitiative && versionBean.getVersionCode() <= localVersion) {
                                        Toast.makeText(context, R.string.currently_is_the_latest_version, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    //如果忽略了当前版本更新提示，则不在主动检测更新
                                    LogUtils.sysout("getVersionCode --> " + versionBean.getVersionCode());
                                    LogUtils.sysout("localVersion --> " + localVersion);
                                    if (versionBean.getVersionCode() > localVersion) {
                                        // The dialog shows for a forced update, for a version not
                                        // marked ignored, or on a manual check. Example: local 10,
                                        // server 12, ignored 12, not forced. An automatic check
                                        // skips it, a manual one shows it, and server 13 would
                                        // show again because 13 != 12.
                                        if (versionBean.isForceUpdate() || versionBean.getVersionCode() != ignoreVersionCode || isInitiative) {
                                            final Dialog dialogUpdate = DialogUtils.createCustomDialog(context, R.layout.dialog_update_prompt, false, R.style.CustomDialog);
                                            TextView tvContent = (TextView) dialogUpdate.findViewById(R.id.tv_content);
                                            LinearLayout llIgnoreUpdate = (LinearLayout) dialogUpdate.findViewById(R.id.ll_ignore_current_update);
                                            final CheckBox cbIgnoreCurUpdate = (CheckBox) dialogUpdate.findViewById(R.id.cb_ignore_current_update);
                                            TextView btnCancel = (TextView) dialogUpdate.findViewById(R.id.btn_cancel);
                                            TextView btnConfirm = (TextView) dialogUpdate.findViewById(R.id.btn_confirm);
                                            // Release notes arrive ';'-separated and are shown one
                                            // per line, so "Fix A;Fix B" becomes "Fix A\nFix B".
                                            // The loop adds no newline after the last entry.
                                            String[] contents = versionBean.getVersionContent().split(";");
                                            StringBuilder sb = new StringBuilder();
                                            for (int i = 0; i < contents.length; i++) {
                                                sb.append(contents[i]);
                                                if (i < contents.length - 1) {
                                                    sb.append("\n");
                                                }
                                            }
                                            tvContent.setText(sb.toString());

                                            // The "ignore this version" option only makes sense
                                            // for optional, automatic prompts, so it is hidden
                                            // otherwise.
                                            if (isInitiative || versionBean.isForceUpdate()) {
                                                llIgnoreUpdate.setVisibility(View.GONE);
                                            }

                                            // For a forced update the cancel button becomes "exit"
                                            // and closes the whole app through AppManager instead
                                            // of dismissing.
                                            if (versionBean.isForceUpdate()) {
                                                btnCancel.setText(R.string.exit);
                                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        AppManager.getAppManager().AppExit(context);
                                                        dialogUpdate.dismiss();
                                                    }
                                                });
                                            } else {
                                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The ignored code is stored only when the box is
                                                        // checked. It suppresses later automatic prompts for
                                                        // that exact version code.
                                                        if (cbIgnoreCurUpdate.isChecked()) {
                                                            SPUtil.putInt(context, "ignoreVersionCode", versionBean.getVersionCode());
                                                        }
                                                        dialogUpdate.dismiss();
                                                    }
                                                });
                                            }

                                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // A forced-update dialog stays open while the user
                                                    // goes to the market, so the app cannot be used
                                                    // without updating. setCancelable(false) below also
                                                    // blocks back-dismissal.
                                                    if (!versionBean.isForceUpdate()) {
                                                        dialogUpdate.dismiss();
                                                    }
                                                    CommonUtils.gotoGoogleMarket(context);
                                                }
                                            });

                                            dialogUpdate.setCancelable(false);
                                            dialogUpdate.show();
                                            WindowManager.LayoutParams wlp = dialogUpdate.getWindow().getAttributes();
                                            // Integer arithmetic multiplies before dividing. A
                                            // 1080 px wide screen gives 1080 * 5 / 6 = 900.
                                            wlp.width = WindowUtil.getScreenWidth(context) * 5 / 6;
                                            dialogUpdate.getWindow().setAttributes(wlp);
                                            // Set only when a dialog is actually shown. If an
                                            // automatic check shows nothing, it still runs on the
                                            // next call.
                                            MyApplication.isCheckUpdate = true;
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.get_latest_version_fail);
                        }
                    }

                    @Override
                    public void onError(ResponseBean error) {
                        // The failure toast appears for automatic checks too, not only manual
                        // ones.
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.get_latest_version_fail);
                    }

                    @Override
                    public void onFinished(ResponseBean response) {
                        if (isInitiative) {
                            ProgressUtil.hideProgress();
                        }
                    }
                }).request(MyApplication.getGlobalContext());
    }

    /**
     * Opens the app's page in a market app if one resolves the market: URI, else in a browser via
     * the web URL. If neither resolves, nothing happens. Exceptions are printed and swallowed.
     */
    public static void gotoGoogleMarket(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.selrevex.bluetoothcontroller"));//跳转到谷歌应用市场对应的应用
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                //跳转到浏览器下载最新版本
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.selrevex.bluetoothcontroller"));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for a non-null list with at least one element.
     */
    public static boolean isValidList(List list) {
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Linear scan returning the first device whose address equals the argument, or null if none
     * matches. address and the list must be non-null, since equals is called on address.
     */
    public static DeviceBean getByAddress(List<DeviceBean> deviceBeanList, String address) {
        DeviceBean tmp = null;
        for (DeviceBean deviceBean : deviceBeanList) {
            if (address.equals(deviceBean.getDeviceAddress())) {
                tmp = deviceBean;
                break;
            }
        }
        return tmp;
    }

    /**
     * 移除掉deviceList中设置为默认界面的设备
     */
    public static void removeDefault(List<DeviceBean> deviceList) {
        // Clears the default flag on every device in place, so afterwards no entry is marked
        // default.
        for (DeviceBean deviceBean : deviceList) {
            if (deviceBean.isDefalut())
                deviceBean.setDefalut(false);
        }
    }

    public static void showKeyBoardForEditText(EditText editText) {
        if (editText != null) {
            // 设置可获得焦点
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            // 请求获得焦点
            editText.requestFocus();
            // 调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) editText
                    .getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
        }
    }

    public static boolean passIsTooEasy(String pass) {
        // Exact match against twelve six-digit strings: ten repeated digits plus the ascending and
        // descending runs. A null or a longer string such as "1234567" returns false.
        return "000000".equals(pass) ||
                "111111".equals(pass) ||
                "222222".equals(pass) ||
                "333333".equals(pass) ||
                "444444".equals(pass) ||
                "555555".equals(pass) ||
                "666666".equals(pass) ||
                "777777".equals(pass) ||
                "888888".equals(pass) ||
                "999999".equals(pass) ||
                "123456".equals(pass) ||
                "654321".equals(pass);
    }

    public static void setLimitInputTextWatcher(EditText editText) {
        // The watcher gets the CJK Unified Ideographs range as its pattern. When it reports a
        // non-conforming character, the user sees the "no Chinese in password" toast.
        editText.addTextChangedListener(new LimitInputTextWatcher(editText, "[\\u4e00-\\u9fa5]") {
            @Override
            public void onInputInconformityCharacter() {
                ToastUtil.toast(MyApplication.getGlobalContext(), R.string.pass_not_input_Chinese);
            }
        });
    }

    public static void setClearAndLimitInputTextWatcher(EditText editText , ImageView imageView , String regex){
        // Same toast as setLimitInputTextWatcher, but the watcher also gets the image view and a
        // caller-chosen pattern.
        editText.addTextChangedListener(new ClearAndLimitInputTextWatcher(editText , imageView, regex) {
            @Override
            public void onInputInconformityCharacter() {
                ToastUtil.toast(MyApplication.getGlobalContext(), R.string.pass_not_input_Chinese);
            }
        });
    }
    public static void setClearAndLimitInputTextWatcher(EditText editText , ImageView imageView){
        // Defaults to the same CJK ideograph range used by setLimitInputTextWatcher.
        setClearAndLimitInputTextWatcher(editText , imageView , "[\\u4e00-\\u9fa5]");
    }

    public static void makeSnackbar(View view, String text, int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        // The message text is found through the support library's snackbar_text id, and its size
        // is raised to 18 before showing.
        final TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextSize(18);
        snackbar.show();
    }
    public static String generatorSign(String phone, String password, String timestamp, String nonce) {
        ArrayList<String> params = new ArrayList<String>();
        params.add(phone);
        params.add(nonce);
        params.add(password);
        params.add(timestamp);
        // Sorting makes the signature independent of argument order. The four values are ordered
        // by String natural order, concatenated and MD5-hashed. Example: "b", "d", "a", "c"
        // concatenate as "abcd". A null argument makes the sort throw NullPointerException.
        Collections.sort(params);
        StringBuilder sb = new StringBuilder();
        for (String param : params) {
            sb.append(param);
        }
        return DecriptTools.MD5(sb.toString());
    }
    public static String generatorDeviceSign(String deviceId, String token, String timestamp, String nonce) {
        ArrayList<String> params = new ArrayList<String>();
        params.add(deviceId);
        params.add(nonce);
        params.add(token);
        params.add(timestamp);
        // Same sorted-concatenate-MD5 scheme as generatorSign, with deviceId and token in place of
        // phone and password.
        Collections.sort(params);
        StringBuilder sb = new StringBuilder();
        for (String param : params) {
            sb.append(param);
        }
        return DecriptTools.MD5(sb.toString());
    }
    public static String generatorUUID() {
        // A random UUID with its four dashes removed, leaving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Returns the index of the first device with a matching id. It returns -1 when none matches or
     * the list is null or empty. deviceId must be non-null.
     */
    public static int getWifiDevicePosition(List<WifiDeviceBean> devices, String deviceId) {
        if (CommonUtil.isValidList(devices)) {
            for (int i = 0; i < devices.size(); ++i) {
                if (deviceId.equals(devices.get(i).getDeviceId()))
                    return i;
            }
            return -1;
        }
        return -1;
    }

    public static void saveWifiDevice(List<WifiDeviceBean> deviceList) {
        if (CommonUtil.isValidList(deviceList)) {
            // Only the fields copied below go into the fresh beans. Any other field, such as the
            // object behind getGizWifiDevice, keeps its default in the stored copy.
            List<WifiDeviceBean> tmpList = new ArrayList<>();
            WifiDeviceBean tmp = null;
            for (WifiDeviceBean wifiDeviceBean : deviceList) {
                tmp = new WifiDeviceBean();
                tmp.setOnline(wifiDeviceBean.isOnline());
                tmp.setRegTime(wifiDeviceBean.getRegTime());
                tmp.setOwnerPhone(wifiDeviceBean.getOwnerPhone());
                tmp.setIotHostAddr(wifiDeviceBean.getIotHostAddr());
                tmp.setInitTime(wifiDeviceBean.getInitTime());
                tmp.setDisable(wifiDeviceBean.isDisable());
                tmp.setDeviceType(wifiDeviceBean.getDeviceType());
                tmp.setCoverpic(wifiDeviceBean.getCoverpic());
                tmp.setManufacturers(wifiDeviceBean.getManufacturers());
                tmp.setAddr(wifiDeviceBean.getAddr());
                tmp.setDeviceName(wifiDeviceBean.getDeviceName());
                tmp.setOwnerAdmin(wifiDeviceBean.isOwnerAdmin());
                tmp.setDeviceId(wifiDeviceBean.getDeviceId());
                tmp.setLAN(wifiDeviceBean.isLAN());
                tmpList.add(tmp);
            }
            SPUtil.putString(MyApplication.getGlobalContext(), "LAST_WIFI_DEVICE_LIST", JSON.toJSONString(tmpList));
        } else {
            // A null or empty list overwrites the stored list with an empty string instead of
            // leaving old data.
            SPUtil.putString(MyApplication.getGlobalContext(), "LAST_WIFI_DEVICE_LIST", "");
        }
    }

    /**
     * 测试网络联通性  局域网 或者外网
     */
    public static void testNet(final Handler mHandler, final Context context) {
        // The 2800 delay is longer than the request's 2000 timeout value. Every callback below
        // removes the message, so the handler receives MESSAGE_TEST_NET_TIMEOUT only if none of
        // them runs in time.
        mHandler.sendEmptyMessageDelayed(Constant.MESSAGE_TEST_NET_TIMEOUT, 2800);
        RequestBean request = new RequestBean(UrlConstant.GET_TEST_NET, 2000);
        request.addHead("localize", context.getString(R.string.localize));
        request.setParseMode(RequestBean.ParseMode.FALSE)
                .setCallback(new SimpleCallBack() {

                    @Override
                    public void onSuccess(ResponseBean response) {
                        mHandler.removeMessages(Constant.MESSAGE_TEST_NET_TIMEOUT);
                        // A successful reply means the remote server is reachable, so LAN mode is
                        // turned off.
                        MyApplication.setUseLAN(false);
                    }


                    @Override
                    public void onError(ResponseBean error) {
                        mHandler.removeMessages(Constant.MESSAGE_TEST_NET_TIMEOUT);
                        String errorMsg = null;
                        if (error.getThrowable() != null) {
                            errorMsg = error.getThrowable().toString();
                            LogUtils.i("SimpleCallBack", "cause -----> " + error.getThrowable().toString());
                        } else {
                            // In this branch the throwable is null, so the log line reads "cause
                            // -----> null".
                            LogUtils.i("SimpleCallBack", "cause -----> " + error.getThrowable());
                        }
                        // LAN mode is turned off when there is no error text, or when the text has
                        // none of the four host or route failure markers and does contain "HTTP
                        // Status". Otherwise LAN mode is turned on only if Wi-Fi is enabled, and
                        // with Wi-Fi off it stays unchanged. Example: a "GaiException" with Wi-Fi
                        // on gives LAN true. "HTTP Status 500" gives false. A timeout text with no
                        // markers gives LAN true.
                        if (null == errorMsg || (!errorMsg.contains("GaiException") && !errorMsg.contains("No address associated with hostname") && !errorMsg.contains("ErrnoException") && !errorMsg.contains("No route to host") && errorMsg.contains("HTTP Status"))) {
                            MyApplication.setUseLAN(false);
                        } else {
                            if (((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()) {
                                MyApplication.setUseLAN(true);
                            }
                        }
                    }

                    @Override
                    public void onFinished(ResponseBean response) {
                        super.onFinished(response);
                        // onFinished removes the timeout message again, after the parent's own
                        // handling.
                        mHandler.removeMessages(Constant.MESSAGE_TEST_NET_TIMEOUT);
                    }
                }).request(MyApplication.getGlobalContext());
    }

    public static void getInfoCmd(WifiDeviceBean wdb, int type, Handler mHandler) {
        // Offline devices get no command and no timeout message.
        if (!wdb.isOnline()) {
            return;
        }
        // The frame is three bytes: command type, the constant 0x01, and type cast to a byte,
        // which keeps only its low 8 bits (258 becomes 2).
        byte[] buffer = new byte[3];
        buffer[0] = CmdType.CMD_TYPE_GETINFO;
        buffer[1] = 0x01;
        buffer[2] = (byte) type;
        //下发二进制数据
        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();
        map.put("binary", buffer);
        // The frame goes under the "binary" key with WIFIConstant.EXT_SN.
        wdb.getGizWifiDevice().write(map, WIFIConstant.EXT_SN);
        if (mHandler != null) {
            // The operation timeout is posted only when a handler is given. The caller's handler
            // must remove it when a reply arrives.
            mHandler.sendEmptyMessageDelayed(WIFIConstant.MESSAGE_OPERATE_OUTTIME, WIFIConstant.SEND_COMMAND_OUTTIME);
        }
    }

    /**
     * 判断字符串是否包含中文
     */
    public static boolean isChinese(String s) {
        // find() succeeds on any single ideograph anywhere, so "abc中" is true and "" is false. A
        // null s throws NullPointerException.
        String regEx = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);
        return m.find();
    }

    /**
     * LocaleList exists only from API 24. The annotation only quiets lint, so callers must check
     * Build.VERSION.SDK_INT first.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static void printLanguageList() {
        LocaleList localeList = LocaleList.getDefault();
        for (int i = 0; i < localeList.size(); ++i) {
            LogUtils.i("Language", "Language " + i + " = " + localeList.get(i).toString());
        }
    }
}
