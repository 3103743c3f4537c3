package games.my.mrgs.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

import java.util.Map;

import org.json.JSONObject;

/** A module of the SDK, created by the registry at the start (see MRGSModules). */
public interface MRGSModule {
    String getName();

    String getVersion();

    String getBuild();

    String getVersionString();

    /**
     * @param moduleParams the parameters handed to the start, keyed by their class
     * @param moduleConfigs the module's sections of the settings, keyed by module name
     * @return whether the module started
     */
    boolean init(@NonNull MRGService service,
                 @NonNull MRGServiceParams params,
                 @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
                 @NonNull Map<String, JSONObject> moduleConfigs);
}
