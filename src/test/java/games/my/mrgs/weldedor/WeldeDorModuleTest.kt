/*
 * Checks the mediation module. Starting the SDK and then creating the first activity must
 * initialise the mediation SDK and record a success in the integration diagnostics. Mediation
 * results and impressions must map to flat string maps for analytics. The local server starts with
 * each test instance and is stopped after each test.
 */
package games.my.mrgs.weldedor

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InstanceInformation
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.weldedor.android.xmediator.core.api.XMediatorAds
import games.my.mrgs.MRGService
import games.my.mrgs.internal.integration.MRGSIntegrationCheck
import games.my.mrgs.weldedor.internal.WeldeDorDiagnostics
import games.my.mrgs.weldedor.internal.toImpressionEventMap
import games.my.mrgs.weldedor.internal.toSuccessEventMap
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.server.StandinServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeldeDorModuleTest {
    private val server = StandinServer.start()

    @After
    fun tearDown() = server.stop()

    @Test
    fun theMrgsModuleStartsTheMediationOnTheFirstActivity() {
        MRGService.start(RuntimeEnvironment.getApplication())
        // setup drives the activity to resumed, giving the module the first activity that starts
        // the mediation.
        Robolectric.buildActivity(Activity::class.java).setup()
        fun diagnostics() = MRGSIntegrationCheck.getDiagnosticInfo(WeldeDorDiagnostics::class.java)
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to ten seconds, advancing the main looper clock 50 ms at a time so delayed
        // posts run. It stops once the SDK reports initialised and the diagnostics contain a
        // success line.
        while (!(XMediatorAds.isInitialized() && "initResult: success" in diagnostics().integrationResult) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        assertTrue(XMediatorAds.isInitialized())
        val diagnostics = diagnostics()
        assertTrue(diagnostics.integrationResult, diagnostics.integrationResult.contains("initResult: success"))
    }

    @Test
    fun mediationEventsMapToFlatAnalyticsParameters() {
        val success = InstanceResult.Success(InstanceInformation("i1", "loomit", "LoomitNetwork", 2.5), 40, "loomit", "XMediator", 2.5)
        val map = success.toSuccessEventMap("p", "w", "l", mapOf("k" to "v"))
        // A latency of 40 becomes the string "40", and the instance information is nested as a
        // JSON string whose ecpm is 2.5.
        assertEquals("40", map["latency"])
        assertEquals(2.5, JSONObject(map["information"]!!).getDouble("ecpm"), 0.0)
        val impression = ImpressionData("id", "p", 2.5, 0.0025, "loomit", "XMediator", null, null, null)
        // With the last three impression fields null, creative_id is still present as an empty
        // string.
        assertEquals("", impression.toImpressionEventMap("rewarded")["creative_id"])
    }
}
