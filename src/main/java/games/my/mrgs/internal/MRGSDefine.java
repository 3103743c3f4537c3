package games.my.mrgs.internal;

/**
 * Hidden SDK strings. Their hidden values are not in this build and nothing here decodes:
 * SERVER_ENCRYPT is the opaque "serverEncrypt" value of the SDK settings (or ""), and
 * show_encript_string hands its argument back unchanged.
 */
public final class MRGSDefine {
    public static final String SERVER_ENCRYPT = MRGServiceImpl.readSettings().getProperty("serverEncrypt", "");

    private MRGSDefine() {
    }

    public static String show_encript_string(String value) {
        return value;
    }
}
