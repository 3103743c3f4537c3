/*
 * Holds one shared ActiveState instance; the subclass adds no fields.
 */
package games.my.mrgs.privacy.internal;

public final class ActiveState extends SectionBase {
  public static final ActiveState INSTANCE = new ActiveState();
}
