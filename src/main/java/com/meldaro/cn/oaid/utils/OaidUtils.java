/*
 * Fetches the process's current Application by reflectively calling the framework's hidden
 * ActivityThread.currentActivityThread() and then getApplication() on the object it returns.
 */
package com.meldaro.cn.oaid.utils;

import android.annotation.SuppressLint;
import android.app.Application;

import java.lang.reflect.Method;

public class OaidUtils {

    public static Application getApplication() {
        Application result = null;
        try {
            @SuppressLint("PrivateApi") final Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread");
            final Method method = activityThreadClazz.getMethod("currentActivityThread");
            final Object activityThread = method.invoke(null);
            final Method applicationMethod = activityThreadClazz.getMethod("getApplication");
            result = (Application) applicationMethod.invoke(activityThread);
        } catch (Throwable e) {
        }
        // Any reflection failure is swallowed, so callers get null instead of an exception.
        return result;
    }

}
