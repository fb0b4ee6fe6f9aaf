// Stand-in for the WebEngage SDK, which no registry serves: only the members this app calls.
package com.webengage.sdk.android;

/**
 * The settings WebEngage is started with.
 */
public final class WebEngageConfig {
    private final String webEngageKey;
    private final int pushSmallIcon;
    private final PushChannelConfiguration defaultPushChannelConfiguration;
    private final LocationTrackingStrategy locationTrackingStrategy;

    private WebEngageConfig(Builder builder) {
        this.webEngageKey = builder.webEngageKey;
        this.pushSmallIcon = builder.pushSmallIcon;
        this.defaultPushChannelConfiguration = builder.defaultPushChannelConfiguration;
        this.locationTrackingStrategy = builder.locationTrackingStrategy;
    }

    @Override
    public String toString() {
        return "WebEngageConfig{key=" + webEngageKey + ", pushSmallIcon=" + pushSmallIcon
                + ", pushChannel=" + defaultPushChannelConfiguration
                + ", location=" + locationTrackingStrategy + "}";
    }

    public static final class Builder {
        private String webEngageKey;
        private int pushSmallIcon;
        private PushChannelConfiguration defaultPushChannelConfiguration;
        private LocationTrackingStrategy locationTrackingStrategy;

        public Builder setWebEngageKey(String webEngageKey) {
            this.webEngageKey = webEngageKey;
            return this;
        }

        public Builder setPushSmallIcon(int pushSmallIcon) {
            this.pushSmallIcon = pushSmallIcon;
            return this;
        }

        public Builder setDefaultPushChannelConfiguration(PushChannelConfiguration configuration) {
            this.defaultPushChannelConfiguration = configuration;
            return this;
        }

        public Builder setLocationTrackingStrategy(LocationTrackingStrategy strategy) {
            this.locationTrackingStrategy = strategy;
            return this;
        }

        public WebEngageConfig build() {
            return new WebEngageConfig(this);
        }
    }
}
