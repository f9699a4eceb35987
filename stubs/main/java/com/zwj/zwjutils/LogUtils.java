/** Stand-in for the unserved com.zwj.zwjutils library: logging through android.util.Log. */
package com.zwj.zwjutils;

import android.util.Log;

public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void sysout(String msg) {
        System.out.println(msg);
    }
}
