/** Stand-in for the unserved Gizwits SDK: ways of sharing a device. */
package com.gizwits.gizwifisdk.enumration;

public enum GizDeviceSharingWay {
    GizDeviceSharingByQRCode
}
