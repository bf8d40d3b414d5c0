/*
 * Provides static helpers for the permission flow: grant checks, rationale hints, the image
 * permission name for each API level, and launchers for the settings screens.
 * isPermissionImagePermanentlyDenied combines the live grant state with the "ImagePermission"
 * preference flags that Permission writes before prompting.
 */
package com.weltara.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.weltara.sdk.Utile;

public class 
PermissionUtil 
{
    private static final String TAG = "PermissionUtil";

    public static boolean
    isPermissionGranted(Context context, String permission)
    {
        // "android.permission.Notification" is handled as a pseudo-name and answered by whether
        // the app's notifications are enabled.
        if("android.permission.Notification".equals(permission))
        {
            boolean isGranted = NotificationManagerCompat.from(context).areNotificationsEnabled();
            Utile.LogError(TAG, "IsPermissionGranted permission = " + permission + " isGranted = " + isGranted);
            return isGranted;
        }

        // Starts as true, so below API 23, or when a check throws, the permission counts as
        // granted.
        boolean isGranted = true;

        try
        {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            {
                // GetTargetSdkVersion
                int targetSdkVersion = getTargetSdkVersion(context);

                // Apps targeting below API 23 use PermissionChecker, which also counts app-op
                // state, since their manifest permissions are granted at install.
                if( targetSdkVersion >= Build.VERSION_CODES.M )
                {
                    // Check for permission using new mechanism
                    isGranted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                }
                else
                {
                    // Check for permission the legacy way
                    isGranted = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
                }

                if (Utile.isDebug())
                {
                    Utile.LogDebug(TAG, "IsPermissionGranted, permission: " + permission + ", isGranted: " + isGranted + ", SDK_INT: " + Build.VERSION.SDK_INT + ", targetSdkVersion: " + targetSdkVersion);
                }
            }
        }
        catch (Throwable ex)
        {
            if(Utile.isDebug())
            {
                Utile.LogError(TAG, "IsPermissionGranted, Throwable: " + ex.toString());
            }
        }

        return isGranted;
    }

    public static boolean
    shouldShowRequestPermissionRationale(Activity activity, String permission)
    {
        // Any error yields false, so a failed check never leads to the rationale path.
        boolean shouldShow = false;

        try
        {
            shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        catch (Throwable ex)
        {
            if(Utile.isDebug())
            {
                Utile.LogError(TAG, "ShouldShowRequestPermissionRationale, Throwable: " + ex.toString());
            }
        }

        return shouldShow;
    }

    /**
     * Returns READ_MEDIA_IMAGES on API 33 and later, and WRITE_EXTERNAL_STORAGE below that.
     */
    public static String
    GetImagePermission() {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
        {
            return "android.permission.READ_MEDIA_IMAGES";
        }
        else
        {
            return "android.permission.WRITE_EXTERNAL_STORAGE";
        }
    }

    /**
     * The rationale hint is also false before the first prompt, so the saved "already asked" flag
     * is needed. Only not granted, asked before and no rationale together mean permanently denied.
     */
    public  static boolean
    isPermissionImagePermanentlyDenied( Activity activity )
    {
        boolean permanentlyDenied = false;
        String image = GetImagePermission();
        // Used only in the debug log below.
        boolean isgranted = isPermissionGranted(activity, image );
        SharedPreferences sp         = activity.getSharedPreferences("ImagePermission", Context.MODE_PRIVATE);
        boolean flag = sp.getBoolean(image,false);
        if (ContextCompat.checkSelfPermission(activity, image) != PackageManager.PERMISSION_GRANTED && flag && !ActivityCompat.shouldShowRequestPermissionRationale(activity, image)) {
            permanentlyDenied = true;
        }
        if (Utile.isDebug()) {
            Utile.LogError(TAG, image+":PermissionGranted:" + isgranted +",PermanentlyDenied:"+permanentlyDenied);
        }
        return permanentlyDenied;
    }


    public static int
    getTargetSdkVersion(Context context)
    {
        // Stays 0 if the package is not found, which sends isPermissionGranted to the legacy
        // check.
        int targetSdkVersion = 0;

        try
        {
            targetSdkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            if(Utile.isDebug())
            {
                Utile.LogError(TAG, "GetTargetSdkVersion, Throwable: " + ex.toString());
            }
        }

        return targetSdkVersion;
    }

    /**
     * Opens this app's details page in system settings.
     */
    public static void
    LaunchApplicationSetting(Context context)
    {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");

        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);

        context.startActivity(intent);
    }

    public static void
    LaunchNotificationSetting(Context context)
    {
        try
        {
            Intent intent = new Intent();

            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // If the notification settings screen cannot be opened, the app details page is shown
            // instead.
            LaunchApplicationSetting(context);
        }
    }
};
