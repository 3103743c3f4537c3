/*
 * Reified shortcuts that fetch the diagnostic record of the requested type from
 * MRGSIntegrationCheck and run a block with it as the receiver.
 */
package games.my.mrgs.internal.utils

import androidx.annotation.Keep
import games.my.mrgs.internal.integration.DiagnosticInfo
import games.my.mrgs.internal.integration.MRGSIntegrationCheck

@Keep
inline fun <reified T: DiagnosticInfo> getDiagnosticInfo(): T {
    return MRGSIntegrationCheck.getDiagnosticInfo(T::class.java) as T
}

@Keep
inline fun <reified T: DiagnosticInfo> withDiagnostic(block: T.() -> Unit) {
    getDiagnosticInfo<T>().block()
}
