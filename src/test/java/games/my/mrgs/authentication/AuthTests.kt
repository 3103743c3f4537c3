package games.my.mrgs.authentication

import android.content.Intent
import android.os.Looper
import games.my.mrgs.MRGService
import games.my.mrgs.authentication.mygames.MRGSMyGames
import games.my.mrgs.authentication.mygames.internal.MyGamesKt
import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper
import games.my.mrgs.authentication.mygames.internal.ui.subscription.MyGamesSubscriptionActivity
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandinServer

/** Shared steps of the authentication tests: the SDK's start against the stand-in server. */
internal object AuthTests {
    fun startSdk(): StandinServer {
        val server = StandinServer.start()
        MRGService.start(RuntimeEnvironment.getApplication())
        return server
    }

    fun myGames(): MyGamesKt = (MRGSMyGames.getInstance() as MyGamesWrapper).base!!

    /** Runs the main looper until the condition holds (at most [seconds]). */
    fun await(seconds: Int = 10, condition: () -> Boolean) {
        repeat(seconds * 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not reached")
    }

    /**
     * The next activity the context starts that matches, skipping others (the SDK's start may ask
     * for the notification permission at the same time).
     */
    fun nextStarted(context: android.content.Context, matches: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        await {
            while (found == null) {
                val intent = (if (context is android.app.Activity) shadowOf(context).nextStartedActivity
                    else shadowOf(context as android.app.Application).nextStartedActivity) ?: break
                if (matches(intent)) found = intent
            }
            found != null
        }
        return found!!
    }

    fun isPage(intent: Intent) = intent.component?.className == MyGamesSubscriptionActivity::class.java.name

    /** What the user does on a page of the stand-in: follows one of its links. */
    fun visit(server: StandinServer, pathAndQuery: String): Int =
        (URL(server.url() + pathAndQuery).openConnection() as HttpURLConnection).run {
            val code = responseCode
            disconnect()
            code
        }
}
