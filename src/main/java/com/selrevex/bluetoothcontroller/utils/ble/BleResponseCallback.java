/*
 * Decodes response frames from the device into callbacks. The callback is chosen by the type of
 * the last sent command, held in BluetoothUtil.currentCmd, and by the result code in byte 4. A
 * frame must be a response type with a matching length, and its checksum must pass before any
 * result callback runs. onFinish follows every frame that passed the length check, and the
 * pending-command flag is cleared afterwards; subclasses implement the abstract result callbacks
 * and may override the empty hooks.
 */
package com.selrevex.bluetoothcontroller.utils.ble;

import com.zwj.zwjutils.LogUtils;

public abstract class BleResponseCallback extends BleStatusCallback {
    private static final String TAG = "BleResponseCallback";

    public void beforeHandleResponse() {

    }

    @Override
    public void onDataAvaliable(byte[] datas) {
        beforeHandleResponse();
        LogUtils.i(TAG, "datas.length --> " + datas.length);
        for (int i = 0; i < datas.length; i++) {
            LogUtils.i(TAG, i + " ---> " + String.valueOf(datas[i]));
        }
        // Short or wrong-length frames return before resetCmdFlag, so the pending command stays
        // recorded for a later frame.
        if (4 > datas.length) {
            return;
        }

        if (datas[2] == BleCmdType.BLECMD_TYPE_RSP) {
            int length = datas[3];
            if (length + 4 + BluetoothUtil.CHECK_SUM_LEN != datas.length) {
                return;
            }

            // Rebuilds the span of type, length, payload and checksum that SumCheck needs to sum
            // to 0xFF.
            byte[] sups = new byte[length + 2 + BluetoothUtil.CHECK_SUM_LEN];
            sups[0] = datas[2];
            sups[1] = datas[3];

            for (int i = 0; i < length + BluetoothUtil.CHECK_SUM_LEN; i++) {
                sups[i + 2] = datas[i + 4];
            }
            if (BluetoothUtil.SumCheck(sups, BluetoothUtil.CHECK_SUM_LEN)) {
                // The branch depends on what was last sent, since every reply carries the same
                // response type byte.
                if (BluetoothUtil.currentCmd == BleCmdType.BLECMD_TYPE_CTRL || BluetoothUtil.currentCmd == BleCmdType.BLECMD_TYPE_SET || BluetoothUtil.currentCmd == BleCmdType.BLECMD_TYPE_DISCONNECT) {
                    if (datas[4] == BleCmdRsp.BLECMD_RSP_UNAUTH) {
                        LogUtils.i(TAG, "onUnAuth");
                        onUnAuth();
                    } else if (datas[4] == BleCmdRsp.BLECMD_RSP_OK) {
                        LogUtils.i(TAG, "onExecuteCmdSuccessed");
                        onExecuteCmdSuccessed(BluetoothUtil.currentCmd);
                    } else if (datas[4] == BleCmdRsp.BLECMD_RSP_FAIL) {
                        LogUtils.i(TAG, "onExecuteCmdFail");
                        onExecuteCmdFail();
                    } else if (datas[4] == BleCmdRsp.BLECMD_RSP_LOCK) {
                        LogUtils.i(TAG, "onDeviceLocked");
                        onDeviceLocked();
                    }
                } else if (BluetoothUtil.currentCmd == BleCmdType.BLECMD_TYPE_AUTH) {
                    if (datas[4] == BleCmdRsp.BLECMD_RSP_FAIL) {
                        LogUtils.i(TAG, "onAuthFail");
                        onAuthFail();
                    } else if (datas[4] == BleCmdRsp.BLECMD_RSP_OK || datas[4] == BleCmdRsp.BLECMD_RSP_AUTHED) {
                        LogUtils.i(TAG, "onAuthSuccessed");
                        onAuthSuccessed();
                    }

                } else if (BluetoothUtil.currentCmd == BleCmdType.BLECMD_TYPE_GETINFO) {
                    if (datas[4] == BleCmdRsp.BLECMD_RSP_INFO) {
                        // Payload without its leading result code and the checksum, n - 1 bytes;
                        // for n = 4 the 9-byte frame yields indexes 5 to 7.
                        byte[] out = new byte[length - 1];
                        for (int i = 5; i < datas.length - 1; i++) {
                            out[i - 5] = datas[i];
                        }
                        onGetInfo(out);
                    }
                }

                if (datas[4] == BleCmdRsp.BLECMD_RSP_NOFUNCTION) {
                    onNoFunction();
                }
            }
            // Runs even when the checksum failed, but never for non-response frames.
            onFinish();
        }
        BluetoothUtil.resetCmdFlag();
    }

    /**
     * 执行操作失败
     */
    public abstract void onExecuteCmdFail();

    /**
     * 执行操作成功
     *
     * @param currentCmd 当前指令
     */
    public abstract void onExecuteCmdSuccessed(int currentCmd);

    /**
     * 授权失败
     */
    public abstract void onAuthFail();

    /**
     * 授权成功
     */
    public abstract void onAuthSuccessed();

    /**
     * 未授权
     */
    public abstract void onUnAuth();

    public void onDeviceLocked() {

    }

    public void onNoFunction() {

    }

    public void onGetInfo(byte[] out) {

    }

    public void onFinish() {

    }
}
