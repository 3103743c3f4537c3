/*
 * Keeps one process-wide registry of integration diagnostics. getDiagnosticInfo builds one
 * DiagnosticInfo per class on the first request and returns that same object on later calls.
 * addProblems logs each problem as a warning and appends it to a shared list, which getProblems
 * copies out. Each collection is guarded by its own lock, so modules can report from any thread.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Holds each module's DiagnosticInfo (one per class) and the integration problems found. */
public final class MRGSIntegrationCheck {
    private static final MRGSIntegrationCheck INSTANCE = new MRGSIntegrationCheck();
    /**
     * LinkedHashMap keeps the infos in the order their classes were first requested.
     */
    private final Map<Class<?>, DiagnosticInfo> infos = new LinkedHashMap<>();
    private final List<String> problems = new ArrayList<>();

    @NonNull
    public static MRGSIntegrationCheck getInstance() {
        return INSTANCE;
    }

    /** The info of the class, created on first use (its constructor may be private). */
    @NonNull
    public static <T extends DiagnosticInfo> T getDiagnosticInfo(@NonNull Class<T> type) {
        synchronized (INSTANCE.infos) {
            DiagnosticInfo info = INSTANCE.infos.get(type);
            if (info == null) {
                try {
                    Constructor<T> ctor = type.getDeclaredConstructor();
                    // setAccessible lets a private no-argument constructor be called. A class
                    // without a no-argument constructor, or whose constructor throws, ends in
                    // IllegalStateException, and nothing is stored for it.
                    ctor.setAccessible(true);
                    info = ctor.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot create " + type.getName(), e);
                }
                INSTANCE.infos.put(type, info);
            }
            return type.cast(info);
        }
    }

    public void addProblems(@NonNull String tag, @NonNull String message) {
        MRGSLog.warning("MRGSIntegrationCheck [" + tag + "] " + message);
        synchronized (problems) {
            problems.add(tag + ": " + message);
        }
    }

    @NonNull
    public List<String> getProblems() {
        synchronized (problems) {
            // Returns a copy, so callers can iterate over it while other threads keep adding
            // problems.
            return new ArrayList<>(problems);
        }
    }
}
