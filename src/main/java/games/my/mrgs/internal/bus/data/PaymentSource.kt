/*
 * Maps each payment source to its string identifier; GOOGLE is the only source.
 */
package games.my.mrgs.internal.bus.data

internal enum class PaymentSource(val source: String) {
    GOOGLE("google")
}
