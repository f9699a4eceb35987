package com.selrevex.bluetoothcontroller.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Wrapper of a main-thread Handler for delayed work.
 */
public class WeakHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }
}
