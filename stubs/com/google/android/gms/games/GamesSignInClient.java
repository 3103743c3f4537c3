// Stand-in for Play Games Services v2 (a sign-in service, not served here): only the members the game calls.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private boolean signedIn;

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        signedIn = PlayGamesSdk.isInitialized();
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    boolean isSignedIn() {
        return signedIn;
    }
}
