/*
 * A mutable age answer that starts with status EMPTY and all other fields null, and is filled
 * through its setters. toJson and fromJson turn an answer into the JSON that AgeGateProvider
 * stores in shared preferences and read it back. AgeGateProvider.lastResponse catches any
 * exception thrown while reading, so a corrupt or outdated stored value reads as no answer.
 */
package games.my.mrgs.age.gate.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus;
import games.my.mrgs.age.gate.MRGSAgeRangeResponse;

import org.json.JSONObject;

/** The age answer, filled through its setters (see the AgeRangeResponse { } builder). */
public final class AgeRangeResponse implements MRGSAgeRangeResponse {
    /**
     * EMPTY until a status is set, so getUserLegalStatus never returns null unless null is passed
     * to the setter.
     */
    private MRGSAgeRangeLegalStatus userLegalStatus = MRGSAgeRangeLegalStatus.EMPTY;
    private String installId;
    private String userId;
    private Integer ageLower;
    private Integer ageUpper;
    private Long mostRecentApprovalDate;

    @NonNull
    @Override
    public MRGSAgeRangeLegalStatus getUserLegalStatus() {
        return userLegalStatus;
    }

    public void setUserLegalStatus(@NonNull MRGSAgeRangeLegalStatus value) {
        userLegalStatus = value;
    }

    @Nullable
    @Override
    public String getInstallId() {
        return installId;
    }

    public void setInstallId(@Nullable String value) {
        installId = value;
    }

    @Nullable
    @Override
    public String getUserId() {
        return userId;
    }

    public void setUserId(@Nullable String value) {
        userId = value;
    }

    @Nullable
    @Override
    public Integer getAgeLower() {
        return ageLower;
    }

    public void setAgeLower(@Nullable Integer value) {
        ageLower = value;
    }

    @Nullable
    @Override
    public Integer getAgeUpper() {
        return ageUpper;
    }

    public void setAgeUpper(@Nullable Integer value) {
        ageUpper = value;
    }

    @Nullable
    @Override
    public Long getMostRecentApprovalDate() {
        return mostRecentApprovalDate;
    }

    public void setMostRecentApprovalDate(@Nullable Long value) {
        mostRecentApprovalDate = value;
    }

    /** The stored form of an answer (see AgeGateProvider). */
    @NonNull
    static JSONObject toJson(@NonNull MRGSAgeRangeResponse response) throws Exception {
        // putOpt leaves out null fields; e.g. SUPERVISED with ages 13 and 15 and nothing else is
        // stored as {"userLegalStatus":"SUPERVISED","ageLower":13,"ageUpper":15}.
        return new JSONObject().put("userLegalStatus", response.getUserLegalStatus().name())
                .putOpt("installId", response.getInstallId()).putOpt("userId", response.getUserId())
                .putOpt("ageLower", response.getAgeLower()).putOpt("ageUpper", response.getAgeUpper())
                .putOpt("mostRecentApprovalDate", response.getMostRecentApprovalDate());
    }

    @NonNull
    static AgeRangeResponse fromJson(@NonNull JSONObject json) throws Exception {
        AgeRangeResponse r = new AgeRangeResponse();
        // valueOf throws on a name that is not in the enum, and getString throws when the key is
        // missing, so renaming or reordering a status name breaks reading answers stored under the
        // old name.
        r.userLegalStatus = MRGSAgeRangeLegalStatus.valueOf(json.getString("userLegalStatus"));
        // A field that toJson left out is absent, so has is false and it reads back as null; in
        // the example above installId, userId and mostRecentApprovalDate come back null.
        r.installId = json.has("installId") ? json.getString("installId") : null;
        r.userId = json.has("userId") ? json.getString("userId") : null;
        r.ageLower = json.has("ageLower") ? json.getInt("ageLower") : null;
        r.ageUpper = json.has("ageUpper") ? json.getInt("ageUpper") : null;
        // Read as a long because the time in milliseconds does not fit in an int.
        r.mostRecentApprovalDate = json.has("mostRecentApprovalDate") ? json.getLong("mostRecentApprovalDate") : null;
        return r;
    }

    @NonNull
    @Override
    public String toString() {
        // All fields, including the ids, go into this text, so logging a response logs its ids
        // too.
        return "AgeRangeResponse{legalStatus=" + userLegalStatus + ", installId=" + installId + ", userId=" + userId
                + ", ageLower=" + ageLower + ", ageUpper=" + ageUpper + ", mostRecentApprovalDate=" + mostRecentApprovalDate + "}";
    }
}
