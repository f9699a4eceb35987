/*
 * Byte codes 0 through 4 that classify a reply from the device. A reply code outside this range
 * matches none of them.
 */
package com.selrevex.bluetoothcontroller.constant.wifi;

public class CmdRsp {
    public static  byte CMD_RSP_OK                                = 0;   /* 消息码之：应答命令成功 */
    public static  byte CMD_RSP_FAIL                              = 1;   /* 消息码之：应答命令失败 */
    public static  byte CMD_RSP_INFO                              = 2;   /* 消息码之：应答命令，前面是字符串 */
    public static  byte CMD_RSP_LOCK                              = 3;   /* 消息码之：应答命令，显示系统被锁定 */
    public static  byte CMD_RSP_NOFUNCTION                       = 4;   /* 应答指令无效 */
}
