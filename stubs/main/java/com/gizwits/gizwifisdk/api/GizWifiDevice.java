/**
 * Stand-in for the unserved Gizwits SDK: a Wi-Fi door controller known to the in-memory cloud. The live
 * instance is the one in GizCloud.devices; a Parcel or fastjson copy carries the did and acts through the
 * live instance. Answers go to the device listener on the main thread, after the call has returned.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GizWifiDevice implements Parcelable {
    private String did;
    private String macAddress;
    private String productName;

    // state of the live instance
    private boolean online;
    private boolean subscribed;
    private GizWifiDeviceListener listener;
    SimDoorController controller;
    /** The Wi-Fi network the device joined. */
    String ssid;

    /** For fastjson; the copy acts through the live device with the same did. */
    public GizWifiDevice() {
    }

    GizWifiDevice(String did, String macAddress, String productName) {
        this.did = did;
        this.macAddress = macAddress;
        this.productName = productName;
        this.online = true;
        this.controller = new SimDoorController(this);
    }

    /** The registered instance with this did (this one if the cloud does not know it). */
    private GizWifiDevice live() {
        GizWifiDevice device = did == null ? null : GizCloud.devices.get(did);
        return device != null ? device : this;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    /** 12 upper-case hex digits without separators, e.g. "ACCF23A1B2C3". */
    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public boolean isOnline() {
        return live().online;
    }

    /** Whether the device joined the Wi-Fi network the phone is connected to. */
    public boolean isLAN() {
        String ssid = live().ssid;
        return ssid != null && ssid.equals(GizWifiSDK.sharedInstance().phoneNetwork());
    }

    /** Whether the device is bound to the logged-in user. */
    public boolean isBind() {
        return GizCloud.current != null && GizCloud.current.dids.contains(did);
    }

    public GizWifiDeviceNetStatus getNetStatus() {
        GizWifiDevice d = live();
        if (!d.online) {
            return GizWifiDeviceNetStatus.GizDeviceOffline;
        }
        return d.subscribed ? GizWifiDeviceNetStatus.GizDeviceControlled : GizWifiDeviceNetStatus.GizDeviceOnline;
    }

    /** The one listener of this device (may be null); answers go to the listener set when they arrive. */
    public void setListener(GizWifiDeviceListener listener) {
        live().listener = listener;
    }

    /**
     * Subscribing needs the device to be bound to the logged-in user or on the phone's network. Answers didSetSubscribe and, for a
     * subscription, didUpdateNetStatus with the new state (Controlled when online).
     */
    public void setSubscribe(final boolean subscribe) {
        final GizWifiDevice d = live();
        final GizWifiErrorCode result = isBind() || isLAN() || !subscribe
                ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_OPENAPI_DEVICE_NOT_BOUND;
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            d.subscribed = subscribe;
        }
        GizCloud.post(new Runnable() {
            @Override
            public void run() {
                if (d.listener != null) {
                    d.listener.didSetSubscribe(result, d, subscribe);
                }
                if (d.listener != null && subscribe && result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    d.listener.didUpdateNetStatus(d, d.getNetStatus());
                }
            }
        });
    }

    /** Answers didReceiveData with the status report and sn 0 (GIZ_SDK_DEVICE_NOT_READY unless Controlled). */
    public void getDeviceStatus() {
        GizWifiDevice d = live();
        if (d.getNetStatus() != GizWifiDeviceNetStatus.GizDeviceControlled) {
            d.answer(GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_READY, new ConcurrentHashMap<String, Object>(), 0);
        } else {
            d.answer(GizWifiErrorCode.GIZ_SDK_SUCCESS, d.controller.status(), 0);
        }
    }

    /**
     * Sends data to the device; the answer echoes sn. {"binary": byte[]} is a passthrough frame, answered
     * with {"binary": reply}. Otherwise the entries are data points ("door_ctrl": Integer, "setup_pos":
     * Boolean or 1/0), answered with the new status report, plus {"binary": [2, 2, code, door_ctrl]} when
     * a door command is refused (code 3 locked, 4 no such door).
     */
    public void write(ConcurrentHashMap<String, Object> data, int sn) {
        GizWifiDevice d = live();
        if (d.getNetStatus() != GizWifiDeviceNetStatus.GizDeviceControlled) {
            d.answer(GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_READY, new ConcurrentHashMap<String, Object>(), sn);
            return;
        }
        ConcurrentHashMap<String, Object> answer = new ConcurrentHashMap<>();
        Object binary = data.get("binary");
        if (binary instanceof byte[]) {
            answer.put("binary", d.controller.passthrough((byte[]) binary));
            d.answer(GizWifiErrorCode.GIZ_SDK_SUCCESS, answer, sn);
            return;
        }
        for (Map.Entry<String, Object> e : data.entrySet()) {
            boolean valid = e.getKey().equals("door_ctrl") ? e.getValue() instanceof Integer
                    : e.getKey().equals("setup_pos") && (e.getValue() instanceof Boolean || e.getValue() instanceof Integer);
            if (!valid) {
                d.answer(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID, answer, sn);
                return;
            }
        }
        Object setupPos = data.get("setup_pos");
        if (setupPos != null) {
            d.controller.setSetupPos(setupPos instanceof Boolean ? (Boolean) setupPos : (Integer) setupPos != 0);
        }
        Integer doorCtrl = (Integer) data.get("door_ctrl");
        if (doorCtrl != null) {
            byte code = d.controller.control(doorCtrl);
            if (code != SimDoorController.RSP_OK) {
                answer.put("binary", SimDoorController.reply(SimDoorController.TYPE_CTRL, code, doorCtrl.byteValue(), null));
            }
        }
        answer.putAll(d.controller.status());
        d.answer(GizWifiErrorCode.GIZ_SDK_SUCCESS, answer, sn);
    }

    /** A report from the device itself (sn 0), sent to a subscribed listener while online. */
    void report() {
        if (getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled) {
            answer(GizWifiErrorCode.GIZ_SDK_SUCCESS, controller.status(), 0);
        }
    }

    /** Simulation: the device drops off or comes back onto the network; a listener hears of it. */
    void setOnline(boolean online) {
        this.online = online;
        GizCloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didUpdateNetStatus(GizWifiDevice.this, getNetStatus());
                }
            }
        });
    }

    /** The app's process ended: its listener and subscription end with it. */
    void forgetApp() {
        listener = null;
        subscribed = false;
    }

    private void answer(final GizWifiErrorCode result, final ConcurrentHashMap<String, Object> dataMap, final int sn) {
        GizCloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didReceiveData(result, GizWifiDevice.this, dataMap, sn);
                }
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Only the did is written; reading gives back the live device. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(did);
    }

    public static final Creator<GizWifiDevice> CREATOR = new Creator<GizWifiDevice>() {
        @Override
        public GizWifiDevice createFromParcel(Parcel source) {
            GizWifiDevice copy = new GizWifiDevice();
            copy.did = source.readString();
            return copy.live();
        }

        @Override
        public GizWifiDevice[] newArray(int size) {
            return new GizWifiDevice[size];
        }
    };
}
