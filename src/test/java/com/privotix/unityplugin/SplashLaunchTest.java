/*
 * Checks the splash launch. MobaGameMainActivity's process-wide flag decides whether the splash
 * layouts show at all. The shared preference __is_first__ in loading_animation decides the
 * fade-out length, 1000 ms on the first run ever and 500 ms later. The hand-off intent to
 * MobaGameUnityActivity keeps the launch intent's data and extras and adds tag 400, and then the
 * splash finishes.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashLaunchTest {

    @Test
    public void firstLaunchShowsBothSplashesAndHandsOffWithTheLaunchIntent() {
        // The flag is static and outlives an activity, so it is cleared to make this the first
        // launch in the process.
        MobaGameMainActivity.SetRunningSplashValue(false);
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("moba://room/7"))
                .setClass(RuntimeEnvironment.getApplication(), MobaGameSplashActivity.class)
                .putExtra("invite", "friend-3");
        MobaGameSplashActivity splash = Robolectric.buildActivity(MobaGameSplashActivity.class, launch).setup().get();

        View first = splash.findViewById(R.id.my_relative_layout_id);
        assertNotNull(first);
        // The first-run mark is already written during setup, before any fade finishes.
        assertEquals(1, splash.getSharedPreferences("loading_animation", Context.MODE_PRIVATE).getInt("__is_first__", 0));
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // After the fade-in, the first run fades out with fade_out_long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1000, first.getAnimation().getDuration());

        Intent handOff = AndroidHost.awaitStartedActivity(10000);
        // The second layout is on screen by the time the hand-off starts.
        assertNotNull(splash.findViewById(R.id.my_next_relative_layout_id));
        assertEquals(MobaGameUnityActivity.class.getName(), handOff.getComponent().getClassName());
        assertEquals("friend-3", handOff.getStringExtra("invite"));
        assertEquals(Uri.parse("moba://room/7"), handOff.getData());
        assertEquals(400, handOff.getIntExtra("tag", 0));
        assertTrue(AndroidHost.idleUntil(splash::isFinishing, 10000));
    }

    @Test
    public void secondLaunchInTheProcessHandsOffAtOnce() {
        // With the flag already set, the splash starts the game at once and never shows its
        // layout.
        MobaGameMainActivity.SetRunningSplashValue(true);

        MobaGameSplashActivity splash = AndroidHost.launch();

        assertNotNull(AndroidHost.awaitStartedActivity(1000));
        assertNull(splash.findViewById(R.id.my_relative_layout_id));
    }

    @Test
    public void laterFirstLaunchFadesOutShort() {
        // commit writes the mark synchronously, so the splash reads 1 when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("loading_animation", Context.MODE_PRIVATE)
                .edit().putInt("__is_first__", 1).commit();
        MobaGameMainActivity.SetRunningSplashValue(false);

        MobaGameSplashActivity splash = AndroidHost.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // A run after the first ever fades out in 500 ms.
        assertEquals(500, splash.findViewById(R.id.my_relative_layout_id).getAnimation().getDuration());
        assertNotNull(AndroidHost.awaitStartedActivity(10000));
    }
}
