/**
 * Stand-in for the unserved Gizwits SDK: device sharing by QR code through the in-memory cloud. A share
 * code is valid for SHARE_MINUTES and can be accepted once; the QR code is drawn with zxing core. Answers
 * go to the one listener, on the main thread, after the call has returned.
 */
package com.gizwits.gizwifisdk.api;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.gizwits.gizwifisdk.enumration.GizDeviceSharingWay;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizDeviceSharingListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GizDeviceSharing {
    static final int SHARE_MINUTES = 10;
    /** Pixels per QR module; the zxing matrix already has a quiet zone of 4 modules. */
    private static final int MODULE_PIXELS = 8;

    private static GizDeviceSharingListener listener;
    private static int lastSharingID;

    private GizDeviceSharing() {
    }

    public static void setListener(GizDeviceSharingListener sharingListener) {
        listener = sharingListener;
    }

    /**
     * The user of token shares one of their devices. Answers didSharingDevice with a sharing id and a QR
     * code whose text is "gizwits-share?code=<share code>".
     */
    public static void sharingDevice(String token, final String deviceID, GizDeviceSharingWay sharingWay,
                                     String guestUser, GizUserAccountType guestUserType) {
        GizCloud.User user = GizCloud.userOf(token);
        GizWifiErrorCode result;
        int sharingID = 0;
        Bitmap qrCode = null;
        if (user == null) {
            result = GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
        } else if (sharingWay != GizDeviceSharingWay.GizDeviceSharingByQRCode) {
            result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
        } else if (!user.dids.contains(deviceID)) {
            result = GizWifiErrorCode.GIZ_OPENAPI_DEVICE_NOT_BOUND;
        } else {
            String code;
            do {
                code = GizCloud.randomString(GizCloud.HEX, 16);
            } while (GizCloud.shares.containsKey(code));
            sharingID = ++lastSharingID;
            GizCloud.shares.put(code, new GizCloud.Share(user, GizCloud.devices.get(deviceID),
                    System.currentTimeMillis() + SHARE_MINUTES * 60000L));
            qrCode = drawQRCode("gizwits-share?code=" + code);
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
        final GizWifiErrorCode r = result;
        final int id = sharingID;
        final Bitmap bitmap = qrCode;
        GizCloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didSharingDevice(r, deviceID, id, bitmap);
                }
            }
        });
    }

    /**
     * Answers didCheckDeviceSharingInfoByQRCode with the sharer's user name, the product name, the device
     * alias (empty: nothing sets one) and the expiry in UTC, "yyyy-MM-dd'T'HH:mm:ss'Z'". An expired code is
     * still described (its expiry is in the past); an unknown or already accepted code fails.
     */
    public static void checkDeviceSharingInfoByQRCode(String token, String QRCode) {
        GizCloud.Share share = QRCode == null ? null : GizCloud.shares.get(QRCode);
        final GizWifiErrorCode result;
        if (GizCloud.userOf(token) == null) {
            result = GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
        } else if (share == null || share.accepted) {
            result = GizWifiErrorCode.GIZ_OPENAPI_SHARING_NOT_EXIST;
        } else {
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
        final boolean ok = result == GizWifiErrorCode.GIZ_SDK_SUCCESS;
        final String userName = ok ? share.sharer.name : null;
        final String productName = ok ? share.device.getProductName() : null;
        final String expiredAt = ok ? utc(share.expiresAt) : null;
        GizCloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didCheckDeviceSharingInfoByQRCode(result, userName, productName, ok ? "" : null, expiredAt);
                }
            }
        });
    }

    /** Binds the shared device to the user of token; an unknown, accepted or expired code fails. */
    public static void acceptDeviceSharingByQRCode(String token, String QRCode) {
        GizCloud.User user = GizCloud.userOf(token);
        GizCloud.Share share = QRCode == null ? null : GizCloud.shares.get(QRCode);
        final GizWifiErrorCode result;
        if (user == null) {
            result = GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
        } else if (share == null || share.accepted) {
            result = GizWifiErrorCode.GIZ_OPENAPI_SHARING_NOT_EXIST;
        } else if (System.currentTimeMillis() > share.expiresAt) {
            result = GizWifiErrorCode.GIZ_OPENAPI_SHARING_IS_EXPIRED;
        } else {
            share.accepted = true;
            user.dids.add(share.device.getDid());
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
        GizCloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didAcceptDeviceSharingByQRCode(result);
                }
            }
        });
    }

    static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** Black modules on white, MODULE_PIXELS per module, quiet zone included. */
    private static Bitmap drawQRCode(String text) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        int size = matrix.getWidth() * MODULE_PIXELS;
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x / MODULE_PIXELS, y / MODULE_PIXELS) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

    /** Forgets the listener (used by GizStandInControl.reset). */
    static void reset() {
        listener = null;
    }
}
