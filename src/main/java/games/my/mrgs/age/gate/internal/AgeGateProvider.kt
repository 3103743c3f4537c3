package games.my.mrgs.age.gate.internal

import android.content.Context
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.age.gate.MRGSAgeGateConfig
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import games.my.mrgs.internal.MRGSTransferManager
import org.json.JSONObject

/** Builds an [AgeRangeResponse] through its setters. */
internal fun AgeRangeResponse(block: AgeRangeResponse.() -> Unit): AgeRangeResponse = AgeRangeResponse().apply(block)

/**
 * Shared state of the age gates: the config, the project set up, the last answer, and the events,
 * which stay in [EventStorage] until the server has taken them.
 */
internal object AgeGateProvider {
    private const val PREFS = "mrgs.age.gate"
    private const val LAST_RESPONSE = "last_response"
    private const val EVENTS_PATH = "/ageGate/events/"

    private val config = MRGSAgeGateConfig()
    private val storage = EventStorage()

    /** A send is in flight; both flags are read and written under this object's lock. */
    private var sending = false
    private var sendAgain = false

    @Volatile
    var projectId: String? = null
        private set

    fun getConfig(): MRGSAgeGateConfig = config

    fun setUp(context: Context, projectId: String, projectSecret: String) {
        this.projectId = projectId
        sendEvents(context.applicationContext ?: context)
    }

    /** Stores the event, then sends every stored event; those the server took are removed. */
    fun logEvent(context: Context, event: Event) {
        storage.write(context, event)
        sendEvents(context)
    }

    private fun sendEvents(context: Context) {
        val events = synchronized(this) {
            if (projectId == null) return
            if (sending) {
                sendAgain = true
                return
            }
            storage.read(context).also { if (it.isNotEmpty()) sending = true }
        }
        if (events.isEmpty()) return
        val body = MRGSMap().addObject("events", events.map { it.toJson() })
        MRGSTransferManager.addToSendingBuffer(object : MRGSTransferManager.Request {
            override fun getPath() = EVENTS_PATH
            override fun getBody() = body
            override fun getExtra(): MRGSMap? = null
            override fun getDelegate() = object : MRGSTransferManager.MRGSTransferManagerDelegate {
                override fun uploadFinished(response: String?, extra: MRGSMap?) {
                    storage.remove(context, events)
                    sendDone()
                    sendEvents(context)
                }
                override fun uploadFailed(message: MRGSMap?, response: String?, extra: MRGSMap?) {
                    MRGSLog.d("MRGSAgeGate events kept until the next send: $message")
                    if (sendDone()) sendEvents(context)
                }
            }
        })
    }

    /** Ends a send; true when another send was asked for meanwhile. */
    private fun sendDone(): Boolean = synchronized(this) {
        sending = false
        sendAgain.also { sendAgain = false }
    }

    fun rememberLastResponse(context: Context, response: MRGSAgeRangeResponse) {
        prefs(context).edit().putString(LAST_RESPONSE, AgeRangeResponse.toJson(response).toString()).apply()
    }

    fun lastResponse(context: Context): MRGSAgeRangeResponse? = try {
        prefs(context).getString(LAST_RESPONSE, null)?.let { AgeRangeResponse.fromJson(JSONObject(it)) }
    } catch (e: Exception) {
        MRGSLog.error("MRGSAgeGate couldn't read the last answer", e)
        null
    }

    fun forgetLastResponse(context: Context) {
        prefs(context).edit().remove(LAST_RESPONSE).apply()
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}

/** What the privacy flow reads of the age gate's stored answer. */
internal object AgeGatePrivacyBridge {
    fun lastResponse(context: Context): MRGSAgeRangeResponse? = AgeGateProvider.lastResponse(context)

    fun forgetLastResponse(context: Context) = AgeGateProvider.forgetLastResponse(context)
}
