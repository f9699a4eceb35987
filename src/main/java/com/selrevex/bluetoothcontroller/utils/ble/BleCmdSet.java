/*
 * Sub-command codes for SET frames, placed at byte 4; after the password code, modifyPass appends
 * the password bytes.
 */
package com.selrevex.bluetoothcontroller.utils.ble;

public class BleCmdSet {
	/**
	 * 重启设备命令
	 * */
	public static byte CMD_SET_REBOOT =  (byte) 0x0001;
	/**
	 * 开关量输入开关命令
	 * */
	public static byte CMD_SET_SWITCH =  (byte) 0x0002;
	/**
	 * 报警测试命令
	 * */
	public static byte CMD_SET_ALARM_TEST =  (byte) 0x0003;
	/**
	 * 修改蓝牙通信密码
	 * */
	public static byte CMD_SET_PASSWD = (byte) 0x0000;
}
