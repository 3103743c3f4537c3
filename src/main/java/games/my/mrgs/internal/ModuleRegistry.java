/*
 * Turns the module names from the settings into running modules and keeps them for lifecycle
 * events. createModules maps each name through the MRGSModules enum to a class name, builds an
 * instance with its no-argument constructor and calls init. Modules whose init returns true are
 * kept and, if they listen for config, registered with MRGSRemoteConfig. onApplicationStart and
 * onApplicationStop reach only modules kept by an earlier createModules.
 */
package games.my.mrgs.internal;

import android.app.Activity;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.config.MRGSRemoteConfig;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Creates the modules named in the settings by reflection (their classes are package-private),
 * starts them, registers those that listen to the remote config, and forwards lifecycle events.
 */
final class ModuleRegistry {
    /**
     * Synchronized because createModules adds to it while the lifecycle methods may copy it from
     * another thread.
     */
    private final List<MRGSModule> modules = Collections.synchronizedList(new ArrayList<>());

    /** Creates and starts each named module; unknown names and absent classes are skipped. */
    void createModules(@NonNull List<String> names, @NonNull MRGService service, @NonNull MRGServiceParams params,
                       @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
                       @NonNull Map<String, JSONObject> moduleConfigs) {
        for (String name : names) {
            MRGSModules kind;
            try {
                // trim lets " NAME " match, but the match is case-sensitive and must equal a
                // constant name exactly, or the name is only logged and skipped.
                kind = MRGSModules.valueOf(name.trim());
            } catch (IllegalArgumentException e) {
                MRGSLog.warning("MRGService unknown module in settings: " + name);
                continue;
            }
            // null means the class is not packaged or could not be built; create has already
            // logged why.
            MRGSModule module = create(kind.className);
            if (module == null) continue;
            try {
                // A module whose init returns false is neither kept nor registered, so it never
                // gets lifecycle events or config updates.
                if (module.init(service, params, moduleParams, moduleConfigs)) {
                    modules.add(module);
                    // Registered only after a successful init, and addListener does not replay the
                    // latest config, so a config that arrived earlier reaches this module only at
                    // the next update.
                    if (module instanceof MRGSRemoteConfig.OnUpdateConfigListener) {
                        MRGSRemoteConfig.getInstance().addListener((MRGSRemoteConfig.OnUpdateConfigListener) module);
                    }
                    MRGSLog.d("MRGService module started: " + module.getName() + " " + module.getVersionString());
                } else {
                    MRGSLog.warning("MRGService module did not start: " + module.getName());
                }
            } catch (RuntimeException e) {
                MRGSLog.error("MRGService module failed to start: " + kind, e);
            }
        }
    }

    /**
     * setAccessible lets a non-public no-argument constructor be used. A missing class is expected
     * and logged at debug level. Any other failure is logged as an error. This includes no such
     * constructor, a throwing constructor, or a class that is not an MRGSModule. Every failure
     * returns null.
     */
    private static MRGSModule create(String className) {
        try {
            Constructor<?> ctor = Class.forName(className).getDeclaredConstructor();
            ctor.setAccessible(true);
            return (MRGSModule) ctor.newInstance();
        } catch (ClassNotFoundException e) {
            MRGSLog.d("MRGService module not in this build: " + className);
        } catch (Exception e) {
            MRGSLog.error("MRGService could not create module " + className, e);
        }
        return null;
    }

    /**
     * Returns a snapshot so callers iterate without holding the list's lock and a concurrent add
     * cannot break their loop.
     */
    List<MRGSModule> getModules() {
        return new ArrayList<>(modules);
    }

    /**
     * Goes in start order over a snapshot, so a module added during the loop misses this event.
     */
    void onApplicationStart(Activity activity) {
        for (MRGSModule m : getModules()) {
            if (m instanceof MRGSLifecycleModule) ((MRGSLifecycleModule) m).onApplicationStart(activity);
        }
    }

    void onApplicationStop(Activity activity) {
        for (MRGSModule m : getModules()) {
            if (m instanceof MRGSLifecycleModule) ((MRGSLifecycleModule) m).onApplicationStop(activity);
        }
    }
}
