package com.selrevex.bluetoothcontroller.ui.activity.wifi;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.selrevex.bluetoothcontroller.AppHost;
import com.selrevex.bluetoothcontroller.constant.UrlConstant;
import com.selrevex.bluetoothcontroller.ui.activity.LoginActivity;
import com.selrevex.bluetoothcontroller.ui.activity.MainActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Test helper for the Wi-Fi jobs: a user of Wi-Fi devices (device types configured, agreement accepted, the
 * phone on the Wi-Fi network "HomeNet") who registers through the app's own screens, and adds door
 * controllers through the add screen.
 */
final class WifiUser {

    private WifiUser() {
    }

    /** Starts the app as that user and registers phone; returns with the (empty) Wi-Fi list in front. */
    static AppHost signUp(String phone) {
        AppHost host = new AppHost().returningUser(false, true);
        host.joinWifi("HomeNet", "XPG-GAgent-1A2B", "Workshop");
        host.launch();
        host.await(LoginActivity.class, 8000);
        register(host, phone);
        return host;
    }

    /** From the login screen: registers phone with its SMS code, up to the main screen's loaded list. */
    static void register(AppHost host, String phone) {
        host.register(phone, "secret1");
        host.awaitText("iv_title_right", 5000); // the list has loaded
    }

    /** "+" > "Add Wi-Fi device" on the home network; returns the new device once the list shows it. */
    static GizWifiDevice addDevice(AppHost host, String name) {
        host.tap("iv_title_right");
        host.tap("Add Wi-Fi device");
        host.awaitText("HomeNet", 3000);
        host.type("et_name", name);
        host.type("et_pass", "wifi-pass");
        host.tap("Next");
        host.await(MainActivity.class, 5000);
        host.awaitText(name, 3000);
        List<GizWifiDevice> bound = GizWifiSDK.sharedInstance().getDeviceList();
        return bound.get(bound.size() - 1);
    }

    /** A GET on the backend with this token, as another phone of the token's user would send it. */
    static void backend(String pathAndQuery, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(UrlConstant.BASE_URL + pathAndQuery).openConnection();
        c.setRequestProperty("token", token);
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
