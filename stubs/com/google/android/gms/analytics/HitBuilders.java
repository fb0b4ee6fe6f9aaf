// Stand-in for Google Analytics for Android, which no registry serves: only the members this app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders for the parameter maps that {@link Tracker#send(Map)} takes.
 */
public final class HitBuilders {
    private HitBuilders() {
    }

    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new HashMap<>();

        HitBuilder(String hitType) {
            // Keys here have no leading "&", unlike Google Analytics, whose hit maps use keys such
            // as "&t", "&ec" and "&cd1".
            params.put("t", hitType);
        }

        @SuppressWarnings("unchecked")
        final T set(String key, String value) {
            params.put(key, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("cd" + index, dimension);
        }

        /** Takes the utm_* query parameters of the URL as the hit's campaign fields. */
        public T setCampaignParamsFromUrl(String url) {
            android.net.Uri uri = android.net.Uri.parse(url);
            String[][] fields = {
                    {"utm_source", "cs"}, {"utm_medium", "cm"}, {"utm_campaign", "cn"},
                    {"utm_term", "ck"}, {"utm_content", "cc"}};
            for (String[] field : fields) {
                String value = uri.isHierarchical() ? uri.getQueryParameter(field[0]) : null;
                if (value != null) {
                    params.put(field[1], value);
                }
            }
            return set("dl", url);
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("el", label);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}
