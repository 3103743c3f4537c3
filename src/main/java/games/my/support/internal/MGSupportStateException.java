/*
 * An unchecked IllegalStateException subtype that adds no members or constructors.
 */
package games.my.support.internal;

public final class MGSupportStateException extends IllegalStateException {
}
