/*
 * Declares an empty abstract class with no members.
 */
package games.my.mrgs.advertising.internal;

public abstract class PlayableAdsFragment$$ExternalSyntheticApiModelOutline0 {}
