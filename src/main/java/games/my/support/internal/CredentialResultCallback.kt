/*
 * Receives the credential obtained for a widget auth request and turns it into the result of the
 * caller's callback on the main thread. A non-null credential yields an auth URL, built by the
 * owner's host from the oauth code, the page path, "Android" and the OS release. A null credential
 * yields an INVALID_PARAMS MGException. The callback receives either a URL or an error, with the
 * other argument null.
 */
package games.my.support.internal

import android.os.Build
import games.my.support.MGException
import games.my.support.MGSupportErrors
import games.my.support.provider.MGWidgetCredentialProvider

/**
 * Internal result callback which receives results of [requestCredential] and triggers [callback] call.
 */
internal class CredentialResultCallback(
    private val callback: (String?, MGException?) -> Unit,
    private val owner: WidgetAuthHandler,
    private val path: String
) :
    ((MGWidgetCredentialProvider.Credential?) -> Unit) {

    override fun invoke(credential: MGWidgetCredentialProvider.Credential?) {
        // The OS release is read on the invoking thread, and only the URL building and delivery
        // are posted to the main thread.
        val osVersion = Build.VERSION.RELEASE
        runOnMainThread {
            handleCredential(credential, callback, owner, path, "Android", osVersion)
        }
    }

    private companion object {
        fun handleCredential(
            credential: MGWidgetCredentialProvider.Credential?,
            callback: (String?, MGException?) -> Unit,
            owner: WidgetAuthHandler,
            path: String,
            osName: String,
            osVersion: String
        ) {
            if (credential != null) {
                // The return makes the success branch end here, so the error branch below cannot
                // also call the callback.
                callback.invoke(owner.host.buildAuthUrl(credential.oauthCode, path, osName, osVersion), null)
                return
            } else {
                callback.invoke(
                    null, MGException(
                        MGSupportErrors.INVALID_PARAMS.code,
                        "Credential provider returned null"
                    )
                )
            }
        }
    }
}
