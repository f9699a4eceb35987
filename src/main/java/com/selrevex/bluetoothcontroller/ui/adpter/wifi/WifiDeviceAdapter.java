/*
 * Binds each WifiDeviceBean to a row: the device name, its address, a cover picture loaded from a
 * URL into the avatar view, and an online status. The online flag chooses the status text, its
 * colour and its icon together.
 */
package com.selrevex.bluetoothcontroller.ui.adpter.wifi;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.bean.wifi.WifiDeviceBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zwj.zwjutils.image.ImageBuilder;

import java.util.List;

public class WifiDeviceAdapter extends CommonAdapter<WifiDeviceBean> {
    public WifiDeviceAdapter(Context context, List<WifiDeviceBean> datas) {
        super(context, R.layout.item_wifi_device, datas);
    }

    @Override
    protected void convert(ViewHolder holder, WifiDeviceBean wifiDeviceBean, int pos) {
        holder.setText(R.id.tv_device_name, wifiDeviceBean.getDeviceName());
        holder.setText(R.id.tv_address, wifiDeviceBean.getAddr());
        // A new ImageBuilder is made on every bind, loading the bean's cover picture URL into this
        // row's recycled avatar view.
        ImageBuilder imageBuilder = new ImageBuilder(mContext, (ImageView) holder.getView(R.id.iv_avatar),
                wifiDeviceBean.getCoverpic(), ImageBuilder.LoadMode.URL);
        imageBuilder.build();
        TextView tvStatus = holder.getView(R.id.tv_status);
        // Both branches set the text, the colour and the icon, so a recycled row never mixes
        // online and offline styling.
        if (wifiDeviceBean.isOnline()) {
            holder.setText(R.id.tv_status, mContext.getString(R.string.normal));
            tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_wifi_device_status_enable));
            holder.setImageResource(R.id.iv_status, R.drawable.ic_wifi_enable);
        } else {
            holder.setText(R.id.tv_status, mContext.getString(R.string.abnormal));
            tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_wifi_device_status_disable));
            holder.setImageResource(R.id.iv_status, R.drawable.ic_wifi_disable);
        }
    }
}
