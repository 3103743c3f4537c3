/*
 * Concrete privacy exception holding an error code, a message and an optional step. toString
 * prints a package prefix, the numeric code, the message and the step's log name, or "-" when
 * there is no step.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyErrorCode
import games.my.mrgs.privacy.MRGSPrivacyException
import games.my.mrgs.privacy.MRGSPrivacyStep

class PrivacyExceptionImpl(
    private val errorCode: MRGSPrivacyErrorCode,
    override val message: String,
    private val step: MRGSPrivacyStep?,
) : MRGSPrivacyException() {
    override fun getErrorCode(): MRGSPrivacyErrorCode = errorCode
    override fun getStep(): MRGSPrivacyStep? = step
    override fun toString(): String = "[games.my.mrgs.privacy:${errorCode.code}] $message (step=${step?.logName ?: "-"})"
}
