/*
 * Memberless flow step extending FlowStepBase, shared through INSTANCE.
 */
package games.my.mrgs.privacy.internal;

public final class AttStep extends FlowStepBase {
    public static final AttStep INSTANCE = new AttStep();
}
