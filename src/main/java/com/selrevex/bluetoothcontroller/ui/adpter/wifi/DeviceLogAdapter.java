/*
 * Shows one DeviceLog per row: the command name, the result, the operator's phone and the time
 * formatted by DateUtil. The result text depends on two fields. When overplusName is empty, the
 * Boolean overplus chooses a green success or a red failure. Otherwise overplusName is shown as is
 * in the normal text colour.
 */
package com.selrevex.bluetoothcontroller.ui.adpter.wifi;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.bean.wifi.DeviceLog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zwj.zwjutils.DateUtil;

import java.util.List;

public class DeviceLogAdapter extends CommonAdapter<DeviceLog> {
    public DeviceLogAdapter(Context context, List<DeviceLog> datas) {
        super(context, R.layout.item_device_log, datas);
    }

    @Override
    protected void convert(ViewHolder holder, DeviceLog deviceLog, int pos) {
        holder.setText(R.id.tv_operate, mContext.getString(R.string.command) + deviceLog.getFlagName());
        if (TextUtils.isEmpty(deviceLog.getOverplusName())) {
            // The null check comes first so the Boolean is never unboxed while null. A null value
            // is shown as failure.
            if (deviceLog.getOverplus() != null && deviceLog.getOverplus()) {
                holder.setText(R.id.tv_operate_result, mContext.getString(R.string.success));
                holder.setTextColor(R.id.tv_operate_result, Color.GREEN);
            } else {
                holder.setText(R.id.tv_operate_result, mContext.getString(R.string.fail));
                holder.setTextColor(R.id.tv_operate_result, Color.RED);
            }
        } else {
            holder.setText(R.id.tv_operate_result, deviceLog.getOverplusName());
            // A free-text result gets the neutral text colour rather than green or red.
            holder.setTextColor(R.id.tv_operate_result, mContext.getResources().getColor(R.color.color_text));
        }
        holder.setText(R.id.tv_operator, mContext.getString(R.string.operator) + deviceLog.getPhone());
        holder.setText(R.id.tv_operate_time,
                mContext.getString(R.string.operation_time) + DateUtil.date2Str(deviceLog.getTime()));
    }
}
