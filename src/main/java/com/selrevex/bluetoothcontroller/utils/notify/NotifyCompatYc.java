/*
 * Registers three Android notification channels (common, important and foreground), each with a
 * fixed id, display name and importance level. Registration only happens on API 26 and above; on
 * older versions every init method returns without doing anything. initAllNotificationChannel runs
 * the three builders in turn with one NotificationManager, and each builder skips registration
 * when that manager is null. Posting code selects a channel through these id constants.
 */
package com.selrevex.bluetoothcontroller.utils.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotifyCompatYc {

    /**
     * The id strings are the keys the system stores channels under, so changing one creates a
     * separate channel instead of renaming the old one. The name constants are only the labels
     * users see in the system settings.
     */
    public static final String Common_Channel_Id = "com.notify.common";
    public static final String Common_Channel_Name = "Common";

    public static final String Import_Channel_Id = "com.notify.important";
    public static final String Import_Channel_Name = "Important";

    public static final String Foreground_Channel_Id = "com.notify.foreground";
    public static final String Foreground_Channel_Name = "Foreground";

    /**
     * 8.0以上创建类别
     */
    public static void initAllNotificationChannel(NotificationManager notificationManager) {
        // Each call is independent and can be repeated: registering an id that already exists does
        // not create a duplicate channel.
        initCommonNotifyChannel(notificationManager);

        initForegroundNotifyChannel(notificationManager);

        initImportantNotifyChannel(notificationManager);
    }

    /**
     * 普通状态栏
     */
    public static void initCommonNotifyChannel(NotificationManager manager) {
        // Once a channel with this id exists on a device, creating it again only updates its name
        // and description. Changes made here to importance, lights, lockscreen visibility or
        // vibration therefore do not reach installs where the channel was already registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Default importance makes a sound but does not pop up as a heads-up banner.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            //建立Notification渠道
            NotificationChannel notificationChannel = new NotificationChannel(Common_Channel_Id, Common_Channel_Name, importance);
            notificationChannel.setBypassDnd(true);
            notificationChannel.setShowBadge(true);//是否显示角标
            notificationChannel.enableLights(true);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The array alternates off and on durations in milliseconds, starting with a wait: 100
            // ms pause, 200 ms buzz, then 100 ms pause.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 100});
            // With a null manager the channel object is built but never registered, and no error
            // is raised.
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * 重要状态栏
     */
    public static void initImportantNotifyChannel(NotificationManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance lets notifications appear as heads-up banners with sound; every
            // other setting matches the common channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            //建立Notification渠道
            NotificationChannel notificationChannel = new NotificationChannel(Import_Channel_Id, Import_Channel_Name, importance);
            notificationChannel.setBypassDnd(true);
            notificationChannel.setShowBadge(true);//是否显示角标
            notificationChannel.enableLights(true);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 100});
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * 服务常驻的前台状态栏
     */
    public static void initForegroundNotifyChannel(NotificationManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /**
             * Notification重要级别
             * 4 通知管理器具有侵略性，表现为警报它行为并且出现在系统的屏幕上。可能被下拉通知中断。如果在所前台的应用程序，可能显示屏幕的上端当在全屏模式。表现为：可以使用全系统声音。是一个视觉上显示的全局元素默认。
             * 3 通知管理器总是为比IMPORTANCE_HIGH低的值。将被显示在后台。行为仅限于被显示在正常模式的下拉通知模或全屏模式的屏幕底部。表现为：只有系统声音会被撩起，通知是一个视觉上显示的全局元素默认。
             * 2 通知管理器将在全屏模式下被抑制，在正常模式下可能会被显示。将永远不会出现在屏幕的顶部。行为：没有声音，并且不在屏幕上显示通知是一个视觉上显示的全局元素默认。
             * 1 通知管理器，成为“Botton”。将在前台使用，不会作为通知元素显示，行为：将没有声音并且不出现在状态栏。但是它的排名高于类别下的通知。
             */
            int importance = NotificationManager.IMPORTANCE_LOW;
            //建立Notification渠道
            NotificationChannel notificationChannel = new NotificationChannel(Foreground_Channel_Id, Foreground_Channel_Name, importance);
            notificationChannel.setBypassDnd(true);
            // No badge and no vibration, so the ongoing service notice stays quiet; because
            // vibration is off, no pattern is set.
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(true);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }
    }

}
