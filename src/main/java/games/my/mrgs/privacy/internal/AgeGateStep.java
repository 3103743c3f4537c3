/*
 * Stateless step with no members, shared through its INSTANCE field.
 */
package games.my.mrgs.privacy.internal;

public final class AgeGateStep extends ActionBase {
    public static final AgeGateStep INSTANCE = new AgeGateStep();
}
