/** Stand-in for the unserved Gizwits SDK: kinds of user account. */
package com.gizwits.gizwifisdk.enumration;

public enum GizUserAccountType {
    GizUserNormal
}
