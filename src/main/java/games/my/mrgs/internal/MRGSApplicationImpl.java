/*
 * A process-wide singleton answers app-level questions. The app id and secret come from the params
 * that init stores, and are null until the SDK starts. Version, build and package name are read on
 * each call through the application context, and are null while no context is known. The session
 * id is a random UUID made when the class loads.
 */
package games.my.mrgs.internal;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

import java.util.UUID;

public final class MRGSApplicationImpl extends MRGSApplication {
    private static final MRGSApplicationImpl INSTANCE = new MRGSApplicationImpl();
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * volatile, so params stored by init on the starting thread are seen by getters on other
     * threads.
     */
    private volatile MRGServiceParams params;

    @NonNull
    public static MRGSApplicationImpl getInstance() {
        return INSTANCE;
    }

    void init(@NonNull MRGServiceParams params) {
        this.params = params;
    }

    /** One id per process run. */
    @NonNull
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getAppId() {
        return params != null ? params.getAppId() : null;
    }

    @Override
    public String getAppSecret() {
        return params != null ? params.getAppSecret() : null;
    }

    @Override
    public String getApplicationVersion() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionName : null;
    }

    @Override
    public String getApplicationBuild() {
        PackageInfo info = packageInfo();
        // The versionCode is turned into text; for example, 12 becomes "12".
        return info != null ? String.valueOf(info.versionCode) : null;
    }

    @Override
    public String getPackageName() {
        Context context = MRGService.getAppContext();
        return context != null ? context.getPackageName() : null;
    }

    private static PackageInfo packageInfo() {
        Context context = MRGService.getAppContext();
        // With no context yet, the version and the build both come back null.
        if (context == null) return null;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            MRGSLog.d("MRGSApplication no package info: " + e);
            return null;
        }
    }
}
