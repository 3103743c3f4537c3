/*
 * Registers the privacy module with the MRGS lifecycle. Its name comes from MRGSModules.PRIVACY,
 * its version and build are fixed strings, and init reports success without reading any of its
 * parameters.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.MRGService
import games.my.mrgs.MRGSModuleParams
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.internal.MRGSLifecycleModule
import games.my.mrgs.internal.MRGSModules
import org.json.JSONObject

class MRGSPrivacyModule : MRGSLifecycleModule() {
    override fun getName(): String = MRGSModules.PRIVACY.moduleName
    override fun getVersion(): String = "6.38.2"
    override fun getBuild(): String = "11441"
    override fun getVersionString(): String = "6.38.2:11441"

    override fun init(
        service: MRGService,
        params: MRGServiceParams,
        sdkParams: Map<Class<out MRGSModuleParams>, MRGSModuleParams>,
        xmlParams: Map<String, JSONObject>
    ): Boolean = true
}
