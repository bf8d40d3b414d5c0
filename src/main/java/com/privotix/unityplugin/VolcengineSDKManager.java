/*
 * Bridges a Unity game to the AppLog analytics and BDConvert attribution libraries. InitSDK sets
 * Inited and Available, and the event methods skip reporting until both are true. A successful
 * init also schedules GetAppLogChannel, which sends the channel ID back to Unity. GetOAID reads
 * the OAID that AppLog keeps in its header.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.unity3d.player.UnityPlayer;
import com.weltara.sdk.tools.ActivityUtil;

import org.json.JSONObject;

public class VolcengineSDKManager {

    static final String TAG = "VolcengineSDKManager";
    /**
     * Name of the Unity GameObject that receives the OnGetAppLogChannel messages.
     */
    static private String GameObjectName = "VolcengineSDKManager";

    /**
     * Inited is set only by the UI-thread init task. Available only records that the AppLog
     * classes were found.
     */
    public static boolean Inited = false;
    public static boolean Available = false;

    private static final long INIT_SDK_WAIT_TIMEOUT_MS = 5000;

    /**
     * Returns true at once if already initialized. Otherwise it needs a current Activity, because
     * the SDK setup is posted to that Activity's UI thread.
     */
    public static boolean InitSDK(String appId,String channel){
        if(Inited){return true;}
        final Activity curActivity = ActivityUtil.getInstance().getCurrentActivity();
        if(curActivity == null) return false;
        final Object initWaitLock = new Object();
        // One-element arrays let the lambda pass results back. The lambda writes them before its
        // synchronized notify, so the waiting caller sees them.
        final boolean[] initWaitDone = new boolean[]{false};
        final boolean[] initResult = new boolean[]{false};

        try
        {
            // Probing for InitConfig by name lets a build without AppLog return false before any
            // of its classes are used.
            Class.forName("com.bytedance.applog.InitConfig");
            Available = true;
        }catch (ClassNotFoundException e)
        {
            Log.e(TAG, "InitSDK Exception:" + e);
            Inited = false;
            return false;
        }
        // When InitSDK is called on the UI thread itself, runOnUiThread runs this task
        // immediately, so initWaitDone is already true when the wait starts.
        curActivity.runOnUiThread(()-> {
            try {

                final InitConfig config = new InitConfig(appId, channel);

                config.setUriConfig(0);
                config.setImeiEnable(false);
                config.setOaidEnabled(true);
                config.setAutoTrackEnabled(true);
                config.setLogEnable(true);
                config.setEnablePlay(true);

                AppLog.setEncryptAndCompress(true);

                try{
                    // Any Throwable from BDConvert or AppLog init, including a linkage error,
                    // marks init as failed.
                    BDConvert.getInstance().init(MobaGameQuickMainApplication.Instance, AppLog.getInstance());
                    AppLog.init(MobaGameQuickMainApplication.Instance, config);

                    // Runs before the success flags are set, so an exception here, such as one
                    // from a null current Activity, also reports init as failed.
                    StartGetAppLogChannel();

                    initResult[0] = true;
                    Inited = true;
                    Log.d(TAG, "SDK Init Success:" + config.isOaidEnabled());
                } catch (Throwable t){
                    Log.e(TAG, "SDK Init Failed", t);
                    initResult[0] = false;
                    Inited = false;
                }
            } finally {
                // Completion is signalled even if building the config throws, so the caller
                // doesn't wait out the full timeout for a task that has already ended.
                synchronized (initWaitLock){
                    initWaitDone[0] = true;
                    initWaitLock.notifyAll();
                }
            }
        });

        // Block the caller until the UI-thread init finishes or the timeout expires
        synchronized (initWaitLock){
            // A fixed deadline keeps spurious wakeups from extending the total wait. For example,
            // waking after 2000 ms leaves remainMs at 3000 for the next wait.
            long deadlineMs = System.currentTimeMillis() + INIT_SDK_WAIT_TIMEOUT_MS;
            while (!initWaitDone[0]){
                long remainMs = deadlineMs - System.currentTimeMillis();
                if(remainMs <= 0){
                    break;
                }
                try {
                    initWaitLock.wait(remainMs);
                } catch (InterruptedException e){
                    // Restores the interrupt flag. Breaking out leaves initWaitDone false, so
                    // InitSDK returns false.
                    Thread.currentThread().interrupt();
                    Log.e(TAG, "InitSDK wait interrupted", e);
                    break;
                }
            }

            // The UI task can still run after this returns and set Inited itself, so a timeout
            // leaves Inited to it.
            if(!initWaitDone[0]){
                Log.e(TAG, "InitSDK wait timeout");
                return false;
            }
        }

        return initResult[0];
    }

    /**
     * Returns true whether or not the event was reported, and false only on an exception. Before
     * init the call only logs.
     */
    public static boolean OnEventRegister(String channel)
    {
        try
        {
            Log.i(TAG, "OnEventRegister");
            if(Inited && Available){
                Log.i(TAG,"channel: " + channel);
                GameReportHelper.onEventRegister(channel, true);
            }
            return true;
        } catch (Exception e)
        {
            Log.e(TAG, "OnEventRegister", e);
        }

        return false;
    }

    /**
     * Logs each field and passes them unchanged to GameReportHelper. The same true/false rule as
     * OnEventRegister applies.
     */
    public static boolean OnEventPurchase(
            String contentType,
            String contentName,
            String contentID,
            int    contentNum,
            String paymentChannel,
            String currency,
            boolean is_success,
            int currency_amount
    )
    {
        try
        {
            Log.i(TAG, "ReportEventPurchase");
            if(Inited && Available){
                Log.i(TAG,"content_type: " + contentType);
                Log.i(TAG,"content_name: " + contentName);
                Log.i(TAG,"content_id: " + contentID);
                Log.i(TAG,"content_num: " + contentNum);
                Log.i(TAG,"payment_channel: " + paymentChannel);
                Log.i(TAG,"currency: " + currency);
                Log.i(TAG,"is_success: " + is_success);
                Log.i(TAG,"currency_amount: " + currency_amount);
                GameReportHelper.onEventPurchase(contentType,contentName,contentID,contentNum,paymentChannel,currency,is_success,currency_amount);
            }

            return true;
        } catch (Exception e)
        {
            Log.e(TAG,"ReportEventPurchase", e);
        }

        return false;
    }

    public static boolean OnEvent(String event,String key,String value){
        try
        {
            Log.i(TAG, "OnEvent");
            if(Inited && Available){
                Log.i(TAG,"event: " + event);

                final JSONObject param = new JSONObject();
                param.put(key,value);
                AppLog.onEventV3(event,param);
            }
            return true;
        } catch (Exception e)
        {
            Log.e(TAG,"OnEvent", e);
        }

        return false;

    }

    public static void StartGetAppLogChannel() {
        // Hops to the UI thread, then posts to the main Looper with a 1000 ms delay, so
        // GetAppLogChannel runs on the main thread about a second later.
        ActivityUtil.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(VolcengineSDKManager::GetAppLogChannel, 1000);
            }
        });
    }

    /**
     * Tries three sources in order and sends the first answer to Unity. The header lookup falls
     * through when the key is absent. The getHeaderValue lookup returns even when it yields its
     * default "", so HumeSDK is consulted only if that lookup throws.
     */
    public static void GetAppLogChannel() {
        try {
            JSONObject header = AppLog.getHeader();
            if (header != null && header.has("hume_channel_id")) {
                String channelId = header.optString("hume_channel_id", "");
                UnityPlayer.UnitySendMessage(GameObjectName, "OnGetAppLogChannel", channelId);
                Log.d(TAG, "hume_channel_id.result:" + channelId);
                return;
            }
        }catch (Exception e)
        {
            Log.e(TAG, "hume_channel_id.Error:" + e);
        }

        try {
            String getHeaderValueChannelId = AppLog.getHeaderValue("hume_channel_id", "", String.class);
            UnityPlayer.UnitySendMessage(GameObjectName, "OnGetAppLogChannel", getHeaderValueChannelId);
            Log.d(TAG, "getHeaderValue.result:" + getHeaderValueChannelId);
            return;
        } catch (Exception e) {
            Log.e(TAG, "getHeaderValue.Error:" + e);
        }

        try  {
            String resultChannelId = HumeSDK.getChannel(ActivityUtil.getInstance().getCurrentActivity());
            String version = HumeSDK.getVersion();

            UnityPlayer.UnitySendMessage(GameObjectName, "OnGetAppLogChannel", resultChannelId);
            Log.d(TAG, "HumeSDK.channelId: " + resultChannelId + "," + version);
        }
        catch (Exception e1) {
            Log.e(TAG, "HumeSDK.Exception: " + e1);
        }
    }

    /**
     * Returns the OAID from AppLog's header, or "" when neither lookup finds a non-empty value.
     * Catching Throwable makes linkage errors yield "" as well.
     */
    public static String GetOAID()
    {
        try {
            JSONObject header = AppLog.getHeader();
            if (header != null) {
                // The oaid entry may be a JSON object holding the value under "id", or a plain
                // string. An empty value in either form falls through to getHeaderValue.
                Object oaidObj = header.opt("oaid");
                if (oaidObj instanceof JSONObject) {
                    String oaid = ((JSONObject) oaidObj).optString("id", "");
                    if (!TextUtils.isEmpty(oaid)) {
                        return oaid;
                    }
                } else if (oaidObj instanceof String) {
                    String oaid = (String) oaidObj;
                    if (!TextUtils.isEmpty(oaid)) {
                        return oaid;
                    }
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "GetOAID.header error", t);
        }

        try {
            String oaidFromHeaderValue = AppLog.getHeaderValue("oaid", "", String.class);
            if (!TextUtils.isEmpty(oaidFromHeaderValue)) {
                return oaidFromHeaderValue;
            }
        } catch (Throwable t) {
            Log.e(TAG, "GetOAID.headerValue error", t);
        }

        return "";
    }
}
