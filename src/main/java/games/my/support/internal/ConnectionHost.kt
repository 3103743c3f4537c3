/*
 * Holds the AuthUrlBuilder that a connection uses as its host.
 */
package games.my.support.internal

internal class ConnectionHost(val host: AuthUrlBuilder)
