/*
 * Shows each family member's phone and role. A flag of 0 marks an owner, with the owner icon and
 * label. Any other flag value marks a member.
 */
package com.selrevex.bluetoothcontroller.ui.adpter.wifi;

import android.content.Context;

import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.bean.wifi.FamilyMemberBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class FamilyMemberAdapter extends CommonAdapter<FamilyMemberBean> {
    public FamilyMemberAdapter(Context context, List<FamilyMemberBean> datas) {
        super(context, R.layout.item_family_member, datas);
    }

    @Override
    protected void convert(ViewHolder holder, FamilyMemberBean familyMemberBean, int pos) {
        holder.setText(R.id.tv_phone, familyMemberBean.getPhone());
        // The two conditions are opposites, so exactly one icon is visible per row. For example,
        // flag 2 shows the member icon and the member label.
        holder.setVisibility(R.id.iv_member_type_owner, familyMemberBean.getFlag() == 0);
        holder.setVisibility(R.id.iv_member_type_member, familyMemberBean.getFlag() != 0);
        if (familyMemberBean.getFlag() == 0) {
            holder.setText(R.id.tv_member_type, mContext.getString(R.string.owner));
        } else {
            holder.setText(R.id.tv_member_type, mContext.getString(R.string.member));
        }
    }
}
