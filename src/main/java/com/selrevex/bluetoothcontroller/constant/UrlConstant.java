/*
 * Builds the server endpoint URLs by appending fixed paths to one base address. For example,
 * GET_VERSION becomes that base plus "/sys/getAppVersion".
 */
package com.selrevex.bluetoothcontroller.constant;

public interface UrlConstant {
    /**
     * The value comes from the "api.base.url" system property, or the default when the property is
     * unset. It is read once, when the interface is first initialized, so the property must be set
     * before any field here is touched. Later changes to the property have no effect.
     */
    String BASE_URL = System.getProperty("api.base.url", "http://api.controller.example/api");
    String GET_VERSION = BASE_URL + "/sys/getAppVersion";
    String GET_SPLASH_PIC = BASE_URL + "/sys/getSplashPic";
    String GET_SCAN_QRCODE = BASE_URL + "/device/scanQrCode";
    String GET_ADD_DEVICE = BASE_URL + "/device/init";
    String GET_RENAME_DEVICE = BASE_URL + "/device/renameDevice";
    String GET_TEST_NET = BASE_URL + "/debug/testUpdate";
    String GET_GET_DEVICE_HOST_IOT = BASE_URL + "/device/getDeviceHostIOT";
    String POST_REGISTER_JZYACCOUNT = BASE_URL + "/account/registerJZYAccount";
    String POST_REGISTER_JZYACCOUNT_FAIL = BASE_URL + "/account/registerJZYAccountFail";
    String POST_ADD_FAMILY_MEMBER_4_JZY_DEVICE = BASE_URL + "/device/addFamilyMember4JzyDevice";
    String POST_LOGIN_4_JSON = BASE_URL + "/account/login4Json";
    String GET_DEVICE_BY_PAGE = BASE_URL + "/device/getDeviceByPage";
    String GET_FAMILY_MEMBERS = BASE_URL + "/device/getFamilyMembers";
    String GET_REMOVE_FAMILY_MEMBER = BASE_URL + "/device/removeFamilyMember";
    String GET_DELETE_DEVICE = BASE_URL + "/device/deleteDevice";
    String GET_SEND_COMMAND_TO_DEVICE = BASE_URL + "/device/sendCommandToDevice";
    String GET_DEVICE_LOG_BY_PAGE = BASE_URL + "/device/getDeviceLogByPage";
    String GET_RESET_COVER_PIC = BASE_URL + "/device/resetCoverPic";
    String GET_FAMILY_AUTHOR_QRCODE = BASE_URL + "/device/getFamilyAuthorQrCode";
    String POST_GET_VALID_CODE = BASE_URL + "/account/getValidCode";
    String POST_REGISTER = BASE_URL + "/account/register";
    String POST_REGISTER_LOG = BASE_URL + "/account/uploadRegisterInfoLog";
    String POST_FORGET = BASE_URL + "/account/resetPwd";
    /**
     * This is an absolute address not built from BASE_URL, so overriding the property leaves it
     * unchanged.
     */
    String Privacy_Url = "http://api.agreement.example/agreement/privacy-pro.html";

}
