/*
 * Wraps the system NotificationManager in a lazily created singleton. The first getInstance call
 * fetches the service through the application context and registers all channels, so the channels
 * exist before anything is posted through the instance. The show methods build a notification with
 * newCommonNotification (title, text, icons, time, priority, defaults and a tap action that opens
 * MainActivity) and then post it through notify under either a fixed id or one the caller
 * supplies. newForegroundNotification returns a built Notification instead of posting it. The two
 * open methods launch system settings screens only when a matching activity resolves.
 */
package com.selrevex.bluetoothcontroller.utils.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.constant.Constant;
import com.selrevex.bluetoothcontroller.ui.activity.MainActivity;

public class NotifyManager {
    private NotificationManager manager;
    /**
     * The volatile field and the second null check inside the lock mean that concurrent first
     * calls construct one instance, and that other threads see it fully initialised.
     */
    private static volatile NotifyManager INSTANCE;

    /**
     * These icon ids are mutable statics read on every build, so reassigning one affects only
     * notifications built after the change.
     */
    public static int notify_big_icon_id = R.mipmap.ic_launcher;
    public static int notify_small_icon_id = R.drawable.notify_small;


    private NotifyManager(Context ctx) {
        initNotifyManager(ctx);
    }

    /**
     * Only the context from the first call is used; later calls ignore their argument. Only the
     * manager obtained from it is kept.
     */
    public static NotifyManager getInstance(Context ctx) {
        if (INSTANCE == null) {
            synchronized (NotifyManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NotifyManager(ctx);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化管理类
     */
    private void initNotifyManager(Context context) {
        manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotifyCompatYc.initAllNotificationChannel(manager);
    }

    /**
     * Posting with an id already on screen replaces that notification. If the manager is null, the
     * notification is dropped silently.
     */
    public void notify(int id, NotificationCompat.Builder builder) {
        if (manager != null) {
            manager.notify(id, builder.build());
        }
    }

    public void cancelAllNotify() {
        if (manager != null) {
            manager.cancelAll();
        }
    }

    public void cancelNotify(int id) {
        if (manager != null) {
            manager.cancel(id);
        }
    }

    /**
     * 发送重要通道高优先级通知
     *
     * @param context
     * @param title
     * @param content
     */
    public void showAnnoNotify(Context context, String title, String content) {
        // Announcement and detection notices both post under Camera_Detect, so the newer one
        // replaces the other. The type constant is passed as newCommonNotification's requestCode.
        NotificationCompat.Builder builder = newCommonNotification(context, title, content, NotifyCompatYc.Import_Channel_Id, true, Constant.Config.Notify_Type_Anno);
        notify(Constant.NotifyId.Camera_Detect, builder);
    }

    /**
     * 发送重要通道检测通知
     *
     * @param context
     * @param title
     * @param content
     */
    public void showDetectNotify(Context context, String title, String content) {
        NotificationCompat.Builder builder = newCommonNotification(context, title, content, NotifyCompatYc.Import_Channel_Id, true, Constant.Config.Notify_Type_Detect);
        notify(Constant.NotifyId.Camera_Detect, builder);
    }

    /**
     * 发送普通通道通知
     *
     * @param context
     * @param title
     * @param content
     */
    public void showCommonNotify(Context context, String title, String content) {
        NotificationCompat.Builder builder = newCommonNotification(context, title, content, NotifyCompatYc.Common_Channel_Id, true, Constant.Config.Notify_Type_Common);
        // A fixed id means each call replaces the previous common notice; the overload that takes
        // notifyId lets several stay visible at once.
        notify(Constant.NotifyId.NotifyId_Common, builder);
    }

    public void showCommonNotify(Context context, String title, String content, int notifyId) {
        NotificationCompat.Builder builder = newCommonNotification(context, title, content, NotifyCompatYc.Common_Channel_Id, true, Constant.Config.Notify_Type_Common);
        notify(notifyId, builder);
    }

    public void showCommonNotify(Context context, String title, String content, PendingIntent pendingIntent, int requestCode, int notifyId) {
        NotificationCompat.Builder builder = newCommonNotification(context, title, content, NotifyCompatYc.Common_Channel_Id, true, requestCode);
        // This replaces the MainActivity tap intent that newCommonNotification already set.
        builder.setContentIntent(pendingIntent);
        notify(notifyId, builder);
    }


    /**
     * 前台服务的状态栏
     *
     * @param context
     * @return
     */
    public Notification newForegroundNotification(Context context) {
        String title = context.getResources().getString(R.string.app_name);
        String content = context.getResources().getString(R.string.app_is_runing);
        // hasSound false gives default priority and lights only. setAutoCancel(false) below
        // overrides the builder's true, so tapping the notice does not remove it.
        NotificationCompat.Builder builder = newCommonNotification(context, title, content, NotifyCompatYc.Foreground_Channel_Id, false, Constant.Config.Notify_Type_Common);
        builder.setAutoCancel(false);
        return builder.build();
    }

    /**
     * 创建Notification
     *
     * @param context
     * @param title
     * @param content
     * @param hasSound 是否需要提示声音
     * @return
     */
    public NotificationCompat.Builder newCommonNotification(Context context, String title, String content, String channelId, boolean hasSound,
                                                            int requestCode) {
        NotificationCompat.Builder builder;
        // From API 26 the channel's importance controls sound and banners, so the priorities set
        // below only matter on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }

        //设置内容title
        builder.setContentTitle(title);
        //设置内容
        builder.setContentText(content);
        //设置滚动条上显示的信息
        builder.setTicker(context.getResources().getString(R.string.app_is_runing));
        //设置该TImg在通知栏中的图标
        builder.setSmallIcon(notify_small_icon_id);
        //设置该TImg在通知栏中的图标，多用于概要展示图标
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notify_big_icon_id));
        //设置该通知发生的时间
        builder.setWhen(System.currentTimeMillis());
        //点击后自动取消
        builder.setAutoCancel(true);
        //默认振动
        builder.setDefaults(Notification.DEFAULT_VIBRATE);

        // setDefaults replaces the earlier DEFAULT_VIBRATE instead of adding to it. With sound the
        // result is sound, vibration and lights; without sound it is lights only, so vibration is
        // dropped.
        if (hasSound) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }

        builder.setContentIntent(newPendingIntent(context, requestCode));

        return builder;
    }


    /**
     * 创建PI 设置跳转界面
     *
     * @param context
     * @return
     */
    private PendingIntent newPendingIntent(Context context, int requestCode) {
        Intent intentSettings = new Intent(context, MainActivity.class);
        // NEW_TASK lets MainActivity start outside any existing task, as happens when it is
        // launched from the notification shade.
        intentSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is fixed at 230, so every notification shares one PendingIntent slot;
        // FLAG_UPDATE_CURRENT keeps that slot and refreshes it with this intent.
        return PendingIntent.getActivity(context, 230, intentSettings, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 开启通知渠道设置
     */
    public void openChannelSetting(Context context, String channelId) {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        // Checking resolveActivity first avoids ActivityNotFoundException where no settings screen
        // handles the action; in that case the call does nothing. No NEW_TASK flag is added, so
        // the context is expected to be an Activity.
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 开启通知设置
     */
    public void openNotificationSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // Same guard as the channel variant; this opens the app-wide notification settings rather
        // than one channel's settings.
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent);
        }
    }

}
