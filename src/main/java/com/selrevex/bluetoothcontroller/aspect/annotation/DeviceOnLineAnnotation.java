/*
 * Marks a method that DeviceOnLineAspect runs only when its WifiDeviceBean argument is online;
 * runtime retention keeps it visible to the advice.
 */
package com.selrevex.bluetoothcontroller.aspect.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Title:DeviceOnLineAnnotation </p>
 * <p>Description: 设备在线状态拦截注解</p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DeviceOnLineAnnotation {
    String desc()  default "无描述信息";
    /**
     * Off by default, so blocked calls are silent unless a method sets toast = true.
     */
    boolean toast() default false;


}
