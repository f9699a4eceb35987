/** Stand-in for the unserved Gizwits SDK: Wi-Fi onboarding modes. */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiConfigureMode {
    GizWifiAirLink
}
