/*
 * Declares an empty final class with no fields or methods.
 */
package games.my.mrgs.privacy.internal;

public final class PrivacyHelper {
}
