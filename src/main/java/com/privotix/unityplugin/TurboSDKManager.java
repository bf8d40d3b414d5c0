/*
 * Forwards registration, payment and page lifecycle events to TurboAgent when its classes are
 * present. InitSDK probes for those classes by reflection, starts the agent and registers an OAID
 * listener. The event methods do nothing unless both Inited and Available are set, yet they still
 * return true. GetOAID returns whatever the listener last delivered, which is empty until it
 * fires.
 */
package com.privotix.unityplugin;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.monitor.log.OAIDListener;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

public class TurboSDKManager {
    static final String TAG = "TurboSDKManager";

    /**
     * Set only inside the first InitSDK call. Inited becomes true even when the classes are
     * missing, so the probe is not repeated.
     */
    public static boolean Available = false;
    public static boolean Inited = false;
    private static boolean OAIDRegistered = false;
    private static String CachedOAID = "";

    /**
     * Later calls return true without reinitializing, even with other arguments. If
     * TurboAgent.init throws, Inited stays false and the next call probes and initializes again.
     */
    public static boolean InitSDK(String appId, String appName, String appChannel) {
        try {
            if (!Inited) {
                try {
                    Class.forName("com.kwai.monitor.log.TurboAgent");
                    Class.forName("com.kwai.monitor.log.TurboConfig");
                    Available = true;
                    Log.i(TAG,"Available");
                } catch (Exception e) {
                    Available = false;
                    Log.i(TAG, "Unavailable");
                }

                if (Available) {
                    Log.i(TAG, "InitSDK");
                    // Debug is enabled unconditionally, and the application instance is used as
                    // the context.
                    TurboAgent.init(TurboConfig.TurboConfigBuilder.create(MobaGameQuickMainApplication.Instance).setAppId(appId).setAppName(appName).setAppChannel(appChannel).setEnableDebug(true).build());
                    RegisterOAIDListener();
                }

                Inited = true;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "InitSDK", e);
            return false;
        }
    }

    public static boolean OnRegister() {
        try {
            Log.i(TAG, "OnRegister");
            if (Inited && Available) {
                TurboAgent.onRegister();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "OnRegister", e);
            return false;
        }
    }


    /**
     * Returns false only when the agent throws. Skipped calls still return true.
     */
    public static boolean OnPay(double dMoney) {
        try {
            Log.i(TAG, "OnPay");
            if (Inited && Available) {
                TurboAgent.onPay(dMoney);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "OnPay", e);
            return false;
        }
    }

    public static boolean OnPause() {
        try {
            Log.i(TAG, "OnPause");
            if (Inited && Available) {
                TurboAgent.onPagePause();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "OnPause", e);
            return false;
        }
    }

    public static boolean OnResume() {
        try {
            Log.i(TAG, "OnResume");
            if (Inited && Available) {
                TurboAgent.onPageResume();
                // Retries listener registration in case the attempt made during InitSDK threw.
                RegisterOAIDListener();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "OnResume", e);
            return false;
        }
    }

    public static String GetOAID() {
        return CachedOAID == null ? "" : CachedOAID;
    }

    private static void RegisterOAIDListener() {
        if (!Available) {
            return;
        }
        if (OAIDRegistered) {
            return;
        }
        try {
            TurboAgent.registerOAIDListener(MobaGameQuickMainApplication.Instance, new OAIDListener() {
                @Override
                public void OnOAIDValid(String oaid) {
                    // A null or empty OAID is stored as an empty string.
                    CachedOAID = TextUtils.isEmpty(oaid) ? "" : oaid;
                    Log.i(TAG, "OnOAIDValid:" + CachedOAID);
                }
            });
            // Set only after registration returns, so an attempt that threw is retried on the next
            // OnResume.
            OAIDRegistered = true;
        } catch (Exception e) {
            Log.e(TAG, "RegisterOAIDListener", e);
        }
    }
}
