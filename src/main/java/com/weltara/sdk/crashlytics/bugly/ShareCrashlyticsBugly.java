/*
 * Adapts the Bugly crash-report SDK to CrashlyticsBase as a lazily created singleton. init reads
 * an Enabled switch, an app id and an optional customVersion, then posts SDK setup to the UI
 * thread of the passed Activity. That task installs a crash callback, starts the SDK, sets isInit
 * and pushes the stored account id. The crash callback attaches the text of customDataFile
 * together with the static channel, APK version and emulator fields. setUserInfo stores accountID
 * and sends it to the SDK only once isInit is true, so an id set before or after setup still
 * reaches it.
 */
package com.weltara.sdk.crashlytics.bugly;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.weltara.sdk.crashlytics.base.CrashlyticsBase;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShareCrashlyticsBugly extends CrashlyticsBase {

    private static final String TAG = "ShareCrashlyticsBugly";

    private static ShareCrashlyticsBugly mInstance=null;
    /**
     * Static, so a customVersion from one init call persists for the process.
     */
    private static String version = "";

    private ShareCrashlyticsBugly(){}

    /**
     * 取得单例物件
     */
    public static ShareCrashlyticsBugly getInstance(){
        // Double-checked creation under the class lock, so concurrent first calls build only one
        // instance.
        if(mInstance == null){
            synchronized (ShareCrashlyticsBugly.class) {
                if (mInstance == null) {
                    mInstance = new ShareCrashlyticsBugly();
                }
            }
        }
        return mInstance;
    }
    /** AccountID */
    String accountID = "";
    /** 是否成功初始化 */
    boolean isInit = false;

    /**
     * Read by the crash callback when a crash occurs. No extra data is attached unless
     * customDataFile names an existing, readable file.
     */
    public static String customDataFile;
    public static String clientChannel = "";
    public static String apkVersion = "";
    public static String isEmulator = "";

    /**
     * 初始化
     * @param _params
     */
    @Override
    public void init(Context _context, HashMap<String, Object> _params) {
        // A null map returns before the context is stored.
        if(_params == null){
            if(isDebug())
                Log.e(TAG, "init, parameters is null");

            return;
        }

        setContext(_context);
        try {
            //如果配置了"Enabled" : 0, Bugly就不初始化。
            if(_params.containsKey("Enabled") && _params.get("Enabled").toString().equals("0")){
                return;
            }
            String appId = "";

            // 兼容不同的Key
            if(_params.containsKey("app_id")){
                appId = _params.get("app_id").toString();
            }
            else if (_params.containsKey("AppId")){
                appId = _params.get("AppId").toString();
            }

            apkVersion = ShareCrashlyticsBugly.getAppVersionName(_context);

            if(_params.containsKey("customVersion")){
                version = _params.get("customVersion").toString();
            }

            if(appId != null && !appId.isEmpty())
            {
                final Context applicationContext = _context.getApplicationContext();
                final String realAppId = appId;
                ((Activity) _context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(applicationContext);
                        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                            @Override
                            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                                if (customDataFile != null) {
                                    try {
                                        String customData = ShareCrashlyticsBugly.readCustomData();
                                        if (customData == null) return null;
                                        Log.i(TAG, "getCustomData " + customData);
                                        LinkedHashMap<String,String> map = new LinkedHashMap<String ,String>();

                                        map.put("customdata",customData);
                                        map.put("clientChannel",clientChannel);
                                        map.put("apkVersion",apkVersion);
                                        map.put("isEmulator",isEmulator);

                                        return map;
                                    } catch (Exception e) {
                                        Log.e(TAG, "onCrashHandleStart " + e.toString());
                                    }
                                }
                                return null;
                            }
                        });
                        //如果没有customVersion,则前后台版本号共用
                        if (version == null || version.isEmpty()){
                            Log.d(TAG, "Bugly.initCrashReport.versionIsNull:"+ realAppId + "," + isDebug());
                            CrashReport.initCrashReport(applicationContext, realAppId, isDebug(), strategy);
                        }
                        //如果配置了"customVersion" 则调用setAppVersion，让前后台的版本号不同
                        else{
                            Log.d(TAG, "Bugly.initCrashReport:"+ version + "," + isDebug());
                            strategy.setAppVersion(version);
                            CrashReport.initCrashReport(applicationContext, realAppId, isDebug(), strategy);
                        }
                        // isInit becomes true only here on the UI thread, so user-id updates made
                        // before this task runs are only stored.
                        isInit = true;

                        // 已经設定了帳號資料，這裡更新一次
                        updateUserId();
                    }
                });

            }
            else{
                if(isDebug())
                    Log.e(TAG, "init, appId is null");
            }

            // This runs at once, before the posted task, and also when the app id is empty.
            if(isDebug()) {
                CrashReport.setIsDevelopmentDevice(_context, true);
            }
        }
        catch (Exception ex){
            if(isDebug())
                Log.e(TAG, "init, Exception" + ex.toString());
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns "na" if the package is not found; versionName itself may be null.
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "na";
    }


    /**
     * Returns null if the path is null, empty or missing, or if reading fails. Each line gets the
     * platform line separator appended, so a file holding "a" and "b" yields "a" + sep + "b" +
     * sep, and an empty file yields "".
     */
    private static String readCustomData() {

        if (customDataFile != null && !customDataFile.isEmpty()) {
            File customData = new File(customDataFile);
            if (!customData.exists()) return null;
        } else {
            return null;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(customDataFile), StandardCharsets.UTF_8));
            StringBuilder stringBuilder = new StringBuilder();
            String ls = System.lineSeparator();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                stringBuilder.append(line);
                stringBuilder.append(ls);
            }
            return stringBuilder.toString();
        } catch (Throwable e) {
            Log.w(TAG, "readFromCacheFile, read Throwable: " + e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Log.w(TAG, "readFromCacheFile close ex:" + e.toString());
                }
            }
        }
        return null;
    }

    /**
     * 設定使用者資料
     */
    @Override
    public void setUserInfo(HashMap<String, Object> _params){
        // Only the accountID key is read and other keys are ignored. updateUserId runs even
        // without that key and resends the current id.
        if(_params !=null && !_params.isEmpty()) {
            if (_params.containsKey("accountID")) {
                accountID = _params.get("accountID").toString();
                if (isDebug())
                    Log.d(TAG, "crashlytics, accountID: " + accountID);
            }
            updateUserId();
        }
        else if(isDebug()){
            Log.e(TAG, "setUserinfo, parameters is null or empty");
        }
    }

    private void updateUserId(){
        // Before setup finishes, the id stays stored; the UI-thread init task calls this again
        // afterwards.
        if(!isInit){
            if(isDebug()) {
                Log.e(TAG, "updateUserId, updateUserId has not been initialed! pls to call method 'init");
            }
            return;
        }
        CrashReport.setUserId(accountID);
    }

    @Override
    public void SendUncaughtException(Thread _t, Throwable _e) {
        // 略过
        if (_t == null || _e == null)
            return;

        try{
            CrashReport.postCatchedException(_e, _t);
        }
        catch (Exception e){
            if(isDebug())
                Log.e(TAG, "SendUncaughtException, Exception" + e.toString());
        }
    }

    @Override
    public String getSDKVersion() {
        return "";
    }

}
