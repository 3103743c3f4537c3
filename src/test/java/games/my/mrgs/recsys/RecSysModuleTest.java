/*
 * Starts the SDK and checks that the module registered under the REC_SYS module name reports the
 * version string given in its settings.
 */
package games.my.mrgs.recsys;

import static org.junit.Assert.assertEquals;

import games.my.mrgs.MRGService;
import games.my.mrgs.advertising.AdsTests;
import games.my.mrgs.internal.MRGSModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecSysModuleTest {

    @Test
    public void recSysModuleStartsWithTheSdkFromItsSettings() throws Exception {
        AdsTests.startSdk();
        // findFirst().orElse(null) leaves module null when no such module is registered, so that
        // case ends with a NullPointerException at the assertion.
        MRGSModule module = ((MRGServiceImpl) MRGService.getInstance()).getModules().stream()
                .filter(m -> MRGSModules.REC_SYS.moduleName.equals(m.getName())).findFirst().orElse(null);
        assertEquals("6.38.2:11441", module.getVersionString());
    }
}
