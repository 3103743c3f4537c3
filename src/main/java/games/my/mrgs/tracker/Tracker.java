/*
 * Queues analytics events by server endpoint and sends them in batches. The public track methods
 * check their input and build a JSON event from default parameters, caller params and, on most
 * paths, the EventEnrichment fields. They then pass it to recordEvent, which drops oversized
 * events and appends the rest to the list for their endpoint. A flush sends every non-empty list
 * through TransferManager in byte-bounded chunks. It fires when one endpoint holds
 * MAX_SIZE_TO_SENDING events or when MAX_TIME_TO_SENDING has passed since the last flush, and only
 * once MRGService is initialized. The events map is shared state and is guarded by its own
 * monitor.
 */
package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSAppsflyerMetricsDispatcher;
import games.my.mrgs.internal.MRGSFirebaseAnalyticsDispatcher;
import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.internal.utils.JsonUtilsKt;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class Tracker {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built tracker.
     */
    private static volatile Tracker instance;

    private static final String TAG = "MRGSTracker";
    private static final String PARAM_EVENT_NAME = "eventName";
    private static final String CUSTOM_EVENT_NAME = "mrgs_custom_endpoint";
    private static final String PARAM_ENDPOINT_NAME = "mrgs_endpoint";
    /**
     * Flush threshold for one endpoint: recording the 20th event for any single endpoint triggers
     * a flush of all endpoints.
     */
    private static final int MAX_SIZE_TO_SENDING = 20;
    /**
     * Upper bound for a single event, where larger events are dropped in canSendEvent, and for
     * each request body built in sendSafety.
     */
    private static final int MAX_EVENTS_BODY_BYTES_SIZE = 131070; /* 128 KB */
    /**
     * 60 seconds. It is added directly to lastSentTime and compared with MRGS.timeUnix().
     */
    private static final int MAX_TIME_TO_SENDING = (int) TimeUnit.MINUTES.toSeconds(1);
    private static final String DEFAULT_EVENT_ENDPOINT = "event/custom/";
    private static final String STAT_EVENT_NAME = "mrgs:stat";
    private static final String PARAM_STAT_EVENT_NAME = "customString1";
    private static final String PARAM_STAT_CUSTOM_PARAMS = "customParams";

    public static final String AD_REVENUE_EVENT_NAME = "mrgs_ad_revenue_event";
    public static final String AD_LOADED_EVENT_NAME = "mrgs_ad_loaded_revenue_event";
    private static final String REC_SYS_EVENT_NAME = "mrgs_recsys_event";

    /**
     * Prefix of stat event names that are passed to the stat event listener.
     */
    private static final String EXPOSED_EVENT_PREFIX = "mrgs_";

    /**
     * Special event for iron-source error event.
     */
    private static final String IRON_SOURCE_ERROR_EVENT_NAME = "mrgs_iron_source_error";

    /**
     * Pending events keyed by normalized endpoint. A flush clears the lists but keeps their keys.
     */
    private final Map<String, List<JSONObject>> events = new HashMap<>();
    /**
     * Fixed routes from event name to endpoint. The constructor fills them and later code only
     * reads them.
     */
    private final Map<String, String> endpointsMap = new HashMap<>();
    /**
     * Default parameters merged into every named event. Access is guarded by synchronizing on this
     * map.
     */
    private final Map<String, Object> extraParams = new HashMap<>();
    /**
     * Set while a flush runs, so a concurrent or nested flush returns at once instead of sending
     * the same lists twice.
     */
    private final AtomicBoolean isFlushRunning = new AtomicBoolean(false);
    /**
     * Time the last flush started. Because it begins at zero, the first flush check passes the
     * time condition.
     */
    private long lastSentTime = 0;

    @Nullable
    private volatile BiConsumer<String, Map<String, Object>> statEventListener;

    @NonNull
    public static Tracker getInstance() {
        if (instance == null) {
            synchronized (Tracker.class) {
                if (instance == null) {
                    instance = new Tracker();
                }
            }
        }
        return instance;
    }

    /**
     * Names in this map take priority over the custom-endpoint rule and the default rule in
     * getEndpoint.
     */
    Tracker() {
        endpointsMap.put("mrgs_chat_message", "event/chat/add/");
        endpointsMap.put("mrgs_agreement_accepted", "event/agreementAcceptance/");
        endpointsMap.put(IRON_SOURCE_ERROR_EVENT_NAME, "event/ironsourceError/");
        endpointsMap.put(REC_SYS_EVENT_NAME, "event/recsys/ingame/");
        endpointsMap.put(AD_REVENUE_EVENT_NAME, "event/adRevenue/");
        endpointsMap.put(AD_LOADED_EVENT_NAME, "event/loadedAdRevenue/");
        endpointsMap.put("advertising_tracking_error", "event/stat/");
        endpointsMap.put("mrgs_sdk_self_diagnostic", "event/stat/");
        endpointsMap.put("notificationTrackingError", "event/stat/");
        endpointsMap.put(STAT_EVENT_NAME, "event/stat/");
    }

    public void setOnStatEventListener(@Nullable BiConsumer<String, Map<String, Object>> statEventListener) {
        this.statEventListener = statEventListener;
    }

    public void setDefaultEventParameters(@NonNull Map<String, Object> params) {
        MRGSLog.d("Setup default event parameters: " + params);
        synchronized (extraParams) {
            // Replaces rather than merges: keys missing from the new map are no longer sent.
            extraParams.clear();
            extraParams.putAll(params);
        }
    }

    public void trackEvent(@NonNull final MRGSTrackerEvent event) {
        MRGSLog.vp(TAG + " trackEvent: " + event);
        if (event == null) {
            MRGSLog.d(TAG + " trackEvent, failed: event cannot be null");
            return;
        }
        if (MRGSStringUtils.isEmpty(event.endpoint)) {
            MRGSLog.d(TAG + " trackEvent, failed: event's endpoint cannot be null or empty");
            return;
        }
        // Enrichment and recording run off the caller's thread. If toJson throws, the error is
        // logged and the event is dropped.
        ThreadUtils.invokeInBackground(() -> {
            try {
                String endpoint = event.endpoint;
                EventEnrichment.enrich(event.toJson(), json -> recordEvent(endpoint, json));
            } catch (JSONException ex) {
                MRGSLog.error("MRGSTracker trackEvent(MRGSTrackerEvent) failed, cause: " + ex);
            }
        });
    }

    public void trackStat(@NonNull String statEventName, @Nullable Map<String, Object> params) {
        // Fails loudly only when both the name and the params are empty; either one alone is
        // enough.
        if (MRGSStringUtils.isEmpty(statEventName)
                && (params == null || params.isEmpty())) {
            throw new IllegalArgumentException("This request doesn't make any sense");
        }

        Map<String, Object> statParams = new HashMap<>();
        if (MRGSStringUtils.isNotEmpty(statEventName)) {
            statParams.put(PARAM_STAT_EVENT_NAME, statEventName);
        }

        if (params != null && !params.isEmpty()) {
            // Params travel as one serialized JSON string. For example, trackStat("mrgs_load",
            // {ms: 120}) records customString1="mrgs_load" and customParams="{\"ms\":120}", routed
            // to event/stat/.
            String serializedParams = new JSONObject(params).toString();
            statParams.put(PARAM_STAT_CUSTOM_PARAMS, serializedParams);
        }

        trackEvent(STAT_EVENT_NAME, statParams);
    }

    public void trackEvent(@NonNull String eventName, @Nullable Map<String, Object> params) {
        MRGSLog.d(TAG + " trackEvent: " + eventName + ", with params: " + params);
        // The copy is made on the caller's thread, so later changes to the caller's map do not
        // reach the background task.
        final Map<String, Object> copyParams = params != null ? new HashMap<>(params) : null;
        final String endpoint = getEndpoint(eventName, copyParams);
        if (MRGSStringUtils.isEmpty(endpoint)) {
            MRGSLog.d("Received custom endpoint event with no endpoint. Skipping.");
            return;
        }
        ThreadUtils.invokeInBackground(() -> {
            final Map<String, Object> eventFields = new HashMap<>();
            // Only events on the default endpoint carry their name as a field. For example,
            // "level_up" goes to event/custom/ with eventName="level_up".
            if (endpoint.equals(DEFAULT_EVENT_ENDPOINT)) {
                eventFields.put(PARAM_EVENT_NAME, eventName);
            }
            // The merge order sets precedence: defaults first, then call params that override
            // them, then enrichment fields that override both. For a custom-endpoint event, the
            // mrgs_endpoint key stays among the fields.
            synchronized (extraParams) {
                if (!extraParams.isEmpty()) {
                    eventFields.putAll(extraParams);
                }
            }
            if (copyParams != null && !copyParams.isEmpty()) {
                eventFields.putAll(copyParams);
            }
            EventEnrichment.enrich(new JSONObject(eventFields), json -> {
                recordEvent(endpoint, json);
                // Runs after recording, so the listener sees the enriched JSON.
                notifyStatEventListener(eventName, json);
            });
        });
    }

    private void notifyStatEventListener(@NonNull final String eventName,
                                         @NonNull final JSONObject json) {
        // Only STAT_EVENT_NAME events can reach the listener, such as those built by trackStat,
        // and only when customString1 starts with "mrgs_".
        if (!STAT_EVENT_NAME.equals(eventName)) {
            return;
        }
        final BiConsumer<String, Map<String, Object>> listener = statEventListener;
        if (listener == null) {
            return;
        }
        final Object customStringValue = json.opt(PARAM_STAT_EVENT_NAME);
        if (!(customStringValue instanceof String)) {
            return;
        }

        String statEventNameValue = (String) customStringValue;
        if (!statEventNameValue.startsWith(EXPOSED_EVENT_PREFIX)) {
            return;
        }

        final Map<String, Object> params = JsonUtilsKt.toMap(json);
        // The stat name goes to the listener as its first argument, so it is removed from the map.
        // The map still holds the enrichment fields.
        params.remove(PARAM_STAT_EVENT_NAME);

        // Copy [customParams].
        final Object customParamsValue = params.remove(PARAM_STAT_CUSTOM_PARAMS);
        if (customParamsValue instanceof String) {
            try {
                JSONObject customParamsJson = new JSONObject((String) customParamsValue);
                // Keys from customParams are flattened into the map and override enrichment keys
                // with the same name. If parsing fails, the listener is still called without them.
                params.putAll(JsonUtilsKt.toMap(customParamsJson));
            } catch (JSONException ex) {
                MRGSLog.error("MRGSTracker notifyStatEventListener, failed to parse customParams, cause: " + ex);
            }
        }

        // Delivered on the UI thread. Listener exceptions are caught so they cannot break
        // tracking.
        ThreadUtils.runOnUiThread(() -> {
            try {
                listener.accept(statEventNameValue, params);
            } catch (Throwable ex) {
                MRGSLog.error("MRGSTracker statEventListener threw an exception: ", ex);
            }
        });
    }

    public void trackUserProfile(@NonNull MRGSTrackerUserProfile profile) {
        MRGSLog.d("MRGSTracker trackUserProfile: " + profile);
        if (profile == null) {
            MRGSLog.d("MRGSTracker trackUserProfile, failed: profile cannot be null");
            return;
        }
        // Profiles need a current user id; without one, the call only logs and returns.
        String userId = MRGSUsers.getInstance().getCurrentUserId();
        if (MRGSStringUtils.isEmpty(userId)) {
            MRGSLog.d("MRGSTracker trackUserProfile, failed: user id wasn't set with MRGSUsers");
            return;
        }
        // Changes the caller's profile object. Profiles go to event/custom/profile/ without the
        // EventEnrichment fields.
        profile.setUserId(userId);
        profile.setUpdateTime(MRGS.timeUnix());
        ThreadUtils.invokeInBackground(() -> {
            try {
                recordEvent(DEFAULT_EVENT_ENDPOINT + "profile/", profile.toJson());
            } catch (JSONException ex) {
                MRGSLog.error("MRGSTracker trackUserProfile(MRGSTrackerUserProfile) failed, cause: " + ex);
            }
        });
    }

    public void trackProfile(@NonNull MRGSTrackerProfile profile) {
        MRGSLog.d("MRGSTracker trackProfile: " + profile);
        Preconditions.checkNotNull(profile, "profile cannot be null");
        // Unlike trackUserProfile, no user id is required or set here.
        profile.setUpdateTime(MRGS.timeUnix());
        ThreadUtils.invokeInBackground(() -> {
            try {
                recordEvent(DEFAULT_EVENT_ENDPOINT + "profile/", profile.toJson());
            } catch (JSONException ex) {
                MRGSLog.error("MRGSTracker trackProfile(MRGSTrackerProfile) failed, cause: " + ex);
            }
        });
    }

    public void trackAdRevenue(@NonNull String monetizationNetwork, @NonNull String mediationNetwork,
                               @NonNull String currencyCode, double revenue, @Nullable Map<String, String> params) {
        if (MRGSStringUtils.isEmpty(monetizationNetwork)) {
            MRGSLog.d(TAG + " trackAdRevenue failed, cause: monetizationNetwork cannot be null or empty.");
            return;
        }
        if (MRGSStringUtils.isEmpty(mediationNetwork)) {
            MRGSLog.d(TAG + " trackAdRevenue failed, cause: mediationNetwork cannot be null or empty.");
            return;
        }
        if (MRGSStringUtils.isEmpty(currencyCode)) {
            MRGSLog.d(TAG + " trackAdRevenue failed, cause: currencyCode cannot be null or empty.");
            return;
        }

        // Checks run on the caller's thread. Then, in the background, the same revenue goes to the
        // AppsFlyer and Firebase dispatchers and to this queue through trackAdEvent.
        ThreadUtils.invokeInBackground(() -> {
            MRGSAppsflyerMetricsDispatcher.dispatchAdRevenue(monetizationNetwork, mediationNetwork, currencyCode, revenue, params);
            MRGSFirebaseAnalyticsDispatcher.INSTANCE.dispatchAdRevenue(monetizationNetwork, mediationNetwork, currencyCode, revenue, params);
            trackAdEvent(AD_REVENUE_EVENT_NAME, monetizationNetwork, mediationNetwork, currencyCode, revenue, params);
        });
    }

    public void trackAdEvent(@NonNull String eventName, @NonNull String monetizationNetwork, @NonNull String mediationNetwork,
                             @NonNull String currencyCode, double revenue, @Nullable Map<String, String> params) {

        // Mapped names use their own route and unmapped names fall back to event/custom/. With
        // null params, an empty endpoint can come only from mrgs_custom_endpoint.
        final String endpoint = getEndpoint(eventName, null);
        if (MRGSStringUtils.isEmpty(endpoint)) {
            MRGSLog.d(TAG + " trackAdRevenue failed, cause no endpoint. Skipping.");
            return;
        }

        // The checks repeat because this public method can be called directly. Unlike
        // trackAdRevenue, it runs on the caller's thread until the enrichment callback.
        if (MRGSStringUtils.isEmpty(monetizationNetwork)) {
            MRGSLog.d(TAG + " trackAdRevenue failed, cause: monetizationNetwork cannot be null or empty.");
            return;
        }
        if (MRGSStringUtils.isEmpty(mediationNetwork)) {
            MRGSLog.d(TAG + " trackAdRevenue failed, cause: mediationNetwork cannot be null or empty.");
            return;
        }
        if (MRGSStringUtils.isEmpty(currencyCode)) {
            MRGSLog.d(TAG + " trackAdRevenue failed, cause: currencyCode cannot be null or empty.");
            return;
        }

        try {
            final JSONObject event = new JSONObject();
            event.put("monetizationNetwork", monetizationNetwork);
            event.put("mediationNetwork", mediationNetwork);
            event.put("eventRevenueCurrency", currencyCode);
            event.put("eventRevenue", revenue);

            if (params != null && !params.isEmpty()) {
                // Known keys are renamed into top-level fields and removed from the copy, and
                // putOpt skips null values. For example, {ad_unit:"u1", placement:"p"} gives
                // adUnit="u1" and customParams="{\"placement\":\"p\"}".
                final Map<String, String> copy = new HashMap<>(params);
                event.putOpt("auctionId", copy.remove("auction_id"));
                event.putOpt("adUnit", copy.remove("ad_unit"));
                event.putOpt("adType", copy.remove("ad_type"));
                event.putOpt("adUnitName", copy.remove("ad_unit_name"));
                if (!copy.isEmpty()) {
                    final String result = new JSONObject(copy).toString();
                    event.put("customParams", result);
                }
            }

            EventEnrichment.enrich(event, json -> recordEvent(endpoint, json));
        } catch (JSONException ex) {
            MRGSLog.error(TAG + " trackAdRevenue failed failed, cause: " + ex);
        }
    }

    /**
     * Record event
     *
     * @param endpoint  endpoint the event is queued for
     * @param eventJson event to queue; it is skipped if it is too large
     */
    private void recordEvent(@NonNull String endpoint, @NonNull JSONObject eventJson) {
        // The size check runs before taking the lock. An oversized event, or one whose size cannot
        // be measured, is dropped with only a verbose log.
        if (!canSendEvent(eventJson)) {
            return;
        }
        synchronized (events) {
            // Normalized by TrackerUtils so that events for the same endpoint share one list.
            endpoint = TrackerUtils.fixEndpoint(endpoint);
            List<JSONObject> endpointEvents = events.get(endpoint);
            if (endpointEvents == null) {
                endpointEvents = new ArrayList<>();
                events.put(endpoint, endpointEvents);
            }
            endpointEvents.add(eventJson);
            // Called while holding the events lock; flushIfNeed and flush take only that same lock,
            // which Java monitors allow.
            flushIfNeed(endpointEvents);
        }
    }

    private boolean canSendEvent(@NonNull JSONObject eventJson) {
        try {
            if (TrackerUtils.getEventSize(eventJson) > MAX_EVENTS_BODY_BYTES_SIZE) {
                MRGSLog.vp(TAG + " trackEvent, couldn't send event, case event size over 128kb");
                MRGSLog.vp(TAG + " trackEvent, didn't send event: " + eventJson);
                return false;
            }
            return true;
        } catch (Throwable ex) {
            MRGSLog.vp(TAG + " trackEvent, couldn't send event, cause: " + ex);
            return false;
        }
    }

    public void flushIfNeed() {
        // Without a list, only the time condition applies.
        flushIfNeed(null);
    }

    private void flushIfNeed(@Nullable List<JSONObject> events) {
        synchronized (this.events) {
            // Example: with lastSentTime=1000, an event recorded at 1030 into a list of 5 does not
            // flush, but one at 1060 does. The 20th event for one endpoint flushes at any time.
            if ((events != null && events.size() >= MAX_SIZE_TO_SENDING)
                    || MRGS.timeUnix() >= lastSentTime + MAX_TIME_TO_SENDING) {
                flush();
            }
        }
    }

    public void flush() {
        MRGSLog.function();
        // Before initialization nothing is sent and lastSentTime stays unchanged, so every
        // recorded event tries the flush again.
        if (!MRGService.getInstance().isInitialized() || !isFlushRunning.compareAndSet(false, true)) {
            return;
        }
        synchronized (events) {
            // Stamped at the start, so the next time window counts from the beginning of this
            // flush.
            lastSentTime = MRGS.timeUnix();
            final Collection<List<JSONObject>> listOfEvents = events.values();
            // Empty only when no endpoint has ever been recorded. Existing keys with empty lists
            // are skipped in the loop below.
            if (listOfEvents.isEmpty()) {
                isFlushRunning.set(false);
                return;
            }
            for (Map.Entry<String, List<JSONObject>> element : events.entrySet()) {
                final List<JSONObject> singleEndpointEvents = element.getValue();
                if (singleEndpointEvents.isEmpty()) {
                    continue;
                }
                sendSafety(element.getKey(), singleEndpointEvents);
                // Cleared after sendSafety returns. The same list object stays in the map and
                // recordEvent reuses it.
                singleEndpointEvents.clear();
            }
        }
        isFlushRunning.set(false);
    }

    private void sendSafety(@NonNull String endpoint, List<JSONObject> events) {
        // TrackerUtils splits the list into groups bounded by the byte limit, and each group
        // becomes one request to the endpoint.
        for (List<JSONObject> data : TrackerUtils.separateEventsByBytes(events, MAX_EVENTS_BODY_BYTES_SIZE)) {
            TransferManager.serviceApi().events(endpoint, data);
        }
    }

    @Nullable
    private String getEndpoint(@NonNull String eventName, @Nullable Map<String, Object> params) {
        // Fixed routes are checked first. Next, the custom-endpoint name takes its endpoint from
        // the mrgs_endpoint param and yields null unless that value is a String. Every other name
        // gets the default endpoint.
        if (endpointsMap.containsKey(eventName)) {
            return endpointsMap.get(eventName);
        } else if (eventName.equals(CUSTOM_EVENT_NAME)) {
            final Object endpoint = params != null ? params.get(PARAM_ENDPOINT_NAME) : null;
            return endpoint instanceof String ? (String) endpoint : null;
        } else {
            return DEFAULT_EVENT_ENDPOINT;
        }
    }
}
