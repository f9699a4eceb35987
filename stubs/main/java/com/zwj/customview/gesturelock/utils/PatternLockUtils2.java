/**
 * Stand-in for the unserved com.zwj.customview library: stores a gesture pattern per key, as the SHA-1
 * (lower-case hex) of its cell indexes (row * 3 + column, e.g. "0124"), in the SharedPreferences file
 * "pattern_lock".
 */
package com.zwj.customview.gesturelock.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zwj.customview.gesturelock.PatternView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class PatternLockUtils2 {

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences("pattern_lock", Context.MODE_PRIVATE);
    }

    private static String hash(List<PatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (PatternView.Cell cell : pattern) {
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setPattern(List<PatternView.Cell> pattern, Context context, String key) {
        sp(context).edit().putString(key, hash(pattern)).commit();
    }

    public static boolean hasPattern(Context context, String key) {
        return sp(context).contains(key);
    }

    public static boolean isPatternCorrect(List<PatternView.Cell> pattern, Context context, String key) {
        return hash(pattern).equals(sp(context).getString(key, null));
    }

    public static void clearPattern(Context context, String key) {
        sp(context).edit().remove(key).commit();
    }
}
