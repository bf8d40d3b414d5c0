/*
 * Starts CrashlyticsManager with the Bugly type on a started game activity, then checks what Bugly
 * receives. Bugly gets the app id, the user id and the reported exceptions, a second init of the
 * same type is ignored, and a crash carries the custom data file and app fields. The checks read
 * the lines Bugly logs under CrashReport.
 */
package com.weltara.sdk.crashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privotix.unityplugin.AndroidHost;
import com.tencent.bugly.crashreport.CrashReport;
import com.weltara.sdk.Utile;
import com.weltara.sdk.crashlytics.bugly.ShareCrashlyticsBugly;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsManagerTest {
    private CrashlyticsManager crashlytics;

    @Before
    public void startBugly() {
        AndroidHost.startUnityActivity();
        // Points Bugly at local port 1 before init, so no report goes to a real server.
        CrashReport.setServerUrl("http://localhost:1/");
        crashlytics = CrashlyticsManager.getInstance();
        // Debug is switched on before init, and the first test checks Utile.isDebug afterwards.
        crashlytics.setDebug(true);
        crashlytics.init("bugly", "{\"app_id\":\"bugly-12\"}");
    }

    /**
     * Polls the CrashReport log for up to ten seconds, since these lines can appear after the call
     * returns.
     */
    private static boolean buglyLogged(String text) {
        return AndroidHost.idleUntil(() -> AndroidHost.logs("CrashReport").stream().anyMatch(line -> line.contains(text)), 10000);
    }

    @Test
    public void buglyStartsOnTheGameActivityAndGetsTheUserAndCaughtExceptions() {
        // The type is matched without regard to case: init used bugly, and this check uses BUGLY.
        assertTrue(crashlytics.isAvailable("BUGLY"));
        assertTrue(Utile.isDebug());
        assertEquals("bugly-12", CrashReport.getAppID());

        // The accountID from the JSON becomes Bugly's user id.
        crashlytics.setUserInfo("{\"accountID\":\"player-12\"}");
        crashlytics.sendUncaughtException(null, new IllegalStateException("lost connection"));

        assertEquals("player-12", CrashReport.getUserId());
        assertTrue(buglyLogged("java.lang.IllegalStateException: lost connection"));
    }

    @Test
    public void secondInitOfTheSameTypeIsIgnored() {
        // BUGLY names the same type as the earlier bugly, so the app id stays bugly-12.
        crashlytics.init("BUGLY", "{\"app_id\":\"bugly-other\"}");

        assertEquals("bugly-12", CrashReport.getAppID());
    }

    @Test
    public void crashAddsTheCustomDataFileAndTheAppFields() throws Exception {
        File data = File.createTempFile("custom", ".txt");
        Files.writeString(data.toPath(), "room=7\n");
        // This is a static field, so it also stays set for any later test in the same JVM.
        ShareCrashlyticsBugly.customDataFile = data.getPath();

        // threadThrowable throws on a new thread, and the assertions look for Bugly's report of
        // that exception.
        CrashlyticsManager.threadThrowable();

        assertTrue(buglyLogged("java.lang.RuntimeException: Test Thread Exception"));
        assertTrue(buglyLogged("add setted key isEmulator"));
        assertTrue(AndroidHost.logs("ShareCrashlyticsBugly").contains("getCustomData room=7" + System.lineSeparator()));
        // Bugly logs only the size of each value: customdata is 7, the seven characters written to
        // the file, and clientChannel is empty.
        assertTrue(AndroidHost.logs("CrashReport").containsAll(Arrays.asList(
                "add setted key customdata value size:7", "add setted key clientChannel value size:0",
                "add setted key apkVersion value size:3")));
    }
}
