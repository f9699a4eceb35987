/** Stand-in for the unserved Gizwits SDK: callbacks of GizDeviceSharing (all empty; delivered on the main thread). */
package com.gizwits.gizwifisdk.listener;

import android.graphics.Bitmap;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

public abstract class GizDeviceSharingListener {

    public void didSharingDevice(GizWifiErrorCode result, String did, int sharingID, Bitmap qrCode) {
    }

    public void didCheckDeviceSharingInfoByQRCode(GizWifiErrorCode result, String userName, String productName, String deviceAlias, String expiredAt) {
    }

    public void didAcceptDeviceSharingByQRCode(GizWifiErrorCode result) {
    }
}
