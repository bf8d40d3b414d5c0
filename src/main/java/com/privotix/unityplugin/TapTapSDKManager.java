/*
 * Wraps the TapTap SDK as static calls for the game. Init builds the SDK and event options and
 * starts the SDK once, and most other methods return false until it has succeeded. Shared static
 * flags make device-login reporting happen at most once per process and make ReportPurchase skip
 * order ids it has already sent. Failures inside SDK calls are logged and turned into a false
 * result rather than thrown. UpdateGame alone works without Init, using whatever Activity is
 * current.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taptap.sdk.core.TapTapEvent;
import com.taptap.sdk.core.TapTapEventOptions;
import com.taptap.sdk.core.TapTapPurchasedEvent;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.review.TapTapReview;
import com.taptap.sdk.update.TapTapUpdate;
import com.taptap.sdk.update.TapTapUpdateCallback;
import com.weltara.sdk.tools.ActivityUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public final class TapTapSDKManager {
    private static final String TAG = "TapTapSDKManager";
    private static final String ATTRIBUTION_CHANNEL = "taptap";
    /**
     * Order ids whose purchase event was logged without error. Entries are only added, so a
     * repeated id is answered with true without sending again. Access is guarded by locking on
     * this set.
     */
    private static final Set<String> REPORTED_ORDER_IDS = new HashSet<>();

    /**
     * Set from the current Activity by the first Init call that finds one. It is kept even if
     * starting the SDK then throws, so a retry reuses it.
     */
    private static Context mContext;
    /**
     * Only read by Init, so SetDebug must be called before Init to change SDK logging.
     */
    private static boolean mDebug = false;
    private static boolean mInitialized = false;
    private static boolean mDeviceLoginReported = false;

    private TapTapSDKManager() {}

    public static void SetDebug(boolean bDebug) {
        mDebug = bDebug;
        Log.d(TAG, "SetDebug:" + bDebug);
    }

    /**
     * After one success, later calls return true at once without checking their arguments. A
     * failed call leaves mInitialized false so the caller can retry, and the lock keeps two
     * callers from starting the SDK twice.
     */
    public static synchronized boolean Init(String clientId, String clientToken) {
        if (mInitialized) {
            return true;
        }

        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientToken)) {
            Log.e(TAG, "Init failed: client configuration is empty");
            return false;
        }

        try {
            if (mContext == null) {
                mContext = ActivityUtil.getInstance().getCurrentActivity();
            }
            if (mContext == null) {
                Log.e(TAG, "Init failed: current Activity is unavailable");
                return false;
            }

            TapTapSdkOptions sdkOptions = new TapTapSdkOptions(
                    clientId,
                    clientToken,
                    0);
            sdkOptions.setEnableLog(mDebug);

            // Automatic purchase and device-login events are turned off, so those events reach the
            // SDK only through ReportPurchase and ReportDeviceLogin.
            TapTapEventOptions eventOptions = TapTapEventOptions.builder()
                    .channel(ATTRIBUTION_CHANNEL)
                    .autoIAPEventEnabled(false)
                    .overrideBuiltInParameters(false)
                    .disableAutoLogDeviceLogin(true)
                    .build();

            TapTapSdk.init(mContext, sdkOptions, eventOptions);
            mInitialized = true;
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "Init error", ex);
            return false;
        }
    }

    public static synchronized boolean ReportDeviceLogin(String oaid) {
        // Before Init this returns false. After one success it returns true without sending again.
        // A throwing SDK call leaves the flag false, so a later call retries.
        if (!mInitialized || mDeviceLoginReported) {
            return mDeviceLoginReported;
        }

        try {
            // A null or empty OAID skips setOAID, but the login event is still logged.
            if (!TextUtils.isEmpty(oaid)) {
                TapTapEvent.setOAID(oaid);
            }
            TapTapEvent.logDeviceLoginEvent();
            mDeviceLoginReported = true;
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "ReportDeviceLogin error", ex);
            return false;
        }
    }

    public static boolean SetUserId(String userId) {
        if (!mInitialized || TextUtils.isEmpty(userId)) {
            return false;
        }

        try {
            TapTapEvent.setUserId(userId, new JSONObject());
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "SetUserId error", ex);
            return false;
        }
    }

    public static boolean ClearUser() {
        if (!mInitialized) {
            return false;
        }

        try {
            TapTapEvent.clearUser();
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "ClearUser error", ex);
            return false;
        }
    }

    public static boolean ReportPurchase(
            String orderId,
            String productId,
            long amount,
            String currencyType,
            String paymentType,
            String productSku) {
        Log.d(TAG, "ReportPurchase");
        // Missing order ids and zero or negative amounts are rejected, while productId, currency
        // and payment type are passed on unchecked. For example, amount 0 returns false before the
        // lock is taken.
        if (!mInitialized || TextUtils.isEmpty(orderId) || amount <= 0L) {
            return false;
        }

        // The lock spans the check, the SDK call and the add, so two threads with the same order
        // id cannot both log it.
        synchronized (REPORTED_ORDER_IDS) {
            if (REPORTED_ORDER_IDS.contains(orderId)) {
                return true;
            }

            try {
                JSONObject customProperties = new JSONObject();
                customProperties.put("virtual_currency_amount", 0);
                if (!TextUtils.isEmpty(productSku)) {
                    customProperties.put("#product_sku", productSku);
                }

                TapTapEvent.logPurchasedEvent(new TapTapPurchasedEvent(
                        orderId,
                        productId,
                        amount,
                        currencyType,
                        paymentType,
                        customProperties));
                // Recorded only after logPurchasedEvent returns, so an order whose send threw is
                // not marked and can be retried.
                REPORTED_ORDER_IDS.add(orderId);
                Log.d(TAG, "ReportPurchase.Success");
                return true;
            } catch (Exception ex) {
                Log.e(TAG, "ReportPurchase error", ex);
                return false;
            }
        }
    }

    public static boolean OpenReview() {
        if (!mInitialized) {
            return false;
        }

        try {
            TapTapReview.openReview();
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "OpenReview error", ex);
            return false;
        }
    }

    /**
     * Does not require Init and looks up the current Activity on each call instead of using
     * mContext. True means the update request was started, and a cancel is only logged.
     */
    public static boolean UpdateGame() {
        try {
            Activity activity = ActivityUtil.getInstance().getCurrentActivity();
            if (activity == null) {
                Log.e(TAG, "UpdateGame failed: current Activity is unavailable");
                return false;
            }

            TapTapUpdate.updateGame(activity, new TapTapUpdateCallback() {
                @Override
                public void onCancel() {
                    Log.d(TAG, "UpdateGame.Cancel");
                }
            });
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "UpdateGame error", ex);
            return false;
        }
    }
}
