/*
 * Checks the inputs for which CrashlyticsManager registers nothing: an unknown type, an empty
 * type, or an empty or id-less config. A Bugly config with Enabled set to 0 is registered but does
 * not start Bugly. The test also checks that the two test throwables surface on a new thread's
 * uncaught handler and on the main looper.
 */
package com.weltara.sdk.crashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privotix.unityplugin.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsRefusalsTest {

    @Test
    public void unknownTypeOrEmptyInputRegistersNothingAndDisabledBuglyDoesNotStart() {
        AndroidHost.startUnityActivity();
        CrashlyticsManager crashlytics = CrashlyticsManager.getInstance();
        crashlytics.setDebug(true);

        // None of these four calls makes either type available.
        crashlytics.init("firebase", "{\"app_id\":\"bugly-13\"}");
        crashlytics.init("bugly", "");
        crashlytics.init("bugly", "{}");
        crashlytics.init("", "{\"app_id\":\"bugly-13\"}");
        assertFalse(crashlytics.isAvailable("firebase"));
        assertFalse(crashlytics.isAvailable("bugly"));

        // This config is registered as available, yet no CrashReport line appears, so Bugly did
        // not start.
        crashlytics.init("bugly", "{\"app_id\":\"bugly-13\",\"Enabled\":\"0\"}");
        assertTrue(crashlytics.isAvailable("bugly"));
        assertEquals(Collections.emptyList(), AndroidHost.logs("CrashReport"));
    }

    @Test
    public void testThrowablesThrowOnTheMainThreadAndOnANewThread() throws Exception {
        CompletableFuture<Throwable> uncaught = new CompletableFuture<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Captures the exception thrown on the new thread, and the finally block restores the
        // previous handler so later tests keep their usual handling.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.complete(e));
        try {
            CrashlyticsManager.threadThrowable();
            // Waits up to five seconds for the thread to run and throw.
            assertTrue(uncaught.get(5, TimeUnit.SECONDS).getMessage().startsWith("Test Thread Exception, "));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        // The exception is only posted to the main looper, so it is thrown when the looper is
        // idled on the next line.
        CrashlyticsManager.MainThreadThrowable();
        RuntimeException onMain = assertThrows(RuntimeException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertTrue(onMain.getMessage().startsWith("Test MainThread Exception, "));
    }
}
