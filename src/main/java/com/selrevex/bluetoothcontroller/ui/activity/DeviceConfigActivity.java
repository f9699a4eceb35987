/*
 * Lets the user tick which device types they own in a two-row check list, saves the choice to
 * shared preferences, and then decides where to go next. Row index 0 stands for Bluetooth and 1
 * for WIFI. The same indexes are used to pre-check the rows from MyApplication and to read the
 * adapter's checked map. The FROM extra and the Bluetooth-only state captured on entry together
 * choose whether MainActivity, LoginActivity or neither is started before the screen closes.
 */
package com.selrevex.bluetoothcontroller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import com.alibaba.fastjson.JSON;
import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseAutoLayoutCommonActivity;
import com.selrevex.bluetoothcontroller.ui.adpter.CommonChoiceListAdapter;
import com.jaeger.library.StatusBarUtil;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zwj.customview.titleview.CommonTitleView;
import com.zwj.customview.titleview.SimpleTitleMenuClickListener;
import com.zwj.zwjutils.LogUtils;
import com.zwj.zwjutils.SPUtil;
import com.zwj.zwjutils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceConfigActivity extends BaseAutoLayoutCommonActivity {

    private CommonTitleView titleView;
    private RecyclerView rv;
    private CommonChoiceListAdapter<String> commonChoiceListAdapter;
    /**
     * Caller tag taken from the FROM intent extra, 0 when the extra is absent; only 0 and 1 are
     * tested in the save handler.
     */
    private int from;
    /**
     * Bluetooth-only state as it stood when the screen opened, compared later with the state after
     * saving.
     */
    private boolean preOnlyBluetoothDevice;


    @Override
    protected void findViews() {

        titleView = (CommonTitleView) getView(R.id.id_title);
        rv = (RecyclerView) getView(R.id.rv);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        StatusBarUtil.setTranslucent(this);
        from = getIntent().getIntExtra("FROM", 0);
        preOnlyBluetoothDevice = mApp.isOnlyBluetoothDevice();


        // Initial checks keyed by row index, 0 for Bluetooth and 1 for WIFI, the same keys the
        // save handler reads back from getCheckedMap.
        SparseBooleanArray preSb = new SparseBooleanArray();
        preSb.put(0, mApp.getHasBluetoothDevice());
        preSb.put(1, mApp.getHasWIFIDevice());

        List<String> list = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.device_type)));
        LogUtils.i(TAG, "list ----> " + JSON.toJSONString(list));

        commonChoiceListAdapter = new CommonChoiceListAdapter<String>(mContext, list, R.layout.item_device_config, preSb, R.drawable.ic_checked, R.drawable.ic_check_normal) {
            @Override
            public void convert(ViewHolder holder, String s, int position) {
                super.convert(holder, s, position);
                LogUtils.i(DeviceConfigActivity.this.TAG, "list ----> " + s);
                holder.setText(R.id.tv, s);
            }
        };
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(commonChoiceListAdapter);

    }

    @Override
    protected void setListener() {
        titleView.setOnTitleMenuClickListener(new SimpleTitleMenuClickListener() {
            @Override
            public void onClickImLeftListener() {
                finish();
            }

            @Override
            public void onClickTvRightListener() {

                // Keys that were never set read as false, so with both rows unticked both tests
                // pass and the toast blocks saving.
                SparseBooleanArray sparseBooleanArray = commonChoiceListAdapter.getCheckedMap();
                if (!sparseBooleanArray.get(0) && !sparseBooleanArray.get(1)) {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.at_least_one_device_must_be_selected);
                } else {
                    // All three flags are stored before the navigation choice below is made.
                    SPUtil.putBoolean(MyApplication.getGlobalContext(), "IS_CONFIG_DEIVCE", true);
                    LogUtils.i(TAG, "hasBlue ----> " + sparseBooleanArray.get(0));
                    SPUtil.putBoolean(MyApplication.getGlobalContext(), "HAS_BLUETOOTH_DEVICE", sparseBooleanArray.get(0));
                    LogUtils.i(TAG, "hasWifi ----> " + sparseBooleanArray.get(1));
                    SPUtil.putBoolean(MyApplication.getGlobalContext(), "HAS_WIFI_DEVICE", sparseBooleanArray.get(1));
                    LogUtils.i(TAG, "from ----> " + from);
                    //只有蓝牙设备，不需要登录，来源不为 1 时直接进入主界面
                    if (mApp.isOnlyBluetoothDevice()) {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (from != 1) {
                            startActivity(intent);
                        }
                        //非仅有蓝牙设备，且来源为 0 或之前仅有蓝牙设备且来源为 1 时，跳转登陆界面
                    } else if (from == 0 || (preOnlyBluetoothDevice && from ==1)) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    // Runs after every accepted save, whether or not another screen was started.
                    finish();
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_device_config;
    }
}
