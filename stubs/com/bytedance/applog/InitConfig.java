// Stand-in for Volcengine's AppLog SDK (not served by any registry): the config init is given.
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;
    private boolean oaidEnabled;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setImeiEnable(boolean enable) {
    }

    public void setOaidEnabled(boolean enable) {
        oaidEnabled = enable;
    }

    public boolean isOaidEnabled() {
        return oaidEnabled;
    }

    public void setAutoTrackEnabled(boolean enable) {
    }

    public void setLogEnable(boolean enable) {
    }

    public void setEnablePlay(boolean enable) {
    }
}
