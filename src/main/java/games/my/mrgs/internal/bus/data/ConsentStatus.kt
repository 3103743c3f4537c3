/*
 * Enumerates four consent outcomes, with no data or behaviour attached.
 */
package games.my.mrgs.internal.bus.data

internal enum class ConsentStatus {
    FINISHED,
    NOT_TCF_COUNTRY,
    TIMEOUT,
    AGE_RESTRICTED
}
