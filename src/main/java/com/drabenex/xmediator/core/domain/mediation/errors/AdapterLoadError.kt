/*
 * The closed set of adapter load errors, plus a mapper to the flat NetworkError that a network
 * result records. The singletons expose a null code and their class's simple name as the message.
 * RequestFailed overrides both with what the network reported.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

/** Why an adapter could not be created, initialised or loaded. */
sealed class AdapterLoadError {
    open val code: Int? get() = null
    open val message: String? get() = javaClass.simpleName

    object InvalidConfiguration : AdapterLoadError()
    object Initialization : AdapterLoadError()
    object ReInitialization : AdapterLoadError()
    object NoFill : AdapterLoadError()
    object Timeout : AdapterLoadError()

    data class RequestFailed(
        override val code: Int? = null,
        val subCode: Int? = null,
        override val message: String? = null,
    ) : AdapterLoadError() {
        /**
         * Two-argument form for callers that have no sub-code, such as MaxFullscreenAdapter.
         */
        constructor(code: Int?, message: String?) : this(code, null, message)
    }
}

/** The error a network result records. */
data class NetworkError(val type: String, val code: Int?, val message: String?)

/**
 * The type is the error's class simple name. For example, RequestFailed(3, null, "x") maps to
 * NetworkError("RequestFailed", 3, "x"), and NoFill maps to NetworkError("NoFill", null,
 * "NoFill").
 */
object AdapterLoadErrorMapper {
    @JvmStatic
    fun toNetworkError(error: AdapterLoadError): NetworkError =
        NetworkError(error.javaClass.simpleName, error.code, error.message)
}

sealed class AdapterShowError {
    data class ShowFailed(val code: Int? = null, val message: String? = null, val cause: String? = null) : AdapterShowError()
    data class Blocked(val reason: String) : AdapterShowError()
}
