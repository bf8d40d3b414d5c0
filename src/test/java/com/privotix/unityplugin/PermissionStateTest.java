/*
 * Checks PermissionManager's queries and settings shortcuts on the game activity. Grant state
 * comes from the application's granted permissions, except for the name
 * android.permission.Notification, which follows NotificationManager's enabled switch; rationale
 * comes from the package manager. RequestWriteSettingPermission reads the AppOps mode for
 * WRITE_SETTINGS. If the mode is allowed, it answers Unity at once; otherwise the system settings
 * screen opens and the mode is read again when that screen's result reaches the activity.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PermissionStateTest {
    private static final String IMAGES = "android.permission.READ_MEDIA_IMAGES";
    private static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";

    private MobaGameUnityActivity game;

    @Before
    public void startGame() {
        // Each test gets a fresh game activity, which registers itself as the current activity
        // when created.
        game = AndroidHost.startUnityActivity();
    }

    @Test
    public void permissionStateIsReadFromTheSystem() {
        // Nothing is granted at the start, so the query answers false until the shadow application
        // grants the permission.
        assertFalse(PermissionManager.IsPermissionGranted(game, IMAGES));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(IMAGES);
        assertTrue(PermissionManager.IsPermissionGranted(game, IMAGES));

        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        // This name is no manifest permission; its answer follows the notification switch, first
        // off and then on.
        assertFalse(PermissionManager.IsPermissionGranted(game, "android.permission.Notification"));
        shadowOf(notifications).setNotificationsEnabled(true);
        assertTrue(PermissionManager.IsPermissionGranted(game, "android.permission.Notification"));

        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(IMAGES, true);
        assertTrue(PermissionManager.ShouldShowRationale(game, IMAGES));
        assertTrue(PermissionManager.IsEnableLaunchNotificationSetting(game));
    }

    @Test
    public void imagePermissionIsPermanentlyDeniedOnlyOnceAskedDeniedAndWithoutRationale() {
        // The permission has never been asked for yet, so it is not permanently denied even though
        // it is not granted.
        assertFalse(PermissionManager.IsPermissionImagePermanentlyDenied(game));

        PermissionManager.RequestPermissionsAfterShowRationale(game, IMAGES);
        // Asked once, not granted and with no rationale advised, the permission now counts as
        // permanently denied.
        assertTrue(PermissionManager.IsPermissionImagePermanentlyDenied(game));

        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(IMAGES, true);
        // A rationale advice alone lifts that state, and so does a grant with rationale off.
        assertFalse(PermissionManager.IsPermissionImagePermanentlyDenied(game));
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(IMAGES, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(IMAGES);
        assertFalse(PermissionManager.IsPermissionImagePermanentlyDenied(game));
    }

    @Test
    public void settingsScreensOpenForThisPackage() {
        PermissionManager.LaunchNotificationSetting(game);
        Intent notificationSettings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notificationSettings.getAction());
        // Notification settings are named by the package extra, application details by a package:
        // URI.
        assertEquals("com.privotix.unityplugin", notificationSettings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        PermissionManager.LaunchApplicationSetting(game);
        Intent applicationSettings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, applicationSettings.getAction());
        assertEquals(Uri.parse("package:com.privotix.unityplugin"), applicationSettings.getData());
    }

    @Test
    public void writeSettingsAllowedAnswersAtOnce() {
        allowWriteSettings(true);

        PermissionManager.RequestWriteSettingPermission(game);

        assertEquals(Collections.singletonList("PermissionManagerPlugin.RequestSuccess: " + WRITE_SETTINGS + "|0"),
                AndroidHost.unityMessages());
        // When writing settings is already allowed, no settings screen is started for a result.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void writeSettingsAnswerIsReadWhenTheSettingsScreenReturns() {
        allowWriteSettings(false);

        PermissionManager.RequestWriteSettingPermission(game);
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, screen.intent.getAction());
        assertEquals(Uri.parse("package:com.privotix.unityplugin"), screen.intent.getData());
        // Until the screen returns, nothing is sent to Unity.
        assertEquals(Collections.emptyList(), AndroidHost.unityMessages());
        allowWriteSettings(true);
        // The screen comes back cancelled, yet the mode, changed meanwhile to allowed, decides the
        // outcome: success.
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);

        assertEquals(Collections.singletonList("PermissionManagerPlugin.RequestSuccess: " + WRITE_SETTINGS + "|0"),
                AndroidHost.unityMessages());
    }

    @Test
    public void writeSettingsLeftOffFails() {
        allowWriteSettings(false);

        PermissionManager.RequestWriteSettingPermission(game);
        // RESULT_OK with the mode still errored fails, so the result code plays no part.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

        assertEquals(Collections.singletonList("PermissionManagerPlugin.RequestFailed: " + WRITE_SETTINGS + "|-1"),
                AndroidHost.unityMessages());
    }

    @Test
    public void writeSettingsBelowApi23AreGrantedAtOnce() {
        allowWriteSettings(false);
        // SDK_INT is set to 22 by reflection; below API 23 the request succeeds at once although
        // the mode is errored.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);

        PermissionManager.RequestWriteSettingPermission(game);

        assertEquals(Collections.singletonList("PermissionManagerPlugin.RequestSuccess: " + WRITE_SETTINGS + "|0"),
                AndroidHost.unityMessages());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    /**
     * Sets the WRITE_SETTINGS mode for this app's uid and package; MODE_ERRORED stands for not
     * allowed.
     */
    private void allowWriteSettings(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) game.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), game.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }
}
