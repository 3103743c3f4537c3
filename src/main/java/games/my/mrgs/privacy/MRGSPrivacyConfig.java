/*
 * Read-only description of the privacy setup, split into sections for remote config, GDPR, CMP
 * (with Didomi and UMP subsections), age gate, COPPA and ATT. Values are set through the nested
 * Builder tree: newBuilder takes the project id, secret and platform and returns a
 * PrivacyConfigBuilder, each section builder is reached from its parent builder, and build
 * produces the config. Most section values are nullable wrappers, so each can stay null rather
 * than being forced to false or 0.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.privacy.internal.PrivacyConfigBuilder;

/**
 * Exposes getters only; values are changed on a Builder, not on the config itself.
 */
@Keep
@SuppressWarnings({"unused", "WeakerAccess", "UnusedReturnValue", "SameParameterValue"})
public abstract class MRGSPrivacyConfig {

    // Fixed by newBuilder; Builder has no setter for it.
    @NonNull
    public abstract String getProjectId();

    @NonNull
    public abstract String getProjectSecret();

    // Platform passed to newBuilder; like the project id and secret, no Builder setter changes it.
    @NonNull
    public abstract MRGSPlatform getPlatform();

    // Selects AUTOMATIC or REPORT_ONLY handling of failures; along with language and alert
    // presenter, one of the three top-level values Builder can set.
    @NonNull
    public abstract MRGSPrivacyFailureResolution getFailureResolution();

    @Nullable
    public abstract String getLanguage();

    // Optional hook for showing alerts in the app's own UI; may be null.
    @Nullable
    public abstract MRGSPrivacyAlertPresenter getAlertPresenter();

    // Declared non-null, unlike most values inside the sections; it holds the timeout and whether
    // the remote config is required.
    @NonNull
    public abstract RemoteConfigSection getRemoteConfig();

    // Section getters are declared non-null, so callers read enablement through Section.isEnabled
    // rather than testing the section for null.
    @NonNull
    public abstract GdprSection getGdpr();

    @NonNull
    public abstract CmpSection getCmp();

    @NonNull
    public abstract AgeGateSection getAgeGate();

    @NonNull
    public abstract CoppaSection getCoppa();

    @NonNull
    public abstract AttSection getAtt();

    // Mutable counterpart of the config: top-level setters return a Builder so calls can be
    // chained, and section getters hand out the nested builder for that section, whose setters
    // chain in the same way.
    @Keep
    @SuppressWarnings("checkstyle:HideUtilityClassConstructor")
    public abstract static class Builder {

        /**
         * Produces the MRGSPrivacyConfig; the section builders have no build method of their own,
         * so their values reach a config only through this call.
         */
        @NonNull
        public abstract MRGSPrivacyConfig build();

        @NonNull
        public abstract Builder setFailureResolution(@NonNull MRGSPrivacyFailureResolution value);

        @NonNull
        public abstract Builder setLanguage(@Nullable String value);

        @NonNull
        public abstract Builder setAlertPresenter(@Nullable MRGSPrivacyAlertPresenter value);

        /**
         * There are no setters for whole sections, only these accessors to each section's builder.
         */
        @NonNull
        public abstract RemoteConfigSection.Builder getRemoteConfig();

        @NonNull
        public abstract GdprSection.Builder getGdpr();

        @NonNull
        public abstract CmpSection.Builder getCmp();

        @NonNull
        public abstract AgeGateSection.Builder getAgeGate();

        @NonNull
        public abstract CoppaSection.Builder getCoppa();

        @NonNull
        public abstract AttSection.Builder getAtt();

    }

    // The three arguments are fixed here because Builder has no setters for them; the builder
    // returned is a PrivacyConfigBuilder.
    @NonNull
    public static Builder newBuilder(
        @NonNull String projectId,
        @NonNull String projectSecret,
        @NonNull MRGSPlatform platform
    ) {
        return new PrivacyConfigBuilder(projectId, projectSecret, platform);
    }

    // Does not extend Section, so it has no enabled flag; its timeout is a primitive double,
    // unlike the nullable timeouts elsewhere.
    @Keep
    public abstract static class RemoteConfigSection {

        /**
         * In seconds, fractions allowed; for example, 2.5 means two and a half seconds.
         */
        public abstract double getTimeoutSeconds();

        @NonNull
        public abstract MRGSPrivacyRemoteConfigRequirement getRequirement();

        @Keep
        @SuppressWarnings("checkstyle:HideUtilityClassConstructor")
        public abstract static class Builder {

            @NonNull
            public abstract Builder setTimeoutSeconds(double value);

            @NonNull
            public abstract Builder setRequirement(@NonNull MRGSPrivacyRemoteConfigRequirement value);

        }

    }

    // Shared base for sections with an on/off switch; the Boolean can stay null, which is distinct
    // from an explicit false.
    @Keep
    @SuppressWarnings({"unused", "WeakerAccess", "UnusedReturnValue"})
    public abstract static class Section {

        @Nullable
        public abstract Boolean isEnabled();
    }

    // Agreement file names and display options for the GDPR step, all nullable.
    @Keep
    public abstract static class GdprSection extends Section {

        public abstract @Nullable String getInitialAgreementFile();

        public abstract @Nullable String getPipaInitialAgreementFile();

        public abstract @Nullable String getAgreementUpdateFile();

        public abstract @Nullable String getPublisherUpdateFile();

        public abstract @Nullable Boolean isEuOnly();

        public abstract @Nullable Boolean getWithAdvertising();

        /**
         * Held as one Integer although the setters take separate color channels; may be null.
         */
        public abstract @Nullable Integer getBackgroundColor();

        @Keep
        @SuppressWarnings("checkstyle:HideUtilityClassConstructor")
        public abstract static class Builder {

            @NonNull
            public abstract Builder setEnabled(@Nullable Boolean value);

            @NonNull
            public abstract Builder setInitialAgreementFile(@Nullable String value);

            @NonNull
            public abstract Builder setPipaInitialAgreementFile(@Nullable String value);

            @NonNull
            public abstract Builder setAgreementUpdateFile(@Nullable String value);

            @NonNull
            public abstract Builder setPublisherUpdateFile(@Nullable String value);

            @NonNull
            public abstract Builder setEuOnly(@Nullable Boolean value);

            @NonNull
            public abstract Builder setWithAdvertising(@Nullable Boolean value);

            /**
             * Integer-channel overload, with no alpha argument.
             */
            @NonNull
            public abstract Builder setBackgroundColor(int red, int green, int blue);

            /**
             * Delegates with alpha 1.0f, which is fully opaque; for example, (0.2f, 0.4f, 0.6f)
             * becomes (0.2f, 0.4f, 0.6f, 1.0f).
             */
            @NonNull
            public Builder setBackgroundColor(float red, float green, float blue) {
                return this.setBackgroundColor(red, green, blue, 1.0f);
            }

            /**
             * Target of the three-float overload, so implementations always receive an explicit
             * alpha from that path.
             */
            @NonNull
            public abstract Builder setBackgroundColor(float red, float green, float blue, float alpha);

        }
    }

    // Settings for the consent management step: engine choice, timing, init timeout and Firebase
    // sync, plus Didomi and UMP subsections that are declared non-null whichever engine is chosen.
    @Keep
    @SuppressWarnings("checkstyle:HideUtilityClassConstructor")
    public abstract static class CmpSection extends Section {

        /**
         * AUTO, DIDOMI, UMP or NONE; the facade's getEngine reports a separate
         * MRGSPrivacyCmpEngine type, which has no AUTO.
         */
        @NonNull
        public abstract MRGSPrivacyCmpEngineSelection getEngine();

        @NonNull
        public abstract MRGSPrivacyCmpTiming getTiming();

        /**
         * Whole seconds as an Integer, unlike the Double timeouts of the remote config and age
         * gate sections; may be null.
         */
        @Nullable
        public abstract Integer getInitTimeoutSeconds();

        @NonNull
        public abstract DidomiSection getDidomi();

        @NonNull
        public abstract UmpSection getUmp();

        @Nullable
        public abstract Boolean getSyncWithFirebase();

        /**
         * Sets only CMP-level values; engine-specific values go through getDidomi and getUmp.
         */
        @Keep
        @SuppressWarnings("checkstyle:HideUtilityClassConstructor")
        public abstract static class Builder {

            @NonNull
            public abstract Builder setEnabled(@Nullable Boolean value);

            @NonNull
            public abstract Builder setEngine(@NonNull MRGSPrivacyCmpEngineSelection value);

            @NonNull
            public abstract Builder setTiming(@NonNull MRGSPrivacyCmpTiming value);

            @NonNull
            public abstract Builder setInitTimeoutSeconds(@Nullable Integer value);

            @NonNull
            public abstract Builder setSyncWithFirebase(@Nullable Boolean value);

            @NonNull
            public abstract DidomiSection.Builder getDidomi();

            @NonNull
            public abstract UmpSection.Builder getUmp();

        }

    }

    // Didomi-specific settings: API key, notice id and a local configuration file name, all
    // nullable.
    @Keep
    public abstract static class DidomiSection {

        @Nullable
        public abstract String getApiKey();

        @Nullable
        public abstract String getNoticeId();

        @Nullable
        public abstract String getLocalConfigurationFile();

        @Keep
        @SuppressWarnings("checkstyle:HideUtilityClassConstructor")
        public abstract static class Builder {

            @NonNull
            public abstract Builder setApiKey(@Nullable String value);

            @NonNull
            public abstract Builder setNoticeId(@Nullable String value);

            @NonNull
            public abstract Builder setLocalConfigurationFile(@Nullable String value);

        }

    }

    // UMP-specific settings: a single nullable flag for tagging users as under the age of consent.
    @Keep
    public abstract static class UmpSection {

        @Nullable
        public abstract Boolean getTagForUnderAgeOfConsent();

        @Keep
        @SuppressWarnings("checkstyle:HideUtilityClassConstructor")
        public abstract static class Builder {

            @NonNull
            public abstract Builder setTagForUnderAgeOfConsent(@Nullable Boolean value);

        }

    }

    // Age gate on/off switch, plus a request timeout in seconds (a Double, so fractions are
    // allowed) and a minimum age for app access, both nullable.
    @Keep
    public abstract static class AgeGateSection extends Section {

        public abstract @Nullable Double getRequestTimeoutSeconds();

        public abstract @Nullable Integer getMinimumAgeForAppAccess();

        @Keep
        @SuppressWarnings("checkstyle:HideUtilityClassConstructor")
        public abstract static class Builder {

            @NonNull
            public abstract Builder setEnabled(@Nullable Boolean value);

            @NonNull
            public abstract Builder setRequestTimeoutSeconds(@Nullable Double value);

            @NonNull
            public abstract Builder setMinimumAgeForAppAccess(@Nullable Integer value);

        }

    }

    // COPPA switches and file names; restriction has its own enable flag, separate from the
    // inherited isEnabled.
    @Keep
    public abstract static class CoppaSection extends Section {

        public abstract @Nullable String getCheckFile();

        public abstract @Nullable String getRestrictFile();

        public abstract @Nullable Boolean isRestrictEnabled();

        public abstract @Nullable String getBirthdayFile();

        public abstract @Nullable String getEmailFile();

        @Keep
        @SuppressWarnings("checkstyle:HideUtilityClassConstructor")
        public abstract static class Builder {

            @NonNull
            public abstract Builder setEnabled(@Nullable Boolean value);

            @NonNull
            public abstract Builder setCheckFile(@Nullable String value);

            @NonNull
            public abstract Builder setRestrictEnabled(@Nullable Boolean value);

            @NonNull
            public abstract Builder setRestrictFile(@Nullable String value);

            @NonNull
            public abstract Builder setBirthdayFile(@Nullable String value);

            @NonNull
            public abstract Builder setEmailFile(@Nullable String value);

        }

    }

    // Has only the inherited enabled flag, and its builder exposes just setEnabled.
    @Keep
    public abstract static class AttSection extends Section {

        @Keep
        @SuppressWarnings("checkstyle:HideUtilityClassConstructor")
        public abstract static class Builder {

            @NonNull
            public abstract Builder setEnabled(@Nullable Boolean value);

        }

    }

}
