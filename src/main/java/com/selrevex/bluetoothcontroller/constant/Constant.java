/*
 * Holds the app's shared constants: storage keys, broadcast action strings, activity request and
 * result codes, folder names, and two nested groups. Config holds device types, command strings
 * and push types, and NotifyId holds notification ids. Fields of an interface are implicitly
 * public, static and final, and these literal values are compile-time constants. Callers therefore
 * get the values copied in when they compile, so a change here needs those callers rebuilt.
 */
package com.selrevex.bluetoothcontroller.constant;

public interface Constant {
    String APP_FOLDER = "BluetoothControll";
    /**
     * Resolves to "BluetoothControll/pic". The splash and apk folder names below begin with a
     * slash instead, so they join onto a base path that has no trailing separator.
     */
    String APP_PIC = APP_FOLDER + "/pic";
    String APP_FOLDER_SPLASH = "/splash";
    String APP_FOLDER_APK = "/apk";
    String ACTION_BLE_SERVICE_CONNECTED = "ckeyom.erling.bleservice.connected";
    String ACTION_FINISH = "com.selrevex.bleservice.finish";
    String ACTION_FINISH_LOGIN = "com.selrevex.bleservice.finishlogin";
    String HAS_WIFI_DEVICE = "HAS_WIFI_DEVICE";
    String HAS_BLUETOOTH_DEVICE = "HAS_BLUETOOTH_DEVICE";
    String UNADD_DEVICE_NAME_PREFIX = "未添加";
    //是否初次添加了图片
    String IS_FIRST_ADD = "isFirstAdd";
    /**
     * TOKEN and FILE_TOKEN hold the same string, so if both are used as keys in one store they
     * address the same entry.
     */
    String TOKEN = "token";
    String FILE_TOKEN = "token";


    /**
     * All request codes here are distinct, so an activity receiving results can tell each request
     * apart by its code alone.
     */
    int REQUEST_CODE_ADD_DEVICE = 1111;
    int REQUEST_CODE_UPDATE_DEVICE = 1112;
    int REQUEST_ENABLE_BT = 1113;
    int REQUEST_CODE_DEVICE_DETAIL = 1114;
    int REQUEST_CODE_WIFI_DEVICE_MANAGE = 1115;
    int REQUEST_CODE_WIFI_DEVICE_DETAIL = 1117;
    int REQUEST_CODE_ADD_WIFI_DEVICE = 1118;
    int REQUEST_CODE_WIFI_LIST = 1119;
    int REQUEST_CONFIRM_PATTERN = 1120;
    int REQUEST_SET_PATTERN = 1121;
    /**
     * Config.INIT_PASS below holds this same value.
     */
    String INIT_PASS = "888888";
    String LOCALIZE = "localize";
    String SPLASH_PIC_URL = "splashPicUrl";
    String SPLASH_PIC_PATH = "splashPicPath";
    String SP_KEY_ACCOUNT = "account";
    String SP_KEY_NATION_CODE = "nationCode";
    String SP_KEY_PWD = "pwd";
    String SP_KEY_ACCOUNT_ID = "accountId";
    //忽略更新的版本号
    String SP_KEY_IGNORE_VERSION_CODE = "ignoreVersionCode";
    //是否已授权成功
    String SP_KEY_IS_AUTHORIZE_SUCCESS = "isAuthorizeSuccess";

    /**
     * This key and the three values below match the "reason" extra that Android puts on its
     * close-system-dialogs broadcast, for the home key, the recent-apps key and the global actions
     * menu.
     */
    String SYSTEM_DIALOG_REASON_KEY = "reason";
    String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
    String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    int MESSAGE_TEST_NET_TIMEOUT = 0x15b5;

    String APP_URL = "appUrl";
    String IS_UPDATE_DEFAULT = "isUpdateDefault";
    String IS_UPDATE = "isUpdate";

    String DEVICE_LIST = "deviceBeanList";
    String DEVICEBEAN = "deviceBean";
    /**
     * These result codes run consecutively from 0xD05 to 0xD07 and do not overlap the request
     * codes above.
     */
    int RESULT_WIFI_DEVICE_CONNECT_TIMEOUT = 0xD05;
    int RESULT_JZY_DEVICE_NULL = 0xD06;
    int RESULT_DEVICE_DELETE = 0xD07;
    String SP_KEY_DEFAULT_DEVICE = "key_default_device";
    String SP_KEY_IS_CONFIG_DEVICE = "IS_CONFIG_DEIVCE";
    String Key_Event_Start = "IsEventStart";
    String IS_PASS_ERROR = "isPassError";
    String IS_FORGET_GESTURE_LOCK = "IS_FORGET_GESTURE_LOCK";
    String FROM = "FROM";

    interface Config {
        int Device_Camera = 0x143;
        int Device_TG = 0x263;
        //摄像头
        int Type_Camera = 0x2;
        String Camera_Cmd_UP = "11";
        String Camera_Cmd_Door = "10";
        String Camera_Cmd_Down = "12";
        String Camera_Cmd_Lock = "13";
        String Camera_Cmd_Pause = "14";

        int Type_Smoke = 0x3;//烟感
        int Device_Smoke = 0x35;//sn码
        String Model_Smoke = "1001";//型号
        String User_Declare = "https://www.baidu.com/";
        String Privacy_CN = "http://api.controller.example/privacy_agreement.html";

        String Privacy_EN = "https://site.controller.example/nd.jsp?mid=406&id=78&groupId=0";
        String INIT_PASS = "888888";
        int Notify_Smoke = 0x15;//烟感通知栏id
        int Notify_Type_Common = 0x16;
        int Notify_Type_Anno = 0x17;
        int Notify_Type_Detect = 0x18;


        /**
         * These WiFi command strings run from "1" to "4", while the camera commands above run from
         * "10" to "14".
         */
        String WIFI_CMD_UP = "1";
        String WIFI_CMD_DOWN = "2";
        String WIFI_CMD_PAUSE = "3";
        String WIFI_CMD_LOCK = "4";


        int PushType_Common = 0x1;
        int PushType_Smoke_Alarm = 0x2;
        int PushType_Device_Status = 0x3;

    }

    interface NotifyId {
        int Camera_Detect = 0x22b;
        int Camera_Anno = 0x22c;
        int NotifyId_Smoke = 0x22d;
        /**
         * Evaluates to 10001, well apart from the consecutive ids 0x22b to 0x22f around it.
         */
        int Foreground_Notify = 1000 * 10 + 1;
        int NotifyId_Common = 0x22e;
        int NotifyId_Install = 0x22f;
    }
}
