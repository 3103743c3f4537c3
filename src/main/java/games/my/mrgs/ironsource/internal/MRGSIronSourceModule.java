/*
 * Plugs the IronSource part into the MRGS module lifecycle and reports its name, version and
 * build. In init it builds an IronSourceImpl from the app context and the latest remote IronSource
 * config, which may be null, and installs it as the base of the MRGSIronSource singleton. When a
 * new remote config arrives later, onConfigUpdated passes its IronSource section to that same
 * singleton.
 */
package games.my.mrgs.ironsource.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.config.IronSourceConfig;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.ironsource.MRGSIronSource;

import java.util.Map;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class MRGSIronSourceModule extends MRGSLifecycleModule implements MRGSRemoteConfig.OnUpdateConfigListener {

    @Override
    public String getBuild() {
        // The build number is kept as an int literal and returned as its decimal string, "11411".
        return String.valueOf(11411);
    }

    @Override
    public String getName() {
        return MRGSModules.IRON_SOURCE.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.19.0";
    }

    @Override
    public String getVersionString() {
        // Joins version and build with a colon, giving "6.19.0:11411".
        return getVersion() + ':' + getBuild();
    }

    @Override
    public boolean init(@NonNull MRGService mrgsInstance,
                        @NonNull MRGServiceParams params,
                        @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
                        @NonNull Map<String, JSONObject> moduleParamsJson) {

        MRGSIntegrationCheck.getDiagnosticInfo(IronSourceDiagnostic.class);

        Context context = MRGService.getAppContext();
        MRGSConfig latestConfig = MRGSRemoteConfig.getInstance().getLatestConfig();
        // When no remote config has been loaded yet, config stays null and IronSourceImpl is built
        // without it; a later onConfigUpdated can supply it.
        IronSourceConfig config = latestConfig != null ? latestConfig.getIronSourceConfig() : null;

        MRGSIronSource impl = MRGSIronSource.getInstance();
        // Relies on the singleton being an IronSourceWrapper; any other type makes this cast throw
        // ClassCastException and init fails.
        IronSourceWrapper wrapper = (IronSourceWrapper) impl;
        wrapper.setBase(new IronSourceImpl(context, config));
        // Reports success whenever the steps above ran without throwing.
        return true;
    }

    @Override
    public void onConfigUpdated(@NonNull MRGSConfig config) {
        IronSourceConfig ironSourceConfig = config.getIronSourceConfig();
        // An update with no IronSource section is ignored, so the config already in the wrapper
        // stays in use.
        if (ironSourceConfig != null) {
            MRGSIronSource impl = MRGSIronSource.getInstance();
            IronSourceWrapper wrapper = (IronSourceWrapper) impl;
            wrapper.setConfig(ironSourceConfig);
        }
    }
}
