/*
 * Private constants: a log tag and the percent-encoded forms of "=" and "&".
 */
@file:JvmName("MyGamesKtKt")

package games.my.mrgs.authentication.mygames.internal

private const val TAG = "MRGSMyGamesAuth"
private const val URL_EQUAL = "%3D" // =
private const val URL_ADD = "%26"   // &
