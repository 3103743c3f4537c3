/*
 * Singleton core of the SDK. startFromSettings turns the settings file into params, module names
 * and per-section JSON configs, then calls start. start records the context, params and host, and
 * wires a lifecycle listener. The listener forwards foreground and background events to
 * CoreServices first and then to the module registry. start then sets up the identifier wrappers,
 * core services, notifications and modules, and only then marks the SDK initialized. Server time
 * is kept as an offset from the device clock, which CoreServices sets from the server's answer.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.identifier.AdvertisingIdClientWrapper;
import games.my.mrgs.internal.identifier.OpenUDID;
import games.my.mrgs.internal.identifier.VendorIdClientWrapper;
import games.my.mrgs.internal.lifecycle.LifecycleWatcher;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK's core: its start, the app's context and activity, the host and the server time. */
public final class MRGServiceImpl extends MRGService {
    /** The settings file (a classpath resource that ships with the app). */
    public static final String SETTINGS = "mrgservice.properties";

    private static final MRGServiceImpl INSTANCE = new MRGServiceImpl();
    /**
     * Each start replaces the registry. volatile, so lifecycle callbacks on other threads see the
     * new one.
     */
    private volatile ModuleRegistry modules = new ModuleRegistry();
    private final LifecycleWatcher.Listener lifecycleListener = new LifecycleWatcher.Listener() {
        @Override
        public void onAppStarted(@NonNull Activity activity) {
            // Core services hear each event before the modules do.
            CoreServices.INSTANCE.onAppStarted(MRGServiceImpl.this);
            modules.onApplicationStart(activity);
        }

        @Override
        public void onAppStopped(@NonNull Activity activity) {
            CoreServices.INSTANCE.onAppStopped();
            modules.onApplicationStop(activity);
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            CoreServices.INSTANCE.onActivityResumed();
        }
    };
    /**
     * Filled by addModuleParams and read during start. Entries must be added before start to reach
     * CoreServices and the modules. A restart does not clear them.
     */
    private final Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams = new HashMap<>();
    private volatile boolean initialized;
    private volatile boolean starting;
    private volatile Context appContext;
    private volatile MRGServiceParams params;
    private volatile MRGSHost host;
    /**
     * Seconds between server and device clock. It stays 0 until the first server answer, so until
     * then server time equals device time.
     */
    private volatile long serverTimeOffsetSeconds;

    @NonNull
    public static MRGServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The settings file's values (empty when it cannot be read). */
    @NonNull
    static Properties readSettings() {
        Properties settings = new Properties();
        // Loaded through the class loader, so the file must be at the classpath root.
        try (InputStream in = MRGServiceImpl.class.getClassLoader().getResourceAsStream(SETTINGS)) {
            // A missing file is thrown into the catch, so it is logged like a parse error and
            // leaves the settings empty.
            if (in == null) throw new IllegalStateException(SETTINGS + " is missing");
            settings.load(in);
        } catch (Exception e) {
            MRGSLog.error("MRGService cannot read its settings", e);
        }
        return settings;
    }

    /** Reads the settings file and starts the SDK with it. */
    public void startFromSettings(@NonNull Context context) {
        Properties settings = readSettings();
        // Absent keys give an empty id and secret, and the platform "ANDROID".
        MRGServiceParams p = MRGServiceParams.init(settings.getProperty("projectId", ""),
                settings.getProperty("secret", ""),
                MRGSPlatform.fromString(settings.getProperty("platform", "ANDROID")));
        List<String> names = new ArrayList<>();
        // For example, "A, ,B" gives [A, B]. An empty property splits to [""], which is skipped.
        for (String name : settings.getProperty("modules", "").split(",")) {
            if (!name.trim().isEmpty()) names.add(name.trim());
        }
        // "<Section>.<key>=value" lines are module settings: one JSON object per section.
        Map<String, JSONObject> configs = new HashMap<>();
        for (String key : settings.stringPropertyNames()) {
            int dot = key.indexOf('.');
            // Keys with no dot, or a leading dot, such as "host", are not module settings. The
            // split is at the first dot, so "Ads.k.x" gives section "Ads" and key "k.x".
            if (dot <= 0) continue;
            String section = key.substring(0, dot);
            if (!configs.containsKey(section)) configs.put(section, new JSONObject());
            try {
                // Values stay strings in the JSON object.
                configs.get(section).put(key.substring(dot + 1), settings.getProperty(key));
            } catch (JSONException e) {
                MRGSLog.error("MRGService bad setting " + key, e);
            }
        }
        start(context, p, settings.getProperty("host", ""), names, configs);
    }

    /**
     * Starts the SDK: context, params, ids, services, then the modules. Once per application
     * (a new Application instance, as each Robolectric test has, starts it again).
     */
    public synchronized void start(@NonNull Context context, @NonNull MRGServiceParams params,
                                   @NonNull String host, @NonNull List<String> moduleNames,
                                   @NonNull Map<String, JSONObject> moduleConfigs) {
        Context app = context.getApplicationContext();
        // The same application context that is already started or starting is ignored, while a
        // different context starts again. The method is synchronized, so the starting flag catches
        // a re-entrant call from the same thread.
        if (app == appContext && (initialized || starting)) return;
        starting = true;
        // While restarting, isInitialized is false, so foreground events skip the server request
        // until start ends.
        initialized = false;
        MRGSLog.d("MRGService start, project " + params.getAppId() + ", platform " + params.getPlatform());
        CoreServices.INSTANCE.onStartCalled();
        appContext = app;
        this.params = params;
        this.host = new MRGSHost(host);
        MRGSApplicationImpl.getInstance().init(params);
        // The modules of an earlier start no longer receive lifecycle events.
        modules = new ModuleRegistry();

        // Lifecycle callbacks can be registered only for a real Application, but the listener is
        // added either way.
        if (app instanceof Application) {
            LifecycleWatcher.getInstance().register((Application) app);
        }
        LifecycleWatcher.getInstance().addListener(lifecycleListener);

        MRGSPlatform platform = params.getPlatform();
        AdvertisingIdClientWrapper.init(platform, false);
        VendorIdClientWrapper.init(platform, false);
        OpenUDID.getInstance().setPlatform(platform);
        CoreServices.INSTANCE.start(appContext, params, moduleParams);

        // The notifications module is reached by name. When its class is absent, the call just
        // returns null and start goes on.
        MRGSReflection.invokeStaticMethodWithResult("games.my.mrgs.notifications.MRGSNotificationCenter", "init",
                new Class<?>[]{MRGServiceParams.class}, params);

        modules.createModules(moduleNames, this, params, moduleParams, moduleConfigs);
        // Set only after every earlier step has run.
        initialized = true;
        starting = false;
        MRGSLog.d("MRGService initialized");
        CoreServices.INSTANCE.onStartFinished();
    }

    /** Parameters a module reads at its start; add them before the start. */
    public void addModuleParams(@NonNull MRGSModuleParams moduleParams) {
        // Keyed by runtime class, so a second params object of the same class replaces the first.
        this.moduleParams.put(moduleParams.getClass(), moduleParams);
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /** The application context; before the start, the running application's. */
    public Context getContext() {
        Context context = appContext;
        if (context == null) {
            // Before start, the context comes from ActivityThread.currentApplication via
            // reflection, and is null when that fails.
            Object app = MRGSReflection.invokeStaticMethodWithResult("android.app.ActivityThread", "currentApplication");
            if (app instanceof Context) context = (Context) app;
        }
        return context;
    }

    @Nullable
    @Override
    public Activity getCurrentActivity() {
        return LifecycleWatcher.getInstance().getCurrentActivity();
    }

    @Override
    public long getServerTime() {
        // For example, a device time of 1000 s with an offset of 5 reads 1005.
        return System.currentTimeMillis() / 1000L + serverTimeOffsetSeconds;
    }

    /** Takes the server's time (seconds) to correct getServerTime. */
    void setServerTime(long serverSeconds) {
        // For example, a server time of 1005 against a device time of 1000 stores an offset of 5.
        serverTimeOffsetSeconds = serverSeconds - System.currentTimeMillis() / 1000L;
    }

    @NonNull
    public MRGSHost getHost() {
        MRGSHost h = host;
        // Before start there is no host, so each call returns a new MRGSHost for 127.0.0.1. The
        // mrgs.host system property still overrides it.
        return h != null ? h : new MRGSHost("http://127.0.0.1/");
    }

    @Nullable
    public MRGServiceParams getParams() {
        return params;
    }

    @Nullable
    public MRGSPlatform getPlatform() {
        MRGServiceParams p = params;
        return p != null ? p.getPlatform() : null;
    }

    @NonNull
    public List<MRGSModule> getModules() {
        return modules.getModules();
    }

    @Nullable
    public String getAppsFlyerId() {
        // Goes through getContext, so before start it relies on the reflected application context.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(getContext());
    }

    /** An ad was shown (ironSource impression). */
    public void onAdOpen(String adUnit) {
        // Only logs the event.
        MRGSLog.d("MRGService onAdOpen " + adUnit);
    }

    /** An ad was loaded with the given revenue (ironSource). */
    public void onAdLoaded(double revenue, String currency, String adUnit) {
        // Only logs the values; no revenue is forwarded from here.
        MRGSLog.d("MRGService onAdLoaded " + adUnit + " " + revenue + " " + currency);
    }

}
