/**
 * Stand-in for the unserved Gizwits SDK: the simulated door controller behind one GizWifiDevice. It keeps
 * the device's data points, runs the door commands ("door_ctrl" = command + 4 * door) and answers the
 * binary passthrough frames [type, length of the rest, code, sub/info type, payload...].
 */
package com.gizwits.gizwifisdk.api;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;

final class SimDoorController {
    /** Time a door takes to travel fully up or down. */
    static final long TRAVEL_MILLIS = 2000;

    // door_state values (constant/wifi/DoorState)
    static final int STATE_LOCK = 0, STATE_UP = 1, STATE_DOWN = 2, STATE_OPEN = 3, STATE_RUN = 6, STATE_UNKNOWN = 7;
    // commands (constant/wifi/WIFIConstant CMD_CTRL_*)
    static final int CMD_UP = 0, CMD_DOWN = 1, CMD_STOP = 2;
    // passthrough frame codes (constant/wifi/Cmd*)
    static final byte TYPE_SET = 0, TYPE_GETINFO = 1, TYPE_CTRL = 2;
    static final byte RSP_OK = 0, RSP_FAIL = 1, RSP_INFO = 2, RSP_LOCK = 3, RSP_NOFUNCTION = 4;
    static final byte SET_REBOOT = 0, INFO_HWMODEL = 0, INFO_FWVER = 1;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static int moves;

    private final GizWifiDevice device;
    private String machineType;
    private int remoteCount;
    private final String firmware = "V1.0.3";
    private boolean setupPos;
    private int doorCtrl = CMD_STOP;
    private byte[] openTime = new byte[0];
    private byte[] closeTime = new byte[0];
    private final ConcurrentHashMap<String, Object> alerts = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> faults = new ConcurrentHashMap<>();
    // per door: state, lock, state before locking, ticket of the running move
    private int[] state;
    private boolean[] locked;
    private int[] stateBeforeLock;
    private int[] move;
    /** The door whose state is reported as door_state (the last one commanded). */
    private int shownDoor;

    SimDoorController(GizWifiDevice device) {
        this.device = device;
        alerts.put("obstacle", false);
        faults.put("motor", false);
        setModel("WIFI-RS01", 1);
    }

    /** Sets the model; a "WIFI-ZJ" model drives one door per learned remote, each starting locked. */
    void setModel(String machineType, int remoteCount) {
        this.machineType = machineType;
        this.remoteCount = remoteCount;
        boolean zj = machineType.startsWith("WIFI-ZJ");
        int doors = zj ? remoteCount : 1;
        state = new int[doors];
        locked = new boolean[doors];
        stateBeforeLock = new int[doors];
        move = new int[doors];
        for (int i = 0; i < doors; i++) {
            locked[i] = zj;
            stateBeforeLock[i] = STATE_DOWN;
            state[i] = zj ? STATE_LOCK : STATE_DOWN;
        }
        shownDoor = 0;
    }

    /** The status report: "data" (the data points), "alerts" and "faults". */
    ConcurrentHashMap<String, Object> status() {
        ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<>();
        data.put("door_state", shownDoor < state.length ? state[shownDoor] : STATE_UNKNOWN);
        data.put("door_ctrl", doorCtrl);
        data.put("open_time", openTime.clone());
        data.put("close_time", closeTime.clone());
        data.put("setup_pos", setupPos);
        data.put("machine_type", machineType.getBytes(UTF8));
        data.put("remote_count", remoteCount);
        ConcurrentHashMap<String, Object> report = new ConcurrentHashMap<>();
        report.put("data", data);
        report.put("alerts", new ConcurrentHashMap<>(alerts));
        report.put("faults", new ConcurrentHashMap<>(faults));
        return report;
    }

    void setSetupPos(boolean right) {
        setupPos = right;
    }

    /**
     * Runs door_ctrl = command + 4 * door. Returns RSP_OK, RSP_LOCK (up or down on a locked door) or
     * RSP_NOFUNCTION (no such door or command).
     */
    byte control(int value) {
        int door = value / 4;
        int command = value % 4;
        if (value < 0 || door >= state.length) {
            return RSP_NOFUNCTION;
        }
        doorCtrl = value;
        shownDoor = door;
        if (command == CMD_UP || command == CMD_DOWN) {
            if (locked[door]) {
                return RSP_LOCK;
            }
            int target = command == CMD_UP ? STATE_UP : STATE_DOWN;
            if (state[door] != target) {
                startMove(door, target);
            }
        } else if (command == CMD_STOP) {
            if (locked[door]) {
                locked[door] = false;
                state[door] = stateBeforeLock[door];
            } else {
                stop(door);
            }
        } else if (!locked[door]) {
            stop(door);
            stateBeforeLock[door] = state[door];
            state[door] = STATE_LOCK;
            locked[door] = true;
        }
        return RSP_OK;
    }

    /** The door runs; after TRAVEL_MILLIS it reaches the target (unless stopped) and the device reports it. */
    private void startMove(final int door, final int target) {
        state[door] = STATE_RUN;
        final int ticket = ++moves;
        move[door] = ticket;
        GizCloud.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (door < move.length && move[door] == ticket) {
                    move[door] = 0;
                    state[door] = target;
                    if (target == STATE_UP) {
                        openTime = timeBytes(System.currentTimeMillis());
                    } else {
                        closeTime = timeBytes(System.currentTimeMillis());
                    }
                    device.report();
                }
            }
        }, TRAVEL_MILLIS);
    }

    /** A running door stops where it is: partly open. */
    private void stop(int door) {
        if (state[door] == STATE_RUN) {
            move[door] = 0;
            state[door] = STATE_OPEN;
        }
    }

    /** The answer to a passthrough frame [type, length of the rest, sub type]. */
    byte[] passthrough(byte[] frame) {
        if (frame.length < 3 || frame[1] != frame.length - 2) {
            return reply(frame.length > 0 ? frame[0] : 0, RSP_FAIL, (byte) 0, null);
        }
        byte type = frame[0];
        byte sub = frame[2];
        if (type == TYPE_SET && sub == SET_REBOOT) {
            for (int door = 0; door < state.length; door++) {
                stop(door);
            }
            return reply(type, RSP_OK, sub, null);
        } else if (type == TYPE_GETINFO && sub == INFO_HWMODEL) {
            return reply(type, RSP_INFO, sub, machineType);
        } else if (type == TYPE_GETINFO && sub == INFO_FWVER) {
            return reply(type, RSP_INFO, sub, firmware);
        }
        return reply(type, RSP_NOFUNCTION, sub, null);
    }

    /** [type, 2 + payload length, code, sub, payload (UTF-8)...] */
    static byte[] reply(byte type, byte code, byte sub, String text) {
        byte[] payload = text == null ? new byte[0] : text.getBytes(UTF8);
        byte[] frame = new byte[4 + payload.length];
        frame[0] = type;
        frame[1] = (byte) (2 + payload.length);
        frame[2] = code;
        frame[3] = sub;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        return frame;
    }

    /** A time data point: [year - 2000, month (1-12), day, hour, minute, second], local time. */
    static byte[] timeBytes(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
    }
}
