package games.my.mrgs.internal.api;

import java.io.IOException;

/** Sees each request of a RestClient on its way out, and may change it, retry it or answer it. */
public interface Interceptor {
    HttpResponse intercept(Chain chain) throws IOException;

    interface Chain {
        HttpRequest request();

        /** Hands the request to the next interceptor (finally to the network). */
        HttpResponse proceed(HttpRequest request) throws IOException;
    }
}
