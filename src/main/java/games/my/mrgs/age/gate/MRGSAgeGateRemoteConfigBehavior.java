package games.my.mrgs.age.gate;

import androidx.annotation.Keep;

/** Whether the age request first asks the server for the player's compliance settings. */
@Keep
public enum MRGSAgeGateRemoteConfigBehavior {
    NONE,
    BEFORE
}
