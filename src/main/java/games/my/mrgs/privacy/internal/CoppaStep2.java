/*
 * Memberless step extending ActionBase, shared through its INSTANCE field.
 */
package games.my.mrgs.privacy.internal;

public final class CoppaStep2 extends ActionBase {
    public static final CoppaStep2 INSTANCE = new CoppaStep2();
}
