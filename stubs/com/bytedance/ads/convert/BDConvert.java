// Stand-in for Volcengine's BDConvert ad-conversion SDK (not served by any registry): logs that it
// was attached to AppLog.
package com.bytedance.ads.convert;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;

public class BDConvert {
    private static final BDConvert INSTANCE = new BDConvert();

    public static BDConvert getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppLog appLog) {
        Log.i("BDConvert", "init on " + context.getPackageName());
    }
}
