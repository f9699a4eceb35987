/*
 * Logs, before it runs, the signature of each method whose name begins with "test" in any class
 * under the ui.activity package or its subpackages; nothing else is changed.
 */
package com.selrevex.bluetoothcontroller.aspect;

import com.zwj.zwjutils.LogUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

@Aspect
public class TextAspect {

    private static final String TAG = "TextAspect";

    @Before("execution(* com.selrevex.bluetoothcontroller.ui.activity..*.test**(..))")
    public void onActivityMethodBefore(JoinPoint joinPoint) throws Throwable {
        LogUtils.i(TAG, "onActivityMethodBefore: " + joinPoint.getSignature().toString());
    }

}
