/*
 * Drives the app's side menu. It binds the menu rows, labels the version line with the installed
 * package's versionName, and sends each row tap to a screen or action. Which rows are visible
 * depends on the host activity and on whether the application reports Bluetooth-only use.
 * refreshMenu applies those rules and stores the last showWifiDevice value, so initData can apply
 * it again. When the host is MainActivity, a tap first closes the drawer and sets the origin code
 * to 1, which the device-config screen receives as its FROM extra.
 */
package com.selrevex.bluetoothcontroller.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.ui.activity.AboutActivity;
import com.selrevex.bluetoothcontroller.ui.activity.DeviceConfigActivity;
import com.selrevex.bluetoothcontroller.ui.activity.LoginActivity;
import com.selrevex.bluetoothcontroller.ui.activity.MainActivity;
import com.selrevex.bluetoothcontroller.ui.activity.WebActivity;
import com.selrevex.bluetoothcontroller.ui.activity.gesturelock.GestureLockActivity;
import com.selrevex.bluetoothcontroller.ui.fragment.base.BaseFragment;
import com.selrevex.bluetoothcontroller.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.zwj.zwjutils.AppManager;
import com.zwj.zwjutils.CommonUtil;
import com.zwj.zwjutils.LogUtils;
import com.zwj.zwjutils.SystemUtil;

public class LeftMenuFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout llMenuInstructions;
    private LinearLayout llMenuAbout;
    private LinearLayout llMenuUpdate;
    private LinearLayout llMenuSetGestureLock;
    private LinearLayout llMenuConfigDevice;
    private LinearLayout llMenuLogout;
    private LinearLayout llMenuLogoutContent;
    private LinearLayout llMenuSetGestureLockContent;
    private LinearLayout llMenuConfigDeviceContent;
    private LinearLayout llMenuPrivacy;

    private TextView tvCurrentVersion;

    private MyApplication mApp;

    /**
     * Nullable flag. Null and false both hide the gesture-lock row. refreshMenu stores it and
     * initData applies it again.
     */
    private Boolean showWifiDevice;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_left_menu;
    }

    @Override
    protected void initView() {
        llMenuInstructions = (LinearLayout) getView(R.id.ll_menu_instructions);
        llMenuAbout = (LinearLayout) getView(R.id.ll_menu_about);
        llMenuUpdate = (LinearLayout) getView(R.id.ll_menu_update);
        tvCurrentVersion = (TextView) getView(R.id.tv_current_version);
        llMenuLogout = (LinearLayout) getView(R.id.ll_menu_logout);
        llMenuSetGestureLock = (LinearLayout) getView(R.id.ll_menu_set_gesture_lock);
        llMenuConfigDevice = (LinearLayout) getView(R.id.ll_menu_config_device);
        llMenuLogoutContent = (LinearLayout) getView(R.id.ll_menu_logout_content);
        llMenuSetGestureLockContent = (LinearLayout) getView(R.id.ll_menu_set_gesture_lock_content);
        llMenuConfigDeviceContent = (LinearLayout) getView(R.id.ll_menu_config_device_content);
        llMenuPrivacy = (LinearLayout) getView(R.id.ll_menu_privacy);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tvCurrentVersion.setText(mContext.getString(R.string.current_version) + SystemUtil.getPackageInfo(mContext).versionName);
        // Applies the last value passed to refreshMenu again. Before any call it is null, which
        // hides the gesture-lock row.
        refreshMenu(showWifiDevice);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setListener() {
        llMenuInstructions.setOnClickListener(this);
        llMenuPrivacy.setOnClickListener(this);
        llMenuAbout.setOnClickListener(this);
        llMenuUpdate.setOnClickListener(this);
        llMenuLogout.setOnClickListener(this);
        llMenuSetGestureLock.setOnClickListener(this);
        llMenuConfigDevice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Origin code sent to the device-config screen: 0 by default, 1 when the host is
        // MainActivity.
        int from = 0;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).closeMenu();
            from = 1;
        }
        switch (v.getId()) {
            case R.id.ll_menu_instructions:
                Intent operationInstructionsIntent = WebActivity.newIntent(mContext, getString(R.string.operating_instructions_url),
                        mContext.getString(R.string.operation_instructions));
                startActivity(operationInstructionsIntent);
                break;
            case R.id.ll_menu_privacy:
                String privacyUrl;
                // Chooses between two hard-coded policy pages by comparing the localize resource
                // string with zh. Any other value opens the second page.
                if (mContext.getResources().getString(R.string.localize).equals("zh")) {
                    privacyUrl = "http://api.vendor.example/privacy_agreement.html";
                } else {
                    privacyUrl = "https://vendor-site.example/nd.jsp?mid=406&id=78&groupId=0";
                }
                mContext.startActivity(WebActivity.newIntent(mContext, privacyUrl, mContext.getString(R.string.privacy_title)));
                break;
            case R.id.ll_menu_about:
                startActivity(new Intent(mContext, AboutActivity.class));
                break;
            case R.id.ll_menu_update:
                CommonUtils.checkForUpdate(mContext, true);
                break;
            case R.id.ll_menu_set_gesture_lock:
                startActivity(new Intent(mContext, GestureLockActivity.class));
                break;
            case R.id.ll_menu_config_device:
                System.out.println("menu from -----> " + from);
                Intent configDeviceIntent = new Intent(mContext, DeviceConfigActivity.class);
                configDeviceIntent.putExtra("FROM", from);
                startActivity(configDeviceIntent);
                break;
            case R.id.ll_menu_logout:
                // Drops the stored token before either exit path below, so both leave it null.
                MyApplication.setToken(null);
                // In Bluetooth-only mode, the process kill is reported to analytics and the whole
                // app exits. The break skips the login-screen path that follows.
                if (((MyApplication) getActivity().getApplication()).isOnlyBluetoothDevice()) {
                    MobclickAgent.onKillProcess(mContext);
                    AppManager.getAppManager().AppExit(mContext);
                    break;
                }
                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK starts the login screen as the root of a fresh
                // task and clears the existing back stack; finish then closes the current host
                // too.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
                getActivity().finish();
                break;
        }
    }

    /**
     * Touches the bound rows and calls getActivity, so it must run after initView and while the
     * fragment is attached to an activity.
     */
    public void refreshMenu(Boolean showWifiDevice) {
        LogUtils.i(TAG, "refreshMenu ---> " + showWifiDevice);
        this.showWifiDevice = showWifiDevice;
        // Caches the application object on first use.
        if (mApp == null) {
            mApp = (MyApplication) getActivity().getApplication();
        }
        // Logout and gesture-lock appear only in MainActivity outside Bluetooth-only mode, and
        // gesture-lock also needs showWifiDevice to be TRUE, with the null test preventing
        // unboxing a null. Example: MainActivity, not Bluetooth-only, showWifiDevice null gives
        // logout shown and gesture lock hidden.
        if ((getActivity() instanceof MainActivity) && !mApp.isOnlyBluetoothDevice()) {
            CommonUtil.showView(llMenuLogoutContent, true);
            if (showWifiDevice != null && showWifiDevice){
                CommonUtil.showView(llMenuSetGestureLockContent, showWifiDevice);
            } else {
                CommonUtil.showView(llMenuSetGestureLockContent, false);
            }
        } else {
            CommonUtil.showView(llMenuLogoutContent, false);
            CommonUtil.showView(llMenuSetGestureLockContent, false);
        }
        // Device configuration shows whenever the host is MainActivity, whatever the
        // Bluetooth-only mode or showWifiDevice.
        CommonUtil.showView(llMenuConfigDeviceContent, getActivity() instanceof MainActivity);
    }
}
