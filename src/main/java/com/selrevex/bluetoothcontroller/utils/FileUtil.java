package com.selrevex.bluetoothcontroller.utils;

import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.constant.Constant;

import java.io.File;

/**
 * The app's folders.
 */
public class FileUtil {

    /**
     * Folder of the downloaded splash pictures, inside the app's external files dir (created if
     * missing).
     */
    public static String getSplashFolder() {
        File base = MyApplication.getGlobalContext().getExternalFilesDir(null);
        if (base == null) {
            base = MyApplication.getGlobalContext().getFilesDir();
        }
        File folder = new File(base, Constant.APP_FOLDER + Constant.APP_FOLDER_SPLASH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
