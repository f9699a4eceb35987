/*
 * Binds DeviceBean rows: the device name, a signal icon chosen from the RSSI, the default-device
 * label, colour and icon, and a tag shown only for bonded devices. A tap on ll_default_device goes
 * to MyClickListener.onClickSetDefault. A long press on the same view goes to the inherited item
 * listener's onItemLongClick. Both use the position captured when the row was bound.
 */
package com.selrevex.bluetoothcontroller.ui.adpter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.bean.DeviceBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class DeviceAdapter extends CommonAdapter<DeviceBean> {
    private MyClickListener clickListener;

    public DeviceAdapter(Context context, List<DeviceBean> datas) {
        super(context, R.layout.item_devcie, datas);
    }

    @Override
    protected void convert(final ViewHolder viewHolder, final DeviceBean deviceBean, final int position) {
        viewHolder.setText(R.id.tv_device_name, deviceBean.getName());
        // Three buckets: -70 gives strong, -82 gives medium (between -85 and -80 inclusive), and
        // -90 falls through to weak.
        if (deviceBean.getRssi() >= -79) {
            viewHolder.setImageResource(R.id.iv_signal, R.drawable.ic_signal_strong);
        } else if (deviceBean.getRssi() <= -80 && deviceBean.getRssi() >= -85) {
            viewHolder.setImageResource(R.id.iv_signal, R.drawable.ic_signal_medium);
        } else {
            viewHolder.setImageResource(R.id.iv_signal, R.drawable.ic_signal_weak);
        }
        TextView tvDefaultDevice = viewHolder.getView(R.id.tv_default_device);
        // Every field is set in both branches, so a recycled row never keeps the previous device's
        // default styling.
        if (deviceBean.isDefalut()) {
            tvDefaultDevice.setText(R.string.it_is_default_device);
            tvDefaultDevice.setTextColor(mContext.getResources().getColor(R.color.color_orange));
            viewHolder.setImageResource(R.id.iv_defalut_device, R.drawable.ic_default_device);
        } else {
            tvDefaultDevice.setText(R.string.set_it_be_default_device);
            tvDefaultDevice.setTextColor(mContext.getResources().getColor(R.color.color_white_cc));
            viewHolder.setImageResource(R.id.iv_defalut_device, R.drawable.ic_no_default_device);
        }
        TextView tvTag = viewHolder.getView(R.id.tv_tag);
        // INVISIBLE keeps the tag's space in the layout, so rows line up whether or not a device
        // is bonded.
        if (deviceBean.isBond()) {
            tvTag.setVisibility(View.VISIBLE);
        } else {
            tvTag.setVisibility(View.INVISIBLE);
        }
        // Does nothing while no MyClickListener has been set.
        viewHolder.setOnClickListener(R.id.ll_default_device, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClickSetDefault(position, deviceBean);
                }
            }
        });
        viewHolder.setOnLongClickListener(R.id.ll_default_device, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press goes to the adapter's item listener with the position captured at
                // bind time. It is consumed, so releasing the press does not also set the default.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemLongClick(v, viewHolder, deviceBean, position);
                }
                return true;
            }
        });
    }

    // 再接口中声明一个方法
    public interface MyClickListener {
        /**
         * Receives the bound position and bean of the row whose default area was tapped.
         */
        void onClickSetDefault(int position, DeviceBean deviceBean);
    }

    // setter方法
    public void setClickListener(MyClickListener clickListener) {
        // Passing null turns off the set-default callback.
        this.clickListener = clickListener;
    }


}
