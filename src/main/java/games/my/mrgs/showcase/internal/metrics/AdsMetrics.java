package games.my.mrgs.showcase.internal.metrics;

import games.my.mrgs.advertising.internal.AdvertisingMetrics;

/**
 * The showcase's metrics: the same ones as the ads' (appWasClosed, linkCheckingError, ...).
 */
public class AdsMetrics extends AdvertisingMetrics {
}
