/*
 * Starts the Recovery activity under Robolectric and checks that it opens full screen, stores a
 * nonzero screen size in its static fields and, once it gains focus, sets the decor view's system
 * UI visibility to a fixed value.
 */
package lorvolin.mod.faeb8f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {
    @Test
    public void loaderScreenOpensFullScreen() {
        Recovery recovery = Robolectric.buildActivity(Recovery.class).setup().get();
        assertTrue((recovery.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(Recovery.screenWidth > 0 && Recovery.screenHeight > 0);
        // Called directly, as the value checked next is only expected once focus arrives.
        recovery.onWindowFocusChanged(true);
        assertEquals(7943, recovery.getWindow().getDecorView().getSystemUiVisibility());
    }
}
