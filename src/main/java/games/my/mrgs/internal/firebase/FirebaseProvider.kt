/*
 * Declares a single hook that reports ad revenue: ad network, ad unit, ad format, value and
 * optional extra parameters.
 */
package games.my.mrgs.internal.firebase

public interface FirebaseProvider {
    /**
     * Logs ad revenue.
     */
    fun logAdRevenue(
        adNetwork: String,
        adUnitIdentifier: String,
        adFormat: String,
        value: Double,
        parameters: Map<String, String>?,
    )
}
