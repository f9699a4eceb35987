/*
 * Frame type codes carried at byte 2 of every frame; sendSingleData records the sent type, and
 * BleResponseCallback decodes only frames whose byte 2 is the response type.
 */
package com.selrevex.bluetoothcontroller.utils.ble;

public class BleCmdType {
	/**
	 * 认证设备
	 * */
	public static byte BLECMD_TYPE_AUTH = 0x00;
	/**
	 * 命令控制电机
	 * */
	public static byte BLECMD_TYPE_CTRL = 0x01;
	/**
	 * 设置设备参数
	 * */
	public static byte BLECMD_TYPE_SET = 0x02;
	/**
	 * 获取设备信息
	 * */
	public static byte BLECMD_TYPE_GETINFO = 0x03;
	/**
	 * 主动断开连接
	 * */
	public static byte BLECMD_TYPE_DISCONNECT = 0x04;
	/**
	 * 设备返回响应
	 * */
	public static byte BLECMD_TYPE_RSP = 0x05;
	/**
	 * 帧结束
	 * */
	public static byte BLECMD_TYPE_END = 0x06;
}
