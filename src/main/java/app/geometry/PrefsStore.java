package app.geometry;

import android.content.Context;
import android.content.SharedPreferences;

import vn.dordera.base.MainApplication;

/** The app's settings: values stored as JSON through MainApplication.gson in SharedPreferences. */
public class PrefsStore {
    private static final PrefsStore instance = new PrefsStore();

    public static PrefsStore getInstance() {
        return instance;
    }

    private static SharedPreferences preferences() {
        return MainApplication.instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The stored value of key, or defaultValue when none is stored. */
    public <T> T getValue(String key, Class<T> type, T defaultValue) {
        String json = preferences().getString(key, null);
        return json == null ? defaultValue : MainApplication.instance.gson.fromJson(json, type);
    }

    public void putValue(String key, Object value) {
        preferences().edit().putString(key, MainApplication.instance.gson.toJson(value)).apply();
    }
}
