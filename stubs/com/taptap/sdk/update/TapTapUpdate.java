// Stand-in for the TapTap update SDK (not served by any registry): there is no store app here, so
// every update request is cancelled.
package com.taptap.sdk.update;

import android.app.Activity;
import android.util.Log;

public class TapTapUpdate {

    public static void updateGame(Activity activity, TapTapUpdateCallback callback) {
        Log.i("TapTapSDK", "updateGame from " + activity.getClass().getSimpleName() + ": no store app, cancelled");
        callback.onCancel();
    }
}
