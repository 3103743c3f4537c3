package games.my.mrgs.age.gate;

import androidx.annotation.Keep;

/** The player's age status as the store reports it (the order of the values is relied on). */
@Keep
public enum MRGSAgeRangeLegalStatus {
    VERIFIED,
    SUPERVISED,
    SUPERVISED_APPROVAL_PENDING,
    SUPERVISED_APPROVAL_DENIED,
    UNKNOWN,
    EMPTY
}
