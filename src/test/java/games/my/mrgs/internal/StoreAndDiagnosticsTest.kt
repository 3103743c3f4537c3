/*
 * Covers two internal pieces under Robolectric. The first is the country lookup in
 * CountryStoreProvider, which fails here both for the default platform and for a platform with no
 * supported store. The second is the milestone watch in CoreDiagnostic, which reports each started
 * step that is not finished before its deadline on the main looper clock. The diagnostic test
 * advances virtual time with idleFor instead of sleeping.
 */
package games.my.mrgs.internal

import android.os.Looper
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.internal.diagnostics.CoreDiagnostic
import games.my.mrgs.internal.diagnostics.SelfDiagnostics
import games.my.mrgs.internal.store.CountryStoreProvider
import games.my.mrgs.internal.store.NoSupportedStoreException
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreAndDiagnosticsTest {
    @Test
    fun storeCountryFailsWithoutPlayAndWithoutAStoreForThePlatform() = runBlocking {
        CountryStoreProvider.initialize(RuntimeEnvironment.getApplication(), MRGSPlatform.ANDROID)
        assertTrue(CountryStoreProvider.requestCountryCode().isFailure)
        // Asking explicitly for AMAZON gives a failed Result that holds NoSupportedStoreException.
        assertTrue(CountryStoreProvider.requestCountryCode(MRGSPlatform.AMAZON).exceptionOrNull() is NoSupportedStoreException)
    }

    @Test
    fun aMilestoneNotReachedInTimeIsReportedAndAReachedOneIsNot() {
        val failed = mutableListOf<SelfDiagnostics.Tests>()
        // The callback records each reported test and checks that its snapshot text contains core.
        val diagnostic = CoreDiagnostic { test, _, snapshot -> failed.add(test); assertTrue("core" in snapshot) }
        diagnostic.onCoreInitializationCalled()
        diagnostic.onSubscribeOnLifecycleCalled()
        diagnostic.onAppStartCalled()
        diagnostic.onApplicationRunCalled()
        // Moves the looper clock forward 40 s. Of the four steps called above, only
        // CORE_INITIALIZATION and APPLICATION_RUN are reported, in that order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40))
        assertEquals(listOf(SelfDiagnostics.Tests.CORE_INITIALIZATION, SelfDiagnostics.Tests.APPLICATION_RUN), failed)

        failed.clear()
        diagnostic.onCoreInitializationCalled()
        // Because the step finishes before its deadline, nothing is reported after a further 10 s.
        diagnostic.onCoreInitializationFinished()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(failed.isEmpty())
    }
}
