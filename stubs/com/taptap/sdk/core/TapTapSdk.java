// Stand-in for the TapTap SDK (not served by any registry): keeps what init is given and logs it
// under the tag "TapTapSDK".
package com.taptap.sdk.core;

import android.content.Context;
import android.util.Log;

public class TapTapSdk {
    static final String TAG = "TapTapSDK";

    static TapTapSdkOptions sdkOptions;
    static TapTapEventOptions eventOptions;

    public static void init(Context context, TapTapSdkOptions options) {
        init(context, options, TapTapEventOptions.builder().build());
    }

    public static void init(Context context, TapTapSdkOptions options, TapTapEventOptions events) {
        sdkOptions = options;
        eventOptions = events;
        Log.i(TAG, "init clientId=" + options.clientId + " region=" + options.region + " log=" + options.enableLog
                + " channel=" + events.channel + " autoDeviceLogin=" + !events.disableAutoLogDeviceLogin
                + " on " + context.getClass().getSimpleName());
    }
}
