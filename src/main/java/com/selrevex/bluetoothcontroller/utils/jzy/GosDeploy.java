package com.selrevex.bluetoothcontroller.utils.jzy;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Gizwits ("JZY") deployment: app id, app secret and the product keys of the door
 * controllers.
 */
public class GosDeploy {

    public static final String APP_ID = "selrevex-door-app";
    public static final String APP_SECRET = "selrevex-door-secret";
    public static final String PRODUCT_KEY = "selrevex-door-controller";

    /** The product keys the app works with (SDK start and bound-device queries). */
    public static List<String> getProductKeyList() {
        List<String> productKeyList = new ArrayList<>();
        productKeyList.add(PRODUCT_KEY);
        return productKeyList;
    }
}
