/*
 * Collects IAnrReporter implementations found through ServiceLoader and forwards ANR errors to
 * those that report themselves active. Discovery is lazy and happens inside the synchronized
 * hasActive or report, so it runs once.
 */
package games.my.anrwatchdog;

import android.util.Log;

import games.my.anrwatchdog.errors.ANRError;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

public class AnrReporterRegistry {
    private final List<IAnrReporter> _reporters = new ArrayList<>();
    private boolean _registered;
    private void registerReporters(){
        if(_registered)
            return;
        // Set before loading, so a ServiceConfigurationError is not retried; reporters added
        // before the failure stay registered.
        _registered = true;

        ServiceLoader<IAnrReporter> loadedReporters = null;
        try {
            loadedReporters = ServiceLoader.load(IAnrReporter.class);
            for(IAnrReporter r : loadedReporters){
                if(r != null) {
                    Log.d("ANR WatchDog", "Registered ANR reporter: " + r.getClass().getName());
                    _reporters.add(r);
                }
            }
        } catch (ServiceConfigurationError e){
            Log.e("ANR WatchDog", "Failed to load ANR reporters", e);
        }
    }

    public synchronized boolean hasActive(){
        registerReporters();
        for(IAnrReporter r : _reporters){
            if(r.isActive())
                return true;
        }
        return false;
    }

    public synchronized void report(ANRError error){
        registerReporters();
        for(IAnrReporter r : _reporters){
            // isActive is checked on every call, so a reporter that becomes active later starts
            // receiving errors without registering again.
            if(r.isActive()){
                r.report(error);
            }
        }
    }
}
