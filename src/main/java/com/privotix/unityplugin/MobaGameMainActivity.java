package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;

/**
 * Process-wide launch state and the hand-off from one activity to the next.
 */
public class MobaGameMainActivity {

    private static volatile boolean mRunningSplash = false;

    public static boolean GetRunningSplashValue() {
        return mRunningSplash;
    }

    public static void SetRunningSplashValue(boolean running) {
        mRunningSplash = running;
    }

    /**
     * Starts target from the given activity with the launch intent's data and extras, and the tag
     * as the extra "tag".
     */
    public static void SendTag2ActivityWithIntent(Activity from, int tag, Class<?> target, Intent launchIntent) {
        Intent intent = new Intent(from, target);
        if (launchIntent != null) {
            intent.setData(launchIntent.getData());
            if (launchIntent.getExtras() != null) {
                intent.putExtras(launchIntent.getExtras());
            }
        }
        intent.putExtra("tag", tag);
        from.startActivity(intent);
    }
}
