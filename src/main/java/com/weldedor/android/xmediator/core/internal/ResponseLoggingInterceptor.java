/*
 * Passes each request on and inspects the response. Successes are logged at debug level and
 * returned unchanged. For failures, the body is read in full and logged as flattened JSON
 * key-value pairs, and it is replaced by an in-memory copy so callers can still read it.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.HelperMethodsKt;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.io.IOException;
import java.util.Iterator;

import kotlin.text.Charsets;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interceptor that logs successful requests at debug level and, for failed requests, logs the
 * error body while passing on a copy of it.
 */
public final class ResponseLoggingInterceptor implements Interceptor {
    /**
     * Stateless, so one shared instance serves every chain.
     */
    public static final ResponseLoggingInterceptor INSTANCE = new ResponseLoggingInterceptor();

    public static final String successMessage(Response response) {
        return "Request successful: " + response.code() + " url: " + response.request().url();
    }

    public static final String failureMessage(Response response, String data) {
        return "Request failed: code=" + response.code() + " url: " + response.request().url() + ", " + data;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());

        if (originalResponse.isSuccessful()) {
            XMediatorLogger.INSTANCE.debug(HelperMethodsKt.networkCategory, () -> successMessage(originalResponse));

            return originalResponse;
        }

        ResponseBody originalBody = originalResponse.body();
        String bodyString = null;

        if (originalBody != null) {
            // string() reads the whole body into memory and consumes the stream, so the body can
            // be read only once.
            bodyString = originalBody.string();
        }

        // The body was consumed above, so the new response gets a copy of it.
        Response.Builder newResponse = originalResponse.newBuilder();
        if (originalBody != null && bodyString != null) {
            ResponseBody newBody =
                    ResponseBody.Companion.create(originalBody.contentType(), bodyString.getBytes(Charsets.UTF_8));

            newResponse.body(newBody);
        }

        Response response = newResponse.build();

        // Logging runs after the copy is built, so a failure there cannot affect the returned
        // response.
        try {
            logErrorBody(originalResponse, bodyString);
        } catch (Exception e) {
            // We just discard this error
        }

        // The original body is closed; the returned response carries only the copy.
        if (originalBody != null) {
            originalBody.close();
        }

        return response;
    }

    public static void logErrorBody(Response response, String bodyString) {
        if (bodyString != null) {
            String data = "no data";

            try {
                StringBuilder d = new StringBuilder();
                // Only a JSON object parses here; an array or plain text falls through to the
                // catch and logs "no data". For {"code":5,"msg":"x"} the result is "Error:
                // [code=5,msg=x,]", with a trailing comma and pairs in the order keys() returns
                // them.
                JSONObject errorDetail = new JSONObject(bodyString);

                d.append("Error: [");

                Iterator<String> keys = errorDetail.keys();

                while (keys.hasNext()) {
                    String key = keys.next();

                    d.append(key + "=" + errorDetail.get(key));
                    d.append(",");
                }

                data = d.append("]").toString();
            } catch (JSONException e) {
                // We just use "no data" in this case
            }

            // Copied to a final local so the lambda can capture it.
            String message = data;
            XMediatorLogger.INSTANCE.info(HelperMethodsKt.networkCategory, () -> failureMessage(response, message));
        }
    }
}
