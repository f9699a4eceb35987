/** Stand-in for the unserved com.zwj.zwjutils library: small files in the app's external files dir. */
package com.zwj.zwjutils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static File file(Context context, String name) {
        return new File(context.getExternalFilesDir(null), name);
    }

    /** The file's text (UTF-8), or null when it does not exist or cannot be read. */
    public static String loadContentFromExternalFilesDir(Context context, String name) {
        File f = file(context, name);
        if (!f.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.w("FileUtils", "read " + f + ": " + e);
            return null;
        }
    }

    public static boolean saveFile2ExternalFilesDir(Context context, String name, byte[] data) {
        File f = file(context, name);
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            LogUtils.w("FileUtils", "write " + f + ": " + e);
            return false;
        }
    }

    public static boolean deleteFileFromExternalFilesDir(Context context, String name) {
        return file(context, name).delete();
    }
}
