/*
 * Each constant pairs the name a module reports with the fully qualified class name of that
 * module. Adding a module means adding a constant with both strings.
 */
package games.my.mrgs.internal;

/** The SDK's modules: the name each reports and the class the registry creates. */
public enum MRGSModules {
    WELDEDOR("MRGSX3MAds", "games.my.mrgs.weldedor.internal.MRGSX3MAdsModule"),
    IRON_SOURCE("MRGSIronSource", "games.my.mrgs.ironsource.internal.MRGSIronSourceModule"),
    REC_SYS("MRGSRecSys", "games.my.mrgs.recsys.internal.MRGSRecommendationsModule"),
    PRIVACY("MRGSPrivacy", "games.my.mrgs.privacy.internal.MRGSPrivacyModule"),
    AUTHENTICATION("MRGSAuthentication", "games.my.mrgs.authentication.internal.MRGSAuthenticationModule"),
    MY_GAMES_SUPPORT("MRGSMyGamesSupport", "games.my.mrgs.support.internal.MRGSMyGamesSupportModule");

    public final String moduleName;
    /**
     * Held as a string, not as a Class, so this enum compiles without the module's classes on the
     * classpath.
     */
    public final String className;

    MRGSModules(String moduleName, String className) {
        this.moduleName = moduleName;
        this.className = className;
    }
}
