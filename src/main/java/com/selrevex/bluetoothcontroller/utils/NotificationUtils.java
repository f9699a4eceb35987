package com.selrevex.bluetoothcontroller.utils;

/**
 * Notification helper type. WelcomeActivity only declares a field of this type and never uses
 * it; notifications are built by utils.notify.NotifyManager.
 */
public class NotificationUtils {
}
