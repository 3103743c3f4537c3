/*
 * Supplies a fixed log line for a start that failed because no credential was given.
 */
package games.my.support.internal

object NoCredentialLog : Function0<String> {
    override fun invoke(): String {
        return "#startCentrifuge failed, cause: no credential was provided"
    }
}
