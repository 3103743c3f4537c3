package games.my.mrgs.coppa;

import androidx.annotation.Keep;

/** Whether the player said they are under 13; UNKNOWN until asked. */
@Keep
public enum MRGSCOPPAUserUnderage {
    TRUE,
    FALSE,
    UNKNOWN
}
