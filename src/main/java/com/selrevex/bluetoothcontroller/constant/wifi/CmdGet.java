/*
 * Byte codes naming which piece of device information to query.
 */
package com.selrevex.bluetoothcontroller.constant.wifi;

public class CmdGet {
    public static byte CMD_GETINFO_HWMODEL = 0;//机器型号
    public static byte CMD_GETINFO_FWVER = 1;//固件版本号
}
