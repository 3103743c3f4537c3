package games.my.mrgs.support.internal

import android.app.Activity
import games.my.mrgs.MRGSModuleParams
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.internal.MRGSLifecycleModule
import games.my.mrgs.internal.MRGSModules
import games.my.mrgs.support.MRGSMyGamesSupport
import games.my.mrgs.support.internal.common.CredentialsProvider
import games.my.mrgs.support.internal.providers.CentrifugeCredentialProvider
import games.my.mrgs.support.internal.providers.WidgetCredentialProvider
import games.my.mrgs.support.internal.utils.findMyGamesSupportParams
import games.my.support.MGSupport
import games.my.support.MGSupportParams
import org.json.JSONObject

/**
 * The MRGS support module: when MyGamesSupport is configured (SDK params or settings), starts
 * MGSupport for the current MRGS user with the providers that fetch its credentials from the
 * SDK's server, and follows the user on each return to the foreground.
 */
internal class MRGSMyGamesSupportModule : MRGSLifecycleModule() {
    override fun getName(): String = MRGSModules.MY_GAMES_SUPPORT.moduleName

    override fun getVersion() = "6.38.2"

    override fun getBuild() = 11441.toString()

    override fun getVersionString() = "$version:$build"

    override fun init(
        service: MRGService,
        params: MRGServiceParams,
        moduleParams: Map<Class<out MRGSModuleParams>, MRGSModuleParams>,
        moduleConfigs: Map<String, JSONObject>
    ): Boolean {
        val supportParams = findMyGamesSupportParams(moduleParams, moduleConfigs) ?: return false
        val context = MRGService.getAppContext()
        val userId = { MRGSUsers.getInstance().currentUserId.orEmpty() }
        val social = CredentialsProvider()
        val widgetProvider = WidgetCredentialProvider(context, params.appId, userId, social)
        MRGSMyGamesSupport.getInstance().widgetProvider = widgetProvider
        val support = MGSupport.getInstance()
        support.registerProvider(widgetProvider)
        support.registerProvider(CentrifugeCredentialProvider(params.appId, userId, social))
        support.initialize(context, userId().ifEmpty { null }, MGSupportParams().apply {
            // The stand-in server sets this property to its own address.
            host = System.getProperty("mgsupport.host").takeUnless { it.isNullOrEmpty() } ?: supportParams.host
        })
        return true
    }

    override fun onApplicationStart(activity: Activity) {
        MGSupport.getInstance().setUserId(MRGSUsers.getInstance().currentUserId?.ifEmpty { null })
    }
}
