/*
 * Runs Android runtime-permission requests through one shared instance that holds the activity,
 * callbacks and overlay state between a request and its result. requestUserPermissions splits a
 * ";"-separated list and checks each entry in order. It then either answers at once, hands the
 * first missing permission to the rationale callback, or starts the system prompt for it. The
 * static onRequestPermissionsResult reports the outcome through RequestCallback as
 * "permission|code" pairs. A pending overlay message is shown as a full-screen dialog while the
 * prompt is up and removed on success or failure. requestWriteSettings and the static
 * onActivityResult follow the same pattern for the write-settings screen, so a second request made
 * before the first result replaces the stored callback.
 */
package com.weltara.sdk.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.weltara.sdk.Utile;

public class
Permission
{
    /**
     * Only results carrying this code are handled by onRequestPermissionsResult; any other code
     * returns before touching the stored request.
     */
    private static final int kPERMISSION_REQUEST_CODE 		= 10001;
    /**
     * onActivityResult uses this code to recognise the return from the write-settings screen.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS    = 99001;

    /**
     * When false, devices below API 23 report success without any check.
     */
    private boolean     mIsSDKINTBelow23Required    = false;
    /**
     * Only when true can requestPermissions stop at the rationale callback instead of prompting.
     */
    private boolean		mShouldShowRationale    = false;
    private Activity          mActivity         = null;
    /**
     * Consumed by the next system prompt and cleared on success or failure, so a message never
     * carries over to a later request.
     */
    private String      mPendingPermissionOverlayMessage = "";
    private Dialog      mPermissionOverlayDialog = null;
    /**
     * One-shot: onSuccess and onFailed null it after calling it, so a second result for the same
     * request reaches no one; the rationale path keeps it.
     */
    private RequestCallback mRequestCallback    = null;
    private SettingsCallback mSettingsCallback  = null;

    private static final String     TAG         = "Permission";

    /**
     * Created lazily by getInstance; the static result handlers do nothing while it is still null.
     */
    private static Permission       mPermission = null;

    private Permission()
    {
    }

    public static Permission getInstance()
    {
        if( null == mPermission )
        {
            mPermission = new Permission();
        }

        return mPermission;
    }

    public void
    setSDKINTBelow23Required(boolean isRequired)
    {
        mIsSDKINTBelow23Required = isRequired;
    }

    public void
    setShowRationale(boolean showRationale)
    {
        mShouldShowRationale = showRationale;

        if(Utile.isDebug())
        {
            Utile.LogDebug(TAG, "RequestUserPermissions, setShowRationale: " + showRationale);
        }
    }

    public void
    setNextPermissionOverlayMessage(String message)
    {
        // A null message is stored as empty, which showPermissionOverlayIfNeeded treats as "no
        // overlay".
        mPendingPermissionOverlayMessage = message != null ? message : "";
    }

    public void
    clearPendingPermissionOverlayMessage()
    {
        mPendingPermissionOverlayMessage = "";
    }

    public void
    requestUserPermissions(Activity activity, String permission, RequestCallback callback)
    {
        if(Utile.isDebug())
        {
            Utile.LogDebug(TAG, "RequestUserPermissions, permission: " + permission);
        }

        // With a null permission, a device below API 23 that does not require checks still
        // succeeds with "|0"; everywhere else it fails with "|-1".
        String permissionToRequest = (null == permission) ? "" : permission;

        // Kept so that the result arriving later in onRequestPermissionsResult can be routed back
        // to this caller.
        mActivity        = activity;
        mRequestCallback = callback;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            if( Utile.isDebug() )
            {
                Utile.LogDebug(TAG, "RequestUserPermissions, SDK_INT: " + Build.VERSION.SDK_INT + ", isRequired: " + mIsSDKINTBelow23Required);
            }

            if( !mIsSDKINTBelow23Required )
            {
                // The whole unsplit string gets one "|0" suffix, since 0 is PERMISSION_GRANTED;
                // for example "A;B" becomes "A;B|0", not "A|0;B|0".
                onSuccess(permissionToRequest + "|0");
                return;
            }
        }

        if( permissionToRequest.isEmpty() )
        {
            onFailed(permissionToRequest + "|-1");
            return;
        }

        // For example "CAMERA;RECORD_AUDIO" gives two entries; Java's split drops trailing empty
        // strings, so "CAMERA;" gives one.
        String[] permissions = permissionToRequest.split(";");
        requestPermissions(activity, permissions);
    }

    /**
     * Called either by the host after it has shown its rationale, or by requestPermissions for the
     * first missing permission. It does not set the activity or callback, so it reports to
     * whatever requestUserPermissions stored earlier.
     */
    public void
    requestPermissionsAfterShowRationale(Activity activity, String permission)
    {
        if( Utile.isDebug() )
        {
            Utile.LogDebug(TAG, "RequestPermissionAfterShowRationale, permission: " + permission);
        }

        String permissionToRequest = (null == permission) ? "" : permission;

        if( permissionToRequest.isEmpty() )
        {
            onFailed(permissionToRequest + "|-1");
            return;
        }

        String[] permissions = permissionToRequest.split(";");

        try
        {
            for( int index = 0; index < permissions.length; ++index )
            {
                // Records each permission as having been asked for in the "ImagePermission"
                // preferences, which isPermissionImagePermanentlyDenied reads to tell "never
                // asked" from "denied for good".
                SharedPreferences sp         = activity.getSharedPreferences("ImagePermission", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.putBoolean(permissions[index], true);
                e.commit();
            }
        }
        catch ( Exception e )
        {
            // A failed save is only logged; the prompt below is still shown.
            Utile.LogError(TAG, "RequestPermissionSaveError, permission: " + e.toString());
        }

        // The overlay is posted first so it can appear while the system prompt is up; the answer
        // comes back through onRequestPermissionsResult with kPERMISSION_REQUEST_CODE.
        showPermissionOverlayIfNeeded(activity);
        ActivityCompat.requestPermissions(activity, permissions, kPERMISSION_REQUEST_CODE);

        if( Utile.isDebug() )
        {
            Utile.LogDebug(TAG, "RequestPermissionAfterShowRationale, permission.Finish!!! ");
        }
    }

    public void
    requestWriteSettings(Activity activity, SettingsCallback callback)
    {
        mActivity = activity;
        mSettingsCallback = callback;

        // When writing is already allowed, the callback fires synchronously without opening the
        // settings screen. Below API 23 it is granted at install, like other permissions there.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity) )
        {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // Points the settings screen at this app's own entry; the answer is read later by
            // checkWriteSettings when onActivityResult sees REQUEST_CODE_WRITE_SETTINGS.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));

            try
            {
                activity.startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
            }
            catch (Throwable ex)
            {
                if(Utile.isDebug())
                {
                    Utile.LogError(TAG, "requestWriteSettings, Throwable: " + ex.toString());
                }

                // If the settings screen cannot be started, the callback gets false at once.
                onWriteSettingsResult(false);
            }
        }
        else
        {
            onWriteSettingsResult(true);
        }
    }

    /**
     * Walks the list in order and stops at the first permission not yet granted. Only that one
     * permission goes to the rationale callback or to the system prompt; later entries are not
     * checked in this call. For example, with "A;B" where A is granted and B is not, only B is
     * prompted for, and the result reports B alone.
     */
    private void
    requestPermissions(Activity activity, String[] permissions)
    {
        boolean allGranted = true;

        try
        {
            for ( int index = 0; index < permissions.length; ++index )
            {
                String permission   = permissions[ index ];
                boolean isGranted   = PermissionUtil.isPermissionGranted(activity, permission);

                if ( Utile.isDebug() )
                {
                    Utile.LogDebug(TAG, "requestPermissions, shouldShow: " + PermissionUtil.shouldShowRequestPermissionRationale(activity, permission) + "," + isGranted);
                }

                if ( !isGranted )
                {
                    allGranted = false;

                    // The rationale branch needs both the system hint and the caller's opt-in
                    // through setShowRationale.
                    if ( PermissionUtil.shouldShowRequestPermissionRationale(activity, permission) && mShouldShowRationale)
                    {
                        if ( Utile.isDebug() )
                        {
                            Utile.LogDebug(TAG, "requestPermissions, permission: " + permission + ", isGranted: " + isGranted + ", should show request permission rationale");
                        }

                        // The rationale result is not terminal, so the request stays open for a
                        // later requestPermissionsAfterShowRationale.
                        onShowRequestPermissionRationale(permission + "|-1");
                        break;
                    }

                    if ( Utile.isDebug() )
                    {
                        Utile.LogDebug(TAG, "requestPermissions, permission: " + permission + ", isGranted: " + isGranted);
                    }

                    requestPermissionsAfterShowRationale(activity, permission);
                    break;
                }
            }
        }
        catch (Throwable ex)
        {
            if(Utile.isDebug())
            {
                Utile.LogError(TAG, "requestPermissions, Throwable: " + ex.toString());
            }
        }

        // Reports every entry as granted without a prompt; for example "A;B" gives "A|0;B|0".
        if ( allGranted )
        {
            StringBuilder stringBuilder = new StringBuilder();

            for ( int index = 0; index < permissions.length; ++index )
            {
                if(index > 0)
                {
                    stringBuilder.append(";");
                }

                stringBuilder.append(permissions[index]);
                stringBuilder.append("|");
                stringBuilder.append(PackageManager.PERMISSION_GRANTED);
            }

            String permissionResults = stringBuilder.toString();

            if ( Utile.isDebug() )
            {
                Utile.LogDebug(TAG, "requestPermissions, all granted, permissionResults: " + permissionResults);
            }

            onSuccess(permissionResults);
        }
    }

    /**
     * Terminal: dismisses the overlay, drops any unused message, calls the callback once and
     * releases both the callback and the activity.
     */
    private void
    onSuccess(String permissionResults)
    {
        dismissPermissionOverlay();
        mPendingPermissionOverlayMessage = "";

        String results = (null == permissionResults) ? "" : permissionResults;

        if(Utile.isDebug())
        {
            Utile.LogDebug(TAG, "onSuccess, permissionResults:" + results);
        }

        if(null != mRequestCallback)
        {
            mRequestCallback.onSuccess(results);
            mRequestCallback = null;
        }

        mActivity = null;
    }

    /**
     * Terminal in the same way as onSuccess, but reports through onFailed.
     */
    private void
    onFailed(String permissionResults)
    {
        dismissPermissionOverlay();
        mPendingPermissionOverlayMessage = "";

        String results = (null == permissionResults) ? "" : permissionResults;

        if(Utile.isDebug())
        {
            Utile.LogWarn(TAG, "onFailed, permissionResults:" + results);
        }

        if(null != mRequestCallback)
        {
            mRequestCallback.onFailed(results);
            mRequestCallback = null;
        }

        mActivity = null;
    }

    /**
     * Not terminal. The callback, activity and overlay message stay set so that
     * requestPermissionsAfterShowRationale can finish the same request.
     */
    private void
    onShowRequestPermissionRationale(String permissionResults)
    {
        String results = (null == permissionResults) ? "" : permissionResults;

        if(Utile.isDebug())
        {
            Utile.LogWarn(TAG, "onShowRequestPermissionRationale, permissionResults:" + results);
        }

        if(null != mRequestCallback)
        {
            mRequestCallback.onShowRequestPermissionRationale(results);
        }

    }

    /**
     * Takes the pending message and clears it before checking it, so each message is shown for one
     * prompt at most. Any earlier overlay is dismissed before a new dialog is built on the UI
     * thread.
     */
    private void
    showPermissionOverlayIfNeeded(final Activity activity)
    {
        if (null == activity)
        {
            return;
        }

        final String overlayMessage = mPendingPermissionOverlayMessage;
        mPendingPermissionOverlayMessage = "";

        if ( null == overlayMessage || overlayMessage.isEmpty() )
        {
            return;
        }

        dismissPermissionOverlay();

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // No dialog is built for an activity that is already finishing.
                    if (activity.isFinishing())
                    {
                        return;
                    }

                    // A translucent, title-less theme lets the screen show through the dimmed
                    // overlay.
                    Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);

                    FrameLayout root = new FrameLayout(activity);
                    root.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    root.setBackgroundColor(0xB3000000);

                    TextView textView = new TextView(activity);
                    textView.setText(overlayMessage);
                    textView.setTextColor(0xFFFFFFFF);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(
                            dpToPx(activity, 16),
                            dpToPx(activity, 18),
                            dpToPx(activity, 16),
                            dpToPx(activity, 18));
                    textView.setBackgroundColor(0x66000000);

                    FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    // The message sits as a band at the top of the screen.
                    textLayoutParams.gravity = Gravity.TOP;
                    textLayoutParams.topMargin = dpToPx(activity, 2);
                    root.addView(textView, textLayoutParams);

                    dialog.setContentView(root);
                    // Back presses and outside touches do not close it, so only
                    // dismissPermissionOverlay removes it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    Window window = dialog.getWindow();
                    if (null != window)
                    {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // The root view's own background provides the dimming, so the window's dim
                        // is turned off and the window is stretched to full screen.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        window.setLayout(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT);
                    }

                    dialog.show();
                    mPermissionOverlayDialog = dialog;
                }
                catch (Throwable ex)
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogError(TAG, "showPermissionOverlayIfNeeded, Throwable: " + ex.toString());
                    }
                }
            }
        });
    }

    /**
     * Clears the field before dismissing, so repeated calls after the first do nothing. A failed
     * dismiss is only logged.
     */
    private void
    dismissPermissionOverlay()
    {
        final Dialog dialog = mPermissionOverlayDialog;
        mPermissionOverlayDialog = null;

        if (null == dialog)
        {
            return;
        }

        try
        {
            dialog.dismiss();
        }
        catch (Throwable ex)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "dismissPermissionOverlay, Throwable: " + ex.toString());
            }
        }
    }

    /**
     * Converts with the display density and truncates; for example, at a density of 2.0, 16 dp
     * gives 32 px.
     */
    private int
    dpToPx(Context context, int dp)
    {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * One-shot in the same way as onSuccess: the settings callback is called once, then cleared
     * along with the activity.
     */
    private void
    onWriteSettingsResult(boolean allGranted)
    {
        if(null != mSettingsCallback)
        {
            mSettingsCallback.onWriteResult(allGranted);
            mSettingsCallback = null;
        }

        mActivity = null;
    }

    private void
    checkWriteSettings()
    {
        // Reads the stored activity, so this only works after requestWriteSettings and before any
        // result handler clears it.
        boolean allGranted = Settings.System.canWrite(mActivity);
        onWriteSettingsResult(allGranted);
    }

    /**
     * Must receive the activity's permission results. It builds a "permission|code" string for
     * every entry and reports success only if all are granted.
     */
    public static void
    onRequestPermissionsResult(int                          requestCode,
                               String[]           permissions,
                               int[]              grantResults )
    {
        switch( requestCode )
        {
            case kPERMISSION_REQUEST_CODE:
                break;

            default:

                // Unknown request code, return.
                return;
        }

        if( null == mPermission )
        {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();

        // A missing array, or the empty arrays of an interrupted request, fails with an empty
        // result string.
        if ( null == permissions || null == grantResults || 0 == grantResults.length )
        {
            if( Utile.isDebug() )
            {
                Utile.LogError(TAG, "onRequestPermissionsResult, requestCode:" + requestCode + ", permissions or grantResults is null or empty");
            }

            mPermission.onFailed("");
            return;
        }

        boolean allGranted = true;

        // Indexes grantResults by the length of permissions; for example {A,B} with {0,-1} gives
        // "A|0;B|-1".
        for ( int index = 0; index < permissions.length; ++index )
        {
            if(index > 0)
            {
                stringBuilder.append(";");
            }

            stringBuilder.append(permissions[index]);
            stringBuilder.append("|");
            stringBuilder.append(grantResults[index]);
        }

        if(Utile.isDebug())
        {
            Utile.LogDebug(TAG, "onRequestPermissionsResult, requestCode:" + requestCode + ", permissionResults: " + stringBuilder.toString());
        }

        try
        {
            // The first entry that is not granted fails with that pair alone, for example "B|-1",
            // where -1 is PERMISSION_DENIED.
            for (int index = 0; index < grantResults.length; ++index)
            {
                int result = grantResults[index];

                if (PackageManager.PERMISSION_GRANTED == result)
                {
                    continue;
                }

                allGranted = false;

                String permission = permissions[index];

                if ( Utile.isDebug() )
                {
                    Utile.LogWarn(TAG, "onRequestPermissionsResult, permission: " + permission + ", result: " + result + ", was not be granted");
                }

                mPermission.onFailed(permission + "|" + result);
                break;
            }
        }
        catch (Throwable ex)
        {
            if(Utile.isDebug())
            {
                Utile.LogError(TAG, "onRequestPermissionsResult, Throwable: " + ex.toString());
            }
        }

        if ( allGranted )
        {
            String permissionResults = stringBuilder.toString();

            if ( Utile.isDebug() )
            {
                Utile.LogDebug(TAG, "onRequestPermissionsResult, all granted, permissionResults: " + permissionResults);
            }

            // On success the whole list is reported, for example "A|0;B|0".
            mPermission.onSuccess(permissionResults);
        }
    }

    /**
     * Must receive the activity's results. The resultCode and data are not used; the current
     * write-settings state is read again instead.
     */
    public static void
    onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if( requestCode == REQUEST_CODE_WRITE_SETTINGS )
        {
            if( null != mPermission )
            {
                mPermission.checkWriteSettings();
            }
        }
    }

    /**
     * Result strings are "permission|code" pairs joined by ";". onShowRequestPermissionRationale
     * leaves the request open, and the host finishes it with requestPermissionsAfterShowRationale.
     */
    public interface
    RequestCallback
    {
        void        onSuccess(String permissionResults);
        void        onFailed(String permissionResults);
        void        onShowRequestPermissionRationale(String permissionResults);
    };

    /**
     * Receives true if the app may write system settings, either at once or after the settings
     * screen returns.
     */
    public interface
    SettingsCallback
    {
        void        onWriteResult(boolean allGranted);
    };
}
