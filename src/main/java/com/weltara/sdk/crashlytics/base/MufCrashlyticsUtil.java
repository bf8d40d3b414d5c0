package com.weltara.sdk.crashlytics.base;

/**
 * Holds the SDK's debug switch, set by CrashlyticsManager.setDebug.
 */
public class MufCrashlyticsUtil {

    private static volatile boolean mDebug = false;

    public static void setDebug(boolean _debug) {
        mDebug = _debug;
    }

    public static boolean isDebug() {
        return mDebug;
    }
}
