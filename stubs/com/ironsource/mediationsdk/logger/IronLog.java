// Stand-in for the ironSource SDK's logger (an ad service, not served here): lines go to logcat
// under the category's name, tagged with the calling method.
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public enum IronLog {
    ADAPTER_CALLBACK, ADAPTER_API, INTERNAL;

    public void verbose() { verbose(""); }
    public void verbose(String message) { Log.v(name(), caller() + " " + message); }
    public void error(String message) { Log.e(name(), caller() + " " + message); }

    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        return stack.length > 3 ? stack[3].getClassName() + "." + stack[3].getMethodName() : "";
    }
}
