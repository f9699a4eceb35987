package com.selrevex.bluetoothcontroller.utils;

/**
 * Hex text of byte arrays, for logging.
 */
public class HexStrUtils {

    /** Lower-case hex without separators, e.g. "0a1bff". */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Upper-case hex with a space between bytes, e.g. "0A 1B FF". */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
