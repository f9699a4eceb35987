/**
 * Stand-in for the UT02 door controller itself (the BLE device), for Robolectric tests and the start
 * runner. Built on Robolectric's Bluetooth shadows, it answers every LE scan (startLeScan) with its name
 * and RSSI, accepts the GATT connection, offers BluetoothBLeService's data service and characteristic,
 * and answers each frame the app writes with one notification, from its own state (password,
 * authorisation per connection, lock, install side, model, firmware). Everything it sends is posted to
 * the main looper, so tests idle it (e.g. shadowOf(getMainLooper()).idleFor(...)).
 */
package standin.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.selrevex.bluetoothcontroller.service.BluetoothBLeService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class SimulatedUT02Device {
    public static final String FACTORY_PASSWORD = "888888";
    public static final int SIDE_LEFT = 0;
    public static final int SIDE_RIGHT = 1;
    /** Advertising period: every LE scan running hears the device this often. */
    public static final long ADVERTISING_INTERVAL_MS = 250;
    /** Time from connectGatt until the link is up. */
    public static final long CONNECT_DELAY_MS = 100;
    /** Time from a written frame until its reply notification. */
    public static final long REPLY_DELAY_MS = 30;
    /** Info strings travel in one 20-byte notification: 6 frame bytes + at most 14. */
    private static final int MAX_INFO_BYTES = 14;

    // Frame types (byte 2), command codes (first payload byte) and reply statuses of the UT02 protocol.
    private static final int TYPE_AUTH = 0, TYPE_CTRL = 1, TYPE_SET = 2, TYPE_GETINFO = 3, TYPE_DISCONNECT = 4,
            TYPE_RSP = 5;
    private static final int CTRL_UP = 0, CTRL_DOWN = 1, CTRL_STOP = 2, CTRL_LOCK = 3;
    private static final int SET_PASSWD = 0, SET_REBOOT = 1, SET_SWITCH = 2;
    private static final int GET_HWMODEL = 0, GET_FWVER = 1, GET_UID = 2, GET_SWITCH = 3;
    private static final int RSP_OK = 0, RSP_FAIL = 1, RSP_AUTHED = 2, RSP_UNAUTH = 3, RSP_INFO = 4, RSP_LOCK = 5,
            RSP_NOFUNCTION = 6;

    private final String name;
    private final String address;
    private final int rssi;
    private String password = FACTORY_PASSWORD;
    private boolean locked;
    private int side = SIDE_LEFT;
    private String model = "UT02";
    private String firmware = "V1.0.3";
    private final List<byte[]> receivedFrames = new ArrayList<>();

    private Handler handler;
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    /** The current GATT connection, or null. */
    private Session session;

    /**
     * @param name    advertised name, e.g. "UT02-1A2B" (the app lists only names starting with "UT02-")
     * @param address MAC address, upper-case, e.g. "C0:FF:EE:00:10:01"
     * @param rssi    signal strength the scans report, e.g. -60
     */
    public SimulatedUT02Device(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    /**
     * Installs several devices at once: "UT02-1001", "UT02-1002", ... at C0:FF:EE:00:10:01, ...,
     * RSSI -50, -58, -66, ...
     */
    public static List<SimulatedUT02Device> installSeveral(Application application, int count) {
        List<SimulatedUT02Device> devices = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            devices.add(new SimulatedUT02Device(String.format("UT02-%04d", 1000 + i),
                    String.format("C0:FF:EE:00:10:%02X", i), -42 - 8 * i).install(application));
        }
        return devices;
    }

    /**
     * Switches the phone's Bluetooth on (radio on, BLE feature present), starts advertising and
     * accepts GATT connections to this address.
     */
    public SimulatedUT02Device install(Application application) {
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        handler = new Handler(Looper.getMainLooper());
        handler.post(advertiser);
        return this;
    }

    /**
     * Switches the device off: no more advertising or connections, and a current link drops.
     */
    public void uninstall() {
        handler.removeCallbacks(advertiser);
        shadowOf(device).setGattConnectionInterceptor(null);
        dropLink();
    }

    /**
     * Drops the current link from the device's side (out of range, power loss); the app sees a
     * disconnect it did not ask for.
     */
    public void dropLink() {
        if (session != null) {
            session.drop();
        }
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** SIDE_LEFT (0) or SIDE_RIGHT (1). */
    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = checkInfo(model);
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = checkInfo(firmware);
    }

    /** True while a GATT link is up. */
    public boolean isConnected() {
        return session != null && session.linked;
    }

    /** True when the current link has passed AUTH. */
    public boolean isAuthorised() {
        return session != null && session.authorised;
    }

    /** Every frame the app wrote, in order (valid or not). */
    public List<byte[]> getReceivedFrames() {
        return new ArrayList<>(receivedFrames);
    }

    private static String checkInfo(String value) {
        if (value.getBytes(StandardCharsets.US_ASCII).length > MAX_INFO_BYTES) {
            throw new IllegalArgumentException("at most " + MAX_INFO_BYTES + " bytes: " + value);
        }
        return value;
    }

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            if (adapter.isEnabled()) {
                byte[] scanRecord = advertisement();
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    callback.onLeScan(device, rssi, scanRecord);
                }
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    /** Flags (LE general discoverable, no BR/EDR) and the complete local name. */
    private byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[5 + nameBytes.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (nameBytes.length + 1);
        record[4] = 0x09;
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        return record;
    }

    /** Called by ShadowBluetoothDevice.connectGatt for each new BluetoothGatt of this address. */
    private void accept(BluetoothGatt gatt) {
        if (session != null) {
            session.drop();
        }
        final Session s = new Session(gatt);
        session = s;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (session == s && !s.shadow.isClosed()) {
                    s.linked = true;
                    // Marks the shadow connected and reports STATE_CONNECTED to the app.
                    s.shadow.notifyConnection(address);
                }
            }
        }, CONNECT_DELAY_MS);
    }

    /**
     * One GATT connection. It stands between the shadow and the app's BluetoothGattCallback, so it
     * sees the frames written and the app's disconnects, and passes the events on.
     */
    private final class Session extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic data;
        boolean linked;
        boolean notifying;
        boolean authorised;

        Session(BluetoothGatt gatt) {
            this.gatt = gatt;
            shadow = shadowOf(gatt);
            app = shadow.getGattCallback();
            BluetoothGattService service = new BluetoothGattService(BluetoothBLeService.SERVICE_UUID,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            data = new BluetoothGattCharacteristic(BluetoothBLeService.CHARACTERISTIC_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            data.addDescriptor(new BluetoothGattDescriptor(BluetoothBLeService.CCC_DESCRIPTOR_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(data);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(data);
            shadow.setGattCallback(this);
        }

        boolean isOpen() {
            return session == this && linked && !shadow.isClosed();
        }

        /** The device ends the link; the app gets STATE_DISCONNECTED if it was up. */
        void drop() {
            shadow.notifyDisconnection(address);
            end();
        }

        void end() {
            linked = false;
            authorised = false;
            if (session == this) {
                session = null;
            }
        }

        void send(final byte[] frame, long delay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isOpen() && notifying) {
                        // As the framework does: value set, then the notification callback.
                        data.setValue(frame);
                        app.onCharacteristicChanged(gatt, data, frame.clone());
                    }
                }
            }, delay);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                end();
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (BluetoothBLeService.CCC_DESCRIPTOR_UUID.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic == data && isOpen()) {
                onFrame(this, characteristic.getValue().clone());
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }
    }

    /** Handles one frame written by the app: AA 55 TYPE LEN payload[LEN] CS. */
    private void onFrame(Session s, byte[] f) {
        receivedFrames.add(f);
        if (f.length < 5 || (f[0] & 0xFF) != 0xAA || (f[1] & 0xFF) != 0x55 || f.length != (f[3] & 0xFF) + 5
                || f[f.length - 1] != appChecksum(f)) {
            return; // not a frame of this protocol: no answer
        }
        byte[] p = Arrays.copyOfRange(f, 4, f.length - 1);
        int code = p.length > 0 ? p[0] : -1;
        switch (f[2]) {
            case TYPE_AUTH:
                if (Arrays.equals(p, password.getBytes(StandardCharsets.UTF_8))) {
                    reply(s, s.authorised ? RSP_AUTHED : RSP_OK);
                    s.authorised = true;
                } else {
                    reply(s, RSP_FAIL);
                }
                break;
            case TYPE_CTRL:
                if (!s.authorised) {
                    reply(s, RSP_UNAUTH);
                } else if (code == CTRL_UP || code == CTRL_DOWN) {
                    reply(s, locked ? RSP_LOCK : RSP_OK);
                } else if (code == CTRL_STOP || code == CTRL_LOCK) {
                    // STOP also releases the lock.
                    locked = code == CTRL_LOCK;
                    reply(s, RSP_OK);
                } else {
                    reply(s, RSP_NOFUNCTION);
                }
                break;
            case TYPE_SET:
                if (!s.authorised) {
                    reply(s, RSP_UNAUTH);
                } else if (code == SET_PASSWD) {
                    if (p.length > 1) {
                        password = new String(p, 1, p.length - 1, StandardCharsets.UTF_8);
                        reply(s, RSP_OK);
                    } else {
                        reply(s, RSP_FAIL);
                    }
                } else if (code == SET_REBOOT) {
                    reply(s, RSP_OK);
                    dropAfterReply(s);
                } else if (code == SET_SWITCH) {
                    if (p.length == 2 && (p[1] == SIDE_LEFT || p[1] == SIDE_RIGHT)) {
                        side = p[1];
                        reply(s, RSP_OK);
                    } else {
                        reply(s, RSP_FAIL);
                    }
                } else {
                    reply(s, RSP_NOFUNCTION);
                }
                break;
            case TYPE_GETINFO:
                if (code == GET_HWMODEL) {
                    reply(s, RSP_INFO, model.getBytes(StandardCharsets.US_ASCII));
                } else if (code == GET_FWVER) {
                    reply(s, RSP_INFO, firmware.getBytes(StandardCharsets.US_ASCII));
                } else if (code == GET_UID) {
                    reply(s, RSP_INFO, uid());
                } else if (code == GET_SWITCH) {
                    reply(s, RSP_INFO, new byte[]{(byte) side});
                } else {
                    reply(s, RSP_NOFUNCTION);
                }
                break;
            case TYPE_DISCONNECT:
                // No reply: the session ends and the device lets the link go.
                s.authorised = false;
                dropAfterReply(s);
                break;
            default:
                reply(s, RSP_NOFUNCTION);
                break;
        }
    }

    private void reply(Session s, int status, byte... info) {
        byte[] frame = new byte[6 + info.length];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) 0x55;
        frame[2] = TYPE_RSP;
        frame[3] = (byte) (1 + info.length);
        frame[4] = (byte) status;
        System.arraycopy(info, 0, frame, 5, info.length);
        frame[frame.length - 1] = replyChecksum(frame);
        s.send(frame, REPLY_DELAY_MS);
    }

    /** Drops the link once a reply sent now has been delivered. */
    private void dropAfterReply(final Session s) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (session == s) {
                    s.drop();
                }
            }
        }, 2 * REPLY_DELAY_MS);
    }

    /** The six bytes of the MAC address. */
    private byte[] uid() {
        String[] parts = address.split(":");
        byte[] uid = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            uid[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return uid;
    }

    /**
     * The checksum byte exactly as the app computes it (BluetoothUtil.getSum): sum of 0xFF - b over
     * TYPE, LEN and payload with b an unsigned byte, one end-around fold, low eight bits.
     */
    private static byte appChecksum(byte[] frame) {
        int mod = 0;
        for (int i = 2; i < frame.length - 1; i++) {
            mod += 0xFF - (frame[i] & 0xFF);
        }
        mod = (mod >> 8) + (mod & 0xFF);
        return (byte) mod;
    }

    /**
     * One's-complement checksum over TYPE, LEN and payload (unsigned, folded until it fits a byte),
     * which the app's SumCheck accepts.
     */
    private static byte replyChecksum(byte[] frame) {
        int sum = 0;
        for (int i = 2; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        while (sum > 0xFF) {
            sum = (sum >> 8) + (sum & 0xFF);
        }
        return (byte) (0xFF - sum);
    }
}
