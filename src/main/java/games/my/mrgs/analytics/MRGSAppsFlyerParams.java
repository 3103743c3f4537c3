/*
 * Start settings for the AppsFlyer glue. They are read through the getters when
 * MRGSAnalyticsImpl.start initializes that glue.
 */
package games.my.mrgs.analytics;

import games.my.mrgs.MRGSModuleParams;

/** What the AppsFlyer glue does besides the ids: uninstall measurement and payment forwarding. */
public final class MRGSAppsFlyerParams extends MRGSModuleParams {
    /**
     * Both switches default to true, so params that are never touched keep uninstall measurement
     * and payment forwarding on.
     */
    private boolean uninstallMeasurementEnabled = true;
    private boolean forwardPaymentsEnabled = true;

    public boolean isUninstallMeasurementEnabled() {
        return uninstallMeasurementEnabled;
    }

    public void setUninstallMeasurementEnabled(boolean enabled) {
        uninstallMeasurementEnabled = enabled;
    }

    public boolean isForwardPaymentsEnabled() {
        return forwardPaymentsEnabled;
    }

    public void setForwardPaymentsEnabled(boolean enabled) {
        forwardPaymentsEnabled = enabled;
    }
}
