/*
 * Resets an account password by phone number in two server calls. Tapping the get-code text checks
 * the phone, then posts the nation code and phone with an RSA-encrypted send time and an MD5
 * signature. On success a 60-second DownTimer drives onTick and onFinish, which relabel the text
 * and hold getValidcodeEnable false, so no second request goes out meanwhile. The confirm button
 * runs forgetPass, which validates the phone, code and new password and posts them as a signed
 * ValidParam. nationCode and phone are shared fields that the code request fills and forgetPass
 * reads.
 */
package com.selrevex.bluetoothcontroller.ui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.bean.ValidParam;
import com.selrevex.bluetoothcontroller.constant.UrlConstant;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseAutoLayoutCommonActivity;
import com.selrevex.bluetoothcontroller.ui.customeview.ClearWriteEditText;
import com.selrevex.bluetoothcontroller.utils.CommonUtils;
import com.selrevex.bluetoothcontroller.utils.encrypt.MD5Util;
import com.selrevex.bluetoothcontroller.utils.encrypt.RSAUtils;
import com.zwj.customview.progress.ProgressBean;
import com.zwj.customview.progress.ProgressUtil;
import com.zwj.customview.titleview.CommonTitleView;
import com.zwj.customview.titleview.SimpleTitleMenuClickListener;
import com.zwj.zwjutils.JsonUtil;
import com.zwj.zwjutils.ToastUtil;
import com.zwj.zwjutils.downtime.DownTimer;
import com.zwj.zwjutils.downtime.DownTimerListener;
import com.zwj.zwjutils.encrypt.Base64Utils;
import com.zwj.zwjutils.net.bean.RequestBean;
import com.zwj.zwjutils.net.bean.ResponseBean;
import com.zwj.zwjutils.net.callback.SimpleCallBack;

import java.security.PublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ForgetPassActivity extends BaseAutoLayoutCommonActivity implements DownTimerListener {


    private ClearWriteEditText etPhone;
    private ClearWriteEditText etNewPass;
    private ClearWriteEditText etValidCode;
    private Button btnConfirm;
    private CommonTitleView titleView;
    private TextView tvGetValidCode;
    /**
     * Filled only by the get-code handler and read again by forgetPass when it builds ValidParam.
     */
    private String nationCode;
    private String phone;
    private DownTimer downTimer;
    private static final int TOAST_MSG = 2;
    /**
     * Gate for code requests: onTick clears it and onFinish sets it again, so it is false for as
     * long as the countdown runs.
     */
    boolean getValidcodeEnable = true;
    private ImageView ivLaw;
    /**
     * Current visibility of the new-password field; it starts false, so the first tap on ivLaw
     * shows the text.
     */
    private boolean isShowPwd;
    private EditText etNationCode;

    @Override
    protected void findViews() {

        titleView = (CommonTitleView) getView(R.id.id_title);
        etPhone = (ClearWriteEditText) getView(R.id.et_account);
        etNewPass = (ClearWriteEditText) getView(R.id.et_new_pass);
        etValidCode = (ClearWriteEditText) getView(R.id.et_validcode);
        tvGetValidCode = (TextView) getView(R.id.tv_get_validcode);
        btnConfirm = (Button) getView(R.id.btn_confirm);
        ivLaw = (ImageView) getView(R.id.iv_law);
        etNationCode = (EditText) getView(R.id.et_country_code);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        etPhone.requestFocus();
    }

    @Override
    protected void setListener() {

        titleView.setOnTitleMenuClickListener(new SimpleTitleMenuClickListener() {
            @Override
            public void onClickImLeftListener() {
                finish();
            }
        });

        //获取验证码
        tvGetValidCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read again on every tap, so the shared fields match what this
                // request sends.
                nationCode = etNationCode.getText().toString().trim();
                phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.phone_cannot_be_null);
                    return;
                }
                // isDigitsOnly refuses a plus sign, spaces or dashes, so the phone must be plain
                // digits; the nation code comes from its own field.
                if(!TextUtils.isDigitsOnly(phone)){
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.phone_number_format_is_incorrect);
                    return;
                }
                // While the countdown runs, taps get past the phone checks but then do nothing,
                // with no toast.
                if (getValidcodeEnable) {
                    ProgressBean progressBean = new ProgressBean().setLoadingTip(getString(R.string.sending_validcode))
                            .setColor(R.color.color_orange).setCancelable(false);
                    progressBean.startProgress(mContext);


                    // Current time in milliseconds as a decimal string. It is both encrypted into
                    // the sendTime header and appended to the signature source, so both carry the
                    // same instant.
                    String date = String.valueOf(new Date().getTime());
                    try {

                        // The public key is read from an app asset on each tap; an IO or key error
                        // lands in the catch below.
                        PublicKey publicKey = RSAUtils.loadPublicKey(mContext.getAssets().open("rsa_public_key_for_veridy_code.pem"));
                        String sendTime = Base64Utils.encode(RSAUtils.encryptData(date.getBytes(), publicKey));

                        Map<String, Object> map = new HashMap<>();
                        map.put("nationCode", nationCode);
                        map.put("phone", phone);
                        // The signature source is the map's JSON, then an underscore, then the
                        // millisecond string; its MD5 goes in the m header.
                        String signSource = JsonUtil.toJSONString(map);

                        signSource = signSource + "_" + date;


                        // Request id 2001. onFinished closes the progress dialog that
                        // startProgress opened above.
                        new RequestBean(UrlConstant.POST_GET_VALID_CODE, 2001)
                                .addParam("data", JsonUtil.toJSONString(map))
                                .addHead("sendTime", sendTime)
                                .addHead("m", MD5Util.md5(signSource))
                                .addHead("localize", getString(R.string.localize))
                                .setCallback(new SimpleCallBack() {
                                    @Override
                                    public void onSuccess(ResponseBean responseBean) {
                                        // A new timer is made for each successful send, and the
                                        // activity itself receives its ticks and finish.
                                        downTimer = new DownTimer();
                                        downTimer.setListener(ForgetPassActivity.this);
                                        downTimer.startDown(60 * 1000);
                                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.the_verification_code_has_been_sent);
                                    }

                                    @Override
                                    public void onError(ResponseBean responseBean) {
                                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.send_validcode_fail);
                                    }

                                    @Override
                                    public void onFinished(ResponseBean responseBean) {
                                        super.onFinished(responseBean);
                                        ProgressUtil.hideProgress();
                                    }
                                }).request(MyApplication.getGlobalContext());
                    } catch (Exception e) {
                        // If loading or encrypting throws before the request is sent, no callback
                        // closes the dialog, so it is hidden here.
                        ProgressUtil.hideProgress();
                        ToastUtil.toast(MyApplication.getGlobalContext(), "error:" + e.getMessage());
                    }

                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPass();
            }
        });

        /**
         * 设置密码的可见与不可见
         */
        ivLaw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isShowPwd = !isShowPwd;
                String passStr = etNewPass.getText().toString();
                if (isShowPwd) {
                    etNewPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ivLaw.setImageResource(R.drawable.button_visible);
                } else {
                    ivLaw.setImageResource(R.drawable.button_invisible);
                    etNewPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // After the input type changes, the cursor is put back at the end of the unchanged
                // text.
                etNewPass.setSelection(passStr.length());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // downTimer stays null when no code was ever sent successfully; otherwise the countdown is
        // stopped as the screen goes away.
        if (downTimer != null) {
            downTimer.stopDown();
        }
    }

    /**
     * Checks input in the order phone, code, password, and stops at the first failure with a
     * toast. The password is trimmed before the length check, which accepts 6 to 18 characters: a
     * 5-character password is refused and an 18-character one passes.
     */
    private void forgetPass() {

        phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.phone_cannot_be_null);
            return;
        }


        String validCode = etValidCode.getText().toString();
        if (TextUtils.isEmpty(validCode)) {
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.validcode_cannot_be_null);
            return;
        }

        String newPassStr = etNewPass.getText().toString().trim();
        if (TextUtils.isEmpty(newPassStr)) {
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.password_cannot_be_null);
            return;
        }
        //判断密码长度、判断密码中不能有中文
        if(newPassStr.length() < 6 || newPassStr.length() > 18){
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.pass_len_is_6_18_digits);
            return;
        }
        if (CommonUtils.isChinese(newPassStr)) {
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.pass_cannot_be_used_in_Chinese);
            return;
        }
        // nonce is a random number from 0 to 999 and timestamp the current milliseconds; together
        // with the phone and the Base64 password they feed CommonUtils.generatorSign.
        String nonce = String.valueOf(new Random().nextInt(1000));
        String timestamp = String.valueOf(new Date().getTime());
        // The password is sent Base64-encoded from the bytes of getBytes in the platform default
        // charset.
        String base64Pass = Base64Utils.encode(newPassStr.getBytes());
        new ProgressBean().setLoadingTip(getResources().getString(R.string.requesting)).setColor(R.color.color_orange).setCancelable(false).startProgress(mContext);
        ValidParam validParam = new ValidParam(nationCode, phone, validCode, base64Pass, timestamp, nonce, CommonUtils.generatorSign(phone, base64Pass, timestamp, nonce));
        new RequestBean(UrlConstant.POST_FORGET, 2001).addHead("localize", getString(R.string.localize))
                .setBodyContent(JSON.toJSONString(validParam)).setCallback(new SimpleCallBack() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                ToastUtil.toast(MyApplication.getGlobalContext(), getString(R.string.password_modify_success));
                finish();
            }

            @Override
            public void onUnlogin(String message) {
                super.onUnlogin(message);
                mActivity.onUnlogin();
            }

            @Override
            public void onFinished(ResponseBean responseBean) {
                super.onFinished(responseBean);
                ProgressUtil.hideProgress();
            }

            @Override
            public void onError(ResponseBean responseBean) {
                // Shows the server's message rather than a fixed string.
                ToastUtil.toast(MyApplication.getGlobalContext(), responseBean.getMessage());
            }
        }).request(mContext);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds left come from integer division, so 45300 ms shows as 45s. Disabling the
        // text on every tick keeps it unclickable for the whole countdown.
        tvGetValidCode.setText(String.valueOf(millisUntilFinished / 1000) + "s");
        tvGetValidCode.setEnabled(false);
        getValidcodeEnable = false;

    }

    @Override
    public void onFinish() {

        // Restores the label and reopens the gate so a new code can be requested.
        tvGetValidCode.setText(R.string.get_validcode);
        tvGetValidCode.setEnabled(true);
        getValidcodeEnable = true;
    }

    @Override
    protected int getContentViewId() {

        return R.layout.activity_forget_pass;
    }

}
