// Stand-in for the WebEngage SDK, which no registry serves: only the members this app calls.
package com.webengage.sdk.android;

/**
 * The Android notification channel pushes are shown in.
 */
public final class PushChannelConfiguration {
    private final String name;
    private final String description;
    private final int importance;

    private PushChannelConfiguration(String name, String description, int importance) {
        this.name = name;
        this.description = description;
        this.importance = importance;
    }

    @Override
    public String toString() {
        return "PushChannelConfiguration{name=" + name + ", description=" + description
                + ", importance=" + importance + "}";
    }

    public static final class Builder {
        private String name;
        private String description;
        private int importance;

        public Builder setNotificationChannelName(String name) {
            this.name = name;
            return this;
        }

        public Builder setNotificationChannelDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setNotificationChannelImportance(int importance) {
            this.importance = importance;
            return this;
        }

        public PushChannelConfiguration build() {
            return new PushChannelConfiguration(name, description, importance);
        }
    }
}
