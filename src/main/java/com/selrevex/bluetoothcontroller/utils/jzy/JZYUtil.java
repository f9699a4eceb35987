package com.selrevex.bluetoothcontroller.utils.jzy;

import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Gizwits ("JZY") helpers.
 */
public class JZYUtil {

    private static final String PASS_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
    private static final int PASS_LENGTH = 12;

    /** The message shown for a failed SDK call. */
    public static String getToastError(GizWifiErrorCode result) {
        return MyApplication.getGlobalContext().getString(R.string.jzy_operation_fail, result.name());
    }

    /** A random password for a new Gizwits account. */
    public static String generateJzyPass() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < PASS_LENGTH; i++) {
            sb.append(PASS_CHARS.charAt(random.nextInt(PASS_CHARS.length())));
        }
        return sb.toString();
    }

    /** Whether the device can take commands: known and online. */
    public static boolean isDeviceCanBeControlled(GizWifiDevice device) {
        return device != null && device.isOnline();
    }

    /**
     * Text of a time data point: bytes {year - 2000, month, day, hour, minute, second} become
     * "yyyy-MM-dd HH:mm:ss". No data (null or fewer than 6 bytes) gives "".
     */
    public static String parseTime(byte[] time) {
        if (time == null || time.length < 6) {
            return "";
        }
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", 2000 + (time[0] & 0xff), time[1] & 0xff,
                time[2] & 0xff, time[3] & 0xff, time[4] & 0xff, time[5] & 0xff);
    }
}
