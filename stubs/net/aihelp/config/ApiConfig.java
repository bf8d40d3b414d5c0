// Stand-in for the AIHelp customer-support SDK (not served by any registry): what a show call is
// given.
package net.aihelp.config;

public class ApiConfig {
    public final String entranceId;
    public final String welcomeMessage;

    private ApiConfig(Builder builder) {
        entranceId = builder.entranceId;
        welcomeMessage = builder.welcomeMessage;
    }

    public static class Builder {
        private String entranceId = "";
        private String welcomeMessage = "";

        public Builder setEntranceId(String entranceId) {
            this.entranceId = entranceId;
            return this;
        }

        public Builder setWelcomeMessage(String welcomeMessage) {
            this.welcomeMessage = welcomeMessage;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(this);
        }
    }
}
