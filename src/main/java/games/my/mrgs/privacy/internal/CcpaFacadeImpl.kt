package games.my.mrgs.privacy.internal

import android.content.Context
import games.my.mrgs.ccpa.MRGSCCPA
import games.my.mrgs.privacy.MRGSPrivacyCcpaFacade

/**
 * Фасад CCPA: читает и записывает `CCPAUserPreference` через `MRGSCCPA`.
 * Без контекста передача данных считается разрешённой, а запись игнорируется.
 */
internal class CcpaFacadeImpl(
    private val owner: PrivacyImpl,
) : MRGSPrivacyCcpaFacade() {
    override fun isSharingAllowed(): Boolean {
            // With no context, sharing reads as allowed.
            val context = owner.context ?: return true
            // A preference of 0 means sharing is allowed; any other value means it is not.
            return owner.gdprModule.let { MRGSCCPA.getInstance(context).getCCPAUserPreference() } == 0
        }

    override fun setSharingAllowed(allowed: Boolean) {
            val context = owner.context ?: return
            // Writes 0 for allowed and 1 for not allowed. With no context nothing is stored and
            // the listener is not notified.
            owner.gdprModule.let { MRGSCCPA.getInstance(context).setCCPAUserPreference(if (allowed) 0 else 1) }
            // Сообщаем владельцу об изменении.
            owner.notifyListener()
        }

    override fun shouldShowButton(): Boolean = owner.isCcpaApplicable()
}
