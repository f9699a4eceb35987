package com.selrevex.bluetoothcontroller.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.selrevex.bluetoothcontroller.utils.ble.BleStatusCallback;
import com.zwj.zwjutils.LogUtils;

import java.util.UUID;

/**
 * Holds the GATT link to one "UT02-" door controller. Frames are written to one data
 * characteristic and the replies come back as its notifications. Every BleStatusCallback call is
 * posted to the main thread.
 */
public class BluetoothBLeService extends Service {
    private static final String TAG = "BluetoothBLeService";
    /**
     * The controller's data service and its write + notify characteristic.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor, written to turn notifications on.
     */
    public static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The current link; events of any other (closed) BluetoothGatt are ignored.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set once notifications are on; writes go here.
     */
    private BluetoothGattCharacteristic mCharacteristic;
    private BleStatusCallback mCallback;

    public class LocalBinder extends Binder {
        public BluetoothBLeService getService() {
            return BluetoothBLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            LogUtils.i(TAG, "onConnectionStateChange status=" + status + " newState=" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onGattConnected();
                        }
                    }
                });
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mBluetoothGatt = null;
                mCharacteristic = null;
                gatt.close();
                postDisconnected(false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != mBluetoothGatt || status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            // Without the service, the characteristic or its descriptor nothing is reported, and
            // the screen's own connect timeout ends the attempt.
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
            if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                LogUtils.i(TAG, "data characteristic not found");
                return;
            }
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (gatt != mBluetoothGatt || status != BluetoothGatt.GATT_SUCCESS
                    || !CCC_DESCRIPTOR_UUID.equals(descriptor.getUuid())) {
                return;
            }
            final BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            mCharacteristic = characteristic;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onGetCharracteristicSuccess(characteristic);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (gatt != mBluetoothGatt || characteristic.getValue() == null) {
                return;
            }
            // Copied at once: the characteristic object is reused for the next write or reply.
            final byte[] data = characteristic.getValue().clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onDataAvaliable(data);
                    }
                }
            });
        }
    };

    /**
     * Gets the adapter; false when the device has no Bluetooth.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * Starts a GATT connection to the address, replacing any current link without a callback.
     * Returns at once; true when the connection was started.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null) {
            return false;
        }
        close();
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    /**
     * Drops the link (if any) and reports onGattDisconnected(true).
     */
    public void disconnect() {
        if (close()) {
            postDisconnected(true);
        }
    }

    /**
     * Writes one frame to the data characteristic; false without a ready link or when the write
     * is refused.
     */
    public boolean writeStringToGatt(byte[] cmd) {
        if (mBluetoothGatt == null || mCharacteristic == null) {
            return false;
        }
        mCharacteristic.setValue(cmd);
        return mBluetoothGatt.writeCharacteristic(mCharacteristic);
    }

    /**
     * The single listener; null stops the reports.
     */
    public void setBleStatusCallback(BleStatusCallback callback) {
        mCallback = callback;
    }

    /**
     * Disconnects and closes the current link; false if there was none. The GATT's own
     * disconnect event is ignored since it is no longer the current link.
     */
    private boolean close() {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return false;
        }
        mBluetoothGatt = null;
        mCharacteristic = null;
        gatt.disconnect();
        gatt.close();
        return true;
    }

    private void postDisconnected(final boolean byUser) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onGattDisconnected(byUser);
                }
            }
        });
    }
}
