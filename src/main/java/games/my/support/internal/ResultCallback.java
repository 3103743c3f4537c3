/*
 * A callback that receives either a Response on success or a Throwable on failure.
 */
package games.my.support.internal;

public interface ResultCallback {
    void onResult(Response response);

    void onError(Throwable error);
}
