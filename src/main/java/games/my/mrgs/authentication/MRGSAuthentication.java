/*
 * Base class for an authentication provider. getCurrentUser delivers its result through
 * UserCallback: onSuccess with the user, or onError with an MRGSError.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

/** An authentication provider. */
public abstract class MRGSAuthentication {
    public abstract void getCurrentUser(@NonNull UserCallback callback);

    public interface UserCallback {
        void onSuccess(@NonNull MRGSUser user);

        void onError(@NonNull MRGSError error);
    }
}
