/*
 * Routes crash-reporting calls to plugins that are found by reflection and kept in a map keyed by
 * type name. A caller sets debug mode and a listener, then calls init once per plugin type. init
 * builds the plugin's class path, gets its singleton, passes on the debug flag and a forwarding
 * listener, runs the plugin's init and only then registers it. setUserInfo and
 * sendUncaughtException then go to every registered plugin, catching each plugin's failure so the
 * rest still run. Two static helpers throw test exceptions, one on the UI thread and one on a new
 * thread.
 */
package com.weltara.sdk.crashlytics;

import android.content.Context;
import android.util.Log;

import com.weltara.sdk.crashlytics.base.CrashlyticsBase;
import com.weltara.sdk.crashlytics.base.CrashlyticsType;
import com.weltara.sdk.crashlytics.base.MufCrashlyticsUtil;
import com.weltara.sdk.tools.ActivityUtil;
import com.weltara.sdk.tools.JsonUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CrashlyticsManager {
    public interface ReportCallback{
        public void onCallback(String _reportType, HashMap<String,String> _data);
    }
    private final String TAG = "CrashlyticsManager";
    /**
     * Gates nearly all error logging in this class, so with debug off a failed init or report
     * leaves no trace in the log.
     */
    private boolean mDebug = false;
    /**
     * Holds the current activity, filled lazily, and is the context handed to each plugin's init;
     * it is null if no activity was current when it was read.
     */
    private Context mContext = null;
    private static CrashlyticsManager mInstance = null;
    /**
     * Keys are the values of CrashlyticsType.getName(). A key is present only when that plugin's
     * init returned without throwing.
     */
    private Map <String,CrashlyticsBase> mCrashlytics = null;
    private Map<String,String> mConfigs = null;
    /**
     * Read by the forwarding listeners when an event arrives, not when they are created.
     */
    private CrashlyticsBase.NotifyListener mNotifyListener = null;

    private CrashlyticsManager(){
        // A failed library load is caught and only logged, so construction continues without it.
        try {
            // 防呆，自行载入一次
            System.loadLibrary("MufSDK");
        }catch (Throwable ex){
            Log.e(TAG,"loadLibrary, MufSDK, Throwable: " + ex.toString());
        }

        if(mCrashlytics == null){
            mCrashlytics = new HashMap<>();
        }

        if(mContext == null) {
            // This may still be null this early; init(CrashlyticsType, ...) tries again before it
            // hands the context to a plugin.
            mContext = ActivityUtil.getInstance().getCurrentActivity();
        }
    }

    /**
     * 单例实体
     * @return CrashlyticsManager
     */
    public static CrashlyticsManager getInstance() {
        // Created lazily on the first call, with no locking.
        if(mInstance == null){
            mInstance = new CrashlyticsManager();
        }
        return mInstance;
    }

    public void setDebug(boolean _debug){
        mDebug = _debug;
        // Call this before init, because init copies mDebug into each plugin only at registration;
        // plugins that are already registered keep their old flag.
        MufCrashlyticsUtil.setDebug(_debug);
        Log.d(TAG,"setDebug:"+ mDebug);
    }

    public void setNotifyListener(CrashlyticsBase.NotifyListener _listener){
        // This may be set before or after init, because the wrappers installed in plugins read
        // this field on each event.
        mNotifyListener = _listener;
    }
    /**
     * @param _name CrashlyticsType 名称（不区分大小写）
     * @param _params JSON 格式的初始化参数
     */
    public void init(String _name, String _params){
        Log.d(TAG,"CrashlyticsManager.init:"+ _name + "," + _params);
        // do/while(false) acts as a block that each failed check can break out of; the same
        // pattern appears in the other methods.
        do {
            if(_name == null || _name.isEmpty()){
                if(mDebug)
                {
                    Log.e(TAG, "init, crashlyticsType is null or empty");
                }
                break;
            }
            if(_params == null || _params.isEmpty()){
                if(mDebug)
                {
                    Log.e(TAG, "init, parametersJsonStr is null or empty");
                }
                break;
            }

            try {
                JSONObject jObject = new JSONObject(_params);
                HashMap<String, Object> params = JsonUtil.jsonToHashMap(jObject);

                // The name is lowercased and must then equal an enum constant name exactly, for
                // example "Bugly" becomes "bugly". An unknown name throws
                // IllegalArgumentException, which is caught below and logged only in debug mode.
                CrashlyticsType type = Enum.valueOf(CrashlyticsType.class, _name.toLowerCase());
                init(type, params);
            }catch (Throwable ex)
            {
                if(mDebug)
                {
                    Log.e(TAG, "init, Throwable: " + ex.toString());
                }
            }
        }
        while (false);
    }


    public void init(CrashlyticsType _type, HashMap<String, Object> _params){

        do {
            if (_type == null) {
                if (mDebug) {
                    Log.e(TAG, "init, crashlyticsType is null");
                }
                break;
            }
            if (_params == null || _params.isEmpty()){
                if (mDebug) {
                    Log.e(TAG, "init, parameters is null or empty");
                }
                break;
            }

            try {
                // 取得目前Activity
                if(mContext == null) {
                    mContext = ActivityUtil.getInstance().getCurrentActivity();
                }

                String typeName = _type.getName();
                do {
                    // 確定沒有被初始化過
                    if (mCrashlytics.containsKey(typeName)) {
                        if (mDebug) {
                            Log.w(TAG, "init, type: " + typeName + " is inited");
                        }
                        break;
                    }

                    // 取得型別名稱
                    String className = _type.getClazzName();
                    try {
                        // With typeName "bugly" and className "ShareCrashlyticsBugly", this gives
                        // com.weltara.sdk.crashlytics.bugly.ShareCrashlyticsBugly.
                        String classPath = "com.weltara.sdk.crashlytics." + typeName + "." + className;

                        // 以反射來取得物件
                        Class clazz = Class.forName(classPath);
                        Object obj = null;

                        // 取得實例障
                        Method getInstance = clazz.getDeclaredMethod("getInstance");
                        if (getInstance != null) {
                            // getInstance is static, so the receiver argument passed here is
                            // ignored.
                            obj = getInstance.invoke(clazz);
                        }

                        // 若取得失敗，則直間建立
                        if (obj == null) {
                            // Reached only when getInstance returned null; it needs an accessible
                            // no-argument constructor.
                            obj = clazz.newInstance();
                        }

                        // 设置
                        try {
                            // Each optional setup call has its own try, so a plugin without it
                            // still goes on to init.
                            Method insSet = clazz.getMethod("setDebug", boolean.class);
                            if (insSet != null) {
                                insSet.invoke(obj, mDebug);
                            }
                        } catch (Throwable ex) {
                            if (mDebug) {
                                Log.e(TAG, "init, setDebug, Throwable: " + ex.toString());
                            }
                        }

                        // 添加一个经过Manager检验的监听器通知给插件使用者。
                        try {
                            Method insSet = clazz.getMethod("setNotifyListener", CrashlyticsBase.NotifyListener.class);
                            if(insSet != null){
                                // The wrapper forwards an event only if a manager listener is set
                                // at that moment; otherwise the event is dropped.
                                insSet.invoke(obj, new CrashlyticsBase.NotifyListener() {
                                    @Override
                                    public void onHandleException(CrashlyticsType _type, HashMap<String, String> _data) {
                                        if (mNotifyListener != null) {
                                            mNotifyListener.onHandleException(_type, _data);
                                        }

                                    }

                                    @Override
                                    public void onHandleANR(CrashlyticsType _type, HashMap<String, String> _data) {
                                        if (mNotifyListener != null) {
                                            mNotifyListener.onHandleANR(_type, _data);
                                        }
                                    }
                                });
                            }
                        }catch (Throwable ex)
                        {
                            if(mDebug){
                                Log.e(TAG, "init, setNotifyListener, Throwable: " + ex.toString());
                            }
                        }


                        // 初始化
                        Method init = clazz.getDeclaredMethod("init", Context.class, HashMap.class);
                        // init is looked up with getDeclaredMethod, so the plugin class must
                        // declare it itself rather than only inherit it. For the Bugly plugin the
                        // SDK setup is posted to the UI thread, so registration does not yet mean
                        // reporting is active.
                        init.invoke(obj, mContext, _params);

                        // 放入已初始化陣列
                        mCrashlytics.put(typeName, (CrashlyticsBase) obj);
                        if (mDebug) {
                            Log.d(TAG, "init, type: " + typeName + ", count: " + mCrashlytics.size());
                        }
                    } catch (Throwable ex) {
                        if (mDebug) {
                            Log.e(TAG, "init, can not init: " + typeName + ", from: " + className + ", Throwable: " + ex.toString());
                        }
                    }
                } while (false);
            } catch (Throwable ex) {
                if (mDebug) {
                    Log.e(TAG, "init, Throwable: " + ex.toString());
                }
            }
        } while (false);
    }

    /**
     * 設定帳號資料
     * @param _jsonStr 帳號Key-Value資料，會依照帳戶類型來區分
     */
    public void setUserInfo(String _jsonStr){
        do {
            if(_jsonStr == null || _jsonStr.isEmpty()){
                if(mDebug)
                {
                    Log.e(TAG, "setUserinfo, parameters is null or empty");
                }
                break;
            }

            if(mCrashlytics == null)
                break;

            try{
                JSONObject jObject = new JSONObject(_jsonStr);
                HashMap<String, Object> params = JsonUtil.jsonToHashMap(jObject);

                // The JSON is parsed once and the same map is given to every plugin. A plugin's
                // exception is swallowed so the remaining plugins still receive the data.
                for(CrashlyticsBase crashlyticsBase: mCrashlytics.values()){
                    if(crashlyticsBase != null) {
                        try {
                            crashlyticsBase.setUserInfo(params);
                        }
                        catch (Throwable ex){
                        }
                    }
                }
            }catch (Throwable ex)
            {
                if(mDebug)
                {
                    Log.e(TAG, "setUserinfo, Throwable: " + ex.toString());
                }
            }
        }while (false);
    }

    public boolean isAvailable(String _type){

        do {
            if (_type == null || _type.isEmpty())
                break;

            try {
                // The argument is lowercased, so this finds a plugin only if its stored getName()
                // key is lowercase. True means the plugin is registered, not that its SDK has
                // finished starting.
                String type = _type.toLowerCase();
                if (mCrashlytics.containsKey(type)) {
                    return true;
                }
            } catch (Throwable ex) {
                if (mDebug) {
                    Log.e(TAG, "isAvailable, Throwable: " + ex.toString());
                }
            }
        }while (false);
        return false;
    }

    public void sendUncaughtException(Thread _t, Throwable _e){
        Thread t = _t;
        // A null thread is replaced with the calling thread, so plugins get a non-null thread; a
        // null throwable is passed on unchanged.
        if(t == null)
            t = Thread.currentThread();

        if(mCrashlytics != null && mCrashlytics.size() > 0){
            for(CrashlyticsBase crashlyticsBase: mCrashlytics.values()){
                try {
                    crashlyticsBase.SendUncaughtException(t,_e);
                }catch (Throwable ex) {
                    if (mDebug) {
                        Log.e(TAG, "sendUncaughtException, Throwable: " + ex.toString());
                    }
                }
            }
        }
    }

    /**
     * Test helper: posts a task to the UI thread that blocks that thread for 500 ms and then
     * throws an uncaught RuntimeException labelled with the current GMT time.
     */
    public static void MainThreadThrowable() {
        ActivityUtil.getInstance().runTaskOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (Throwable e) {
                }
                String date = "Test MainThread Exception, " + new Date(System.
                        currentTimeMillis()).toGMTString();
                throw new RuntimeException(date);
            }
        });
    }

    /**
     * Same test crash as above, but it sleeps and throws on a newly started background thread.
     */
    public static void threadThrowable() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (Throwable e) {
                }
                String date = "Test Thread Exception, " + new Date(System.
                        currentTimeMillis()).toGMTString();
                throw new RuntimeException(date);
            }
        }).start();
    }
}
