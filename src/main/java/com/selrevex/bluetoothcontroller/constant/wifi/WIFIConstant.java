/*
 * Collects the WiFi device constants. These are names of device data fields such as door state and
 * remote count, integer control commands, timeouts and message codes, and keys for passing or
 * storing account, device and WiFi details.
 */
package com.selrevex.bluetoothcontroller.constant.wifi;

public interface WIFIConstant {
    String KEY_OPEN_TIME = "open_time";
    String KEY_CLOSE_TIME = "close_time";
    String KEY_PRY_DOOR_TIME = "pry_door_time";
    String KEY_OBSTACLE_TIME = "obstacle_time";
    String KEY_REMOTE_COUNT = "remote_count";
    String KEY_DOOR_STATE = "door_state";
    String KEY_DOOR_CTRL = "door_ctrl";
    String KEY_MACHINE_TYPE = "machine_type";
    String KEY_SETUP_POS = "setup_pos";
    /**
     * These control commands are integers 0 to 3, separate from the string commands in
     * Constant.Config.
     */
    int CMD_CTRL_UP = 0;
    int CMD_CTRL_DOWN = 1;
    int CMD_CTRL_STOP = 2;
    int CMD_CTRL_LOCK = 3;
    int SN_CONTROL = 5;
    int EXT_SN = 199;
    int SEND_COMMAND_OUTTIME = 5 * 1000;
    int AIR_LINK_TIME_OUT = 60;
    /**
     * Message codes 1123 and 1128 do not collide with the request codes 1111 to 1121 in Constant.
     */
    int MESSAGE_OPERATE_OUTTIME = 1123;
    int MESSAGE_NO_FUNCTION = 1128;
    String JZY_PASS = "JZY_PASS";
    String JZY_ACCOUNT = "JZY_ACCOUNT";
    String JZY_TOKEN = "JZY_TOKEN";
    String JZY_DEVICE = "JZY_DEVICE";
    String JZY_UID = "JZY_UID";
    String WIFI_DEVICE = "WIFI_DEVICE";
    String JZY_PREFIX = "XPG-GAgent-";
    String DEVICE_ID = "deviceId";
    String WIFI_DEVICE_ID = "wifiDeviceId";
    String COVER_PIC_URL = "COVER_PIC_URL";
    String DEVICE_NAME = "DEVICE_NAME";
    String LAST_WIFI_DEVICE_LIST = "LAST_WIFI_DEVICE_LIST";
    String WIFI_NAME = "WIFI_NAME";
    String WIFI_ZJ = "WIFI-ZJ";
    String CUR_DOOR = "curDoor";
}
