/*
 * Handles load results that a banner network reports from its own autorefresh, after the mediated
 * load has finished. Each callback first looks up the last successful network entry of the
 * original LoadResult; without one it logs an error and stops. Otherwise it builds a new
 * single-network LoadResult that reuses that entry's config and load id, and stores it in
 * NetworkStateStore. It then either reports a failure to the banner's load listener or asks the
 * banner to show the refreshed result.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.Banner;
import com.drabenex.xmediator.core.api.entities.LoadError;
import com.drabenex.xmediator.core.api.listeners.LoadListener;
import com.drabenex.xmediator.core.domain.banner.BannerAdapter;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadErrorMapper;
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger;
import com.drabenex.xmediator.core.utils.logging.Level;

import java.util.List;
import java.util.UUID;

import kotlin.collections.CollectionsKt;

/**
 * {@link LoadableListener} for banner results reported by the network's own autorefresh.
 *
 * Each result is built from the last successful load, stored, and handed to the banner.
 */
public final class NetworkAutorefreshListener implements LoadableListener {
    public final Banner banner;
    public final BannerAdapter adapter;
    /**
     * Result of the original load. Every refresh is derived from this and not from earlier
     * refreshes, so the same last successful entry is reused each time.
     */
    public final LoadResult networkState;
    public final AdTypeLogger logger;
    public final NetworkStateStore stateStore;
    public final PlacementInfoRepository placementRepository;

    public NetworkAutorefreshListener(Banner banner, BannerAdapter adapter, LoadResult networkState, AdTypeLogger logger,
                                      NetworkStateStore stateStore, PlacementInfoRepository placementRepository,
                                      ListenerFactory listenerFactory) {
        this.banner = banner;
        this.adapter = adapter;
        this.networkState = networkState;
        this.logger = logger;
        this.stateStore = stateStore;
        this.placementRepository = placementRepository;
    }

    public static final String failedWithoutPreviousSuccessMessage() {
        return "Network autorefresh failed. Previous success was null!";
    }

    public static final String loadedWithoutPreviousSuccessMessage() {
        return "Network autorefresh loaded. Previous success was null!";
    }

    public static final String succeededMessage() {
        return "Network autorefresh succeeded.";
    }

    public static final String failedMessage(AdapterLoadError adapterLoadError) {
        return "Network autorefresh failed. Error: code=" + adapterLoadError.getCode() + ", message=" + adapterLoadError.getMessage();
    }

    @Override
    public final void onFailedToLoad(AdapterLoadError adapterLoadError) {
        AdNetworkLoadInfo previousState = networkState.lastSuccessful();

        // With no earlier success there is nothing to attach the error to, so nothing is stored or
        // reported.
        if (previousState == null) {
            logger.log(Level.ERROR, NetworkAutorefreshListener::failedWithoutPreviousSuccessMessage);
            return;
        }
        logger.log(Level.INFO, () -> failedMessage(adapterLoadError));

        LoadResult result = createNetworkState(
                new FailedLoadInfo(previousState.config, previousState.loadId,
                        AdapterLoadErrorMapper.toNetworkError(adapterLoadError)));
        stateStore.store(result);

        // The listener always receives NoFill; the actual adapter error appears only in the mapped
        // result, through toNetworkError.
        LoadListener listener = banner.getListener();
        if (listener != null) {
            listener.onFailedToLoad(LoadError.NoFill.INSTANCE, LoadResultMapper.map(result));
        }
    }

    @Override
    public final void onLoaded(String subNetwork) {
        // Only subNetwork is supplied; creativeId and extras keep their defaults.
        onLoaded(new AdapterLoadInfo(subNetwork));
    }

    @Override
    public final void onLoaded(AdapterLoadInfo adapterLoadInfo) {
        AdNetworkLoadInfo previousState = networkState.lastSuccessful();

        if (previousState == null) {
            logger.log(Level.ERROR, NetworkAutorefreshListener::loadedWithoutPreviousSuccessMessage);
            return;
        }
        logger.log(Level.INFO, NetworkAutorefreshListener::succeededMessage);

        // Config, load id, load time and elapsed time come from the original success. Sub-network,
        // creative id and session data come from this refresh.
        AdNetworkConfig config = previousState.config;
        LoadResult result = createNetworkState(
                new AdNetworkLoadInfo(
                        config,
                        previousState.loadId,
                        adapterLoadInfo.getSubNetwork(),
                        adapterLoadInfo.getCreativeId(),
                        SessionDataMapper.mapSessionDataOrEmpty(adapterLoadInfo, config.sessionExtras, config.sessionDefaults),
                        previousState.loadTime,
                        previousState.elapsedTime));
        // Stored before the banner refresh, so the store already holds the new result when the
        // banner handles it.
        stateStore.store(result);

        // Hand the refreshed result to the banner.
        banner.refreshBannerByNetwork(adapter, result);
    }

    public final LoadResult createNetworkState(NetworkResult networkResult) {
        // Placement info is looked up at refresh time and replaces the value in the original
        // result.
        PlacementInfo placementInfo = placementRepository.find(banner.getPlacementId());
        List results = CollectionsKt.listOf(networkResult);
        // A fresh random request id marks each refresh as its own request, while the load id
        // inside the entry stays the original one.
        String requestId = UUID.randomUUID().toString();

        return LoadResult.copy(networkState, requestId, results, placementInfo);
    }

}
