/*
 * Exposes the permission SDK to Unity as static calls and reports asynchronous results back
 * through UnityPlayer.UnitySendMessage. Request methods hand a callback to the Permission
 * singleton, and each outcome maps to one method name on the PermissionManagerPlugin GameObject:
 * success, failure or show-rationale. Synchronous checks and the settings screens delegate
 * straight to PermissionUtil and return its value to the caller. The write-settings request is
 * folded into the same success and failure messages, using a permission|code string.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.weltara.sdk.Utile;
import com.weltara.sdk.permission.Permission;
import com.weltara.sdk.permission.PermissionUtil;
import com.unity3d.player.UnityPlayer;

/**
 * Permission manager, which provides API to Unity
 * {@link PermissionManager}
 */
public class PermissionManager {

    private static final String TAG                                 = "PermissionManager";
    /**
     * Receiver names on the Unity side; UnitySendMessage only delivers when a GameObject of this
     * name has methods with these exact names.
     */
    private static final String PERMISSION_GAMEOBJECT_NAME          = "PermissionManagerPlugin";
    private static final String PERMISSION_REQUEST_SUCCESS          = "RequestSuccess";
    private static final String PERMISSION_REQUEST_FAILED           = "RequestFailed";
    private static final String PERMISSION_REQUEST_SHOW_RATIONALE   = "ShowRationale";

    /**
     * Set whether SDK under {@link android.os.Build.VERSION_CODES#M} need request permission<p/>
     * 设置 API 23 版本以下是否需要请求权限
     *
     */
    public static void SetSDKINTBelow23Required(boolean required) {
        Permission.getInstance().setSDKINTBelow23Required(required);
    }

    /**
     * Set whether to show rationale when permission requests fail<p/>
     * 设置权限被拒绝时是否展示 Rationale<p/>
     */
    public static void SetShowRationale(boolean showRationale){
        Permission.getInstance().setShowRationale(showRationale);
    }

    /**
     * <p>Set the permission overlay message for the next permission request<p/>
     */
    public static void SetNextPermissionOverlayMessage(String message) {
        Permission.getInstance().setNextPermissionOverlayMessage(message);
    }

    /**
     * Clear the pending permission overlay message
     */
    public static void ClearPendingPermissionOverlayMessage()
    {
        Permission.getInstance().clearPendingPermissionOverlayMessage();
    }

    /**
     * Request permissions
     *
     * @param permissions permissions to request
     */
    public static void RequestUserPermissions(final Activity activity, String permissions) {
        // Each outcome goes through an On* helper, which turns a null result into an empty string
        // before sending, so Unity never receives null from these paths.
        Permission.getInstance().requestUserPermissions(activity, permissions, new Permission.RequestCallback(){
            @Override
            public void onSuccess(String permissions) {
                OnRequestSuccess(permissions);
            }

            @Override
            public void onFailed(String permissions){
                OnRequestFailed(permissions);
            }

            @Override
            public void onShowRequestPermissionRationale(String permissions){
                OnRequestShowPermissionRationale(permissions);
            }
        });
    }

    /**
     * Request permissions after showing rationale
     *
     * @param permissions permissions to request
     */
    public static void RequestPermissionsAfterShowRationale(final Activity activity, String permissions) {
        // Takes no callback, unlike RequestUserPermissions.
        Permission.getInstance().requestPermissionsAfterShowRationale(activity, permissions);
    }

    /**
     * Check if the permission is granted
     *
     * @param permission A permission like Manifest.permission.CAMERA
     */
    public static boolean IsPermissionGranted(final Activity activity, String permission) {
        return PermissionUtil.isPermissionGranted(activity, permission);
    }

    public static boolean IsEnableLaunchNotificationSetting(final Activity activity){
        // Returns true for every activity without checking anything.
        return true;
    }

    /**
     * Check if show rationale
     *
     * @param permission A permission like Manifest.permission.CAMERA
     */
    public static boolean ShouldShowRationale(final Activity activity, String permission) {
        return PermissionUtil.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Launch Notification Settings
     */
    public static void LaunchNotificationSetting(final Activity activity) {
        PermissionUtil.LaunchNotificationSetting(activity);
    }

    /**
     * Launch Application Details Settings
     */
    public static void LaunchApplicationSetting(final Activity activity) {
        PermissionUtil.LaunchApplicationSetting(activity);
    }

    /**
     * @return whether the image permission is permanently denied
     */
    public static boolean IsPermissionImagePermanentlyDenied(final Activity activity) {
        return PermissionUtil.isPermissionImagePermanentlyDenied(activity);
    }

    /**
     * Check {@link android.provider.Settings#ACTION_MANAGE_WRITE_SETTINGS}
     *
     * Check {@link Permission#requestWriteSettings(Activity, Permission.SettingsCallback)}
     */
    public static void RequestWriteSettingPermission(final Activity activity) {
        // The boolean result is converted to the permission|code format and sent as a success or
        // failure message, so Unity handles it like any other permission result.
        Permission.getInstance().requestWriteSettings(activity, new Permission.SettingsCallback() {
            @Override
            public void onWriteResult(boolean permitted) {
                OnRequestWriteSettingsResult(permitted);
            }
        });
    }

    // Permission result listener(s) for Unity
    // 成功
    private static void OnRequestSuccess(String permissionResults) {
        // Null becomes an empty string before the debug log and the UnitySendMessage call.
        if (permissionResults == null) permissionResults="";
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "OnRequestSuccess, permissionResults:" + permissionResults);
        }
        UnityPlayer.UnitySendMessage(PERMISSION_GAMEOBJECT_NAME, PERMISSION_REQUEST_SUCCESS, permissionResults);
    }

    // 失败
    private static void OnRequestFailed(String permissionResults) {
        // Same null handling as OnRequestSuccess, but the message goes to RequestFailed.
        if (permissionResults == null) permissionResults="";
        if (Utile.isDebug()) {
            Utile.LogWarn(TAG, "OnRequestFailed, permissionResults:" + permissionResults);
        }
        UnityPlayer.UnitySendMessage(PERMISSION_GAMEOBJECT_NAME, PERMISSION_REQUEST_FAILED, permissionResults);
    }

    // 需要展示 rationale
    private static void OnRequestShowPermissionRationale(String permissionResults) {
        // Same null handling, sent to ShowRationale so the Unity side can explain the permission
        // and then call RequestPermissionsAfterShowRationale.
        if (permissionResults == null) permissionResults="";
        if (Utile.isDebug()) {
            Utile.LogWarn(TAG, "OnRequestShowPermissionRationale, permissionResults:" + permissionResults);
        }
        UnityPlayer.UnitySendMessage(PERMISSION_GAMEOBJECT_NAME, PERMISSION_REQUEST_SHOW_RATIONALE, permissionResults);
    }

    // Result format: "<permission>|<0 granted, -1 denied>"
    private static void OnRequestWriteSettingsResult(boolean permitted) {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the message is
        // android.permission.WRITE_SETTINGS|0 when permitted and
        // android.permission.WRITE_SETTINGS|-1 otherwise.
        String permissionResultInPermissionGroupFormat = "android.permission.WRITE_SETTINGS|"
                + (permitted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);

        if (Utile.isDebug()) {
            Utile.LogWarn(TAG, "OnRequestWriteSettingsResult, permissionResults:" + permissionResultInPermissionGroupFormat);
        }

        if(permitted) {
            OnRequestSuccess(permissionResultInPermissionGroupFormat);
        } else {
            OnRequestFailed(permissionResultInPermissionGroupFormat);
        }
    }

}
