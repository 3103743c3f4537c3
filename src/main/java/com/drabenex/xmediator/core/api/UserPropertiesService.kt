/*
 * Exposes read and write access to the user's properties held by a UserPropertiesStore, logging
 * each public call before acting on it. get() reads the store directly on the caller's thread.
 * Each mutator logs, then launches the matching store call on storeDispatcher and returns at once.
 * The properties that store call returns are then passed to HealthCheck.userPropertiesChanged.
 * Because writes are queued and reads are not, a get() right after a setter may return properties
 * that do not yet include that change.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.InAppPurchaseSummary
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.UserPropertiesStore
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Log category used for the public SDK call traces of this service.
private val Category.Companion.XMediatorAdsInit: Category
    get() = Category("XMediatorAdsInit")

// Runs one store call at a time, in the order the mutators were called.
internal val storeDispatcher = Dispatchers.IO.limitedParallelism(1)

/**
 * The store is the only state this class touches. Every method goes through it, so one store
 * instance shared across services sees all their writes on the same dispatcher.
 */
class UserPropertiesService(
    private val store: UserPropertiesStore,
) {
    // The read is not sent through storeDispatcher, so it neither waits for queued writes nor
    // blocks behind them. Whatever the store holds at that moment is returned.
    fun get(): UserProperties {
        XMediatorLogger.info(Category.XMediatorAdsInit) { getLogMessage() }
        return store.properties.get()
    }

    fun setUserId(userId: String?) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { setUserIdMessage(userId) }
        // Each call creates its own scope on storeDispatcher with no handler and no kept Job.
        // Nothing can cancel or await it; two quick calls reach the store in call order. A
        // failure inside the store call never reaches the caller.
        CoroutineScope(storeDispatcher).launch {
            // HealthCheck gets the value the store call returns, not the argument passed in. It is
            // invoked inside the launched coroutine, so it runs only after the store call
            // finishes, and it is skipped if that call throws.
            store.setUserId(userId).also { properties ->
                HealthCheck.userPropertiesChanged(SdkInterface.Simplified, properties)
            }
        }
    }

    // The overloads differ only in value type. Each one logs with its own typed message and
    // forwards to the store's overload with the same type.
    fun setCustomProperty(
        property: String,
        value: String,
    ) {
        XMediatorLogger.info(Category.XMediatorAdsInit) {
            setStringCustomPropertyMessage(
                property,
                value,
            )
        }
        CoroutineScope(storeDispatcher).launch {
            store.setCustomProperty(
                property,
                value,
            ).also { properties ->
                HealthCheck.userPropertiesChanged(SdkInterface.Simplified, properties)
            }
        }
    }

    // Kotlin picks the overload from the static type, so setCustomProperty("level", 5) reaches the
    // Int version, while setCustomProperty("level", 5L) reaches this Long one.
    fun setCustomProperty(
        property: String,
        value: Long,
    ) {
        XMediatorLogger.info(Category.XMediatorAdsInit) {
            setLongCustomPropertyMessage(
                property,
                value,
            )
        }
        CoroutineScope(storeDispatcher).launch {
            store.setCustomProperty(
                property,
                value,
            ).also { properties ->
                HealthCheck.userPropertiesChanged(SdkInterface.Simplified, properties)
            }
        }
    }

    fun setCustomProperty(
        property: String,
        value: Int,
    ) {
        XMediatorLogger.info(Category.XMediatorAdsInit) {
            setIntCustomPropertyMessage(
                property,
                value,
            )
        }
        CoroutineScope(storeDispatcher).launch {
            store.setCustomProperty(
                property,
                value,
            ).also { properties ->
                HealthCheck.userPropertiesChanged(SdkInterface.Simplified, properties)
            }
        }
    }

    fun setCustomProperty(
        property: String,
        value: Boolean,
    ) {
        XMediatorLogger.info(Category.XMediatorAdsInit) {
            setBooleanCustomPropertyMessage(
                property,
                value,
            )
        }
        CoroutineScope(storeDispatcher).launch {
            store.setCustomProperty(
                property,
                value,
            ).also { properties ->
                HealthCheck.userPropertiesChanged(SdkInterface.Simplified, properties)
            }
        }
    }

    fun setCustomProperty(
        property: String,
        value: Double,
    ) {
        XMediatorLogger.info(Category.XMediatorAdsInit) {
            setDoubleCustomPropertyMessage(
                property,
                value,
            )
        }
        CoroutineScope(storeDispatcher).launch {
            store.setCustomProperty(
                property,
                value,
            ).also { properties ->
                HealthCheck.userPropertiesChanged(SdkInterface.Simplified, properties)
            }
        }
    }

    // The set reference is handed to the coroutine and read later on storeDispatcher. A mutable
    // set that the caller changes before the store call runs may be stored in its changed form.
    fun setCustomProperty(
        property: String,
        value: Set<String>,
    ) {
        XMediatorLogger.info(Category.XMediatorAdsInit) {
            setSetCustomPropertyMessage(
                property,
                value,
            )
        }
        CoroutineScope(storeDispatcher).launch {
            store.setCustomProperty(
                property,
                value,
            ).also { properties ->
                HealthCheck.userPropertiesChanged(SdkInterface.Simplified, properties)
            }
        }
    }

    // This follows the same queue-then-report path as the setters, so a removal issued after a set
    // for the same key reaches the store after that set.
    fun removeCustomProperty(property: String) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { removeCustomPropertyMessage(property) }
        CoroutineScope(storeDispatcher).launch {
            store.removeCustomProperty(property).also { properties ->
                HealthCheck.userPropertiesChanged(SdkInterface.Simplified, properties)
            }
        }
    }

    // Null is logged and forwarded to the store unchanged; this method does not reject or replace
    // it.
    fun setPurchaseSummary(purchaseSummary: InAppPurchaseSummary?) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { setPurchaseSummaryMessage(purchaseSummary) }
        CoroutineScope(storeDispatcher).launch {
            store.setPurchaseSummary(purchaseSummary).also { properties ->
                HealthCheck.userPropertiesChanged(SdkInterface.Simplified, properties)
            }
        }
    }

    fun setInstallDate(installDate: Date?) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { setInstallDateMessage(installDate) }
        CoroutineScope(storeDispatcher).launch {
            store.setInstallDate(installDate).also { properties ->
                HealthCheck.userPropertiesChanged(SdkInterface.Simplified, properties)
            }
        }
    }

    // The HealthCheck report after clear() carries whatever properties the store returns once the
    // clear has run.
    fun clear() {
        XMediatorLogger.info(Category.XMediatorAdsInit) { clearMessage() }
        CoroutineScope(storeDispatcher).launch {
            store.clear().also { properties ->
                HealthCheck.userPropertiesChanged(SdkInterface.Simplified, properties)
            }
        }
    }

    fun clearCustomProperties() {
        XMediatorLogger.info(Category.XMediatorAdsInit) { clearCustomPropertiesMessage() }
        CoroutineScope(storeDispatcher).launch {
            store.clearCustomProperties().also { properties ->
                HealthCheck.userPropertiesChanged(SdkInterface.Simplified, properties)
            }
        }
    }

    // These builders have no side effects. Each one returns a fixed "Called #UserProperties..."
    // prefix followed by its interpolated arguments.
    companion object {
        /**
         * With a null argument the template prints the word null, e.g. "Called
         * #UserProperties.setUserId null".
         */
        fun setUserIdMessage(userId: String?): String = "Called #UserProperties.setUserId ${userId}"

        fun getLogMessage(): String = "Called #UserProperties.get"

        fun clearCustomPropertiesMessage(): String = "Called #UserProperties.clearCustomProperties"

        fun clearMessage(): String = "Called #UserProperties.clear"

        fun setInstallDateMessage(installDate: Date?): String = "Called #UserProperties.setInstallDate $installDate"

        fun setPurchaseSummaryMessage(purchaseSummary: InAppPurchaseSummary?): String =
            "Called #UserProperties.setPurchaseSummary $purchaseSummary"

        fun setStringCustomPropertyMessage(
            property: String,
            value: String,
        ): String = "Called #UserProperties.setCustomProperty(String) $property=$value"

        fun setLongCustomPropertyMessage(
            property: String,
            value: Long,
        ): String = "Called #UserProperties.setCustomProperty(Long) $property=$value"

        fun setIntCustomPropertyMessage(
            property: String,
            value: Int,
        ): String = "Called #UserProperties.setCustomProperty(Int) $property=$value"

        fun setBooleanCustomPropertyMessage(
            property: String,
            value: Boolean,
        ): String = "Called #UserProperties.setCustomProperty(Boolean) $property=$value"

        fun setDoubleCustomPropertyMessage(
            property: String,
            value: Double,
        ): String = "Called #UserProperties.setCustomProperty(Double) $property=$value"

        /**
         * Uses the set's toString, so setOf("a", "b") under key "tags" gives "Called
         * #UserProperties.setCustomProperty(Set<String>) tags=[a, b]".
         */
        fun setSetCustomPropertyMessage(
            property: String,
            value: Set<*>,
        ): String = "Called #UserProperties.setCustomProperty(Set<String>) $property=$value"

        fun removeCustomPropertyMessage(property: String): String = "Called #UserProperties.removeCustomProperty $property"
    }
}
