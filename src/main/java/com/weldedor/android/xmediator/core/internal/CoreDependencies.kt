/*
 * Process-wide services kept in one singleton, next to the consent and user-property holders they
 * use. Members wrapped in Lazy are built on their first .value; the others are built when
 * CoreDependencies is first touched. recordEvent turns an ad event into a payload and hands it to
 * saveViewerEvent on a main-thread coroutine, so callers never wait for the save. Consent reads
 * first look for the IAB keys in the default shared preferences of the stored application, and
 * fall back to what the app set. Until application is set, every preference read gives null, or -1
 * for GDPR.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InAppPurchaseSummary
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

/** The SDK's shared services, created on first use. */
object CoreDependencies {
    /**
     * Written by DefaultSdkInitializer.initialize. ConsentStrings looks it up on each read, so
     * consent reads change from empty to real once it is set.
     */
    @Volatile
    var application: Application? = null

    val consentInformationRepository: Lazy<DefaultConsentInformationRepository> = lazy { DefaultConsentInformationRepository() }
    /**
     * Reading consentService forces the consent repository to be built, and both then share that
     * one instance.
     */
    val consentService: Lazy<ConsentService> = lazy { ConsentService(consentInformationRepository.value) }
    val sdkInitializer: Lazy<DefaultSdkInitializer> = lazy { DefaultSdkInitializer() }
    val debuggingSuiteRepository: Lazy<DebuggingSuiteRepository> = lazy { DebuggingSuiteRepository() }
    val userPropertiesStore = UserPropertiesStore()
    val networkStateStore = NetworkStateStore()
    val debugGate = SuspendableGate()
    internal val eventViewerRepository = InMemoryEventViewerRepository()
    val placementRepository = PlacementRepository()
    /**
     * Built on first use, which also builds the suite repository. It gets the same debugGate that
     * initialize opens in test mode.
     */
    internal val saveViewerEvent by lazy { SaveViewerEvent(IdGenerator(), eventViewerRepository, debugGate, debuggingSuiteRepository.value) }
    /**
     * SupervisorJob keeps a failing save from cancelling the scope, so later events are still
     * recorded. Saves run on the main thread.
     */
    private val eventScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Hands an ad event to the event viewer, which keeps it if its gate lets it. */
    fun recordEvent(type: ViewerEvent.Type, placementId: String, adType: AdType, result: LoadResult?, details: String? = null) {
        // The first field is the process start wall-clock time, which is the same for every event
        // of the process, not the time of this event.
        val payload = EventPayload(AppUptimeProviderImpl.START_WALL_MS.toString(), placementId, adType, result, details)
        // Runs asynchronously, so recordEvent returns before the event is stored. Events without a
        // result carry a null lifecycle id.
        eventScope.launch { saveViewerEvent.execute(null, result?.lifecycleId, type, payload) }
    }

    /** Init finished and succeeded. */
    fun isInitializationCompleted(): Boolean = sdkInitializer.value.result?.isSuccess == true

    /** Init has finished, whatever its outcome. */
    fun isSdkInitialized(): Boolean = sdkInitializer.value.result != null
}

class DefaultConsentInformationRepository {
    @Volatile
    var consentInformation: ConsentInformation? = null
        private set

    fun updateConsentInformation(information: ConsentInformation) {
        consentInformation = information
    }
}

/** The IAB consent strings a CMP keeps in the default shared preferences. */
class ConsentStrings(private val prefs: () -> SharedPreferences?) {
    /**
     * prefs() is called anew on each read, so values a CMP changes later are picked up without
     * caching.
     */
    fun readAcString(): String? = prefs()?.getString("IABTCF_AddtlConsent", null)
    fun readTcString(): String? = prefs()?.getString("IABTCF_TCString", null)
    fun readUsPrivacyString(): String? = prefs()?.getString("IABUSPrivacy_String", null)
    fun readVendorConsents(): String? = prefs()?.getString("IABTCF_VendorConsents", null)
    /**
     * Gives -1 both when there is no application yet and when the key is absent.
     */
    fun readGdprApplies(): Int = prefs()?.getInt("IABTCF_gdprApplies", -1) ?: -1
}

/** Consent as the networks read it: the CMP's strings first, then what the app set. */
class ConsentService(private val repository: DefaultConsentInformationRepository) {
    /**
     * The lambda reads CoreDependencies.application at call time rather than once.
     */
    val consentStrings = ConsentStrings { CoreDependencies.application?.let { PreferenceManager.getDefaultSharedPreferences(it) } }

    /**
     * Google's Additional Consent string "2~1.35~dv.9.41": the ids before "~dv." consented, those after
     * were only disclosed. Without an AC string the app's own consent flag answers.
     */
    fun hasAcConsent(vendorId: Int): Boolean? {
        // Example: "2~1.35~dv.9.41" splits on "~" into "2", "1.35" and "dv.9.41". The ids 1 and 35
        // consented, so vendor 35 gives true and vendor 9 gives false. An AC string without "~"
        // gives false. Without an AC string the answer is null if the app set nothing.
        val ac = consentStrings.readAcString() ?: return repository.consentInformation?.hasUserConsent
        val consented = ac.split("~").getOrNull(1) ?: return false
        return consented.split(".").any { it.toIntOrNull() == vendorId }
    }

    /** The TCF vendor-consent bit string, where vendor n is the n-th character ("1" = consent). */
    fun hasTcConsent(vendorId: Int): Boolean? {
        val bits = consentStrings.readVendorConsents() ?: return repository.consentInformation?.hasUserConsent
        // Vendor n sits at index n-1. For "0110", vendor 2 gives true. A vendor id of 0 or less,
        // or past the string's end, gives null from getOrNull, so the result is false.
        return bits.getOrNull(vendorId - 1) == '1'
    }

    /** 1 when GDPR applies, 0 when not, -1 when unknown. */
    fun gdprApplies(): Int = consentStrings.readGdprApplies()
}

/** The user properties the app set; each change returns the new properties. */
class UserPropertiesStore {
    /**
     * updateAndGet may run a block more than once when updates race, so every block passed to
     * change only builds a new copy.
     */
    val properties = AtomicReference(UserProperties())

    private fun change(block: (UserProperties) -> UserProperties): UserProperties = properties.updateAndGet(block)

    fun update(newProperties: UserProperties): UserProperties = change { newProperties }
    fun setUserId(userId: String?) = change { it.copy(userId = userId) }
    /**
     * All these overloads store the value untyped. A second set of the same key replaces the
     * earlier value, whatever its type.
     */
    fun setCustomProperty(key: String, value: String) = putCustom(key, value)
    fun setCustomProperty(key: String, value: Long) = putCustom(key, value)
    fun setCustomProperty(key: String, value: Int) = putCustom(key, value)
    fun setCustomProperty(key: String, value: Boolean) = putCustom(key, value)
    fun setCustomProperty(key: String, value: Double) = putCustom(key, value)
    fun setCustomProperty(key: String, value: Set<String>) = putCustom(key, value)
    /**
     * Removing a key that is absent still returns an unchanged copy.
     */
    fun removeCustomProperty(key: String) = change { it.copy(customProperties = it.customProperties - key) }
    fun setPurchaseSummary(summary: InAppPurchaseSummary?) = change { it.copy(purchaseSummary = summary) }
    fun setInstallDate(date: Date?) = change { it.copy(installDate = date) }
    /**
     * Resets every field, including userId, purchase summary and install date, not just the custom
     * properties.
     */
    fun clear() = change { UserProperties() }
    fun clearCustomProperties() = change { it.copy(customProperties = emptyMap()) }

    private fun putCustom(key: String, value: Any) = change { it.copy(customProperties = it.customProperties + (key to value)) }
}
