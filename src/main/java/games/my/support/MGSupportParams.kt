package games.my.support

/**
 * Settings for MGSupport.initialize. host is the support server (a bare host name means https;
 * "http://127.0.0.1:port" points it at a local server); null or empty uses the default host.
 */
class MGSupportParams {
    var host: String? = null
    var isCentrifugeEnabled: Boolean = true
    var canResetConnectionAttemptsToCentrifuge: Boolean = true
}
