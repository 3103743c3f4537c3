package games.my.mrgs.authentication.internal

import games.my.mrgs.MRGSApplication
import games.my.mrgs.MRGSModuleParams
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.authentication.MRGSMyGamesAuthParams
import games.my.mrgs.authentication.crm.MRGSCRM
import games.my.mrgs.authentication.crm.internal.CRM
import games.my.mrgs.authentication.crm.internal.CRMWrapper
import games.my.mrgs.authentication.mygames.MRGSMyGames
import games.my.mrgs.authentication.mygames.internal.MyGamesKt
import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper
import games.my.mrgs.internal.MRGSModule
import games.my.mrgs.internal.MRGSModules
import org.json.JSONObject

/**
 * The authentication module: puts the CRM under MRGSCRM's wrapper, creates MyGamesKt (which hooks
 * the e-mail subscription into the CRM) and resumes the watches and session-token checks that were
 * running at the last stop. Created by the module registry.
 */
internal class MRGSAuthenticationModule : MRGSModule {
    override fun getName(): String = MRGSModules.AUTHENTICATION.moduleName

    override fun getVersion(): String = "6.38.2"

    override fun getBuild(): String = "11441"

    override fun getVersionString(): String = "${getVersion()}:${getBuild()}"

    override fun init(
        service: MRGService,
        serviceParams: MRGServiceParams,
        moduleParams: Map<Class<out MRGSModuleParams>, MRGSModuleParams>,
        remoteConfigs: Map<String, JSONObject>
    ): Boolean {
        val projectId = MRGSApplication.getInstance().appId.orEmpty()
        val crm = MRGSCRM.getInstance() as CRMWrapper
        crm.setBase(CRM(projectId))
        // Without params handed to the start, the e-mail page comes from the CRM server.
        val settings = moduleParams[MRGSMyGamesAuthParams::class.java] as? MRGSMyGamesAuthParams ?: MRGSMyGamesAuthParams()
        val myGames = MRGSMyGames.getInstance() as MyGamesWrapper
        val myGamesKt = MyGamesKt(projectId, settings, myGames::onCredentialChanged)
        myGames.base = myGamesKt
        crm.restoreAndRunChecking()
        myGamesKt.restoreAndRunSessionTokenChecking()
        return true
    }
}
