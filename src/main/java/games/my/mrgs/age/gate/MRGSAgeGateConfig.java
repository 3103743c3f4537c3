package games.my.mrgs.age.gate;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/** Settings of the age request. */
@Keep
public final class MRGSAgeGateConfig {
    private volatile int requestAgeRangeTimeoutSeconds;

    /** NONE: the request uses the compliance answer already stored; BEFORE would ask the server first. */
    @NonNull
    public MRGSAgeGateRemoteConfigBehavior getRequestAgeRangeBehavior() {
        return MRGSAgeGateRemoteConfigBehavior.NONE;
    }

    /** 0 or less: no timeout. */
    public int getRequestAgeRangeTimeoutSeconds() {
        return requestAgeRangeTimeoutSeconds;
    }

    public void setRequestAgeRangeTimeoutSeconds(int seconds) {
        this.requestAgeRangeTimeoutSeconds = seconds;
    }
}
