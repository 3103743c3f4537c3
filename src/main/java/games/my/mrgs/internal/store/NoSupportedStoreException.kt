/*
 * Failure returned when no registered store serves the requested platform.
 */
package games.my.mrgs.internal.store

internal class NoSupportedStoreException(msg: String) : Exception(msg)
