package com.weltara.sdk.crashlytics.base;

/**
 * Crash-reporting plugins. The name is also the plugin's sub-package under
 * com.weltara.sdk.crashlytics, and the class name is the plugin class in it.
 */
public enum CrashlyticsType {
    bugly("bugly", "ShareCrashlyticsBugly");

    private final String mName;
    private final String mClazzName;

    CrashlyticsType(String _name, String _clazzName) {
        mName = _name;
        mClazzName = _clazzName;
    }

    public String getName() {
        return mName;
    }

    public String getClazzName() {
        return mClazzName;
    }
}
