/*
 * Memberless flow step extending FlowStepBase, reached through INSTANCE.
 */
package games.my.mrgs.privacy.internal;

public final class CmpStep extends FlowStepBase {
    public static final CmpStep INSTANCE = new CmpStep();
}
