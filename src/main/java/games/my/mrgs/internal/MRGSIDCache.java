package games.my.mrgs.internal;

import games.my.mrgs.MRGS;
import games.my.mrgs.utils.optional.Optional;

/** Ids the SDK keeps between starts. */
public final class MRGSIDCache {
    private static final String GDPR_HASH = "games.my.mrgs.gdpr.hash";

    private MRGSIDCache() {
    }

    /** The hash the GDPR agreement was accepted with, when there is one. */
    public static Optional<String> getGDPRHash() {
        return Optional.ofNullable(MRGS.getUserDefaults(GDPR_HASH, null));
    }

    public static void setGDPRHash(String hash) {
        MRGS.setUserDefaults(GDPR_HASH, hash);
    }
}
