/*
 * Holds one shared ReadyResult instance; the subclass adds no fields.
 */
package games.my.mrgs.privacy.internal;

public final class ReadyResult extends ReportBase {
  public static final ReadyResult INSTANCE = new ReadyResult();
}
