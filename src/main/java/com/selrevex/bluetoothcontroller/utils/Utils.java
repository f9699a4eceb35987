package com.selrevex.bluetoothcontroller.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Debug trace: appends lines to a text file in the app's files folder.
 */
public class Utils {

    /** Appends text and a line break to the file fileName (external files dir, else files dir). */
    public static void saveInfo(Context context, String text, String fileName) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName), true);
            out.write((text + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
