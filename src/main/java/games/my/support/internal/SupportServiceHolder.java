/*
 * An immutable holder for one MGSupportImpl reference, set at construction.
 */
package games.my.support.internal;

public final class SupportServiceHolder {

    public final MGSupportImpl supportService;

    public SupportServiceHolder(MGSupportImpl supportService) {
        this.supportService = supportService;
    }

}
