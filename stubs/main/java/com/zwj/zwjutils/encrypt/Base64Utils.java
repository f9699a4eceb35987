/** Stand-in for the unserved com.zwj.zwjutils library: standard Base64 without line breaks. */
package com.zwj.zwjutils.encrypt;

import android.util.Base64;

public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
