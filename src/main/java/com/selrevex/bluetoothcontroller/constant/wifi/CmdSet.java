/*
 * Holds the byte codes for set commands; its only entry is 0.
 */
package com.selrevex.bluetoothcontroller.constant.wifi;

public class CmdSet {
    public static byte CMD_SET_REBOOT = 0;     /* 重启系统 */


}
