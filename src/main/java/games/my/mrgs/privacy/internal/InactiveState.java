/*
 * Holds one shared InactiveState instance; the subclass adds no fields.
 */
package games.my.mrgs.privacy.internal;

public final class InactiveState extends SectionBase {
  public static final InactiveState INSTANCE = new InactiveState();
}
