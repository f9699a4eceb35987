/** Stand-in for the unserved com.zwj.zwjutils library: date formatting ("yyyy-MM-dd HH:mm:ss"). */
package com.zwj.zwjutils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getCurDateStr() {
        return date2Str(new Date());
    }

    public static String date2Str(Date date) {
        return new SimpleDateFormat(FORMAT, Locale.getDefault()).format(date);
    }
}
