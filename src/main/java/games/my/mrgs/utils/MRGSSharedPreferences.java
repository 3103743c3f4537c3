package games.my.mrgs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGService;

/** Private SharedPreferences of the SDK. */
public final class MRGSSharedPreferences {
    private MRGSSharedPreferences() {
    }

    @NonNull
    public static SharedPreferences newInstance(@NonNull String name) {
        return newInstance(MRGService.getAppContext(), name);
    }

    @NonNull
    public static SharedPreferences newInstance(@NonNull Context context, @NonNull String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
