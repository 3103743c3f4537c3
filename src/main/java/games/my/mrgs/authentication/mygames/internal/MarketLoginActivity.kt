/*
 * This activity handles ACTION_VIEW deep links. A link with a "content" query parameter is saved
 * to shared preferences and the app's launcher activity is started. A link with a "uri" parameter
 * instead opens that URI in a browser, using the browser package given by "browser" when that
 * package is installed. A "userId" parameter is added only for hosts that isTrustedHost accepts.
 * After any VIEW intent the activity finishes itself.
 */
package games.my.mrgs.authentication.mygames.internal

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.core.net.toUri
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MRGService
import games.my.mrgs.authentication.mygames.MRGSMyGames
import games.my.mrgs.internal.MRGServiceImpl
import java.net.URI

private const val TAG = "MarketLoginActivity"

class MarketLoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "Start")
        handleIntent(intent)
    }

    /**
     * A running instance receives later links here, so they take the same path as in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun enrichUriWithUserId(uri: String): String {
        return try {
            val parsed = uri.toUri()
            val userId = MRGSUsers.getInstance().currentUserId
            if (userId.isNullOrEmpty() || !isTrustedHost(parsed.host)) return uri
            if (parsed.getQueryParameter("userId") == null) {
                parsed.buildUpon().appendQueryParameter("userId", userId).build().toString()
            } else uri
        } catch (e: Exception) {
            Log.w(TAG, "Failed to enrich URI with userId", e)
            uri
        }
    }

    /** The user id goes only to the My.Games account host and the SDK's own host. */
    private fun isTrustedHost(host: String?): Boolean =
        host != null && (host == (MRGSMyGames.getInstance() as MyGamesWrapper).base?.authHost ||
            host == URI((MRGService.getInstance() as MRGServiceImpl).host.mrgsHost).host)

    /**
     * fallback is set only after a named, installed package has been forced. If startActivity then
     * fails, the call repeats once with no browser, and that second call cannot recurse again.
     */
    private fun redirectToUri(uri: String, installedBrowser: String? = null) {
        val preparedUri = enrichUriWithUserId(uri)
        Log.d(TAG, "MRGService Start redirect to $preparedUri, browser: $installedBrowser")
        val intent = getRedirectIntent(preparedUri.toUri())
        var fallback = false
        try {
            if (isBrowserPackageInstall(this, installedBrowser)) {
                fallback = true
                intent.setPackage(installedBrowser)
            }
            startActivity(intent)
        } catch (e: Exception) {
            // Retry without forcing the requested browser package
            if (fallback) {
                redirectToUri(uri)
            } else {
                Log.e(TAG, "No browser found to handle redirect", e)
            }
        }
    }

    /**
     * When both parameters are present, "content" wins over "uri". Intents with other actions
     * neither get handled nor finish the activity.
     */
    private fun handleIntent(intent: Intent) {
        if (intent.action == Intent.ACTION_VIEW) {
            val data = intent.data
            Log.d(TAG, "Link data: $data")
            if (data != null) {
                val content = data.getQueryParameter("content")
                val uri = data.getQueryParameter("uri")
                val browser = data.getQueryParameter("browser")
                when {
                    content != null -> startMainActivity(data)
                    uri != null -> redirectToUri(uri, browser)
                    else -> Log.d(TAG, "No content or uri parameter in intent data.")
                }
            }
            finish()
        }
    }

    /**
     * If the package has no launch intent, the method returns before saving the link.
     */
    private fun startMainActivity(data: Uri) {
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        if (intent == null) {
            Log.d(TAG, "Don't find LaunchIntent for package: $packageName.")
            return
        }
        val sp = getSharedPreferences("openHubSharedPreferences", MODE_PRIVATE)
        sp.edit { putString("openHubUri", data.toString()) }
        // Assignment replaces any flags the launch intent already carried.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        Log.d(TAG, "Start intent: $intent")
        startActivity(intent)
    }
}
