package com.privotix.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part under Robolectric: starts activities as the system would, runs the main
 * looper, and reads what the plug-in sent to Unity (the UnityPlayer stand-in logs it).
 */
public final class AndroidHost {

    private AndroidHost() {}

    /** Starts the launcher activity as Android's launcher does. */
    public static MobaGameSplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MobaGameSplashActivity.class);
        return Robolectric.buildActivity(MobaGameSplashActivity.class, launcher).setup().get();
    }

    /** Runs the main looper until an activity is started, and returns its intent (null at the deadline). */
    public static Intent awaitStartedActivity(long timeoutMs) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                timeoutMs);
        return started[0];
    }

    /** Starts the game's activity from the intent the splash handed off with. */
    public static MobaGameUnityActivity startUnityActivity(Intent intent) {
        return Robolectric.buildActivity(MobaGameUnityActivity.class, intent).setup().get();
    }

    /** Starts the game's activity as the splash hands off to it. */
    public static MobaGameUnityActivity startUnityActivity() {
        return startUnityActivity(new Intent(RuntimeEnvironment.getApplication(), MobaGameUnityActivity.class));
    }

    /** Runs the main looper until done answers true or the deadline passes; answers done. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Every UnitySendMessage so far, as "gameObject.method: message". */
    public static List<String> unityMessages() {
        return logs("UnityPlayer");
    }

    /** What was logged under the tag so far; the stand-ins log what they would send. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
