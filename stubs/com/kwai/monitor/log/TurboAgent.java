// Stand-in for Kuaishou's Turbo attribution SDK (not served by any registry): logs under the tag
// "TurboAgent" each event it would send for the app it was started with. The OAID is only on a
// device: the system property "stubs.oaid" gives it, and a listener hears of it when it is set.
package com.kwai.monitor.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class TurboAgent {
    private static final String TAG = "TurboAgent";
    private static TurboConfig config;

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
        Log.i(TAG, "init appId=" + config.appId + " name=" + config.appName + " channel=" + config.appChannel
                + " debug=" + config.enableDebug + " on " + config.context.getPackageName());
    }

    public static void onRegister() {
        send("register");
    }

    public static void onPay(double money) {
        send("pay " + money);
    }

    public static void onPagePause() {
        send("pagePause");
    }

    public static void onPageResume() {
        send("pageResume");
    }

    public static void registerOAIDListener(Context context, OAIDListener listener) {
        String oaid = System.getProperty("stubs.oaid", "");
        if (!TextUtils.isEmpty(oaid)) {
            listener.OnOAIDValid(oaid);
        }
    }

    private static void send(String event) {
        Log.i(TAG, "event " + event + " appId=" + config.appId);
    }
}
