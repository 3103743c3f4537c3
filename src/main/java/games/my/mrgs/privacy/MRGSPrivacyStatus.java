/*
 * Read-only contract for the privacy state. The top-level view reports readiness, an optional
 * region, the config source and the permissions, and hands out one nested view per regulation or
 * step, each saying whether it applies plus its recorded outcome. Every member is an interface
 * getter, so callers read values through this API but never change them.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.age.gate.MRGSAgeRangeResponse;

/**
 * State collected by the privacy flow, grouped by regulation, together with the resulting permissions
 * and the detected region.
 */
@Keep
public interface MRGSPrivacyStatus {

    boolean isReady();

    /**
     * This may be null, so check it before reading country, region or city; once a region is
     * present, all three strings are declared non-null.
     */
    @Nullable
    Region getRegion();

    @NonNull
    Permissions getPermissions();

    @NonNull
    MRGSPrivacyConfigSource getConfigSource();

    @NonNull
    AgeGate getAgeGate();

    @NonNull
    Coppa getCoppa();

    @NonNull
    Gdpr getGdpr();

    @NonNull
    Ccpa getCcpa();

    @NonNull
    Cmp getCmp();

    @NonNull
    Att getAtt();

    @Keep
    interface Region {

        @NonNull
        String getCountry();

        @NonNull
        String getRegion();

        @NonNull
        String getCity();
    }

    @Keep
    interface Coppa {

        boolean isApplicable();
        /**
         * A boxed Boolean has three states, and null is distinct from both true and false, so
         * check for null before unboxing.
         */
        @Nullable
        Boolean isUnderage();
    }

    @Keep
    interface AgeGate {

        boolean isApplicable();

        @Nullable
        MRGSAgeRangeResponse getResponse();
    }

    @Keep
    interface Gdpr {

        boolean isApplicable();

        int getAcceptedVersion();

        long getAcceptedAt();

        boolean isWithAdvertising();
    }

    @Keep
    interface Ccpa {

        boolean isApplicable();
        boolean isSharingAllowed();
        boolean shouldShowButton();
    }

    @Keep
    interface Cmp {

        @NonNull
        MRGSPrivacyCmpEngine getEngine();

        boolean isCollected();
    }

    @Keep
    interface Att {

        boolean isApplicable();

        /**
         * This is the raw numeric status; getAuthorizationStatusReadable gives a text form and
         * isAuthorized gives a nullable yes or no.
         */
        int getAuthorizationStatus();

        @NonNull
        String getAuthorizationStatusReadable();

        @Nullable
        Boolean isAuthorized();
    }

    @Keep
    interface Permissions {

        boolean isUnderage();
        boolean isAccessRestricted();

        @Nullable
        Boolean getCanCollectAnalytics();

        @Nullable
        Boolean getCanShareDataWithThirdParties();

        @Nullable
        Boolean getCanShowPersonalizedAds();

        @Nullable
        Boolean getCanShowAds();

        boolean isPersonalInformationCollectionDisabled();
        boolean canInitializeAdvertisingNetworks();
    }
}
