/*
 * Result codes a device puts in the first payload byte of a response frame; BleResponseCallback
 * compares byte 4 of each reply with them to pick a callback.
 */
package com.selrevex.bluetoothcontroller.utils.ble;

public class BleCmdRsp {
	/**
	 * 命令执行成功
	 * */
	public static byte BLECMD_RSP_OK = 0;
	/**
	 * 命令执行失败
	 * */
	public static byte BLECMD_RSP_FAIL = 1;
	/**
	 * 命令已授权
	 * */
	public static byte BLECMD_RSP_AUTHED = 2;
	/**
	 * 命令未授权
	 * */
	public static byte BLECMD_RSP_UNAUTH = 3;
	/**
	 * 命令返回信息
	 * */
	public static byte BLECMD_RSP_INFO = 4;
	/**
	 * 设备已锁定
	 * */
	public static byte BLECMD_RSP_LOCK = 5;
	/**
	 * 执行不存在的命令
	 */
	public static byte BLECMD_RSP_NOFUNCTION = 6;
}
