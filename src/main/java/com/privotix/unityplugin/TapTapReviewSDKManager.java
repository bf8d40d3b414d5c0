/*
 * Static wrapper that lets Unity initialise the TapTap SDK and open its review page.
 */
package com.privotix.unityplugin;

import android.content.Context;
import android.util.Log;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.review.TapTapReview;
import com.weltara.sdk.tools.ActivityUtil;

public class TapTapReviewSDKManager {

    private static boolean mDebug       = false;
    /**
     * tap game object name
     */
    private static String mGameObjectName;
    static final String           TAG = "TapTapReviewSDKManager";
    private static Context mContext;

    private String        clientId        = "";
    private String        clientToken     = "";

    public static void SetDebug(boolean debug) {
        Log.d(TAG, TAG + ".SetDebug:" + debug);
        mDebug = debug;
    }

    /**
     * SetDebug must run before Init to affect SDK logging, because mDebug is only read here. The
     * context comes from the current activity on the first call and is reused afterwards. Init
     * errors are logged, not rethrown.
     */
    public static void Init(String clientId, String clientToken, String gameObjectName) {
        Log.d(TAG, TAG + ".Init:" + clientId);
        mGameObjectName = gameObjectName;
        if(mContext == null) {
            mContext = ActivityUtil.getInstance().getCurrentActivity();
        }
        try {
            TapTapSdkOptions options = new TapTapSdkOptions(clientId, clientToken, 0);
            options.setEnableLog(mDebug);
            TapTapSdk.init(mContext, options);
        } catch (Exception e) {
            Log.e(TAG, TAG + ".InitError:" + e);
        }

    }

    public static void OpenReview() {
        Log.d(TAG, TAG + ".OpenReview");
        try{
            // Exceptions are logged and swallowed, so the Unity caller gets no failure signal.
            TapTapReview.openReview();
        }catch (Exception e){
            Log.e(TAG, TAG + ".OpenReviewError:" + e);
        }
    }
}
