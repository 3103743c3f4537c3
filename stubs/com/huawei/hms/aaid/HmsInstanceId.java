// Stand-in for Huawei Mobile Services instance ids (com.huawei.hms.aaid.HmsInstanceId), which are
// not served here: hands out this app install's push token, made once and kept in preferences;
// null while push auto-init is off.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.push.HmsMessaging;

import java.util.UUID;

public final class HmsInstanceId {
    private static final String PREFS = "standin.hms.push";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public synchronized String getToken() {
        if (!HmsMessaging.getInstance(context).isAutoInitEnabled()) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
