/**
 * Stand-in for the unserved Gizwits SDK: the SDK entry point. Accounts and devices live in the in-memory
 * GizCloud; onboarding brings a new simulated door controller onto the network. Every answer goes to the
 * current listener, on the main thread, after the call has returned.
 */
package com.gizwits.gizwifisdk.api;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import java.util.List;

public class GizWifiSDK {
    /** Time a simulated device needs to join the Wi-Fi network and register with the cloud. */
    static final long JOIN_MILLIS = 1000;
    /** Time the SDK needs to start (its daemon and the cloud connection) before it reports the start. */
    static final long START_MILLIS = 1000;

    private static final GizWifiSDK INSTANCE = new GizWifiSDK();
    private GizWifiSDKListener listener;
    private boolean configuring;
    private Context context;

    private GizWifiSDK() {
    }

    public static GizWifiSDK sharedInstance() {
        return INSTANCE;
    }

    /** The one listener that gets the SDK callbacks; each call replaces the previous one. */
    public void setListener(GizWifiSDKListener listener) {
        this.listener = listener;
    }

    public void startWithAppID(Context context, String appID, String appSecret, List<String> productKeys) {
        this.context = context.getApplicationContext();
        final boolean valid = !TextUtils.isEmpty(appID) && !TextUtils.isEmpty(appSecret);
        GizCloud.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didNotifyEvent(GizEventType.GizEventSDK, null,
                            valid ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_SDK_PARAM_INVALID,
                            valid ? "SDK started, app " + appID : "appID and appSecret are required");
                }
            }
        }, START_MILLIS);
    }

    public void registerUser(String userName, String password, String verifyCode, GizUserAccountType accountType) {
        GizWifiErrorCode result;
        String uid = null;
        String token = null;
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
        } else if (GizCloud.usersByName.containsKey(userName)) {
            result = GizWifiErrorCode.GIZ_OPENAPI_USERNAME_UNAVAILABLE;
        } else {
            GizCloud.User user = new GizCloud.User(userName, password);
            GizCloud.usersByName.put(userName, user);
            GizCloud.current = user;
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
            uid = user.uid;
            token = user.newToken();
        }
        final GizWifiErrorCode r = result;
        final String u = uid;
        final String t = token;
        GizCloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didRegisterUser(r, u, t);
                }
            }
        });
    }

    public void userLogin(String userName, String password) {
        GizCloud.User user = userName == null ? null : GizCloud.usersByName.get(userName);
        GizWifiErrorCode result;
        String uid = null;
        String token = null;
        if (user == null) {
            result = GizWifiErrorCode.GIZ_OPENAPI_USER_NOT_EXIST;
        } else if (!user.password.equals(password)) {
            result = GizWifiErrorCode.GIZ_OPENAPI_USERNAME_PASSWORD_ERROR;
        } else {
            GizCloud.current = user;
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
            uid = user.uid;
            token = user.newToken();
        }
        final GizWifiErrorCode r = result;
        final String u = uid;
        final String t = token;
        GizCloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didUserLogin(r, u, t);
                }
            }
        });
    }

    /**
     * Sends the Wi-Fi credentials to a door controller waiting in configuration mode. After JOIN_MILLIS it
     * is on the network with a new did and, if bind is set, bound to the logged-in user. A timeout
     * shorter than the join time fails with GIZ_SDK_DEVICE_CONFIG_TIMEOUT once it has passed.
     */
    public void setDeviceOnboardingDeploy(final String ssid, String key, GizWifiConfigureMode mode, String softAPSSIDPrefix,
                                          int timeout, List<GizWifiGAgentType> gagentTypes, final boolean bind) {
        if (TextUtils.isEmpty(ssid) || mode == null) {
            answerOnboarding(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID, null, 0);
        } else if (configuring) {
            answerOnboarding(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING, null, 0);
        } else if (timeout * 1000L < JOIN_MILLIS) {
            configuring = true;
            answerOnboarding(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT, null, Math.max(0, timeout * 1000L));
        } else {
            configuring = true;
            final GizCloud.User user = GizCloud.current;
            GizCloud.postDelayed(new Runnable() {
                @Override
                public void run() {
                    configuring = false;
                    GizWifiDevice device = GizCloud.newDevice(ssid);
                    if (bind && user != null) {
                        user.dids.add(device.getDid());
                    }
                    if (listener != null) {
                        listener.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_SUCCESS, device);
                    }
                }
            }, JOIN_MILLIS);
        }
    }

    private void answerOnboarding(final GizWifiErrorCode result, final GizWifiDevice device, long delayMillis) {
        final boolean endsRun = result != GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING;
        GizCloud.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (endsRun) {
                    configuring = false;
                }
                if (listener != null) {
                    listener.didSetDeviceOnboarding(result, device);
                }
            }
        }, delayMillis);
    }

    /** Answers didDiscovered with the devices bound to the user of uid/token (empty if they do not match). */
    public void getBoundDevices(String uid, String token, List<String> productKeys) {
        GizCloud.User user = GizCloud.userOf(token);
        final GizWifiErrorCode result;
        if (user == null || !user.uid.equals(uid)) {
            result = GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
            user = null;
        } else {
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
            GizCloud.current = user;
        }
        final List<GizWifiDevice> list = withLAN(GizCloud.devicesOf(user));
        GizCloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didDiscovered(result, list);
                }
            }
        });
    }

    /** The devices bound to the logged-in user, and those found on line on the phone's Wi-Fi network. */
    public List<GizWifiDevice> getDeviceList() {
        return withLAN(GizCloud.devicesOf(GizCloud.current));
    }

    /** The list with the devices on the phone's Wi-Fi network added, as the SDK finds them there without a login. */
    private static List<GizWifiDevice> withLAN(List<GizWifiDevice> list) {
        for (GizWifiDevice device : GizCloud.devices.values()) {
            if (device.isOnline() && device.isLAN() && !list.contains(device)) {
                list.add(device);
            }
        }
        return list;
    }

    /** The Wi-Fi network the phone is connected to, without quotes, or null. */
    String phoneNetwork() {
        WifiInfo info = context == null ? null : ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        return info == null || info.getSSID() == null ? null : info.getSSID().replace("\"", "");
    }

    /** Forgets the listener and any running onboarding (used by GizStandInControl.reset). */
    void reset() {
        listener = null;
        configuring = false;
    }
}
