/*
 * Checks PermissionManager.RequestUserPermissions on the game activity. Permissions go in as one
 * semicolon-separated string. The outcome reaches Unity as one message to PermissionManagerPlugin
 * listing each permission with a code, 0 for granted and -1 for denied, as in RequestSuccess:
 * A|0;B|0. No system dialog appears; each test reads the request from the shadow activity and
 * answers it by calling onRequestPermissionsResult on the activity, the path the system's answer
 * takes.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    private static final String NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    private static final String IMAGES = "android.permission.READ_MEDIA_IMAGES";
    /**
     * These are Android's own grant codes, PERMISSION_DENIED being -1 and PERMISSION_GRANTED 0,
     * the same numbers the messages carry.
     */
    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    private MobaGameUnityActivity game;

    @Before
    public void startGame() {
        // The rationale switch and pending overlay message are kept by PermissionManager across
        // calls, so they are reset before each test.
        PermissionManager.SetShowRationale(false);
        PermissionManager.ClearPendingPermissionOverlayMessage();
        game = AndroidHost.startUnityActivity();
    }

    @Test
    public void grantedPermissionsSucceedAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NOTIFICATIONS, IMAGES);

        PermissionManager.RequestUserPermissions(game, NOTIFICATIONS + ";" + IMAGES);

        assertEquals(Collections.singletonList("PermissionManagerPlugin.RequestSuccess: " + NOTIFICATIONS + "|0;" + IMAGES + "|0"),
                AndroidHost.unityMessages());
        // With every permission already granted, no system request is made at all.
        assertNull(shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void systemDialogAsksForTheFirstMissingPermissionAndItsAnswerComesThroughTheActivity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NOTIFICATIONS);
        PermissionManager.SetSDKINTBelow23Required(false);

        PermissionManager.RequestUserPermissions(game, NOTIFICATIONS + ";" + IMAGES);
        ShadowActivity.PermissionsRequest dialog = shadowOf(game).getLastRequestedPermission();
        // Only the permission still missing is asked for.
        assertArrayEquals(new String[] {IMAGES}, dialog.requestedPermissions);
        game.onRequestPermissionsResult(dialog.requestCode, dialog.requestedPermissions, new int[] {DENIED});

        // The failure lists just the denied permission, not the one granted beforehand.
        assertEquals(Collections.singletonList("PermissionManagerPlugin.RequestFailed: " + IMAGES + "|-1"),
                AndroidHost.unityMessages());
    }

    @Test
    public void rationaleIsOfferedWhenAskedForThenTheSystemIsAsked() {
        PermissionManager.SetShowRationale(true);
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(NOTIFICATIONS, true);

        PermissionManager.RequestUserPermissions(game, NOTIFICATIONS);
        // With rationale wanted and the system advising it, the first call only tells Unity
        // ShowRationale and asks nothing; the system is asked once Unity calls
        // RequestPermissionsAfterShowRationale.
        assertNull(shadowOf(game).getLastRequestedPermission());
        PermissionManager.RequestPermissionsAfterShowRationale(game, NOTIFICATIONS);
        ShadowActivity.PermissionsRequest dialog = shadowOf(game).getLastRequestedPermission();
        game.onRequestPermissionsResult(dialog.requestCode, dialog.requestedPermissions, new int[] {GRANTED});

        assertEquals(Arrays.asList("PermissionManagerPlugin.ShowRationale: " + NOTIFICATIONS + "|-1",
                "PermissionManagerPlugin.RequestSuccess: " + NOTIFICATIONS + "|0"), AndroidHost.unityMessages());
    }

    @Test
    public void overlayMessageShowsDuringOneSystemDialogOnly() {
        PermissionManager.SetNextPermissionOverlayMessage("Photos let you share replays");

        PermissionManager.RequestUserPermissions(game, NOTIFICATIONS);
        Dialog overlay = ShadowDialog.getLatestDialog();
        // The overlay is a dialog that shows the message while the system request is open.
        assertTrue(overlay.isShowing());
        ArrayList<View> text = new ArrayList<>();
        overlay.getWindow().getDecorView().findViewsWithText(text, "Photos let you share replays", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, text.size());
        ShadowActivity.PermissionsRequest dialog = shadowOf(game).getLastRequestedPermission();
        game.onRequestPermissionsResult(dialog.requestCode, dialog.requestedPermissions, new int[] {GRANTED});
        assertFalse(overlay.isShowing());

        // The message served one request only: the latest dialog stays closed on the next one.
        PermissionManager.RequestUserPermissions(game, IMAGES);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void clearedOverlayMessageShowsNothing() {
        PermissionManager.SetNextPermissionOverlayMessage("Photos let you share replays");
        PermissionManager.ClearPendingPermissionOverlayMessage();

        PermissionManager.RequestUserPermissions(game, NOTIFICATIONS);

        // Clearing the message before the request means no dialog is ever created.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyRequestFails() {
        PermissionManager.RequestUserPermissions(game, "");

        // An empty string still sends RequestFailed, with an empty permission name and -1.
        assertEquals(Collections.singletonList("PermissionManagerPlugin.RequestFailed: |-1"), AndroidHost.unityMessages());
    }

    @Test
    public void interruptedRequestFails() {
        PermissionManager.RequestUserPermissions(game, NOTIFICATIONS);

        // Empty arrays are what Android delivers when a request is interrupted; the failure then
        // names no permission.
        game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode, new String[0], new int[0]);

        assertEquals(Collections.singletonList("PermissionManagerPlugin.RequestFailed: "), AndroidHost.unityMessages());
    }

    @Test
    public void onlyTheFirstDenialIsReportedAndOnlyOnce() {
        PermissionManager.RequestUserPermissions(game, NOTIFICATIONS);
        int requestCode = shadowOf(game).getLastRequestedPermission().requestCode;

        // An answer carrying another request code is ignored.
        game.onRequestPermissionsResult(requestCode + 1, new String[] {NOTIFICATIONS}, new int[] {GRANTED});
        // Of two denials, only the first is reported.
        game.onRequestPermissionsResult(requestCode, new String[] {NOTIFICATIONS, IMAGES}, new int[] {DENIED, DENIED});
        // Once the request is answered, a repeat of its code is ignored, so exactly one message is
        // sent.
        game.onRequestPermissionsResult(requestCode, new String[] {NOTIFICATIONS}, new int[] {GRANTED});

        assertEquals(Collections.singletonList("PermissionManagerPlugin.RequestFailed: " + NOTIFICATIONS + "|-1"),
                AndroidHost.unityMessages());
    }
}
