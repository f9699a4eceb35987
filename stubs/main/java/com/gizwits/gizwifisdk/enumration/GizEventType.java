/** Stand-in for the unserved Gizwits SDK: kinds of event notified by didNotifyEvent. */
package com.gizwits.gizwifisdk.enumration;

public enum GizEventType {
    GizEventSDK
}
