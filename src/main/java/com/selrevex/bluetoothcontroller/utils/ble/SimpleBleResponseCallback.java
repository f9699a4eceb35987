/*
 * Adapter giving empty bodies to three BleStatusCallback methods, leaving subclasses to implement
 * the abstract result callbacks of BleResponseCallback.
 */
package com.selrevex.bluetoothcontroller.utils.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class SimpleBleResponseCallback extends BleResponseCallback {
    @Override
    public void onGattDisconnected(boolean disconnectedByUser) {

    }

    @Override
    public void onGattConnected() {

    }

    @Override
    public void onGetCharracteristicSuccess(BluetoothGattCharacteristic characteristic) {

    }


}
