/*
 * Runs the accept-a-shared-device flow after a QR code scan. It reads the QRCodeResultBean from
 * the intent and asks the sharing SDK to check the code. If the code has not expired, it accepts
 * the share, then posts the device and the stored account to the server to add a family member.
 * Every UI change goes through MyHandler messages, so the SDK and network callbacks only post
 * messages. The shared preference isAuthorizeSuccess is reset to false when the screen starts and
 * set to true only after full success; any failure shows a toast and closes the screen.
 */
package com.selrevex.bluetoothcontroller.ui.activity.wifi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.bean.wifi.QRCodeResultBean;
import com.selrevex.bluetoothcontroller.constant.UrlConstant;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseAutoLayoutCommonActivity;
import com.selrevex.bluetoothcontroller.utils.DateUtil;
import com.gizwits.gizwifisdk.api.GizDeviceSharing;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizDeviceSharingListener;
import com.zwj.customview.progress.ProgressBean;
import com.zwj.customview.progress.ProgressUtil;
import com.zwj.customview.titleview.CommonTitleView;
import com.zwj.customview.titleview.SimpleTitleMenuClickListener;
import com.zwj.zwjutils.LogUtils;
import com.zwj.zwjutils.SPUtil;
import com.zwj.zwjutils.ToastUtil;
import com.zwj.zwjutils.net.bean.RequestBean;
import com.zwj.zwjutils.net.bean.ResponseBean;
import com.zwj.zwjutils.net.callback.SimpleCallBack;

import java.lang.ref.SoftReference;

public class AuthorizeResultActivity extends BaseAutoLayoutCommonActivity {

    private CommonTitleView titleView;
    private ImageView ivResult;

    /**
     * Message codes handled by MyHandler; they only need to be distinct from each other.
     */
    private static final int MESSAGE_SHOW_PROGRESS = 1351;
    private static final int MESSAGE_HIDE_PROGRESS = 1352;
    private static final int MESSAGE_AUTHORIZE_SUCCESS = 1353;
    private static final int MESSAGE_AUTHORIZE_FAIL = 1354;
    /**
     * Being static, it holds no implicit reference to the outer activity, and it reaches the
     * activity only through a SoftReference. If the activity has been collected, handleMessage
     * drops the message.
     */
    private static class MyHandler extends Handler {
        private SoftReference<AuthorizeResultActivity> reference;
        public MyHandler(AuthorizeResultActivity activity){
            this.reference = new SoftReference<AuthorizeResultActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AuthorizeResultActivity activity = reference.get();
            if (activity != null){
                switch (msg.what){
                    case MESSAGE_SHOW_PROGRESS:
                        // obj carries the loading text that initData sets before sending.
                        String authorizeInfo = (String) msg.obj;
                        new ProgressBean().setLoadingTip(authorizeInfo).setColor(R.color.color_orange).setCancelable(false).startProgress(activity);
                        break;
                    case MESSAGE_HIDE_PROGRESS:
                        ProgressUtil.hideProgress();
                        break;
                    // Reached only after the server registration in didAcceptDeviceSharingByQRCode
                    // succeeds, so the preference flag becomes true only for a fully completed
                    // share.
                    case MESSAGE_AUTHORIZE_SUCCESS:
                        activity.ivResult.setImageResource(R.drawable.ic_authorize_success);
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.authorize_success);
                        SPUtil.putBoolean(MyApplication.getGlobalContext(), "isAuthorizeSuccess", true);
                        ProgressUtil.hideProgress();
                        break;
                    case MESSAGE_AUTHORIZE_FAIL:
                        // Always non-empty here, because onAuthorizeFail substitutes the default
                        // authorization_failed text for null or empty input.
                        String errorInfo = (String) msg.obj;
                        ToastUtil.toast(MyApplication.getGlobalContext(), errorInfo);
                        activity.ivResult.setImageResource(R.drawable.ic_authorize_fail);
                        activity.finish();
                        ProgressUtil.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Created while the activity is constructed, so without a Looper argument it binds to that
     * thread's looper and all handleMessage work runs there.
     */
    private MyHandler mHandler = new MyHandler(this);

    private QRCodeResultBean qrCodeResultBean;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_authorize_result;
    }

    @Override
    protected void findViews() {
        titleView = getView(R.id.id_title);
        ivResult = getView(R.id.iv_result);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Clears the previous outcome first, so a true left over from an earlier attempt never
        // survives a new one.
        SPUtil.putBoolean(MyApplication.getGlobalContext(), "isAuthorizeSuccess", false);
        // Must be present, because both the check call and the later server request read its code
        // or deviceId.
        qrCodeResultBean = getIntent().getParcelableExtra("qrCodeResultBean");
        // The listener is set statically on GizDeviceSharing, so it is registered before the check
        // call below and cleared again in onDestroy.
        GizDeviceSharing.setListener(new GizDeviceSharingListener(){
            @Override
            public void didCheckDeviceSharingInfoByQRCode(GizWifiErrorCode result, String userName, String productName, String deviceAlias, String expiredAt) {
                super.didCheckDeviceSharingInfoByQRCode(result, userName, productName, deviceAlias, expiredAt);
                // The error enum's ordinal is compared against fixed numbers. 8041 through 8050
                // and 8308 choose the internet-related text, any other nonzero value chooses the
                // QR-code text, and 0 continues to the expiry check.
                int errorcode = result.ordinal();
                LogUtils.i(TAG, "errorcode ---> " + errorcode);
                if ((8041 <= errorcode && errorcode <= 8050) || (errorcode == 8308)){
                    ProgressUtil.hideProgress();
                    onAuthorizeFail(getString(R.string.unable_to_get_invitation_information_due_to_internet));
                }else if (errorcode != 0){
                    ProgressUtil.hideProgress();
                    onAuthorizeFail(getString(R.string.unable_to_get_invitation_information_due_to_qrcode_error));
                }else {
                    LogUtils.i(TAG, "userName ----> " + userName);
                    LogUtils.i(TAG, "productName ----> " + productName);
                    LogUtils.i(TAG, "deviceAlias ----> " + deviceAlias);
                    LogUtils.i(TAG, "expiredAt ----> " + expiredAt);

                    // The current local time is formatted as yyyy-MM-dd HH:mm:ss and compared with
                    // expiredAt converted from UTC to local time. A non-negative diff from
                    // DateUtil.getDiff goes on to accept the share, and a negative one reports the
                    // code as expired.
                    String localTime = DateUtil.getCurTimeByFormat("yyyy-MM-dd HH:mm:ss");
                    String utc2Local = DateUtil.utc2Local(expiredAt);
                    long diff = DateUtil.getDiff(utc2Local, localTime);
                    if (diff >= 0){
                        // The outcome of acceptance arrives in didAcceptDeviceSharingByQRCode
                        // below.
                        GizDeviceSharing.acceptDeviceSharingByQRCode(MyApplication.getJzyToken(), qrCodeResultBean.getCode());
                    }else{
                        onAuthorizeFail(getString(R.string.qrcode_expired));
                    }
                }
            }

            @Override
            public void didAcceptDeviceSharingByQRCode(GizWifiErrorCode result) {
                super.didAcceptDeviceSharingByQRCode(result);
                LogUtils.i(TAG, result.toString());
                LogUtils.i(TAG, "result.ordinal() ---> " + result.ordinal());
                // Ordinals 0 and 188 both count as accepted and go on to server registration; any
                // other ordinal fails with the default message.
                if (result.ordinal() == 0 || result.ordinal() == 188){
                    // Registers the current account as a family member of the shared device, using
                    // nationCode and account read from preferences. The success message is sent
                    // only when this request succeeds.
                    new RequestBean(UrlConstant.POST_ADD_FAMILY_MEMBER_4_JZY_DEVICE, 2001).addHead("localize", getString(R.string.localize))
                            .addParam("deviceId", qrCodeResultBean.getDeviceId())
                            .addParam("nationCode", SPUtil.getString(MyApplication.getGlobalContext(), "nationCode"))
                            .addParam("phone", SPUtil.getString(MyApplication.getGlobalContext(), "account"))
                            .setCallback(new SimpleCallBack() {
                        @Override
                        public void onSuccess(ResponseBean responseBean) {
                            mHandler.sendEmptyMessage(MESSAGE_AUTHORIZE_SUCCESS);
                        }

                        @Override
                        public void onUnlogin(String msg) {
                            mActivity.onUnlogin();
                        }

                        @Override
                        public void onError(ResponseBean responseBean) {
                            super.onError(responseBean);
                            // Passing null makes onAuthorizeFail fall back to the generic
                            // authorization_failed text.
                            onAuthorizeFail(null);
                        }
                    }).request(mContext);
                }else{
                    onAuthorizeFail(null);
                }
            }


        });

        //显示进度条
        Message message = Message.obtain();
        // Progress is shown through the handler, like every other UI change, and queued before the
        // check request starts.
        message.what = MESSAGE_SHOW_PROGRESS;
        message.obj = getString(R.string.authorizing);
        mHandler.sendMessage(message);
        // Starts the chain; its result comes back in didCheckDeviceSharingInfoByQRCode.
        GizDeviceSharing.checkDeviceSharingInfoByQRCode(MyApplication.getJzyToken(), qrCodeResultBean.getCode());
    }

    @Override
    protected void setListener() {
        titleView.setOnTitleMenuClickListener(new SimpleTitleMenuClickListener(){
            @Override
            public void onClickImLeftListener() {
                finish();
            }

            @Override
            public void onClickTvRightListener() {
                super.onClickTvRightListener();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the static listener that initData installed.
        GizDeviceSharing.setListener(null);
    }

    /**
     * Funnels every failure into a single MESSAGE_AUTHORIZE_FAIL message. Null or empty info
     * becomes authorization_failed, so the handler always has text to toast.
     */
    private void onAuthorizeFail(String info){
        String authorizeFailInfo = TextUtils.isEmpty(info) ? getString(R.string.authorization_failed) : info;
        Message message = Message.obtain();
        message.what = MESSAGE_AUTHORIZE_FAIL;
        message.obj = authorizeFailInfo;
        mHandler.sendMessage(message);
    }
}
