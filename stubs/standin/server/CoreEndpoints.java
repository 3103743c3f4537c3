// Stand-in server (see StandinServer): the SDK core's endpoints.
package standin.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

final class CoreEndpoints {
    private CoreEndpoints() {
    }

    static void register() {
        // Application run: the server's time (seconds) and the remote config
        // (data/core/remote-config.json, {} when absent).
        StandinServer.register("/application/run/", request -> {
            File config = new File(StandinServer.DATA_DIR, "core/remote-config.json");
            JSONObject json = new JSONObject()
                    .put("ts", System.currentTimeMillis() / 1000L)
                    .put("config", config.isFile()
                            ? new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8))
                            : new JSONObject());
            return StandinServer.Response.json(200, json);
        });
        // Google purchase validation: no store took a payment here, so every purchase is
        // answered as invalid (status -1, nothing paid).
        StandinServer.register("/purchase/google/validate/", request -> {
            JSONObject body = request.json();
            JSONArray productIds = body.optJSONArray("productIds");
            JSONArray products = new JSONArray();
            for (int i = 0; productIds != null && i < productIds.length(); i++) {
                products.put(new JSONObject().put("productId", productIds.getString(i)).put("price", 0)
                        .put("currency", "USD").put("paymentAmount", 0).put("status", -1));
            }
            JSONObject response = new JSONObject().put("status", -1).put("sendToAf", false).put("products", products);
            return StandinServer.Response.json(200, new JSONObject().put("status", 200).put("response", response));
        });
        // MyGames web billing: the region is the store country asked for ("US" without one); no web
        // shop runs here, so purchases are not available and every purchase check fails unpaid.
        StandinServer.register("/billing/mygames/region/", request -> StandinServer.Response.json(200, new JSONObject()
                .put("region", request.query.getOrDefault("storeCountryCode", "US")).put("available", false)));
        StandinServer.register("/billing/mygames/purchase/check/", request ->
                StandinServer.Response.json(200, new JSONObject().put("status", "failedPurchase").put("detail", "not paid")));
    }
}
