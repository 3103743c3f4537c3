/*
 * A PrivacyIssue subtype with no state, shared through its INSTANCE singleton.
 */
package games.my.mrgs.privacy.internal;

public final class AgeVerificationRequiredIssue extends PrivacyIssue {
    public static final AgeVerificationRequiredIssue INSTANCE = new AgeVerificationRequiredIssue();
}
