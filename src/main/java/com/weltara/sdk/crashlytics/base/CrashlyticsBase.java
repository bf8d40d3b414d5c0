/*
 * Abstract base for crash-reporting plugins. It holds a debug flag, a context and a notify
 * listener. Subclasses must implement init, SendUncaughtException and getSDKVersion, and may
 * override setUserInfo, which does nothing by default.
 */
package com.weltara.sdk.crashlytics.base;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public abstract class CrashlyticsBase {

    /**
     * Callbacks a plugin uses to report handled exceptions and ANRs, with its own type and string
     * data.
     */
    public interface NotifyListener{
        public void onHandleException(CrashlyticsType _type, HashMap<String, String> _data);
        public void onHandleANR(CrashlyticsType _type, HashMap<String, String> _data);
    }

    /**
     * Private, so subclasses read it through isDebug().
     */
    private boolean mDebug = false;
    private Context mContext = null;
    /**
     * Protected so subclasses can call it directly; the manager installs its own forwarding
     * wrapper here.
     */
    protected NotifyListener mNotifyListener = null;

	public void setDebug(boolean _debug){
		mDebug = _debug;
		Log.d("CrashlyticsBase", "setDebug:"+_debug);
	}

	public void setContext(Context _context){
        mContext = _context;
    }

    /**
     * 是否為Debug模式
     * @return
     */
    public boolean isDebug(){
        return mDebug;
    }

    /**
     * 取得Context
     * @return
     */
    public Context getContext(){
        return mContext;
    }

    /**
     * 初始化
     */
    public abstract void init(Context _context, HashMap<String, Object> _params);

    /**
     * 設定使用者資料
     */
    public void setUserInfo(HashMap<String, Object> _params){
    }

    /**
     * 回报例外事件。
     */
    public abstract void SendUncaughtException(Thread _t, Throwable _e);

    /**
     * 回覆SDK版本
     * @return 版本字串
     */
	public abstract String getSDKVersion();

    public void setNotifyListener(NotifyListener listener){mNotifyListener = listener;}
}
