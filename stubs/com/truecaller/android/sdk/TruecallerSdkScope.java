// Stand-in for the Truecaller SDK, which no registry serves: only the members this app calls.
package com.truecaller.android.sdk;

import android.content.Context;

/**
 * The callback and look of a Truecaller sign-in. The stand-in SDK shows no button or consent
 * screen, so only the callback is kept.
 */
public final class TruecallerSdkScope {
    final ITrueCallback callback;

    private TruecallerSdkScope(ITrueCallback callback) {
        this.callback = callback;
    }

    public static final class Builder {
        private final ITrueCallback callback;

        public Builder(Context context, ITrueCallback callback) {
            this.callback = callback;
        }

        public Builder consentMode(int consentMode) {
            return this;
        }

        public Builder buttonColor(int color) {
            return this;
        }

        public Builder buttonTextColor(int color) {
            return this;
        }

        public Builder loginTextPrefix(int prefix) {
            return this;
        }

        public Builder loginTextSuffix(int suffix) {
            return this;
        }

        public Builder ctaTextPrefix(int prefix) {
            return this;
        }

        public Builder buttonShapeOptions(int shape) {
            return this;
        }

        public Builder footerType(int footerType) {
            return this;
        }

        public Builder consentTitleOption(int option) {
            return this;
        }

        public Builder sdkOptions(int options) {
            return this;
        }

        public TruecallerSdkScope build() {
            return new TruecallerSdkScope(callback);
        }
    }
}
