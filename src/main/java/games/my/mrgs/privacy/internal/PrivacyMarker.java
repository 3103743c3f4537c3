/*
 * Declares an interface with no methods for types to implement.
 */
package games.my.mrgs.privacy.internal;

public interface PrivacyMarker {
}
