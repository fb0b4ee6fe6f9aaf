// Stand-in for the Twitter Kit SDK, which no registry serves: only the members this app calls.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.util.Log;

public class TwitterConfig {
    final DefaultLogger logger;

    private TwitterConfig(DefaultLogger logger) {
        this.logger = logger;
    }

    public static class Builder {
        private DefaultLogger logger = new DefaultLogger(Log.INFO);

        public Builder(Context context) {
        }

        public Builder logger(DefaultLogger logger) {
            this.logger = logger;
            return this;
        }

        /**
         * The auth config is ignored in this stub; Twitter Kit keeps it in the built config.
         */
        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(logger);
        }
    }
}
