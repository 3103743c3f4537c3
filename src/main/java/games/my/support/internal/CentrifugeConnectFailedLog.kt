/*
 * Builds a log line for a failed connection attempt, showing the credential and the error; either
 * may be null, and a null one prints as "null".
 */
package games.my.support.internal

import games.my.support.provider.MGCentrifugeCredentialProvider

class CentrifugeConnectFailedLog(
    private val credential: MGCentrifugeCredentialProvider.Credential?,
    private val error: Exception?
) : Function0<String> {
    override fun invoke(): String {
        return "#connectToCentrifuge credentials: " + credential + ", error: " + error
    }
}
