/*
 * Plugs the WeldeDor ad module into MRGS. init asks MRGSIntegrationCheck for WeldeDorDiagnostics
 * info, constructs a WeldeDorBase and always reports success; the other overrides return the
 * module's name, version and build.
 */
package games.my.mrgs.weldedor.internal

import games.my.mrgs.MRGSModuleParams
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.internal.MRGSModule
import games.my.mrgs.internal.MRGSModules
import games.my.mrgs.internal.integration.MRGSIntegrationCheck
import org.json.JSONObject

@Suppress("unused")
private class MRGSX3MAdsModule : MRGSModule {
    override fun init(
        service: MRGService,
        params: MRGServiceParams,
        options: Map<Class<out MRGSModuleParams>, MRGSModuleParams>,
        extras: Map<String, JSONObject>
    ): Boolean {
        MRGSIntegrationCheck.getDiagnosticInfo(WeldeDorDiagnostics::class.java)

        // The instance is not kept, so any effect comes from its constructor.
        WeldeDorBase()
        return true
    }

    override fun getName(): String {
        return MRGSModules.WELDEDOR.moduleName
    }

    override fun getVersion(): String {
        return "6.38.2"
    }

    override fun getBuild(): String {
        return 11441.toString()
    }

    override fun getVersionString(): String {
        // Joins the values from getVersion and getBuild with a colon.
        return "6.38.2:" + 11441.toString()
    }
}
