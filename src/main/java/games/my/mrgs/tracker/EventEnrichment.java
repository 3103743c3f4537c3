/*
 * Adds device, session, user, app and SDK fields to a tracker event JSON and then hands the event
 * to a callback. The work is asynchronous. Every field is written inside the callback of the
 * device-id lookup, so the outcome consumer runs only after that id arrives, and it may run on
 * whichever thread delivers it. The caller's object is changed in place and then passed on; it is
 * not copied.
 */
package games.my.mrgs.tracker;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSApplicationImpl;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.mygames.MyGamesUtils;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

final class EventEnrichment {

    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_SESSION_ID = "sessionId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_MY_GAMES_USER_ID = "mygamesUserId";
    private static final String KEY_IDFA = "idfa";
    private static final String KEY_IDFV = "idfv";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_APP_BUILD = "appBuild";
    private static final String KEY_EVENT_TIME = "eventTime";
    private static final String KEY_SYSTEM_VERSION = "systemVersion";
    private static final String KEY_MRGS_SDK_VERSION = "mrgsSDKVersion";

    public static void enrich(@NonNull final JSONObject event, @NonNull final Consumer<JSONObject> outcome) {
        // The device id comes back through a callback. Nothing below runs, and outcome is not
        // called, until that callback fires.
        MRGSDevice.getInstance().getOpenUDID(deviceId -> {
            try {
                // These puts replace any key of the same name that the caller already set, so a
                // "userId" in custom params is overwritten by the current user id. With org.json,
                // putting a null value removes the key rather than storing a null.
                event.put(KEY_DEVICE_ID, deviceId);
                event.put(KEY_SESSION_ID, ((MRGSApplicationImpl) MRGSApplication.getInstance()).getSessionId());
                event.put(KEY_USER_ID, MRGSUsers.getInstance().getCurrentUserId());
                event.put(KEY_MY_GAMES_USER_ID, MyGamesUtils.retrieveUserId());
                event.put(KEY_IDFA, DeviceUtils.getAdvertisingId());
                event.put(KEY_IDFV, DeviceUtils.getVendorId());
                event.put(KEY_COUNTRY, MRGSDevice.getInstance().getCountry());
                event.put(KEY_LANGUAGE, MRGSDevice.getInstance().getLanguage());
                event.put(KEY_APP_VERSION, MRGSApplication.getInstance().getApplicationVersion());
                event.put(KEY_APP_BUILD, MRGSApplication.getInstance().getApplicationBuild());
                event.put(KEY_EVENT_TIME, MRGS.timeUnix());
                event.put(KEY_SYSTEM_VERSION, MRGSDevice.getInstance().getSystemVersion());
                event.put(KEY_MRGS_SDK_VERSION, "6.38.2:11441");
                String appsflyerId = ((MRGServiceImpl) MRGService.getInstance()).getAppsFlyerId();
                // This field is added only when it is non-empty, unlike the fields above, which
                // are always put.
                if (MRGSStringUtils.isNotEmpty(appsflyerId)) {
                    event.put("appsflyerId", appsflyerId);
                }
            } catch (JSONException ex) {
                MRGSLog.error("MRGSTracker#enrich event failed, cause: " + ex);
                // On a JSON error the event is dropped: outcome is never called, so nothing is
                // recorded for this event.
                return;
            }
            outcome.accept(event);
        });
    }
}
