package com.selrevex.bluetoothcontroller.utils.jzy;

import android.content.Context;

import com.gizwits.gizwifisdk.api.GizWifiSDK;

/**
 * Starts the Gizwits SDK once per process with the app's deployment (GosDeploy). The SDK then
 * reports its start to the registered SDK listener (didNotifyEvent).
 */
public class MessageCenter {

    private static MessageCenter instance;

    private MessageCenter(Context context) {
        GizWifiSDK.sharedInstance().startWithAppID(context, GosDeploy.APP_ID, GosDeploy.APP_SECRET,
                GosDeploy.getProductKeyList());
    }

    public static synchronized MessageCenter getInstance(Context context) {
        if (instance == null) {
            instance = new MessageCenter(context);
        }
        return instance;
    }
}
