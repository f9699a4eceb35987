/** Stand-in for the unserved Gizwits SDK: network state of a device (Controlled = online and subscribed). */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiDeviceNetStatus {
    GizDeviceOffline,
    GizDeviceOnline,
    GizDeviceControlled
}
