/*
 * Byte codes 0 to 2 that classify a command as a setting, an information query or a control
 * action.
 */
package com.selrevex.bluetoothcontroller.constant.wifi;

public class CmdType {
    public static byte CMD_TYPE_SET              = 0;     /* 设置信息 */
    public static byte CMD_TYPE_GETINFO                  = 1;   /* 查询机器信息 */
    public static byte CMD_TYPE_CTRL                     = 2;   /* 控制信息 */

}
