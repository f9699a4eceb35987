/*
 * Shows the family members who share a WiFi device, loaded from the server for the deviceId of the
 * WifiDeviceBean passed in the intent. getFamilyMember fills dataList, and refreshUI builds the
 * list on its first call and afterwards only hands the adapter new data. When the current user is
 * the owner admin, a tip is shown and each row gets a swipe delete button. That button removes the
 * member on the server, then from dataList. The screen asks for gesture-lock validation.
 */
package com.selrevex.bluetoothcontroller.ui.activity.wifi;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.bean.wifi.FamilyMemberBean;
import com.selrevex.bluetoothcontroller.bean.wifi.WifiDeviceBean;
import com.selrevex.bluetoothcontroller.constant.UrlConstant;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseAutoLayoutCommonActivity;
import com.selrevex.bluetoothcontroller.ui.adpter.wifi.FamilyMemberAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.autolayout.utils.AutoUtils;
import com.zwj.customview.progress.ProgressBean;
import com.zwj.customview.progress.ProgressUtil;
import com.zwj.customview.titleview.CommonTitleView;
import com.zwj.customview.titleview.SimpleTitleMenuClickListener;
import com.zwj.zwjutils.CommonUtil;
import com.zwj.zwjutils.ToastUtil;
import com.zwj.zwjutils.net.bean.RequestBean;
import com.zwj.zwjutils.net.bean.ResponseBean;
import com.zwj.zwjutils.net.callback.ParseListCallBack;
import com.zwj.zwjutils.net.callback.SimpleCallBack;

import java.util.List;

public class MemberManagerActivity extends BaseAutoLayoutCommonActivity {

    private CommonTitleView titleView;
    private SwipeMenuRecyclerView rv;
    private TextView tvTip;

    private WifiDeviceBean wifiDeviceBean;
    private FamilyMemberAdapter adapter;
    /**
     * Read by both refreshUI and the swipe click handler. Row positions index straight into it, so
     * it must stay in the same order as the adapter's data.
     */
    private List<FamilyMemberBean> dataList;

    @Override
    protected boolean getNeedValidGestureLock() {
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_member_manager;
    }

    @Override
    protected void findViews() {
        titleView = getView(R.id.id_title);
        rv = getView(R.id.rv_family_member);
        tvTip = getView(R.id.tv_tip);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        wifiDeviceBean = getIntent().getParcelableExtra("WIFI_DEVICE");
        // Both the tip and the swipe-delete feature depend on isOwnerAdmin.
        CommonUtil.showView(tvTip, wifiDeviceBean.isOwnerAdmin());
        getFamilyMember();
    }

    @Override
    protected void setListener() {
        titleView.setOnTitleMenuClickListener(new SimpleTitleMenuClickListener(){
            @Override
            public void onClickImLeftListener() {
                finish();
            }
        });
    }

    private void getFamilyMember(){
        // The progress dialog cannot be cancelled; onFinished hides it whether the request
        // succeeds or fails.
        new ProgressBean().setLoadingTip(getResources().getString(R.string.get_family_member_ing)).setColor(R.color.color_orange).setCancelable(false).startProgress(mContext);
        new RequestBean(UrlConstant.GET_FAMILY_MEMBERS, 2000).addHead("localize", getString(R.string.localize))
                .addParam("deviceId", wifiDeviceBean.getDeviceId())
                .setCallback(new ParseListCallBack<FamilyMemberBean>(FamilyMemberBean.class) {
            @Override
            public void onSuccess(ResponseBean responseBean, List<FamilyMemberBean> list) {
                // Keeps the received list itself, and this same list is what refreshUI hands to
                // the adapter.
                dataList = list;
                refreshUI();
            }

            @Override
            public void onUnlogin(String msg) {
                super.onUnlogin(msg);
                // Runs the base handling first, then the activity-wide response to a lost login.
                mActivity.onUnlogin();
            }

            @Override
            public void onFinished(ResponseBean responseBean) {
                super.onFinished(responseBean);
                ProgressUtil.hideProgress();
            }
        }).request(mContext);
    }

    private void refreshUI(){
        // The first call wires up the RecyclerView once. Later calls, such as after a delete, take
        // the else branch and only push data.
        if (adapter == null){
            rv.setLayoutManager(new LinearLayoutManager(mContext));
            rv.setHasFixedSize(true);

            // The swipe menu and its click listener are installed only for owner admins, and only
            // in this first-call branch.
            if (wifiDeviceBean.isOwnerAdmin()){
                rv.setSwipeMenuCreator(new SwipeMenuCreator() {
                    @Override
                    public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int adapterPos) {
                        // 1. MATCH_PARENT 自适应高度，保持和内容一样高；也可以指定菜单具体高度，也可以用WRAP_CONTENT。
                        // 2. 指定具体的高，比如80;
                        // 3. WRAP_CONTENT，自身高度，不推荐;
                        SwipeMenuItem swipeMenuItem = new SwipeMenuItem(mContext);
                        swipeMenuItem.setText(R.string.delete);
                        swipeMenuItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                        // 180 is a design-size width that AutoUtils scales to the current screen.
                        swipeMenuItem.setWidth(AutoUtils.getPercentWidthSize(180));
                        swipeMenuItem.setTextColor(Color.WHITE);
                        swipeMenuItem.setTextSize(14);
                        swipeMenuItem.setBackgroundColor(getResources().getColor(R.color.color_orange));
                        rightMenu.addMenuItem(swipeMenuItem);
                    }
                });
                rv.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
                    @Override
                    public void onItemClick(final SwipeMenuBridge menuBridge) {
                        int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
                        // The adapter position maps directly onto dataList, because the adapter
                        // was built from that same list.
                        final FamilyMemberBean item = dataList.get(adapterPosition);
                        int flag = item.getFlag();
                        // Flag 0 marks the administrator row, which cannot be removed, so no
                        // request is sent for it.
                        if (flag == 0){
                            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.administrator_cannot_delete);
                            return;
                        }

                        new ProgressBean().setLoadingTip(getResources().getString(R.string.removing_family_member)).setColor(R.color.color_orange).setCancelable(false).startProgress(mContext);
                        new RequestBean(UrlConstant.GET_REMOVE_FAMILY_MEMBER, 2000).addHead("localize", getString(R.string.localize))
                                .addParam("deviceId", wifiDeviceBean.getDeviceId())
                                .addParam("nationCode", item.getNationCode())
                                .addParam("phone", item.getPhone())
                                .setCallback(new SimpleCallBack() {
                            @Override
                            public void onSuccess(ResponseBean responseBean) {
                                ToastUtil.toast(MyApplication.getGlobalContext(), R.string.delete_success);
                                // Removes the same object, and refreshUI then passes the shortened
                                // list to setDatasWithRefresh. The row disappears without
                                // reloading from the server.
                                dataList.remove(item);
                                refreshUI();
                            }

                            @Override
                            public void onError(ResponseBean responseBean) {
                                super.onError(responseBean);
                                // Shows the server's own message text for the failure.
                                ToastUtil.toast(MyApplication.getGlobalContext(), responseBean.getMessage());
                            }

                            @Override
                            public void onUnlogin(String msg) {
                                super.onUnlogin(msg);
                                mActivity.onUnlogin();
                            }

                            @Override
                            public void onFinished(ResponseBean responseBean) {
                                super.onFinished(responseBean);
                                ProgressUtil.hideProgress();
                            }
                        }).request(mContext);
                    }
                });
            }

            // Built from dataList, so adapter positions and dataList indexes match.
            adapter = new FamilyMemberAdapter(mContext, dataList);
            rv.setAdapter(adapter);
            rv.setItemAnimator(new DefaultItemAnimator());
        }else{
            adapter.setDatasWithRefresh(dataList);
        }
    }


}
