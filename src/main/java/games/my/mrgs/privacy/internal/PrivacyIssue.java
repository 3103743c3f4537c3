package games.my.mrgs.privacy.internal;

/**
 * Empty abstract class with no fields or methods.
 */
public abstract class PrivacyIssue {
}
