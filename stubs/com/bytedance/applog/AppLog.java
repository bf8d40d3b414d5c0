// Stand-in for Volcengine's AppLog SDK (not served by any registry). Its header holds what init was
// given; what only the device or the ad platform supplies comes from the system properties
// "stubs.oaid" and "stubs.hume_channel_id" and is left out while they are empty. Events are logged
// under the tag "AppLog".
package com.bytedance.applog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLog {
    private static final String TAG = "AppLog";
    private static final AppLog INSTANCE = new AppLog();
    private static JSONObject header;

    private AppLog() {
    }

    public static AppLog getInstance() {
        return INSTANCE;
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void init(Context context, InitConfig config) {
        try {
            JSONObject values = new JSONObject().put("app_id", config.appId).put("channel", config.channel);
            String oaid = System.getProperty("stubs.oaid", "");
            if (config.isOaidEnabled() && !TextUtils.isEmpty(oaid)) {
                values.put("oaid", new JSONObject().put("id", oaid));
            }
            String channelId = System.getProperty("stubs.hume_channel_id", "");
            if (!TextUtils.isEmpty(channelId)) {
                values.put("hume_channel_id", channelId);
            }
            header = values;
            Log.i(TAG, "init " + header);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONObject getHeader() {
        return header;
    }

    public static <T> T getHeaderValue(String key, T fallback, Class<T> type) {
        return header != null && header.has(key) ? type.cast(header.opt(key)) : fallback;
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.i(TAG, "event " + event + " " + params + " app=" + header.optString("app_id"));
    }
}
