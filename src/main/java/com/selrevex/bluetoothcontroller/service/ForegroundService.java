package com.selrevex.bluetoothcontroller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selrevex.bluetoothcontroller.constant.Constant;
import com.selrevex.bluetoothcontroller.utils.notify.NotifyManager;

/**
 * Keeps the app in the foreground with the "app is running" notification while it runs.
 * Started (never bound) by WelcomeActivity.
 */
public class ForegroundService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(Constant.NotifyId.Foreground_Notify,
                NotifyManager.getInstance(this).newForegroundNotification(this));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
