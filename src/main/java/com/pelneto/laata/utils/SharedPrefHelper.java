/*
 * Wraps the default SharedPreferences in a singleton. init must run before getInstance, and both
 * fields are static. Objects are stored as Gson JSON strings and read back with a Type, while
 * strings and booleans are stored directly. Each write uses apply, which returns before the data
 * reaches disk.
 */
package com.pelneto.laata.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class SharedPrefHelper {
    private static SharedPrefHelper INSTANCE;
    private static SharedPreferences preferences;

    // initialize everything after application boot
    public static void init(Context context) {
        INSTANCE = new SharedPrefHelper();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPrefHelper getInstance() {
        if (INSTANCE == null)
            throw new RuntimeException("You must init SharedPrefHelper before calling getInstance()");
        else
            return INSTANCE;
    }

    public void write(String name, Object object) {
        String data = new Gson().toJson(object);
        preferences.edit().putString(name, data).apply();
        Log.d(getClass().getSimpleName(), "write: " + data);
    }

    public void writeString(String name, String value) {
        preferences.edit().putString(name, value).apply();
    }

    public void writeBoolean(String name, boolean value) {
        preferences.edit().putBoolean(name, value).apply();
    }

    public boolean readBoolean(String name) {
        // A key that was never written reads as true.
        return preferences.getBoolean(name, true);
    }

    /**
     * Gson writes null as the text "null", so the user key stays present and read parses it back
     * to null.
     */
    public void delete() {
        write("user", null);
    }

    /**
     * Taking a Type instead of a Class keeps generic arguments, e.g. a list type from a Gson
     * TypeToken. A key that is absent gives null.
     */
    public <T> T read(String key, Type type) {
        String data = preferences.getString(key, null);
        Log.d(getClass().getSimpleName(), "read: " + data);
        if (data != null) {
            return new Gson().fromJson(data, type);
        } else
            return null;
    }

    public String readString(String key) {
        return preferences.getString(key, null);
    }

    // check if this is the first time the app opened
    public boolean isFirstTime() {
        return preferences.getBoolean("is_first_time", true);
    }

    /**
     * From then on isFirstTime returns false until the preferences are cleared.
     */
    public void disableFirstTime() {
        preferences.edit().putBoolean("is_first_time", false).apply();
    }
}
