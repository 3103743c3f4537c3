package games.my.mrgs;

/** The store platform the app is built for. */
public enum MRGSPlatform {
    ANDROID("android"),
    AMAZON("amazon"),
    FACEBOOK_CLOUD("facebook_cloud"),
    HUAWEI("huawei"),
    SAMSUNG("samsung"),
    ONESTORE("onestore");

    public final String platformName;

    MRGSPlatform(String platformName) {
        this.platformName = platformName;
    }

    public String getPlatformName() {
        return platformName;
    }

    /** The platform with the given enum name or platform name (case-insensitive), else ANDROID. */
    public static MRGSPlatform fromString(String name) {
        for (MRGSPlatform p : values()) {
            if (p.name().equalsIgnoreCase(name) || p.platformName.equalsIgnoreCase(name)) return p;
        }
        return ANDROID;
    }
}
