// Stand-in for the AIHelp customer-support SDK (not served by any registry): a login.
package net.aihelp.config;

/**
 * The builder defaults userId to empty and userConfig to null; AIHelpSupport.login logs the
 * profile only when it is set.
 */
public class LoginConfig {
    public final String userId;
    public final UserConfig userConfig;

    private LoginConfig(Builder builder) {
        userId = builder.userId;
        userConfig = builder.userConfig;
    }

    public static class Builder {
        private String userId = "";
        private UserConfig userConfig;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserConfig(UserConfig userConfig) {
            this.userConfig = userConfig;
            return this;
        }

        public LoginConfig build() {
            return new LoginConfig(this);
        }
    }
}
