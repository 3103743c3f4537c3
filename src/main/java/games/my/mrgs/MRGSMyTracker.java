/*
 * Sends login and registration events, each with the current user id, to a tracker class that is
 * looked up by reflection when the event is sent. The shared instance routes both events through
 * one private helper. If the reflective getInstance call yields null, the helper logs the event
 * and drops it.
 */
package games.my.mrgs;

import games.my.mrgs.internal.MRGSReflection;

import java.util.HashMap;
import java.util.Map;

/** The game's login and registration events, sent through the SDK's tracker (when it is built in). */
public final class MRGSMyTracker {
    private static final MRGSMyTracker INSTANCE = new MRGSMyTracker();

    private MRGSMyTracker() {
    }

    public static MRGSMyTracker getInstance() {
        return INSTANCE;
    }

    public void trackLoginEvent() {
        track("login");
    }

    public void trackRegistrationEvent() {
        track("registration");
    }

    private static void track(String eventName) {
        Map<String, Object> params = new HashMap<>();
        // The user id may be null when no user is set; HashMap stores that null as is.
        params.put("userId", MRGSUsers.getInstance().getCurrentUserId());
        Object tracker = MRGSReflection.invokeStaticMethodWithResult("games.my.mrgs.tracker.Tracker", "getInstance");
        if (tracker == null) {
            MRGSLog.d("MRGSMyTracker " + eventName + ": tracker not available");
            return;
        }
        MRGSReflection.invokeDynamicMethod(tracker, "trackEvent", new Class<?>[]{String.class, Map.class}, eventName, params);
    }
}
