/*
 * Lists door names, drawing the row at checkPosition in the door_check colour and every other row
 * in white.
 */
package com.selrevex.bluetoothcontroller.ui.adpter.wifi;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.selrevex.bluetoothcontroller.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class DoorAdapter extends CommonAdapter<String> {
    /**
     * -1 matches no row, since positions start at 0, so nothing is highlighted at first.
     */
    private int checkPosition = -1;


    public DoorAdapter(Context context, List<String> datas) {
        super(context, R.layout.item_door, datas);
    }

    @Override
    protected void convert(ViewHolder holder, String s, int pos) {
        TextView tvDoorName = holder.getView(R.id.tv_door_name);
        tvDoorName.setText(s);
        // Both branches set a colour, so a recycled row loses an old highlight.
        if (pos == checkPosition) {
            tvDoorName.setTextColor(mContext.getResources().getColor(R.color.door_check));
        } else {
            tvDoorName.setTextColor(Color.WHITE);
        }
    }

    public int getCheckPosition() {
        return checkPosition;
    }

    public void setCheckPosition(int checkPosition) {
        // Stores the index only. Colours change when rows are bound again.
        this.checkPosition = checkPosition;
    }
}
