/*
 * Logs OAID debug messages, and exceptions with their stack traces, to logcat under one tag.
 */
package com.meldaro.cn.oaid.utils;

import android.util.Log;

public class OAIDLog {

    private static final String TAG = "OAID";

    public static void print(String msg) {
        Log.d(TAG, msg);
    }

    public static void print(Throwable e) {
        Log.e(TAG, e.toString(), e);
    }
}
