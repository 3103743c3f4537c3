/*
 * Records an SDK metric by writing its id, value, level and object id to the verbose log.
 */
package games.my.mrgs;

/** Internal SDK metrics: each is logged. */
public final class MRGSMetrics {
    private MRGSMetrics() {
    }

    public static void addMetric(int metricId, int value, int level, int objectId) {
        MRGSLog.vp("MRGSMetrics id=" + metricId + " value=" + value + " level=" + level + " object=" + objectId);
    }
}
