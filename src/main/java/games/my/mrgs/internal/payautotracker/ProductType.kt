/*
 * Names the two product kinds, each paired with its string key.
 */
package games.my.mrgs.internal.payautotracker

enum class ProductType(val key: String) {
    INAPP("inapp"),
    SUBS("subs")
}
