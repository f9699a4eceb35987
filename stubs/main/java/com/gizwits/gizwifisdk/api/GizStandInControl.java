/**
 * Stand-in for the unserved Gizwits SDK: simulation controls for tests (not part of the SDK's API). They
 * act on the in-memory cloud and its simulated door controllers.
 */
package com.gizwits.gizwifisdk.api;

public final class GizStandInControl {

    private GizStandInControl() {
    }

    /** Takes the device with this did off the network or brings it back; its listener gets didUpdateNetStatus. */
    public static void setOnline(String did, boolean online) {
        GizCloud.devices.get(did).setOnline(online);
    }

    /**
     * Sets the device's model (data point machine_type, e.g. "WIFI-RS01", the default) and its number of
     * learned remotes (remote_count, default 1). A "WIFI-ZJ..." model drives remoteCount doors, each locked.
     */
    public static void setModel(String did, String machineType, int remoteCount) {
        GizCloud.devices.get(did).controller.setModel(machineType, remoteCount);
    }

    /** Lets the share code expire now. */
    public static void expireShare(String code) {
        GizCloud.shares.get(code).expiresAt = System.currentTimeMillis() - 60000;
    }

    /**
     * Empties the cloud (users, devices, shares) and starts the SDK over, as newAppProcess does. The ids and
     * codes the cloud hands out start over too, so that a run after a reset gets the same ones.
     */
    public static void reset() {
        GizCloud.random.setSeed(1);
        GizCloud.usersByName.clear();
        GizCloud.usersByToken.clear();
        GizCloud.devices.clear();
        GizCloud.shares.clear();
        newAppProcess();
    }

    /**
     * The app's process ended: the SDK inside the new one starts logged out, with no listeners and no
     * subscriptions; the cloud keeps its users, devices and shares.
     */
    public static void newAppProcess() {
        GizCloud.current = null;
        GizWifiSDK.sharedInstance().reset();
        GizDeviceSharing.reset();
        for (GizWifiDevice device : GizCloud.devices.values()) {
            device.forgetApp();
        }
    }
}
