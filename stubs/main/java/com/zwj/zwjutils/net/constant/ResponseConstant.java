/** Stand-in for the unserved com.zwj.zwjutils library: keys and codes of the response envelope. */
package com.zwj.zwjutils.net.constant;

public class ResponseConstant {

    /** Key of the result code. */
    public static String TAG_CODE = "code";
    /** Key of the payload. */
    public static String TAG_DATA = "data";
    /** Key of the message text. */
    public static String TAG_MESSAGE = "message";
    /** Code meaning "not logged in". */
    public static int UNLOGIN = -1;
}
