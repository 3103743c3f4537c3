/*
 * Immutable age gate result: an applicability flag plus an age range response that may be null,
 * with a toString that flattens the response for logs.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.age.gate.MRGSAgeRangeResponse;
import games.my.mrgs.privacy.MRGSPrivacyStatus;

/**
 * Age gate part of the privacy status.
 */
public final class AgeGateStatus implements MRGSPrivacyStatus.AgeGate{

    public final boolean applicable;
    public final MRGSAgeRangeResponse response;

    public AgeGateStatus(boolean applicable, MRGSAgeRangeResponse response) {
        this.applicable = applicable;
        this.response = response;
    }

    @Override
    public boolean isApplicable() {
        return applicable;
    }

    @Override
    public MRGSAgeRangeResponse getResponse() {
        return response;
    }

    @Override
    public String toString() {
        // This stays unknown when there is no response, giving AgeGate{isApplicable=false,
        // response=unknown}.
        String responseReadable = "unknown";
        if (response != null) {
            // Legal status is printed as it is, so a null prints as null, while the other five
            // fields fall back to the text unknown.
            final Object legalStatus = response.getUserLegalStatus();
            final String installId = response.getInstallId();
            final String userId = response.getUserId();
            final Object ageLower = response.getAgeLower();
            final Object ageUpper = response.getAgeUpper();
            final Object mostRecentApprovalDate = response.getMostRecentApprovalDate();
            // Each value goes through %s, so objects use their own toString; a response with only
            // a userId set shows installId=unknown, then the userId, then unknown for the rest.
            responseReadable = String.format("AgeRangeResponse{legalStatus=%s, installId=%s, userId=%s, ageLower=%s, ageUpper=%s, mostRecentApprovalDate=%s}",
                    legalStatus,
                    installId == null ? "unknown" : installId,
                    userId == null ? "unknown" : userId,
                    ageLower == null ? "unknown" : ageLower,
                    ageUpper == null ? "unknown" : ageUpper,
                    mostRecentApprovalDate == null ? "unknown" : mostRecentApprovalDate);
        }
        return String.format("AgeGate{isApplicable=%s, response=%s}", applicable, responseReadable);
    }
}
