/*
 * Guards methods marked with DeviceOnLineAnnotation: the around advice scans the call's arguments
 * for a WifiDeviceBean and runs the method only when that bean reports online; otherwise it skips
 * the call, returns null and may show a toast.
 */
package com.selrevex.bluetoothcontroller.aspect;

import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.aspect.annotation.DeviceOnLineAnnotation;
import com.selrevex.bluetoothcontroller.bean.wifi.WifiDeviceBean;
import com.zwj.zwjutils.ToastUtil;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * <p>Title:DeviceOnLineAspect </p>
 * <p>Description: 设备在线状态切片拦截器</p>
 */
@Aspect
public class DeviceOnLineAspect {

    /**
     * The pointcut binds the annotation instance itself, so its toast() setting can be read here.
     */
    @Around("@annotation(deviceOnLineAnnotation)")
    public Object aroundAdvice(ProceedingJoinPoint point, DeviceOnLineAnnotation deviceOnLineAnnotation) throws Throwable{
        System.out.println("validCodeAnnotation ===========around before advice");

        Object[] args = point.getArgs();
        // Starts false, so a call with no WifiDeviceBean argument is never run.
        boolean online = false;
        for (int i = 0; i < args.length; ++i) {
            Object arg = args[i];

            if (arg instanceof WifiDeviceBean) {
                WifiDeviceBean device = (WifiDeviceBean) arg;

                if (device != null) {
                    // With several WifiDeviceBean arguments, the last one decides.
                    online = device.isOnline();
                }
                args[i] = device;
            }
        }
        Object result;
        if (online) {
            result = point.proceed(args);
        } else {
            if (deviceOnLineAnnotation.toast()) {
                ToastUtil.toast(MyApplication.getGlobalContext(), R.string.wifi_device_disabled);
            }
            // The caller receives null in place of the method's real return value.
            result = null;
        }

        System.out.println("validCodeAnnotation ===========around after advice");

        return result;
    }
}
