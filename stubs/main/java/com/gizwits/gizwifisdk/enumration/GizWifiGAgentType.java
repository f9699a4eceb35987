/** Stand-in for the unserved Gizwits SDK: Wi-Fi module types tried during onboarding. */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiGAgentType {
    GizGAgentESP
}
