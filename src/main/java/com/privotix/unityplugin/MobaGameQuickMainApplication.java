package com.privotix.unityplugin;

import android.app.Application;

/**
 * The game's Application. Instance is the context that the SDK bridges hand to their SDKs.
 */
public class MobaGameQuickMainApplication extends Application {

    public static MobaGameQuickMainApplication Instance;

    @Override
    public void onCreate() {
        super.onCreate();
        Instance = this;
    }
}
