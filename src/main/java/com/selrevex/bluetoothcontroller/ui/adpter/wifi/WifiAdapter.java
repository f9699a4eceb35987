/*
 * Binds each ScanResult to a row with its SSID and one icon. The icon's drawable shows whether the
 * network is secured, and its image level reflects signal strength.
 */
package com.selrevex.bluetoothcontroller.ui.adpter.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.selrevex.bluetoothcontroller.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zwj.zwjutils.LogUtils;

import java.util.List;

public class WifiAdapter extends CommonAdapter<ScanResult> {
    private static final String TAG = "WifiAdapter";

    public WifiAdapter(Context context, List<ScanResult> datas) {
        super(context, R.layout.item_wifi, datas);
    }

    @Override
    protected void convert(ViewHolder holder, ScanResult scanResult, int pos) {
        holder.setText(R.id.tv_ssid, scanResult.SSID);
        LogUtils.i(TAG, "scanResult.SSID=" + scanResult);
        ImageView ivWifiLevel = holder.getView(R.id.iv_wifi_level);
        // Maps the RSSI in dBm to one of five buckets, 0 through 4, which is later applied as the
        // ImageView's image level.
        int level = WifiManager.calculateSignalLevel(scanResult.level, 5);
        // A network counts as secured when its capabilities string contains WEP, PSK or EAP. For
        // example, "[WPA2-PSK-CCMP][ESS]" contains PSK and gets the lock drawable, while "[ESS]"
        // alone gets the open one.
        if (scanResult.capabilities.contains("WEP") || scanResult.capabilities.contains("PSK") || scanResult.capabilities.contains("EAP")) {
            ivWifiLevel.setImageResource(R.drawable.wifi_signal_lock);
        } else {
            ivWifiLevel.setImageResource(R.drawable.wifi_signal_open);
        }
        // The level is set after the drawable is chosen, so it applies to whichever drawable is
        // now showing.
        ivWifiLevel.setImageLevel(level);
    }
}
