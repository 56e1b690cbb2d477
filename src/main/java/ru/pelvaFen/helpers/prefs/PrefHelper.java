/*
 * Wraps one private SharedPreferences file, reading each key with a default and writing one key
 * per edit. Callers build a new wrapper on every call. The platform returns the same preferences
 * object for a given name within a process, so a value written through one wrapper is visible
 * through the next.
 */
package ru.pelvaFen.helpers.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A SharedPreferences file of the given name.
 */
public class PrefHelper {
    private final SharedPreferences mPref;

    public PrefHelper(Context context, String name) {
        mPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return mPref.getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        // apply changes the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value.
        mPref.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    public void saveString(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }
}
