/*
 * Shows a QR code for sharing a Wi-Fi device. It reads the device from the intent and asks the
 * Gizwits sharing API for a sharing QR bitmap. It then decodes that bitmap with ZXing and keeps
 * the text after "code=". That code is wrapped with the device id into JSON, Base64-encoded and
 * drawn as a new QR code. A loading panel stays visible from the request until the sharing
 * callback returns, whatever its outcome.
 */
package com.selrevex.bluetoothcontroller.ui.activity.wifi;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.bean.wifi.QRCodeResultBean;
import com.selrevex.bluetoothcontroller.bean.wifi.WifiDeviceBean;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseAutoLayoutCommonActivity;
import com.gizwits.gizwifisdk.api.GizDeviceSharing;
import com.gizwits.gizwifisdk.enumration.GizDeviceSharingWay;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizDeviceSharingListener;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.zhy.autolayout.utils.AutoUtils;
import com.zwj.customview.titleview.CommonTitleView;
import com.zwj.customview.titleview.SimpleTitleMenuClickListener;
import com.zwj.zwjutils.CommonUtil;
import com.zwj.zwjutils.LogUtils;
import com.zwj.zwjutils.ToastUtil;
import com.zwj.zwjutils.encrypt.Base64Utils;
import com.zxing.decode.BitmapDecoder;
import com.zxing.encode.EncodeHandler;

public class AddMemberActivity extends BaseAutoLayoutCommonActivity {

    private CommonTitleView titleView;
    private TextView tvDeviceName;
    private TextView tvDeviceId;
    private ImageView ivQrCode;
    private LinearLayout llLoading;

    private WifiDeviceBean wifiDeviceBean;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_member;
    }

    @Override
    protected void findViews() {
        titleView = (CommonTitleView) getView(R.id.id_title);
        tvDeviceName = (TextView) getView(R.id.tv_device_name);
        tvDeviceId = (TextView) getView(R.id.tv_device_id);
        ivQrCode = (ImageView) getView(R.id.iv_qr_code);
        llLoading = (LinearLayout) getView(R.id.ll_loading);
    }

    @Override
    protected boolean getNeedValidGestureLock() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The intent must carry a WifiDeviceBean under "WIFI_DEVICE"; if it is absent, the getters
        // below throw a NullPointerException.
        wifiDeviceBean = getIntent().getParcelableExtra("WIFI_DEVICE");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.wifi_device_name))
                .append(" ")
                .append(wifiDeviceBean.getDeviceName());
        tvDeviceName.setText(stringBuilder.toString());
        // setLength(0) reuses the builder for the id line, which reads as the label, a space, then
        // the device id.
        stringBuilder.setLength(0);
        stringBuilder.append(getString(R.string.wifi_device_id))
                .append(" ")
                .append(wifiDeviceBean.getDeviceId());
        tvDeviceId.setText(stringBuilder.toString());
        CommonUtil.showView(llLoading, true);

        // Sharing is requested by QR code with no extra arguments, and the outcome is reported
        // through didSharingDevice on the listener registered below.
        GizDeviceSharing.sharingDevice(MyApplication.getJzyToken(), wifiDeviceBean.getGizWifiDevice().getDid(),
                GizDeviceSharingWay.GizDeviceSharingByQRCode, null, null);
        GizDeviceSharing.setListener(new GizDeviceSharingListener() {
            @Override
            public void didSharingDevice(GizWifiErrorCode result, String did, int sharingID, Bitmap qrCode) {
                LogUtils.i(TAG, "sharingID ----> " + sharingID);
                LogUtils.i(TAG, "GizWifiErrorCode ----> " + result.toString());
                //result信息解析
                if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    BitmapDecoder bd = new BitmapDecoder(mContext);
                    // TRY_HARDER and PURE_BARCODE tell ZXing to search more thoroughly and to
                    // treat the bitmap as a bare code with no surrounding content.
                    bd.addHintParam(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                    bd.addHintParam(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
                    Result qrCodeResult = bd.getRawResult(qrCode);
                    if (qrCodeResult != null) {
                        createQrCode(qrCodeResult);
                    } else {
                        ToastUtil.toast(MyApplication.getGlobalContext(), R.string.share_fail);
                    }
                } else {
                    ToastUtil.toast(MyApplication.getGlobalContext(), R.string.share_fail);
                }
                // The loading panel is hidden on every path, whether sharing and decoding
                // succeeded or not.
                CommonUtil.showView(llLoading, false);
            }
        });
    }

    @Override
    protected void setListener() {
        titleView.setOnTitleMenuClickListener(new SimpleTitleMenuClickListener() {
            @Override
            public void onClickImLeftListener() {
                finish();
            }
        });
    }

    /**
     * Renders content as a QR bitmap sized by AutoUtils for 840; an encoding error is printed and
     * reported as a toast instead of being thrown.
     */
    private void createQRCode(String content) {
        Bitmap qrCodeBitmap = null;
        try {
            qrCodeBitmap = EncodeHandler.createQRCode(content, AutoUtils.getPercentWidthSize(840));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (qrCodeBitmap == null) {
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.create_qrcode_fail);
        } else {
            ivQrCode.setImageBitmap(qrCodeBitmap);
        }
    }

    /**
     * Turns the decoded sharing code into the app's own QR payload. The first "code=" in the
     * parsed text marks the start of the code, so "x?code=ab12" gives index 2, plus 5 is 7, and
     * the code is "ab12". Non-empty text without "code=" draws nothing and shows no message.
     */
    private void createQrCode(Result qrCodeResult) {
        ParsedResult parsedResult = ResultParser.parseResult(qrCodeResult);
        //创建二维码
        String qrCodeResultStr = parsedResult.toString();
        LogUtils.i(TAG, "qrCodeResult ----> " + qrCodeResultStr);
        if (TextUtils.isEmpty(qrCodeResultStr)) {
            ToastUtil.toast(MyApplication.getGlobalContext(), R.string.share_fail);
            return;
        } else if (qrCodeResultStr.contains("code=")) {
            String jzyCode = qrCodeResultStr.substring(qrCodeResultStr.indexOf("code=") + 5);
            LogUtils.i(TAG, "jzyCode ----> " + jzyCode);
            byte[] bytes = jzyCode.getBytes();
            // Each byte of the code is logged on its own line at info level.
            for (byte b : bytes) {
                LogUtils.i(TAG, " ----> " + b);
            }
            QRCodeResultBean qrCodePara = new QRCodeResultBean();
            qrCodePara.setCode(jzyCode);
            qrCodePara.setDeviceId(wifiDeviceBean.getDeviceId());
            // The payload is the JSON of a QRCodeResultBean holding the code and device id, turned
            // into bytes and Base64-encoded, so the drawn QR holds that Base64 text rather than
            // the raw code.
            String content = Base64Utils.encode(JSON.toJSONString(qrCodePara).getBytes());
            createQRCode(content);
        }
    }
}
