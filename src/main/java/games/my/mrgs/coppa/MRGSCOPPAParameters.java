/*
 * Holds the settings MRGSCOPPA reads directly from its package-private fields: the switch that
 * stops underage players, and asset file names for its screens. A null birthday or restrict file
 * makes the flow use its built-in text.
 */
package games.my.mrgs.coppa;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

/** The COPPA screens' texts (app asset files) and whether an underage player is restricted. */
@Keep
public final class MRGSCOPPAParameters {
    boolean restrictEnabled;
    @Nullable String birthdayFile;
    @Nullable String emailFile;
    @Nullable String checkFile;
    @Nullable String restrictFile;

    public void setRestrictEnabled(boolean enabled) {
        restrictEnabled = enabled;
    }

    public void setBirthdayFile(@Nullable String file) {
        birthdayFile = file;
    }

    public void setEmailFile(@Nullable String file) {
        emailFile = file;
    }

    public void setCheckFile(@Nullable String file) {
        checkFile = file;
    }

    public void setRestrictFile(@Nullable String file) {
        restrictFile = file;
    }
}
