// Stand-in for Firebase Dynamic Links, which no registry serves: only the members this app calls.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

/**
 * A long dynamic link: the domain prefix with the deep link and its parameters in the query.
 */
public final class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private Uri longLink;
        private AndroidParameters androidParameters;
        private GoogleAnalyticsParameters googleAnalyticsParameters;

        Builder() {
        }

        public Uri getLink() {
            return link;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public String getDomainUriPrefix() {
            return domainUriPrefix;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Uri getLongLink() {
            return longLink;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters googleAnalyticsParameters) {
            this.googleAnalyticsParameters = googleAnalyticsParameters;
            return this;
        }

        /**
         * The preview parameters are dropped here, while Firebase puts their title, description
         * and image into the link's query as st, sd and si.
         */
        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            return this;
        }

        public Builder setNavigationInfoParameters(NavigationInfoParameters navigationInfoParameters) {
            return this;
        }

        /**
         * The long link given with {@link #setLongLink(Uri)}, or one built from the domain prefix,
         * the deep link and the parameters set.
         */
        public DynamicLink buildDynamicLink() {
            if (longLink != null) {
                return new DynamicLink(longLink);
            }
            if (domainUriPrefix == null || link == null) {
                throw new IllegalArgumentException("A domain URI prefix and a link are required.");
            }
            Uri.Builder uri = Uri.parse(domainUriPrefix).buildUpon()
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null && androidParameters.packageName != null) {
                uri.appendQueryParameter("apn", androidParameters.packageName);
            }
            if (googleAnalyticsParameters != null) {
                googleAnalyticsParameters.appendTo(uri);
            }
            return new DynamicLink(uri.build());
        }

        /**
         * There is no link-shortening service in this build: the task succeeds with no short link,
         * and callers keep the long link.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            buildDynamicLink();
            ShortDynamicLink result = () -> null;
            return Tasks.forResult(result);
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            /** Uses the package of the app Firebase was started in, when it was. */
            public Builder() {
                String name;
                try {
                    name = FirebaseApp.getInstance().getApplicationContext().getPackageName();
                } catch (IllegalStateException e) {
                    // Without an initialized FirebaseApp this stub leaves the package name null,
                    // so buildDynamicLink adds no apn; Firebase's builder fails with the
                    // IllegalStateException instead.
                    name = null;
                }
                this.packageName = name;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class GoogleAnalyticsParameters {
        private final String source;
        private final String medium;
        private final String campaign;

        private GoogleAnalyticsParameters(String source, String medium, String campaign) {
            this.source = source;
            this.medium = medium;
            this.campaign = campaign;
        }

        void appendTo(Uri.Builder uri) {
            if (source != null) uri.appendQueryParameter("utm_source", source);
            if (medium != null) uri.appendQueryParameter("utm_medium", medium);
            if (campaign != null) uri.appendQueryParameter("utm_campaign", campaign);
        }

        public static final class Builder {
            private String source;
            private String medium;
            private String campaign;

            public Builder setSource(String source) {
                this.source = source;
                return this;
            }

            public Builder setMedium(String medium) {
                this.medium = medium;
                return this;
            }

            public Builder setCampaign(String campaign) {
                this.campaign = campaign;
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return new GoogleAnalyticsParameters(source, medium, campaign);
            }
        }
    }

    /** Title, description and image for link previews; this build adds none to the link. */
    public static final class SocialMetaTagParameters {
        private SocialMetaTagParameters() {
        }

        public static final class Builder {
            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters();
            }
        }
    }

    /** Navigation options of the link; this build adds none to the link. */
    public static final class NavigationInfoParameters {
        private NavigationInfoParameters() {
        }

        public static final class Builder {
            public NavigationInfoParameters build() {
                return new NavigationInfoParameters();
            }
        }
    }
}
