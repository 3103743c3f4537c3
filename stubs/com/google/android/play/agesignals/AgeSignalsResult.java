// Stand-in for Play's age signals answer (see AgeSignalsManagerFactory).
package com.google.android.play.agesignals;

import java.util.Date;

public final class AgeSignalsResult {
    private final Integer userStatus;
    private final String installId;
    private final Integer ageLower;
    private final Integer ageUpper;
    private final Date mostRecentApprovalDate;

    AgeSignalsResult(Integer userStatus, String installId, Integer ageLower, Integer ageUpper, Date mostRecentApprovalDate) {
        this.userStatus = userStatus;
        this.installId = installId;
        this.ageLower = ageLower;
        this.ageUpper = ageUpper;
        this.mostRecentApprovalDate = mostRecentApprovalDate;
    }

    public Integer userStatus() {
        return userStatus;
    }

    public String installId() {
        return installId;
    }

    public Integer ageLower() {
        return ageLower;
    }

    public Integer ageUpper() {
        return ageUpper;
    }

    public Date mostRecentApprovalDate() {
        return mostRecentApprovalDate;
    }
}
