/**
 * Stand-in for the unserved Gizwits SDK: the Gizwits cloud, kept in memory in the app's process (users,
 * sessions, devices and share codes), and the posting of callbacks to the main thread.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class GizCloud {
    static final String HEX = "0123456789abcdef";
    static final String ALNUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    static final Random random = new Random();
    static final Map<String, User> usersByName = new HashMap<>();
    static final Map<String, User> usersByToken = new HashMap<>();
    static final Map<String, GizWifiDevice> devices = new LinkedHashMap<>();
    static final Map<String, Share> shares = new HashMap<>();
    /** The user of the last login, registration or bound-device query: the one the SDK acts for. */
    static User current;

    static final class User {
        final String uid = randomString(HEX, 32);
        final String name;
        final String password;
        final Set<String> dids = new LinkedHashSet<>();

        User(String name, String password) {
            this.name = name;
            this.password = password;
        }

        String newToken() {
            String token = randomString(HEX, 32);
            usersByToken.put(token, this);
            return token;
        }
    }

    static final class Share {
        final User sharer;
        final GizWifiDevice device;
        long expiresAt;
        boolean accepted;

        Share(User sharer, GizWifiDevice device, long expiresAt) {
            this.sharer = sharer;
            this.device = device;
            this.expiresAt = expiresAt;
        }
    }

    private GizCloud() {
    }

    /** The user of a token, or null if the token is unknown. */
    static User userOf(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    static List<GizWifiDevice> devicesOf(User user) {
        List<GizWifiDevice> list = new ArrayList<>();
        if (user != null) {
            for (String did : user.dids) {
                list.add(devices.get(did));
            }
        }
        return list;
    }

    /** A new door controller that has just joined the Wi-Fi network ssid, with a fresh did and MAC. */
    static GizWifiDevice newDevice(String ssid) {
        String did;
        do {
            did = randomString(ALNUM, 22);
        } while (devices.containsKey(did));
        String mac;
        boolean used;
        do {
            mac = "ACCF23" + randomString(HEX, 6).toUpperCase();
            used = false;
            for (GizWifiDevice device : devices.values()) {
                used |= mac.equals(device.getMacAddress());
            }
        } while (used);
        GizWifiDevice device = new GizWifiDevice(did, mac, "Door Controller");
        device.ssid = ssid;
        devices.put(did, device);
        return device;
    }

    static String randomString(String alphabet, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    /** Runs r on the main thread after the current call has returned. */
    static void post(Runnable r) {
        postDelayed(r, 0);
    }

    static void postDelayed(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }
}
