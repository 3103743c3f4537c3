/*
 * Declares an empty final class with no fields or methods.
 */
package games.my.support.internal;

public final class EmptySupportHolderH {
}
