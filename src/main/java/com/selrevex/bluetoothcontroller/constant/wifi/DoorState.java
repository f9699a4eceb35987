/*
 * Byte codes for a roller door's reported state, covering the lock limit, full and partial
 * opening, closing, running and unknown.
 */
package com.selrevex.bluetoothcontroller.constant.wifi;

public class DoorState {
    /**
     * The values run from 0 through 8 without gaps. A byte outside that range maps to no state
     * here, not even DOOR_UNKNOW.
     */
    public static byte  DOOR_LOCK                        = 0;   /* 门锁定限位 */
    public static byte  DOOR_UP                          = 1;   /* 卷闸门完全打开 */
    public static byte  DOOR_DOWN                        = 2;   /* 卷闸门完全关闭 */
    public static byte  DOOR_OPEN                        = 3;   /* 卷闸门未完全打开 */
    public static byte  DOOR_CLOSE_NG                    = 4;   /* 卷闸门未完全关闭 */
    public static byte  DOOR_CLOSE                       = 5;   /* 卷闸门关闭到位等待 */
    public static byte  DOOR_RUN                         = 6;   /* 卷闸门运行中 */
    public static byte  DOOR_UNKNOW                      = 7;   /* 卷闸门状态 未知 */
    public static byte  DOOR_OPEN_TOP                      = 8;   /* 卷闸门状态开到顶 */
}
