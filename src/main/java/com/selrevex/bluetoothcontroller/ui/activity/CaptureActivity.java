package com.selrevex.bluetoothcontroller.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.bean.wifi.QRCodeResultBean;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseAutoLayoutCommonActivity;
import com.selrevex.bluetoothcontroller.ui.activity.wifi.AuthorizeResultActivity;
import com.zwj.customview.titleview.CommonTitleView;
import com.zwj.customview.titleview.SimpleTitleMenuClickListener;
import com.zwj.zwjutils.LogUtils;
import com.zwj.zwjutils.ToastUtil;
import com.zxing.decode.BitmapDecoder;

import java.io.InputStream;

/**
 * Scans a family-share QR code: takes a picture with the system camera, reads the QR code in
 * it (Base64 of the JSON {code, deviceId, manufacturers} that AddMemberActivity draws) and opens
 * AuthorizeResultActivity with it. A picture without such a code shows a toast; either way, and
 * when the camera is cancelled, this screen closes.
 */
public class CaptureActivity extends BaseAutoLayoutCommonActivity {

    private static final int REQUEST_TAKE_PICTURE = 1;

    private CommonTitleView titleView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void findViews() {
        titleView = (CommonTitleView) getView(R.id.id_title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // After a re-creation the camera is already open.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PICTURE);
            } catch (ActivityNotFoundException | SecurityException e) {
                // No camera app, or the camera permission was refused.
                ToastUtil.toast(MyApplication.getGlobalContext(), R.string.cannot_open_camera);
                finish();
            }
        }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE_PICTURE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            QRCodeResultBean qrCodeResultBean = parseQrCode(getPicture(data));
            if (qrCodeResultBean == null) {
                ToastUtil.toast(MyApplication.getGlobalContext(), R.string.no_valid_qrcode_found);
            } else {
                Intent intent = new Intent(mContext, AuthorizeResultActivity.class);
                intent.putExtra("qrCodeResultBean", qrCodeResultBean);
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * The picture the camera returned: the small bitmap in the "data" extra, or the image at the
     * returned Uri.
     */
    private Bitmap getPicture(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null && extras.get("data") instanceof Bitmap) {
            return (Bitmap) extras.get("data");
        }
        if (data.getData() != null) {
            InputStream in = null;
            try {
                in = getContentResolver().openInputStream(data.getData());
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                LogUtils.i(TAG, "read picture fail: " + e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        LogUtils.i(TAG, "close picture fail: " + e);
                    }
                }
            }
        }
        return null;
    }

    /** The share in the picture's QR code, or null if there is no such code. */
    private QRCodeResultBean parseQrCode(Bitmap picture) {
        if (picture == null) {
            return null;
        }
        BitmapDecoder decoder = new BitmapDecoder(mContext);
        decoder.addHintParam(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result result = decoder.getRawResult(picture);
        if (result == null || TextUtils.isEmpty(result.getText())) {
            return null;
        }
        LogUtils.i(TAG, "qrcode ----> " + result.getText());
        try {
            String json = new String(Base64.decode(result.getText(), Base64.DEFAULT), "UTF-8");
            QRCodeResultBean bean = JSON.parseObject(json, QRCodeResultBean.class);
            if (bean == null || TextUtils.isEmpty(bean.getCode()) || TextUtils.isEmpty(bean.getDeviceId())) {
                return null;
            }
            return bean;
        } catch (Exception e) {
            // Not Base64, or not the share JSON.
            LogUtils.i(TAG, "not a share qrcode: " + e);
            return null;
        }
    }
}
