// Stand-in for Volcengine's HumeSDK (not served by any registry): the channel written into a
// published APK is only on a device, so it comes from the system property "stubs.hume_channel_id".
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return System.getProperty("stubs.hume_channel_id", "");
    }

    public static String getVersion() {
        return "stand-in";
    }
}
