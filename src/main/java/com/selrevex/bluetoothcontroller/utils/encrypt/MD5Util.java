package com.selrevex.bluetoothcontroller.utils.encrypt;

import com.zwj.zwjutils.encrypt.DecriptTools;

/**
 * MD5 as lower-case hex of the UTF-8 bytes (the same digest the request signatures use).
 */
public class MD5Util {

    public static String md5(String text) {
        return DecriptTools.MD5(text);
    }
}
