/*
 * Carries a PrivacyExceptionImpl as a read-only SectionBase subtype.
 */
package games.my.mrgs.privacy.internal

internal class PrivacyFailure(
    val error: PrivacyExceptionImpl
) : SectionBase()
