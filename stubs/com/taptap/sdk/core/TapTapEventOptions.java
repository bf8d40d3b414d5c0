// Stand-in for the TapTap SDK (not served by any registry): the event options it is given.
package com.taptap.sdk.core;

/**
 * A builder that fills one options object; build hands back that same instance rather than a copy,
 * so later setters still change it.
 */
public class TapTapEventOptions {
    String channel;
    boolean autoIAPEventEnabled;
    boolean overrideBuiltInParameters;
    boolean disableAutoLogDeviceLogin;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final TapTapEventOptions options = new TapTapEventOptions();

        public Builder channel(String channel) {
            options.channel = channel;
            return this;
        }

        public Builder autoIAPEventEnabled(boolean enabled) {
            options.autoIAPEventEnabled = enabled;
            return this;
        }

        public Builder overrideBuiltInParameters(boolean override) {
            options.overrideBuiltInParameters = override;
            return this;
        }

        public Builder disableAutoLogDeviceLogin(boolean disable) {
            options.disableAutoLogDeviceLogin = disable;
            return this;
        }

        public TapTapEventOptions build() {
            return options;
        }
    }
}
