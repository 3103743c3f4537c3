// Stand-in server (see StandinServer): the CRM subscription and My.Games account endpoints of the
// authentication module (games.my.mrgs.authentication), with their state kept in memory.
// The pages are plain: the e-mail subscription page's Continue confirms through /crm/confirm/ and
// calls the app's MRGS bridge; Telegram's link page stands for the bot (its link confirms).
package standin.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subscriptions and sessions live only in static maps, so they last as long as the JVM and are
 * shared by every server start. Only /crm/confirm/, which the deep-link pages reach, subscribes
 * anyone. A session gets credentials only when its token went through the e-mail deep link,
 * because the Telegram page passes just type and userId.
 */
final class AuthEndpoints {
    private static final String[] TYPES = {"telegram", "email"};
    /** userId -> network type -> subscribedAt (unix seconds). */
    private static final Map<String, Map<String, Long>> SUBSCRIPTIONS = new ConcurrentHashMap<>();
    /** Session token -> the My.Games credentials the confirmed page linked to it. */
    private static final Map<String, JSONObject> SESSIONS = new ConcurrentHashMap<>();

    private AuthEndpoints() {
    }

    static void register() {
        StandinServer.register("/v2/subscriptions/get/", request -> {
            String userId = request.query.get("userId");
            if (userId == null || userId.isEmpty() || request.query.get("lang") == null) {
                return StandinServer.Response.json(400, "{\"error\":\"userId and lang are required\"}");
            }
            // An unknown user gets subscribedAt 0 for both types.
            Map<String, Long> subscribed = SUBSCRIPTIONS.getOrDefault(userId, Map.of());
            JSONArray list = new JSONArray();
            for (String type : TYPES) {
                list.put(new JSONObject().put("type", type).put("subscribedAt", subscribed.getOrDefault(type, 0L)));
            }
            return StandinServer.Response.json(200, new JSONObject().put("response", list));
        });
        StandinServer.register("/subscriptions/social/deepLink/", request -> {
            JSONObject body = request.json();
            String type = body.optString("type");
            String userId = body.optString("userId");
            if (!java.util.Arrays.asList(TYPES).contains(type) || userId.isEmpty() || body.optString("lang").isEmpty()) {
                return StandinServer.Response.json(400, "{\"error\":\"type, userId and lang are required\"}");
            }
            String query = "type=" + enc(type) + "&userId=" + enc(userId)
                    + (body.has("session_token") ? "&session_token=" + enc(body.getString("session_token")) : "")
                    + (body.has("email") ? "&email=" + enc(body.getString("email")) : "");
            String page = "email".equals(type) ? "subscription/" : "crm/telegram/";
            JSONObject link = new JSONObject()
                    .put("url", host() + page + "?" + query)
                    .put("expiresAt", now() + 3600)
                    .put("subscribed", SUBSCRIPTIONS.getOrDefault(userId, Map.of()).containsKey(type));
            return StandinServer.Response.json(200, new JSONObject().put("response", link));
        });
        // The pages the links open.
        StandinServer.register("/subscription/", request -> page("My.Games newsletter",
                "<p>E-mail: " + request.query.getOrDefault("email", "") + "</p>"
                        + "<button onclick=\"fetch('/crm/confirm/?" + request.query.entrySet().stream()
                        .map(e -> e.getKey() + "=" + enc(e.getValue())).reduce((a, b) -> a + "&" + b).orElse("")
                        + "').then(function(){window.MRGS.onContinuePressed()})\">Continue</button>"
                        + "<button onclick=\"MRGS.closeWindow()\">Close</button>"));
        StandinServer.register("/crm/telegram/", request -> page("Telegram",
                "<a href=\"/crm/confirm/?type=telegram&userId=" + enc(request.query.get("userId")) + "\">Start</a>"));
        // The user's confirmation on a page: subscribes, and links the page's session token to a
        // My.Games account.
        StandinServer.register("/crm/confirm/", request -> {
            String userId = request.query.get("userId");
            String type = request.query.get("type");
            if (userId == null || type == null) return StandinServer.Response.text(400, "userId and type are required");
            // A repeated confirmation keeps the first subscribedAt.
            SUBSCRIPTIONS.computeIfAbsent(userId, k -> new ConcurrentHashMap<>()).putIfAbsent(type, now());
            String token = request.query.get("session_token");
            if (token != null && !token.isEmpty()) {
                SESSIONS.put(token, new JSONObject().put("userId", "mg-" + userId)
                        .put("accessToken", UUID.randomUUID().toString()).put("expiresAt", now() + 86400));
            }
            return page("Subscribed", "<p>Done.</p>");
        });
        StandinServer.register("/mygames/sessionToken/check/", request -> {
            // An unknown or absent token answers 200 with an empty response object.
            JSONObject credentials = SESSIONS.get(request.query.getOrDefault("session_token", ""));
            return StandinServer.Response.json(200, new JSONObject().put("response", credentials != null ? credentials : new JSONObject()));
        });
        StandinServer.register("/pub/mygamesHub.php", request -> page("My.Games hub",
                "<p>Page: " + request.query.getOrDefault("path", "home") + "</p>"));
    }

    private static StandinServer.Response page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new StandinServer.Response(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static String host() {
        return System.getProperty(StandinServer.HOST_PROPERTY, "http://127.0.0.1/");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String enc(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
