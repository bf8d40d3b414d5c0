package com.weltara.sdk;

import android.util.Log;

import com.weltara.sdk.crashlytics.base.MufCrashlyticsUtil;

/**
 * SDK-wide debug switch and log helpers. The switch is the one set through
 * CrashlyticsManager.setDebug.
 */
public class Utile {

    public static boolean isDebug() {
        return MufCrashlyticsUtil.isDebug();
    }

    public static void LogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void LogError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
