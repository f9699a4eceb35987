/*
 * Lets the user pick a Wi-Fi network and hands its SSID back to the activity that started this
 * one. initData creates the WifiAdmin and runs scanWifi. scanWifi shows a progress indicator,
 * starts a scan and reads the result list in the same call. It copies each entry into mWifiList
 * unless its SSID has the XPG-GAgent- prefix, then calls refreshWifi and hides the progress. A tap
 * on a row ends the activity with the chosen SSID.
 */
package com.selrevex.bluetoothcontroller.ui.activity.wifi;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseAutoLayoutCommonActivity;
import com.selrevex.bluetoothcontroller.ui.adpter.wifi.WifiAdapter;
import com.selrevex.bluetoothcontroller.utils.wifi.WifiAdmin;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zwj.customview.progress.ProgressBean;
import com.zwj.customview.progress.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择wifi
 */
public class WifiListActivity extends BaseAutoLayoutCommonActivity {
    /**
     * Created in initData before scanWifi runs, because scanWifi calls it straight away.
     */
    protected WifiAdmin mWifiAdmin;

    private RecyclerView rvWifi;
    /**
     * Backing list for the adapter, which is built over this same list object on the first
     * refreshWifi.
     */
    private List<ScanResult> mWifiList = new ArrayList<>();
    private WifiAdapter wifiAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_wifi_list;
    }

    @Override
    protected boolean getNeedValidGestureLock() {
        return true;
    }

    @Override
    protected void findViews() {
        rvWifi = (RecyclerView) getView(R.id.rv_wifi);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mWifiAdmin = new WifiAdmin(this);
        scanWifi();
    }

    @Override
    protected void setListener() {
    }

    /**
     * On the first call wifiAdapter is null, so the layout manager, adapter, animator and click
     * listener are set up. Every later call only pushes mWifiList into the existing adapter.
     */
    private void refreshWifi() {
        if (wifiAdapter == null) {
            rvWifi.setLayoutManager(new LinearLayoutManager(mContext));
            rvWifi.setHasFixedSize(true);
            wifiAdapter = new WifiAdapter(mContext, mWifiList);
            rvWifi.setAdapter(wifiAdapter);

            rvWifi.setItemAnimator(new DefaultItemAnimator());
            wifiAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<ScanResult>() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, ScanResult scanResult, int position) {
                    // The caller reads the picked network from the "WIFI_NAME" extra of a
                    // RESULT_OK result.
                    Intent intent = new Intent();
                    intent.putExtra("WIFI_NAME", scanResult.SSID);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, ScanResult scanResult, int position) {
                    // Returning false leaves long presses unconsumed, so they do nothing here.
                    return false;
                }
            });
        } else {
            wifiAdapter.setDatasWithRefresh(mWifiList);
        }
    }

    private void scanWifi() {
        new ProgressBean().setLoadingTip(getResources().getString(R.string.scanning_wifi))
                .setColor(R.color.color_orange)
                .startProgress(mContext);
        // The list is read right after the scan is started, without waiting.
        mWifiAdmin.startScan(this);
        List<ScanResult> wifiList = mWifiAdmin.getWifiList();
        for (ScanResult result : wifiList) {
            // 过滤掉设备自身的热点
            if (result.SSID.startsWith("XPG-GAgent-") || result.SSID.startsWith("\"XPG-GAgent-")) {
                continue;
            }
            mWifiList.add(result);
        }
        refreshWifi();
        ProgressUtil.hideProgress();
    }
}
