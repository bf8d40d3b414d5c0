// Stand-in for the TapTap SDK (not served by any registry): logs under the tag "TapTapSDK" each
// event it would send, with the client id, OAID and user it holds.
package com.taptap.sdk.core;

import android.util.Log;

import org.json.JSONObject;

public class TapTapEvent {
    private static String oaid = "";
    private static String userId = "";

    public static void setOAID(String value) {
        oaid = value;
    }

    public static void setUserId(String value, JSONObject properties) {
        userId = value;
        send("setUserId " + value + " " + properties);
    }

    public static void clearUser() {
        userId = "";
        send("clearUser");
    }

    public static void logDeviceLoginEvent() {
        send("deviceLogin oaid=" + oaid);
    }

    public static void logPurchasedEvent(TapTapPurchasedEvent event) {
        send("purchase " + event);
    }

    private static void send(String event) {
        String clientId = TapTapSdk.sdkOptions == null ? "" : TapTapSdk.sdkOptions.clientId;
        Log.i(TapTapSdk.TAG, "event client=" + clientId + " user=" + userId + " " + event);
    }
}
