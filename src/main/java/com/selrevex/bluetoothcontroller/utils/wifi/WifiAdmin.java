package com.selrevex.bluetoothcontroller.utils.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper of the system WifiManager: the connected network's SSID and Wi-Fi scans.
 */
public class WifiAdmin {

    private WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    /** SSID of the connected network without the quotes, or "" when there is none. */
    public String getWIFISSID(Activity activity) {
        WifiInfo info = mWifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** Asks the system for a new scan; getWifiList() returns the latest results. */
    public void startScan(Activity activity) {
        mWifiManager.startScan();
    }

    public List<ScanResult> getWifiList() {
        List<ScanResult> results = mWifiManager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }
}
