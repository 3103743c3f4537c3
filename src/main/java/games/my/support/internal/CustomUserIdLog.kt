/*
 * Builds the custom user ID log line from the owner's current userId when invoked.
 */
package games.my.support.internal

class CustomUserIdLog(private val owner: MGSupportImpl) : () -> Any? {
    override fun invoke(): Any? {
        return String.format("#getCustomUserId: %s", owner.userId)
    }
}
