package com.weltara.sdk.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the activity the game currently runs in. The host activity registers itself when it is
 * created.
 */
public class ActivityUtil {

    private static final ActivityUtil mInstance = new ActivityUtil();

    private volatile Activity mCurrentActivity = null;

    private ActivityUtil() {}

    public static ActivityUtil getInstance() {
        return mInstance;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Posts the task to the main (UI) thread.
     */
    public void runTaskOnUIThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
