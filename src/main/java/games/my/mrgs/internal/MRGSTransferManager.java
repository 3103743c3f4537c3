package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.utils.MRGSThreadUtil;

/**
 * The send buffer: each request is POSTed as JSON to host + path + projectId in the background,
 * and its delegate hears the answer (body text) or the failure.
 */
public final class MRGSTransferManager {
    public interface MRGSTransferManagerDelegate {
        void uploadFinished(@Nullable String response, @Nullable MRGSMap extra);

        void uploadFailed(@Nullable MRGSMap message, @Nullable String response, @Nullable MRGSMap extra);
    }

    /** A request for the send buffer: a server path, a body sent as JSON, and who hears back. */
    public interface Request {
        /** The endpoint path, e.g. "/advertising/check/" (the project id is appended, see MRGSHost). */
        @NonNull
        String getPath();

        @NonNull
        MRGSMap getBody();

        @Nullable
        MRGSTransferManagerDelegate getDelegate();

        /** Handed back to the delegate with the answer. */
        @Nullable
        MRGSMap getExtra();
    }

    private MRGSTransferManager() {
    }

    public static void addToSendingBuffer(@NonNull Request request) {
        MRGSThreadUtil.invokeInBackground(() -> send(request));
    }

    private static void send(Request request) {
        MRGSTransferManagerDelegate delegate = request.getDelegate();
        String projectId = MRGSApplication.getInstance().getAppId();
        String url = ((MRGServiceImpl) MRGService.getInstance()).getHost().makeEndpoint(projectId != null ? projectId : "", request.getPath());
        HttpResponse response;
        try {
            HttpRequest httpRequest = new HttpRequest.Builder().url(url)
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, request.getBody().asJsonString()))
                    .build();
            response = TransferManager.getClient().newCall(httpRequest).execute();
        } catch (Exception e) {
            MRGSLog.error("MRGSTransferManager " + request.getPath() + " failed", e);
            if (delegate != null) delegate.uploadFailed(message(-1, e.getMessage()), null, request.getExtra());
            return;
        }
        if (delegate == null) return;
        if (response.isSuccessful()) {
            delegate.uploadFinished(response.body(), request.getExtra());
        } else {
            delegate.uploadFailed(message(response.code(), response.message()), response.body(), request.getExtra());
        }
    }

    private static MRGSMap message(int code, String text) {
        return new MRGSMap().addObject("code", code).addObject("message", text);
    }
}
