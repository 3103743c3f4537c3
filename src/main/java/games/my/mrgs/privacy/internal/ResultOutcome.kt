/*
 * Flow step wrapping a finished MRGSPrivacyResult, exposed as result.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyResult

internal class ResultOutcome(val result: MRGSPrivacyResult) : FlowStepBase()
