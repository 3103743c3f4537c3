/*
 * Immutable MRGSUmp setup options made by a Builder. build() copies the builder's current values,
 * so the builder can be changed and built again without affecting params built earlier. Unset
 * options default to no under-age tag, a 15-second timeout and no Firebase forwarding.
 */
package games.my.mrgs.ump;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/** MRGSUmp's setup: the under-age tag, the setup timeout, and whether Firebase gets the consent. */
@Keep
public final class MRGSUmpSetupParams {
    final boolean tagForUnderAgeOfConsent;
    /**
     * Not validated here; MRGSUmp clamps a negative value to 0 and multiplies it by 1000 for its
     * delay.
     */
    final int initTimeoutSeconds;
    final boolean firebaseConsentSetting;

    private MRGSUmpSetupParams(Builder builder) {
        tagForUnderAgeOfConsent = builder.tagForUnderAgeOfConsent;
        initTimeoutSeconds = builder.initTimeoutSeconds;
        firebaseConsentSetting = builder.firebaseConsentSetting;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @Keep
    public static final class Builder {
        private boolean tagForUnderAgeOfConsent;
        private int initTimeoutSeconds = 15;
        private boolean firebaseConsentSetting;

        @NonNull
        public Builder setTagForUnderAgeOfConsent(boolean value) {
            tagForUnderAgeOfConsent = value;
            return this;
        }

        @NonNull
        public Builder setInitTimeout(int seconds) {
            initTimeoutSeconds = seconds;
            return this;
        }

        @NonNull
        public Builder enableFirebaseConsentSetting(boolean value) {
            firebaseConsentSetting = value;
            return this;
        }

        @NonNull
        public MRGSUmpSetupParams build() {
            return new MRGSUmpSetupParams(this);
        }
    }
}
