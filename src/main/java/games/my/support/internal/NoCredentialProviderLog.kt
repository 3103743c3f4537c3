/*
 * Supplies a fixed log line for a start that failed because no credential provider was added.
 */
package games.my.support.internal

object NoCredentialProviderLog : Function0<String> {
    override fun invoke(): String {
        return "#startCentrifuge failed, cause: no centrifuge credential provider was added"
    }
}
