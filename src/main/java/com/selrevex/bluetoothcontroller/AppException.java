package com.selrevex.bluetoothcontroller;

import com.zwj.zwjutils.SPUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash capture: an uncaught exception's stack trace is saved under the SP key "error" (reported
 * at the next start by MyApplication.uploadCrashError) and then handed to the previous handler.
 */
public class AppException implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;

    private AppException(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    public static void setDefaultHandler(Thread.UncaughtExceptionHandler previousHandler) {
        Thread.setDefaultUncaughtExceptionHandler(new AppException(previousHandler));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            SPUtil.putString(MyApplication.getGlobalContext(), "error", writer.toString());
        } catch (Throwable e) {
            // Saving must never stop the previous handler from running.
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
