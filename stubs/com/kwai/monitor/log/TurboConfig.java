// Stand-in for Kuaishou's Turbo attribution SDK (not served by any registry): the config init is
// given.
package com.kwai.monitor.log;

import android.content.Context;

/**
 * A builder that fills one TurboConfig; build returns that same instance, so later setter calls on
 * the builder still change it.
 */
public class TurboConfig {
    Context context;
    String appId;
    String appName;
    String appChannel;
    boolean enableDebug;

    public static class TurboConfigBuilder {
        private final TurboConfig config = new TurboConfig();

        public static TurboConfigBuilder create(Context context) {
            TurboConfigBuilder builder = new TurboConfigBuilder();
            builder.config.context = context;
            return builder;
        }

        public TurboConfigBuilder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public TurboConfigBuilder setAppChannel(String appChannel) {
            config.appChannel = appChannel;
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean enableDebug) {
            config.enableDebug = enableDebug;
            return this;
        }

        public TurboConfig build() {
            return config;
        }
    }
}
