/*
 * Stores the current user id in the user defaults and emits each change. An empty or null id
 * counts as a logout. A logout with no stored user changes nothing and emits nothing, so repeated
 * logouts emit null only once.
 */
package games.my.mrgs.internal

import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSUsers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** Keeps the current user id in the user defaults and emits each change. */
class MRGSUsersImpl private constructor() : MRGSUsers() {
    /**
     * With replay 1 and DROP_OLDEST, tryEmit never suspends or fails. A new collector gets only
     * the latest change, and gets nothing before the first change.
     */
    private val userChanged = MutableSharedFlow<String?>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** The current user id after each change (null after a logout). */
    val onUserChangedEvent: Flow<String?> get() = userChanged

    override fun setUserId(userId: String?) {
        // For example, setUserId("") behaves like logoutCurrentUser.
        if (userId.isNullOrEmpty()) return logoutCurrentUser()
        MRGSLog.d("MRGSUsers setUserId $userId")
        MRGS.setUserDefaults(KEY_USER_ID, userId)
        userChanged.tryEmit(userId)
    }

    override fun logoutCurrentUser() {
        if (currentUserId == null) return
        MRGS.setUserDefaults(KEY_USER_ID, null)
        userChanged.tryEmit(null)
    }

    override fun getCurrentUserId(): String? = MRGS.getUserDefaults(KEY_USER_ID, null)

    override fun getNickname(): String? = null

    companion object {
        private const val KEY_USER_ID = "games.my.mrgs.users.current_user_id"

        @JvmField
        val INSTANCE = MRGSUsersImpl()
    }
}
