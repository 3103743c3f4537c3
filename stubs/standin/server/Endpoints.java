// Stand-in server (see StandinServer): the one place each region's endpoint file is registered.
package standin.server;

final class Endpoints {
    private Endpoints() {
    }

    /** One line per region: its endpoint file's register(). */
    static void registerAll() {
        CoreEndpoints.register();
        AdvertisingEndpoints.register();
        AuthEndpoints.register();
        PrivacyEndpoints.register();
        SupportEndpoints.register();
        TrackerEndpoints.register();
    }
}
