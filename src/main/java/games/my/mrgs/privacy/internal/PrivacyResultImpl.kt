/*
 * Holds a privacy result whose kind is required, while step, exception and status default to null;
 * isCompleted is true only for COMPLETED.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyException
import games.my.mrgs.privacy.MRGSPrivacyResult
import games.my.mrgs.privacy.MRGSPrivacyResultKind
import games.my.mrgs.privacy.MRGSPrivacyStatus
import games.my.mrgs.privacy.MRGSPrivacyStep

internal class PrivacyResultImpl(
    private val kind: MRGSPrivacyResultKind,
    private val step: MRGSPrivacyStep? = null,
    private val exception: MRGSPrivacyException? = null,
    private val status: MRGSPrivacyStatus? = null,
) : MRGSPrivacyResult {
    override fun getKind() = kind
    override fun getStep() = step
    override fun getException() = exception
    override fun getStatus() = status
    override fun isCompleted(): Boolean = kind == MRGSPrivacyResultKind.COMPLETED

    /**
     * A missing step or exception prints as '-', and status is left out; for example, kind
     * COMPLETED alone gives 'MRGSPrivacyResult(kind: completed, step: -, error: -)'.
     */
    override fun toString(): String =
        "MRGSPrivacyResult(kind: ${kind.name.lowercase()}, " +
            "step: ${step?.logName ?: "-"}, error: ${exception?.message ?: "-"})"
}
