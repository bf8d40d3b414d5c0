// Stand-in for the AIHelp customer-support SDK (not served by any registry): a user profile.
package net.aihelp.config;

/**
 * Builds its log text once, in the constructor, from the builder's four fields (each empty by
 * default); toString only returns that text.
 */
public class UserConfig {
    private final String text;

    private UserConfig(Builder builder) {
        text = "name=" + builder.userName + " server=" + builder.serverId + " tags=" + builder.userTags
                + " data=" + builder.customData;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {
        private String userName = "";
        private String serverId = "";
        private String userTags = "";
        private String customData = "";

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setUserTags(String userTags) {
            this.userTags = userTags;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
