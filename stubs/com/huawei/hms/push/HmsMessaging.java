// Stand-in for Huawei Mobile Services push (com.huawei.hms.push.HmsMessaging), which is not
// served here: holds the auto-init flag that HmsInstanceId's stand-in honours.
package com.huawei.hms.push;

import android.content.Context;

public final class HmsMessaging {
    private static final String PREFS = "standin.hms.push";
    private static final String KEY_AUTO_INIT = "auto_init";

    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public void setAutoInitEnabled(boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AUTO_INIT, enabled).apply();
    }

    public boolean isAutoInitEnabled() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AUTO_INIT, false);
    }
}
