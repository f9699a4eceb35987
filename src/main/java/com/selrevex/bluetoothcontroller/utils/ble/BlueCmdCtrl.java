/*
 * Motor control codes for byte 4 of CTRL frames; BluetoothUtil uses STOP in both its pause and
 * unlock frames.
 */
package com.selrevex.bluetoothcontroller.utils.ble;

public class BlueCmdCtrl {
    /**
     * 上升(开门)
     * */
    public static byte CMD_CTRL_UP = 0x00;
    /**
     * 下降
     * */
    public static byte CMD_CTRL_DOWN = 0x01;
    /**
     * 暂停
     * */
    public static byte CMD_CTRL_STOP = 0x02;
    /**
     * 锁定
     * */
    public static byte CMD_CTRL_LOCK = 0x03;
}
