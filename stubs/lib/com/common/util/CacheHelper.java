// Stand-in for the app's shared storage helper (not served here; callers used several names):
// each model kept as JSON (Gson) in one SharedPreferences file.
package com.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class CacheHelper {
    private static final String FILE = "garletor_cache";
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /* Returns null when nothing is stored under the key or the stored text does not parse. */
    public static <T> T get(Context context, String key, Class<T> cls) {
        String json = prefs(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static void put(Context context, String key, Object value) {
        prefs(context).edit().putString(key, gson.toJson(value)).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
