package com.selrevex.bluetoothcontroller.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers for the device-sharing expiry check. Local times use "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {

    private static final String LOCAL_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** UTC time formats that the sharing service may send, tried in this order. */
    private static final String[] UTC_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss"
    };

    public static String getCurTimeByFormat(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    /**
     * Turns a UTC time text into local time ("yyyy-MM-dd HH:mm:ss"). Returns null if the text is
     * in none of the known formats.
     */
    public static String utc2Local(String utcTime) {
        if (utcTime == null) {
            return null;
        }
        for (String format : UTC_FORMATS) {
            SimpleDateFormat utcFormat = new SimpleDateFormat(format, Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = utcFormat.parse(utcTime);
                return new SimpleDateFormat(LOCAL_FORMAT, Locale.US).format(date);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    /**
     * Milliseconds from time2 to time1 (time1 - time2), both "yyyy-MM-dd HH:mm:ss". An unreadable
     * time gives -1.
     */
    public static long getDiff(String time1, String time2) {
        if (time1 == null || time2 == null) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat(LOCAL_FORMAT, Locale.US);
        try {
            return format.parse(time1).getTime() - format.parse(time2).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
