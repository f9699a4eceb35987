/*
 * Shows a paged operation log for one device with pull-to-refresh, optionally filtered by door
 * index. getDeviceLogs requests the current page with 10 entries, merges the result into
 * deviceLogList, and calls refreshUI. On its first call refreshUI builds the RecyclerView inside a
 * LoadMoreWrapper; after that it only updates the data and the footer status. A swipe refresh
 * resets page to 1 and replaces the list, while reaching the footer increments page and appends.
 * The totalCount from the server decides when the footer shows all loaded or empty.
 */
package com.selrevex.bluetoothcontroller.ui.activity.wifi;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.bean.wifi.DeviceLog;
import com.selrevex.bluetoothcontroller.constant.UrlConstant;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseAutoLayoutCommonActivity;
import com.selrevex.bluetoothcontroller.ui.adpter.wifi.DeviceLogAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;
import com.zwj.customview.titleview.CommonTitleView;
import com.zwj.customview.titleview.SimpleTitleMenuClickListener;
import com.zwj.zwjutils.CommonUtil;
import com.zwj.zwjutils.JsonUtil;
import com.zwj.zwjutils.LogUtils;
import com.zwj.zwjutils.ToastUtil;
import com.zwj.zwjutils.net.bean.RequestBean;
import com.zwj.zwjutils.net.bean.ResponseBean;
import com.zwj.zwjutils.net.callback.SimpleCallBack;
import com.zwj.zwjutils.net.constant.ResponseConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiDeviceLogActivity extends BaseAutoLayoutCommonActivity {

    private CommonTitleView titleView;
    private RecyclerView rv;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private LoadMoreWrapper mLoadMoreWrapper;
    private List<DeviceLog> deviceLogList = new ArrayList<>();
    private DeviceLogAdapter adapter;

    /**
     * Stays -1 until the first successful response sets it from count.
     */
    private int totalCount = -1;
    /**
     * One-based page number, sent as pageNo.
     */
    private int page = 1;

    /**
     * True only until the first getDeviceLogs call begins. It controls the initial spinner, the
     * initial empty footer status, and whether loadMore runs.
     */
    protected boolean isFirstLoading = true;
    private String deviceId;
    /**
     * Null means no door filter; otherwise it holds a zero-based door index.
     */
    private Integer curDoor;

    @Override
    protected boolean getNeedValidGestureLock() {
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_wifi_device_log;
    }

    @Override
    protected void findViews() {
        titleView = getView(R.id.id_title);
        rv = getView(R.id.rv);
        mSwipeRefreshLayout = getView(R.id.swipe);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        deviceId = getIntent().getStringExtra("deviceId");
        // -1 marks an absent extra. For index 0 the title ends in D1.
        curDoor = getIntent().getIntExtra("curDoor", -1);
        if (curDoor == -1){
            curDoor = null;
        }else{
            titleView.setTitle(getString(R.string.operation_record) + "D" + (curDoor + 1));
        }

        // Builds the list while isFirstLoading is still true, so the footer starts as empty, and
        // then requests page 1.
        refreshUI();
        getDeviceLogs();
    }

    @Override
    protected void setListener() {
        mSwipeRefreshLayout.setOnRefreshListener(()->{refresh();});
        titleView.setOnTitleMenuClickListener(new SimpleTitleMenuClickListener(){
            @Override
            public void onClickImLeftListener() {
                finish();
            }
        });
    }

    private void refreshUI(){
        if (adapter == null){
            rv.setLayoutManager(new LinearLayoutManager(mContext));
            rv.setHasFixedSize(true);
            adapter = new DeviceLogAdapter(mContext, deviceLogList);
            rv.setItemAnimator(new DefaultItemAnimator());
            mLoadMoreWrapper = new LoadMoreWrapper(adapter);
            mLoadMoreWrapper.setLoadMoreViewWithDefalut(R.layout.layout_loading_more);
            mLoadMoreWrapper.setBgColorId(0);
            setLoadStatusOnRefreshUI();

            // Scrolling to the footer triggers loadMore.
            mLoadMoreWrapper.setOnLoadMoreListener(()->{loadMore();});
            rv.setAdapter(mLoadMoreWrapper);

            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<DeviceLog>() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, DeviceLog deviceLog, int position) {

                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, DeviceLog deviceLog, int position) {
                    return false;
                }
            });
        }else{
            setLoadStatusOnRefreshUI();
            // The wrapper is notified rather than the inner adapter, because the wrapper is what
            // the RecyclerView holds.
            adapter.setDatas(deviceLogList);
            mLoadMoreWrapper.notifyDataSetChanged();
        }
    }

    private void getDeviceLogs(){
        if (isFirstLoading){
            isFirstLoading = false;
            // Only the first request turns the spinner on here. Later refreshes start from the
            // user's own pull gesture, which shows it.
            mSwipeRefreshLayout.setRefreshing(true);
        }

        new RequestBean(UrlConstant.GET_DEVICE_LOG_BY_PAGE, 2000).addHead("localize", getString(R.string.localize))
                .addParam("deviceId", deviceId)
                .addParam("pageNo", String.valueOf(page))
                .addParam("pageNum", "10")
                .addParam("doorIndex", String.valueOf(curDoor))
                .setParseMode(RequestBean.ParseMode.FALSE)
                .setCallback(new SimpleCallBack() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBean.getResult());
                    int status = jsonObject.getInt(ResponseConstant.TAG_CODE);
                    // Code 1 means success and 1001 takes the unlogin path; any other code is
                    // treated as a load failure.
                    if (status == 1){
                        totalCount = jsonObject.optInt("count");
                        List<DeviceLog> deviceLogs = JsonUtil.getObjects(jsonObject.optString(ResponseConstant.TAG_DATA), DeviceLog.class);
                        LogUtils.i("SimpleCallBack", "totalCount ----> " + totalCount);
                        if (CommonUtil.isValidList(deviceLogs)){
                            // A first page replaces the list and resets the footer, and later
                            // pages append. An empty first page clears the list, while an empty
                            // later page leaves it unchanged.
                            if (page == 1){
                                mLoadMoreWrapper.reset();
                                deviceLogList.clear();
                            }
                            deviceLogList.addAll(deviceLogs);
                        }else if (page == 1){
                            deviceLogList.clear();
                        }

                        LogUtils.i("SimpleCallBack", "size ----> " + deviceLogList.size());
                        refreshUI();
                    }else if (status == 1001){
                        onUnlogin(getString(R.string.login_failure));
                    }else{
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.load_fail);
                        mLoadMoreWrapper.setLoadError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLoadMoreWrapper.setLoadError();
                }
            }

            @Override
            public void onError(ResponseBean responseBean) {
                super.onError(responseBean);
                mLoadMoreWrapper.setLoadError();
            }

            @Override
            public void onFinished(ResponseBean responseBean) {
                super.onFinished(responseBean);
                // Runs after both success and error, ending the footer's loading state and
                // stopping the spinner.
                mLoadMoreWrapper.onFinish();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }).request(MyApplication.getGlobalContext());
    }

    /**
     * For example, with a count of 25 and pages of 10, pages 1, 2 and 3 bring the list to 10, 20
     * and 25 entries, and only at 25 is LOAD_ALL set. A count of 0 sets LOAD_EMPTY; in every other
     * case the status is left as it was.
     */
    public void setLoadStatusOnRefreshUI(){
        if (isFirstLoading){
            mLoadMoreWrapper.setLoadStatus(LoadMoreWrapper.LoadStatus.LOAD_EMPTY);
        }else if (totalCount == 0){
            mLoadMoreWrapper.setLoadStatus(LoadMoreWrapper.LoadStatus.LOAD_EMPTY);
        }else{
            if (deviceLogList.size() > 0 && deviceLogList.size() == totalCount){
                mLoadMoreWrapper.setLoadStatus(LoadMoreWrapper.LoadStatus.LOAD_ALL);
            }
        }
    }

    private void loadMore(){
        // Ignored until the first request has started.
        if (!isFirstLoading){
            page++;
            getDeviceLogs();
        }
    }

    private void refresh(){
        // Going back to page 1 makes the response handler clear the list and reset the footer
        // before adding the new entries.
        page = 1;
        getDeviceLogs();
    }
}
