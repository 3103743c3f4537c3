package games.my.mrgs.age.gate;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The store's answer about the player's age. */
@Keep
public interface MRGSAgeRangeResponse {
    /** EMPTY when the store shared no status. */
    @NonNull
    MRGSAgeRangeLegalStatus getUserLegalStatus();

    @Nullable
    String getInstallId();

    @Nullable
    String getUserId();

    @Nullable
    Integer getAgeLower();

    @Nullable
    Integer getAgeUpper();

    /** Milliseconds since the epoch. */
    @Nullable
    Long getMostRecentApprovalDate();
}
