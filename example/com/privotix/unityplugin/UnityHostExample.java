package com.privotix.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.weltara.sdk.crashlytics.CrashlyticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does Unity's part: Android (Robolectric) launches the splash, which hands off to the game's
 * activity; then the calls a Unity script makes, and every UnitySendMessage the plug-in sends.
 * Run: mvn -B -ntp test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playUnity() {
        MobaGameSplashActivity splash = AndroidHost.launch();
        Intent handOff = AndroidHost.awaitStartedActivity(10000);
        AndroidHost.idleUntil(splash::isFinishing, 10000);
        System.out.println("splash handed off to " + handOff.getComponent().getClassName()
                + ", splash finishing: " + splash.isFinishing());
        MobaGameUnityActivity game = AndroidHost.startUnityActivity(handOff);

        // A permission request; the player allows it in the system dialog.
        PermissionManager.RequestUserPermissions(game, "android.permission.READ_MEDIA_IMAGES");
        ShadowActivity.PermissionsRequest dialog = shadowOf(game).getLastRequestedPermission();
        game.onRequestPermissionsResult(dialog.requestCode, dialog.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        // A traceroute to this machine.
        TracRoute trace = new TracRoute();
        trace.UnityMessageObj = "NetworkProbe";
        trace.StartTrac("localhost", 3);
        AndroidHost.idleUntil(() -> AndroidHost.unityMessages().contains("NetworkProbe.OnTraceFinished: "), 30000);

        // Crash reporting through Bugly, whose server is pointed at this machine.
        CrashReport.setServerUrl("http://localhost:1/");
        CrashlyticsManager crashlytics = CrashlyticsManager.getInstance();
        crashlytics.init("bugly", "{\"app_id\":\"example-app\"}");
        crashlytics.setUserInfo("{\"accountID\":\"player-42\"}");
        System.out.println("bugly available: " + crashlytics.isAvailable("BUGLY") + ", user: " + CrashReport.getUserId());

        for (String message : AndroidHost.unityMessages()) {
            System.out.println("UnitySendMessage " + message);
        }
    }
}
