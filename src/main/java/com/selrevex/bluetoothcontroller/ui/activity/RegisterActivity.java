/*
 * Drives a phone-number sign-up screen in three stages: a verification-code request guarded by a
 * 60-second countdown, a registration POST to the app server, and then a second account
 * registration through the GizWifiSDK whose outcome arrives in didRegisterUser. Field state
 * carries data between the stages. Every click reads phone and nationCode, and register's success
 * callback fills account, jzyAccountStr and jzyPass, which didRegisterUser then reads, so it
 * depends on that callback having run first. After the SDK outcome, one of two things happens: the
 * linked account is posted to the server and credentials are saved before MainActivity opens, or
 * the server is told the link failed. A text log of the SDK stage is gathered and sent through
 * uploadLog via a shared static Handler.
 */
package com.selrevex.bluetoothcontroller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.bean.Account;
import com.selrevex.bluetoothcontroller.bean.JzyAccount;
import com.selrevex.bluetoothcontroller.bean.RegisterParam;
import com.selrevex.bluetoothcontroller.constant.UrlConstant;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseJZYActivity;
import com.selrevex.bluetoothcontroller.ui.customeview.ClearWriteEditText;
import com.selrevex.bluetoothcontroller.utils.CommonUtils;
import com.selrevex.bluetoothcontroller.utils.encrypt.MD5Util;
import com.selrevex.bluetoothcontroller.utils.encrypt.RSAUtils;
import com.selrevex.bluetoothcontroller.utils.jzy.JZYUtil;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.zwj.customview.progress.ProgressBean;
import com.zwj.customview.progress.ProgressUtil;
import com.zwj.customview.titleview.CommonTitleView;
import com.zwj.customview.titleview.SimpleTitleMenuClickListener;
import com.zwj.zwjutils.JsonUtil;
import com.zwj.zwjutils.LogUtils;
import com.zwj.zwjutils.SPUtil;
import com.zwj.zwjutils.ToastUtil;
import com.zwj.zwjutils.downtime.DownTimer;
import com.zwj.zwjutils.downtime.DownTimerListener;
import com.zwj.zwjutils.encrypt.Base64Utils;
import com.zwj.zwjutils.net.bean.RequestBean;
import com.zwj.zwjutils.net.bean.ResponseBean;
import com.zwj.zwjutils.net.callback.SimpleCallBack;

import java.io.InputStream;
import java.security.PublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Acts as its own click listener for the code, register and eye buttons, and as the countdown
 * listener, so onTick and onFinish drive the get-code button.
 */
public class RegisterActivity extends BaseJZYActivity implements View.OnClickListener, DownTimerListener {

    private ClearWriteEditText etPass;                         //输入密码ET
    private ClearWriteEditText etRepass;                   //重复输入密码ET
    private ImageView ivLaw;                                  //控制是否显示明文
    /**
     * Eye toggle for the repeated-password field; it pairs with isShowRepwd the way ivLaw pairs
     * with isShowPwd.
     */
    private ImageView ivLawRepass;

    private ClearWriteEditText etAccount;                  //账号
    private ClearWriteEditText etValidCode;                         //验证码
    private TextView tvGetValidCode;                            //获取验证码
    private Button btnRegister;                              //注册
    private LinearLayout llRootView;                       //根布局
    /**
     * Country calling code typed by the user; it is read into nationCode on each click and sent
     * with both the code request and the registration.
     */
    private EditText etNationCode;

    private String password;                   //输入密码
    /**
     * Trimmed on every onClick before the switch, so register and uploadLog use the value from the
     * most recent click.
     */
    private String phone;                    //账号
    private CommonTitleView titleView;

    /**
     * Current visibility state of the password field; it is flipped before the input type changes,
     * so true means the text is now shown.
     */
    private boolean isShowPwd;                //是否显示密码
    private boolean isShowRepwd;
    private static final int TOAST_MSG = 2;
    /**
     * Static, so one Handler is shared by all instances; it queues uploadLogRunnable, and
     * removeCallbacks on it cancels a pending upload before a new one is posted.
     */
    private static Handler mHandler = new Handler();
    /**
     * Gate for the code request: onTick sets it false and onFinish sets it true, so clicks during
     * the countdown still pass the phone checks but send nothing.
     */
    boolean getValidcodeEnable = true;

    /**
     * Null until the first successful code request; a new timer is created on each success and
     * stopped in onDestroy.
     */
    private DownTimer downTimer;
    /**
     * Set in register's success callback to "rel" plus the phone, then registered with the SDK,
     * sent to the server and saved under JZY_ACCOUNT.
     */
    private String jzyAccountStr;
    /**
     * Produced by JZYUtil.generateJzyPass for the SDK account; it is saved under JZY_PASS only
     * after the server accepts the link.
     */
    private String jzyPass;
    /**
     * Parsed from the registration response; its pwd is overwritten with the Base64 password, so
     * that form is what ends up in preferences.
     */
    private Account account;
    /**
     * Snapshot of the text that uploadLog sends; it is replaced from the StringBuilder each time
     * an upload is scheduled.
     */
    private String log;

    private String nationCode;
    /**
     * Kept in a field so onFinished can remove this same instance from mHandler, cancelling the
     * delayed post from didRegisterUser, before posting it again.
     */
    private Runnable uploadLogRunnable = new Runnable() {
        @Override
        public void run() {
            uploadLog();
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_register;
    }

    @Override
    protected void findViews() {
        llRootView = (LinearLayout) getView(R.id.rootView);
        titleView = (CommonTitleView) getView(R.id.id_title);
        etAccount = (ClearWriteEditText) getView(R.id.et_account);
        etPass = (ClearWriteEditText) getView(R.id.et_pass);
        etValidCode = (ClearWriteEditText) getView(R.id.et_validcode);
        tvGetValidCode = (TextView) getView(R.id.tv_get_validcode);
        btnRegister = (Button) getView(R.id.btn_register);
        etRepass = (ClearWriteEditText) getView(R.id.et_repass);
        ivLaw = (ImageView) getView(R.id.iv_law);
        ivLawRepass = (ImageView) getView(R.id.iv_law_repass);
        etNationCode = (EditText) getView(R.id.et_country_code);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        etAccount.requestFocus();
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
                Intent intent = new Intent(mContext, LoginActivity.class);
                // CLEAR_TOP reuses a LoginActivity already lower in the task and finishes the
                // activities above it, this screen included, instead of stacking a new login
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        tvGetValidCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        ivLaw.setOnClickListener(this);
        ivLawRepass.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both values are read before the switch, so every click, even an eye toggle, refreshes
        // the fields that register and uploadLog use later.
        phone = etAccount.getText().toString().trim();
        nationCode = etNationCode.getText().toString().trim();
        switch (view.getId()) {

            case R.id.btn_register:
                register();
                break;
            case R.id.iv_law:
                // The flag flips first, so the branch below applies the new state.
                isShowPwd = !isShowPwd;
                String text1 = etPass.getText().toString();
                if (isShowPwd) {
                    //设置EditText的内容为显式
                    etPass.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ivLaw.setImageResource(R.drawable.button_visible);
                } else {
                    //隐藏EditText的内容
                    ivLaw.setImageResource(R.drawable.button_invisible);
                    etPass.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // existing text.
                etPass.setSelection(text1.length());
                break;
            case R.id.iv_law_repass:
                //重复密码的显示切换
                isShowRepwd = !isShowRepwd;
                String text2 = etRepass.getText().toString();
                if (isShowRepwd) {
                    etRepass.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ivLawRepass.setImageResource(R.drawable.button_visible);
                } else {
                    ivLawRepass.setImageResource(R.drawable.button_invisible);
                    etRepass.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                }
                etRepass.setSelection(text2.length());
                break;
            case R.id.tv_get_validcode:
                // These checks run before the countdown gate, so an empty or non-digit number
                // still gets a toast during the countdown; for example "138-1" fails isDigitsOnly.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.phone_cannot_be_null);
                    return;
                } else if (!TextUtils.isDigitsOnly(phone)) {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.phone_number_format_is_incorrect);
                    return;
                }
                if (getValidcodeEnable) {
                    LogUtils.i(TAG, "nationCode ----> " + nationCode);
                    LogUtils.i(TAG, "phone ----> " + phone);
                    new ProgressBean().setLoadingTip(getString(R.string.sending_validcode)).setColor(R.color.color_orange).setCancelable(false).startProgress(mContext);
                    // Current epoch milliseconds as text; the same string is RSA-encrypted for the
                    // sendTime header and appended to the digest input for the m header.
                    String time = String.valueOf(new Date().getTime());
                    InputStream is = null;
                    try {
                        is = mContext.getAssets().open("rsa_public_key_for_veridy_code.pem");
                        PublicKey publicKey = RSAUtils.loadPublicKey(is);
                        String timeEnc = Base64Utils.encode(RSAUtils.encryptData(time.getBytes(), publicKey));

                        Map<String, String> data = new HashMap<>();
                        data.put("nationCode", nationCode);
                        data.put("phone", phone);
                        // Digest input is the JSON of the data map, an underscore and the time
                        // string, as in <json>_<time>; its MD5 goes in the m header.
                        String m = JsonUtil.toJSONString(data) + "_" + time;
                        new RequestBean(UrlConstant.POST_GET_VALID_CODE, 2001)
                                .addHead("localize", getString(R.string.localize))
                                .addParam("data", JsonUtil.toJSONString(data))
                                .addHead("sendTime", timeEnc)
                                .addHead("m", MD5Util.md5(m))
                                .setCallback(new SimpleCallBack() {
                                    @Override
                                    public void onSuccess(ResponseBean responseBean) {
                                        // A new timer per success with this activity as listener,
                                        // so onTick disables the button each second and onFinish
                                        // re-enables it after 60000 ms.
                                        downTimer = new DownTimer();
                                        downTimer.setListener(RegisterActivity.this);//设置倒计时监听
                                        downTimer.startDown(60 * 1000L);//开始倒计时
                                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.the_verification_code_has_been_sent);
                                    }

                                    @Override
                                    public void onError(ResponseBean responseBean) {
                                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.send_validcode_fail);
                                    }

                                    @Override
                                    public void onFinished(ResponseBean responseBean) {
                                        super.onFinished(responseBean);
                                        // Hiding the dialog here covers both the success and the
                                        // error path.
                                        ProgressUtil.hideProgress();
                                    }
                                }).request(MyApplication.getGlobalContext());
                    } catch (Exception e) {
                        ProgressUtil.hideProgress();
                        ToastUtil.toast(MyApplication.getGlobalContext(), "error:" + e.getMessage());
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no code was ever sent; otherwise the countdown is stopped along with the
        // screen.
        if (null != downTimer) {
            downTimer.stopDown();
        }
    }

    /**
     * Validates the form, then posts the registration; on success it starts the SDK registration,
     * whose result continues in didRegisterUser. It uses the phone and nationCode captured by
     * onClick, not a fresh read of those fields.
     */
    private void register() {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.phone_cannot_be_null);
            return;
        }
        String validCode = etValidCode.getText().toString();
        if (TextUtils.isEmpty(validCode)) {
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.validcode_cannot_be_null);
            return;
        }
        password = etPass.getText().toString().trim();
        String spwd = etRepass.getText().toString().trim();
        // Length rule on trimmed text: the password must be 6 to 18 characters and the repeat at
        // least 6, so 5 or 19 characters get the length toast; a repeat longer than 18 goes on to
        // the equality check and fails there.
        if (password.length() < 6 || spwd.length() < 6 || password.length() > 18) {
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.pass_len_is_6_18_digits);
            return;
        }

        Message msg = Message.obtain();
        msg.what = TOAST_MSG;
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(spwd)) {
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.password_cannot_be_null);
        } else if (CommonUtils.isChinese(password)) {            //检测密码是否合法
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.pass_cannot_be_used_in_Chinese);
        } else if (!password.equals(spwd)) {
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.two_input_password_not_equals);
        } else {
            // The nonce is a random integer from 0 to 999 as text; together with the phone, the
            // Base64 password and the millisecond timestamp it feeds CommonUtils.generatorSign.
            String nonce = String.valueOf(new Random().nextInt(1000));
            String timestamp = String.valueOf(new Date().getTime());
            // The password is sent and later stored in this Base64 form of its default-charset
            // bytes; for example "abc123" becomes "YWJjMTIz".
            String pwd = Base64Utils.encode(password.getBytes());
            new ProgressBean().setLoadingTip(getResources().getString(R.string.registering)).setColor(R.color.color_orange).setCancelable(false).startProgress(mContext);
            LogUtils.i(TAG, "timestamp:" + timestamp);
            RegisterParam param = new RegisterParam(nationCode, phone, validCode, pwd, timestamp, nonce, CommonUtils.generatorSign(phone, pwd, timestamp, nonce));
            // Region fields come from MyApplication; isNeedLocation keeps asking for location
            // while MyApplication.isLocationSuccess is false.
            param.setCountry(MyApplication.country);
            param.setProvince(MyApplication.province);
            param.setCity(MyApplication.city);
            param.setDistrict(MyApplication.district);
            LogUtils.i(TAG, param.toString());
            new RequestBean(UrlConstant.POST_REGISTER, 2001)
                    .addHead("localize", getString(R.string.localize))
                    .setBodyContent(JSON.toJSONString(param))
                    .setCallback(new SimpleCallBack(){

                        @Override
                        public void onSuccess(ResponseBean bean) {
                            // The progress dialog is left open here; the callbacks in
                            // didRegisterUser hide it later.
                            account = JsonUtil.getObject(bean.getResult(), Account.class);
                            // The SDK account name is "rel" followed by the phone, so phone 123
                            // gives rel123.
                            jzyAccountStr = "rel" + RegisterActivity.this.phone;
                            jzyPass = JZYUtil.generateJzyPass();
                            // Stores the Base64 form so didRegisterUser saves it under pwd and
                            // pwd_ plus the phone.
                            account.setPwd(pwd);
                            //注册到机智云
                            GizWifiSDK.sharedInstance().registerUser(jzyAccountStr, jzyPass, null, GizUserAccountType.GizUserNormal);
                        }

                        @Override
                        public void onFinished(ResponseBean responseBean) {
                            super.onFinished(responseBean);
                        }

                        @Override
                        public void onError(ResponseBean bean) {
                            // On failure the server message is shown and the dialog closed, and no
                            // SDK registration is attempted.
                            ToastUtil.toast(mContext, bean.getMessage());
                            ProgressUtil.hideProgress();
                        }
                    }).request(mContext);
        }
    }

    @Override
    public void onTick(long time) {
        // time is the remaining milliseconds, shown in whole seconds by integer division; for
        // example 45300 becomes 45s.
        tvGetValidCode.setText(String.valueOf(time / 1000) + "s");
        // Disabled on every tick rather than once, so the button stays off for the whole
        // countdown.
        tvGetValidCode.setEnabled(false);
        getValidcodeEnable = false;
    }

    @Override
    public void onFinish() {
        // Restores the label and re-enables both the view and the gate flag.
        tvGetValidCode.setText(R.string.get_validcode);
        tvGetValidCode.setEnabled(true);
        getValidcodeEnable = true;
    }


    /**
     * Handles the SDK registration outcome given as result, uid and token, reading account,
     * jzyPass and jzyAccountStr set in register's success callback. Each branch records its steps
     * in sb and schedules uploadLog twice: once delayed at the end of this method and once from
     * its onFinished.
     */
    @Override
    protected void didRegisterUser(GizWifiErrorCode result, String uid, String token) {
        // Shared with the callbacks below, which append their outcome after this method has
        // returned; the log field copies it at each scheduling point.
        StringBuilder sb = new StringBuilder();
        sb.append("accountId: ").append(account.getId()).append("; ")
                .append("phone ---> ").append(account.getPhone()).append("; ")
                .append("uid ---> ").append(uid).append("; ")
                .append("jzy token ---> ").append(token).append("; ")
                .append("jzy result ---> ").append(JSON.toJSONString(result));
        LogUtils.i(TAG, sb.toString());
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            // The token is set before the link request and set back to null in onError if the
            // server rejects the link.
            MyApplication.setToken(account.getToken());
            JzyAccount jzyAccount = new JzyAccount();
            jzyAccount.setAccountId(account.getId());
            jzyAccount.setJzyUid(uid);
            jzyAccount.setJzyToken(token);
            jzyAccount.setJzyPwd(jzyPass);
            jzyAccount.setJzyAccount(jzyAccountStr);

            new RequestBean(UrlConstant.POST_REGISTER_JZYACCOUNT, 2001)
                    .addHead("localize", getString(R.string.localize))
                    .setBodyContent(JSON.toJSONString(jzyAccount))
                    .setCallback(new SimpleCallBack() {
                        @Override
                        public void onSuccess(ResponseBean bean) {
                            ProgressUtil.hideProgress();
                            // Saved only after the server accepts the link; pwd is the Base64 form
                            // set in register, and it is also written under pwd_ plus the phone.
                            SPUtil.putString(MyApplication.getGlobalContext(), "accountId", account.getId());
                            SPUtil.putString(MyApplication.getGlobalContext(), "nationCode", account.getNationCode());
                            SPUtil.putString(MyApplication.getGlobalContext(), "account", phone);
                            SPUtil.putString(MyApplication.getGlobalContext(), "pwd", account.getPwd());
                            SPUtil.putString(MyApplication.getGlobalContext(), "JZY_ACCOUNT", jzyAccountStr);
                            SPUtil.putString(MyApplication.getGlobalContext(), "JZY_PASS", jzyPass);
                            SPUtil.putString(MyApplication.getGlobalContext(), "JZY_UID", uid);
                            SPUtil.putString(MyApplication.getGlobalContext(), "JZY_TOKEN", token);
                            SPUtil.putString(MyApplication.getGlobalContext(), "pwd_" + account.getPhone(), account.getPwd());
                            sb.append("register success : onSuccess");
                            Intent intent = new Intent(mContext, MainActivity.class);
                            // CLEAR_TASK with NEW_TASK removes every activity in the task, so back
                            // from MainActivity does not return to registration or login.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//清空掉以前的任务栈
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onFinished(ResponseBean responseBean) {
                            super.onFinished(responseBean);
                            // Removes the delayed post from the end of didRegisterUser if it is
                            // still pending, then posts again so the upload carries the text
                            // appended by onSuccess or onError.
                            mHandler.removeCallbacks(uploadLogRunnable);
                            RegisterActivity.this.log = sb.toString();
                            mHandler.post(uploadLogRunnable);
                        }

                        @Override
                        public void onError(ResponseBean bean) {
                            ProgressUtil.hideProgress();
                            ToastUtil.toast(mContext, bean.getMessage());
                            MyApplication.setToken(null);
                            sb.append("register success : onError");
                        }
                    }).request(mContext);
        } else {
            // Any result other than GIZ_SDK_SUCCESS: the server is told the link failed for this
            // accountId, and the progress dialog stays open until onFinished.
            new RequestBean(UrlConstant.POST_REGISTER_JZYACCOUNT_FAIL, 2001)
                    .addHead("localize", getString(R.string.localize))
                    .addParam("accountId", account.getId())
                    .setCallback(new SimpleCallBack() {
                        @Override
                        public void onSuccess(ResponseBean bean) {
                            //需要提示注册失败
                            sb.append("register fail : onSuccess");
                            // Shown only when the failure report itself succeeds; on error the
                            // server message is shown instead.
                            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.register_fail);

                        }

                        @Override
                        public void onFinished(ResponseBean responseBean) {
                            super.onFinished(responseBean);
                            ProgressUtil.hideProgress();
                            mHandler.removeCallbacks(uploadLogRunnable);
                            RegisterActivity.this.log = sb.toString();
                            mHandler.post(uploadLogRunnable);
                        }

                        @Override
                        public void onError(ResponseBean bean) {
                            ToastUtil.toast(mContext, bean.getMessage());
                            sb.append("register fail : onError");
                        }
                    }).request(mContext);
        }
        // Runs right after the request starts, so the log here may hold only the SDK summary. The
        // upload fires after 1200 ms unless onFinished cancels it first; for example, a callback
        // ending at 800 ms replaces it with an immediate upload of the longer log.
        log = sb.toString();
        mHandler.postDelayed(uploadLogRunnable, 1200);
    }

    @Override
    public boolean isNeedLocation() {
        // Reports that location is still needed while MyApplication.isLocationSuccess is false;
        // register reads the resulting region fields from MyApplication.
        return !MyApplication.isLocationSuccess;
    }


    /**
     * Posts the phone and the log snapshot; no callback is set, so the result is not handled here.
     */
    private void uploadLog() {
        new RequestBean(UrlConstant.POST_REGISTER_LOG, 2001)
                .addHead("localize", getString(R.string.localize))
                .addParam("phone", phone)
                .addParam("log", log)
                .request(mContext);
    }
}
