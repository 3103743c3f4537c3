package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyException
import games.my.mrgs.privacy.MRGSPrivacyResult
import games.my.mrgs.privacy.MRGSPrivacyResultKind
import games.my.mrgs.privacy.MRGSPrivacyStatus
import games.my.mrgs.privacy.MRGSPrivacyStep

internal class PrivacyResultImpl(
    override val kind: MRGSPrivacyResultKind,
    override val step: MRGSPrivacyStep? = null,
    override val exception: MRGSPrivacyException? = null,
    override val status: MRGSPrivacyStatus? = null,
) : MRGSPrivacyResult {
    /**
     * Only COMPLETED counts as completed; every other kind gives false.
     */
    override val isCompleted: Boolean get() = kind == MRGSPrivacyResultKind.COMPLETED

    /**
     * The kind is lowercased, and a missing step or error prints as "-". For example: kind:
     * completed, step: -, error: -.
     */
    override fun toString(): String =
        "MRGSPrivacyResult(kind: ${kind.name.lowercase()}, " +
            "step: ${step?.logName ?: "-"}, error: ${exception?.message ?: "-"})"
}
