/*
 * Info item codes for byte 4 of GETINFO frames; the INFO reply's payload reaches onGetInfo through
 * BleResponseCallback.
 */
package com.selrevex.bluetoothcontroller.utils.ble;

public class BlueCmdGet {
    /**
     * 获取硬件型号
     * */
    public static byte CMD_GETINFO_HWMODEL = (byte) 0x0000;
    /**
     * 获取固件版本
     * */
    public static byte CMD_GETINFO_FWVER = (byte) 0x0001;
    /**
     * 获取唯一编号
     * */
    public static byte CMD_GETINFO_UID = (byte) 0x0002;
    /**
     * 获取开关量信息
     * */
    public static byte CMD_GETINFO_SWITCH = (byte) 0x0003;
}
