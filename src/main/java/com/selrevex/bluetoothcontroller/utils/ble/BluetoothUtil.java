/*
 * Builds and sends command frames to the device and tracks which command awaits a reply. Each
 * frame is AA 55, a type byte, a payload length byte, the payload and one checksum byte that
 * getSum computes over type, length and payload. sendSingleData records the frame's type in
 * currentCmd before writing through the GATT service held by MyApplication; BleResponseCallback
 * reads currentCmd to interpret the reply and then calls resetCmdFlag. Fixed frames get their
 * checksum from addCheckSum, while the auth and password frames compute it inline; the class also
 * picks a device from scan results.
 */
package com.selrevex.bluetoothcontroller.utils.ble;

import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.bean.DeviceBean;
import com.zwj.zwjutils.LogUtils;

import java.util.List;

public class BluetoothUtil {
    public static final String DEVICE_PRE_NAME = "UT02-";
    /**
     * 40秒超时
     */
    public static final int WAIT_TIME_OUT = 40000;
    /**
     * 90秒超时
     */
    public static final int WAIT_TIME_OUT2 = 90000;

    /**
     * getSum computes a value only when this is 1, and BleResponseCallback's length check assumes
     * this many trailing checksum bytes.
     */
    public static final int CHECK_SUM_LEN = 1;

    /**
     * 最大连接次数
     */
    public static final int MAX_CONNECT_TIMES = 3;

    public static final int CHANGE_DELAY_TIME = 300;

    public static final int KEEY_CONNECT_TIME = 15000;

    /**
     * 扫描周期 2秒
     */
    public static final long SCAN_PERIOD = 2000;

    /**
     * 连接周期 2秒
     */
    public static final long CONNECT_TIME = 2000;

    /**
     * 等待设备返回数据超时时间2秒
     */
    public static final long RESPONSE_TIME = 2000;

    /**
     * CONNECT延迟时间
     */
    public static final long AUTH_DELAY_PERIOD = 200;

    /**
     * 从检测到目标蓝牙到结束验证的时间 8200
     */
    public static final long CONNECT_AUTH_PERIOD = 8200L;

    /**
     * 执行命令周期
     */
    public static final long CTRL_PERIOD = 1600L;

    /**
     * Marker for no pending command; 0x7F equals none of the BleCmdType codes 0 to 6, so a reply
     * arriving while it is set matches no type branch.
     */
    public static byte NO_VALUE = 0x7F;

    /**
     * Shared static state written by sendSingleData and read then cleared by BleResponseCallback;
     * only one pending command is tracked, so a second send overwrites the first.
     */
    public static byte currentCmd = NO_VALUE;

    /**
     * First payload byte of the last sent frame, set and cleared together with currentCmd.
     */
    public static byte currentCmdValue = NO_VALUE;

    /**
     * Templates carry no checksum: the send methods pass them through addCheckSum, which builds a
     * new array, so these shared arrays are left unchanged.
     */
    public static final byte[] DISCONNECT_CMD = new byte[]{
            (byte) 0xAA, (byte) 0x55, BleCmdType.BLECMD_TYPE_DISCONNECT, (byte) 0x01, BlueCmdCtrl.CMD_CTRL_UP
    };
    public static final byte[] OPEN_DOOR_CMD = new byte[]{
            (byte) 0xAA, (byte) 0x55, BleCmdType.BLECMD_TYPE_CTRL, (byte) 0x01, BlueCmdCtrl.CMD_CTRL_UP
    };

    public static final byte[] PAUSE_DOOR_CMD = new byte[]{
            (byte) 0xAA, (byte) 0x55, BleCmdType.BLECMD_TYPE_CTRL, (byte) 0x01, BlueCmdCtrl.CMD_CTRL_STOP
    };

    public static final byte[] CLOSE_DOOR_CMD = new byte[]{
            (byte) 0xAA, (byte) 0x55, BleCmdType.BLECMD_TYPE_CTRL, (byte) 0x01, BlueCmdCtrl.CMD_CTRL_DOWN
    };

    public static final byte[] LOCK_DOOR_CMD = new byte[]{
            (byte) 0xAA, (byte) 0x55, BleCmdType.BLECMD_TYPE_CTRL, (byte) 0x01, BlueCmdCtrl.CMD_CTRL_LOCK
    };

    public static final byte[] UNLOCK_DOOR_CMD = new byte[]{
            (byte) 0xAA, (byte) 0x55, BleCmdType.BLECMD_TYPE_CTRL, (byte) 0x01, BlueCmdCtrl.CMD_CTRL_STOP
    };
    /**
     * 获取硬件型号命令帧
     */
    public static final byte[] GET_HWMODEL_CMD = new byte[]{
            (byte) 0xAA, (byte) 0x55, BleCmdType.BLECMD_TYPE_GETINFO, (byte) 0x01, BlueCmdGet.CMD_GETINFO_HWMODEL
    };
    /**
     * 获取硬件固件版本
     */
    public static final byte[] GET_FWVER_CMD = new byte[]{
            (byte) 0xAA, (byte) 0x55, BleCmdType.BLECMD_TYPE_GETINFO, (byte) 0x01, BlueCmdGet.CMD_GETINFO_FWVER
    };
    /**
     * 获取唯一标识
     */
    public static final byte[] GET_ID_CMD = new byte[]{
            (byte) 0xAA, (byte) 0x55, BleCmdType.BLECMD_TYPE_GETINFO, (byte) 0x01, BlueCmdGet.CMD_GETINFO_UID
    };

    /**
     * 获取开关量
     */
    public static final byte[] GET_SWITCH_CMD = new byte[]{
            (byte) 0xAA, (byte) 0x55, BleCmdType.BLECMD_TYPE_GETINFO, (byte) 0x01, BlueCmdGet.CMD_GETINFO_SWITCH
    };

    /**
     * 设备重启命令帧
     */
    public static final byte[] REBOOT_DEVICE_CMD = new byte[]{
            (byte) 0xAA, (byte) 0x55, BleCmdType.BLECMD_TYPE_SET, (byte) 0x01, BleCmdSet.CMD_SET_REBOOT
    };

    /**
     * 报警器测试命令
     */

    public static final byte[] ALARM_TEST_CMD = new byte[]{
            (byte) 0xAA, (byte) 0x55, BleCmdType.BLECMD_TYPE_SET, (byte) 0x01, BleCmdSet.CMD_SET_ALARM_TEST
    };

    /**
     * Two-byte payload, the switch sub-command then 0 here or 1 in SETUP_RIGHT_CMD; the length
     * byte 2 makes addCheckSum include both.
     */
    public static final byte[] SETUP_LEFT_CMD = new byte[]{
            (byte) 0xAA, (byte) 0x55, BleCmdType.BLECMD_TYPE_SET, (byte) 0x02, BleCmdSet.CMD_SET_SWITCH, (byte) 0x00
    };

    public static final byte[] SETUP_RIGHT_CMD = new byte[]{
            (byte) 0xAA, (byte) 0x55, BleCmdType.BLECMD_TYPE_SET, (byte) 0x02, BleCmdSet.CMD_SET_SWITCH, (byte) 0x01
    };

    public static boolean include(List<DeviceBean> arrays, String addr) {

        DeviceBean result = getFromList(arrays, addr);

        if (result == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Linear search returning the first bean whose address equals addr, or null; a null addr
     * throws NullPointerException, while beans with a null address just do not match.
     */
    public static DeviceBean getFromList(List<DeviceBean> arrays, String addr) {
        for (DeviceBean bean : arrays) {
            if (addr.equals(bean.getDeviceAddress())) {
                return bean;
            }
        }

        return null;
    }

    /**
     * Computes the byte that makes SumCheck pass: adds 0xFF - b for each byte b, read unsigned as
     * SumCheck reads it, folds the carry once and keeps the low eight bits. Example: 01 01 00
     * gives 254 + 254 + 255 = 763 = 0x2FB, folded to 2 + 0xFB = 0xFD.
     */
    public static byte[] getSum(byte[] cmd, int checksum) {
        int len = cmd.length;
        int mod = 0;
        byte[] result = new byte[checksum];
        // For any other length the array comes back filled with zeros.
        if (checksum == 1) {
            for (int i = 0; i < len; i++) {
                mod += 0x00FF - (cmd[i] & 0x00FF);
            }

            // Folds the carry once, matching the single fold in SumCheck.
            mod = (mod >> 8) + (mod & 0x00FF);
            if (mod < 128) {
                result[0] = (byte) (mod);
            } else {
                // Yields the same low eight bits as the direct cast: for 253, ~252 is -253, times
                // -1 is 253, stored as byte 0xFD.
                int mbyte = ~(mod - 1);
                result[0] = (byte) (mbyte * -1);
                LogUtils.i("getSum", "mbyte=" + result[0]);
            }
            LogUtils.i("getSum", "byte=" + result[0]);
        }


        return result;
    }

    /**
     * Passes when all bytes, checksum included, sum to 0xFF after one carry fold, so callers pass
     * type, length, payload and checksum; 01 01 00 FD gives 1 + 1 + 0 + 253 = 255.
     */
    public static boolean SumCheck(byte[] cmd, int checksum) {
        int len = cmd.length;
        int mod = 0;
        for (int i = 0; i < len; i++) {
            // Reads negative bytes unsigned: 0xFF - (-b) + 1 is 256 + b, so -3 (0xFD) adds 253.
            if (cmd[i] < 0) {
                mod += 0x00FF - cmd[i] * -1 + 1;
            } else {
                mod += cmd[i];
            }
        }
        mod = (mod >> 8) + (mod & 0x00FF);


        return 0x00FF == mod ? true : false;
    }

    /**
     * Returns false without touching currentCmd when no service is held; otherwise records cmd[2]
     * and cmd[4] before writing, so a quick reply is matched, and they stay set even if the write
     * fails. cmd needs at least five bytes.
     */
    public static boolean sendSingleData(byte[] cmd) {
        boolean result = false;
        if (MyApplication.getBluetoothBLeService() != null) {
            currentCmd = cmd[2];
            currentCmdValue = cmd[4];
            LogUtils.sysout("currentCmd --> " + currentCmd);
            LogUtils.sysout("currentCmdValue --> " + currentCmdValue);
            result = MyApplication.getBluetoothBLeService().writeStringToGatt(cmd);
        }

        return result;
    }

    /**
     * Sends AA 55 00, the byte length, the UTF-8 password and a checksum; "1234" makes a 9-byte
     * frame. The send result is discarded and exceptions are printed, never thrown.
     */
    public static void sendGetAuthRequest(String passwd) {
        LogUtils.sysout("sendGetAuthRequest send pass");
        byte[] temp;
        try {
            temp = passwd.getBytes("UTF-8");
            int len = temp.length;
            byte[] value = new byte[5 + len];
            value[0] = (byte) 0xAA;
            value[1] = (byte) 0x55;
            value[2] = BleCmdType.BLECMD_TYPE_AUTH;
            value[3] = (byte) len;

            // Checksum span of type, length and password bytes, the same span addCheckSum builds
            // for fixed frames.
            byte[] cmd = new byte[len + 2];
            cmd[0] = BleCmdType.BLECMD_TYPE_AUTH;
            cmd[1] = (byte) len;
            for (int i = 0; i < len; i++) {
                value[4 + i] = temp[i];
                cmd[2 + i] = temp[i];
            }

            byte[] sum = getSum(cmd, CHECK_SUM_LEN);
            for (int i = 0; i < CHECK_SUM_LEN; i++) {
                value[4 + len + i] = sum[i];
            }
            for (int i = 0; i < value.length; i++) {
                // password bytes are not logged
                if (i >= 4 && i < 4 + len) {
                    continue;
                }
                LogUtils.sysout("value[" + i + "] --> " + value[i]);
            }
            sendSingleData(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean sendUpCommand() {

        return sendSingleData(addCheckSum(OPEN_DOOR_CMD));
    }

    public static boolean sendDownCommand() {

        return sendSingleData(addCheckSum(CLOSE_DOOR_CMD));
    }

    public static boolean sendLockCommand() {

        return sendSingleData(addCheckSum(LOCK_DOOR_CMD));
    }

    public static boolean sendPauseCommand() {

        return sendSingleData(addCheckSum(PAUSE_DOOR_CMD));
    }

    /**
     * The SET payload is the password code followed by the UTF-8 password, so the length byte is
     * len + 1; "1234" gives AA 55 02 05 00 31 32 33 34 plus checksum. Returns false when an
     * exception is caught or no service is held.
     */
    public static boolean modifyPass(String passwd) {
        LogUtils.sysout("modifyPass send pass");
        byte[] temp;
        boolean result = false;
        try {
            temp = passwd.getBytes("UTF-8");
            int len = temp.length;
            LogUtils.sysout("pass length --> " + len);
            byte[] value = new byte[6 + len];
            value[0] = (byte) 0xAA;
            value[1] = (byte) 0x55;
            value[2] = BleCmdType.BLECMD_TYPE_SET;
            value[3] = (byte) (len + 1);
            value[4] = BleCmdSet.CMD_SET_PASSWD;
            byte[] cmd = new byte[len + 3];

            cmd[0] = BleCmdType.BLECMD_TYPE_SET;
            cmd[1] = (byte) (len + 1);
            cmd[2] = BleCmdSet.CMD_SET_PASSWD;
            for (int i = 0; i < len; i++) {
                value[5 + i] = temp[i];
                cmd[3 + i] = temp[i];
            }

            byte[] sum = getSum(cmd, CHECK_SUM_LEN);
            for (int i = 0; i < CHECK_SUM_LEN; i++) {
                value[len + 5 + i] = sum[i];
            }

            result = sendSingleData(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean rebootDevice() {

        return sendSingleData(addCheckSum(REBOOT_DEVICE_CMD));
    }

    public static boolean sendDisconnectCmd() {
        LogUtils.sysout("sendDisconnectCmd");
        return sendSingleData(addCheckSum(DISCONNECT_CMD));
    }

    public static boolean getHwmModel() {

        return sendSingleData(addCheckSum(GET_HWMODEL_CMD));
    }

    public static boolean getFwVersion() {

        return sendSingleData(addCheckSum(GET_FWVER_CMD));
    }

    public static boolean getUID() {
        return sendSingleData(addCheckSum(GET_ID_CMD));
    }

    public static boolean getSwitch() {
        return sendSingleData(addCheckSum(GET_SWITCH_CMD));
    }

    /**
     * Chained assignment sets both fields to NO_VALUE.
     */
    public static void resetCmdFlag() {
        currentCmd = currentCmdValue = NO_VALUE;
    }

    public static boolean sendSetupLeftCommand() {

        return sendSingleData(addCheckSum(SETUP_LEFT_CMD));
    }

    public static boolean sendSetupRightCommand() {

        return sendSingleData(addCheckSum(SETUP_RIGHT_CMD));
    }

    /**
     * Copies type, length and the first cmd[3] payload bytes into the checksum span and returns
     * cmd plus the checksum in a new array: AA 55 01 01 00 yields span 01 01 00, checksum 0xFD,
     * frame AA 55 01 01 00 FD. Any bytes beyond cmd[3] are copied but not checksummed.
     */
    private static byte[] addCheckSum(byte[] cmd) {
        int len = cmd[3];
        byte[] sups = new byte[len + 2];
        sups[0] = cmd[2];
        sups[1] = cmd[3];
        for (int i = 0; i < len; i++) {
            sups[i + 2] = cmd[i + 4];
        }
        byte[] sums = getSum(sups, CHECK_SUM_LEN);

        byte[] result = new byte[cmd.length + sums.length];

        for (int i = 0; i < result.length; i++) {
            if (i < cmd.length) {
                result[i] = cmd[i];
            } else {
                result[i] = sums[i - cmd.length];
            }
        }
        return result;
    }

    /**
     * Index of the bonded device with the strongest RSSI. Returns -1 when the list is null or
     * empty, no device is bonded, or the winner is not clear.
     */
    public static int getBestRssiDevice(List<DeviceBean> scannedDevices) {

        if (scannedDevices == null || scannedDevices.size() <= 0) {
            return -1;
        } else if (scannedDevices.size() == 1) {
            if (scannedDevices.get(0).isBond()) {
                return 0;
            }
            return -1;
        } else {
            int i;
            for (i = 0; i < scannedDevices.size(); i++) {
                if (scannedDevices.get(i).isBond()) {
                    break;
                }
            }

            // no bonded device found
            if (i >= scannedDevices.size()) {
                return -1;
            }

            // When the first bonded device is the last entry, no other bonded device exists to
            // compare.
            if (i == scannedDevices.size() - 1) {
                return i;
            }

            int defaultIndex = i;

            // Strongest RSSI among bonded devices; on equal values the earlier index is kept.
            for (int j = i + 1; j < scannedDevices.size(); j++) {
                if (scannedDevices.get(j).isBond() && scannedDevices.get(defaultIndex).getRssi() < scannedDevices.get(j).getRssi()) {
                    defaultIndex = j;
                }
            }

            // Any other bonded device within 20 of the best makes the pick unclear: -50 against
            // -65 differ by 15 and give -1, while -50 against -75 return the -50 index.
            boolean diff = false;
            for (int j = 0; j < scannedDevices.size(); j++) {
                if (scannedDevices.get(j).isBond()) {
                    if (j != defaultIndex) {
                        if (Math.abs(scannedDevices.get(defaultIndex).getRssi() - scannedDevices.get(j).getRssi()) < 20) {
                            diff = true;
                            break;
                        }
                    }
                }
            }

            if (diff) {
                return -1;
            } else {
                return defaultIndex;
            }
        }

    }
}
