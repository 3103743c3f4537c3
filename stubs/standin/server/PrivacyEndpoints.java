// Stand-in server (see StandinServer): the privacy endpoints (games.my.mrgs.gdpr, ump, age.gate).
// The server places the player by the system property "standin.region" (read per request):
// EU (default: a region where consent is required: GDPR, the UMP consent form), US (CCPA and COPPA,
// no consent form) or OTHER (no law applies).
package standin.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class PrivacyEndpoints {
    /** Age gate events the server has taken. */
    static final List<JSONObject> AGE_GATE_EVENTS = new CopyOnWriteArrayList<>();

    private PrivacyEndpoints() {
    }

    static void register() {
        StandinServer.register("/gdpr/compliance/", request -> StandinServer.Response.json(200, new JSONObject().put("response", compliance())));
        StandinServer.register("/pub/checkUmp.php", request ->
                StandinServer.Response.json(200, new JSONObject().put("response", new JSONObject().put("showUmp", compliance().getInt("showUmp")))));
        StandinServer.register("/ageGate/events/", request -> {
            JSONArray events = request.json().getJSONArray("events");
            for (int i = 0; i < events.length(); i++) AGE_GATE_EVENTS.add(events.getJSONObject(i));
            return StandinServer.Response.json(200, "{\"status\":\"ok\"}");
        });
    }

    private static JSONObject compliance() throws Exception {
        String region = System.getProperty("standin.region", "EU");
        boolean eu = region.equals("EU");
        boolean us = region.equals("US");
        return new JSONObject()
                .put("underGdpr", eu).put("underPipa", false).put("underCoppa", us).put("underCcpa", us).put("underBrazilLgpd", false)
                .put("showUmp", eu ? 1 : 0).put("showDidomi", 0)
                .put("country", eu ? "DE" : us ? "US" : "AE").put("region", eu ? "BE" : us ? "CA" : "DU").put("city", eu ? "Berlin" : us ? "Los Angeles" : "Dubai")
                .put("agreementVersion", 1).put("skipAgeGate", false).put("skipAgeGateErrors", false);
    }
}
