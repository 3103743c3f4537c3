/*
 * Holds the shared bundle keys and the result codes that the subscription activity and its
 * receiver agree on. JvmName fixes the facade class name that Java callers see.
 */
@file:JvmName("MyGamesSubscriptionActivityKt")

package games.my.mrgs.authentication.mygames.internal.ui.subscription

internal const val TAG = "MRGSMyGamesSubscriptionActivity"

internal const val EXTRA_DATA = "my.games.auth.data"
internal const val EXTRA_URL = "url"
internal const val EXTRA_RECEIVER = "receiver"

internal const val RESULT_CONTINUE_PRESSED = 100
internal const val RESULT_ACTIVITY_CLOSED = 101
internal const val RESULT_ACTIVITY_CLOSED_BY_USER = 102
