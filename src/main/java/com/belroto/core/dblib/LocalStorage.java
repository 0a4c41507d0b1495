package com.belroto.core.dblib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings kept on the device in one SharedPreferences file, so values outlive the
 * app's process. Every instance reads and writes the same file.
 */
public class LocalStorage {

    private static final String NAME = "LocalStorage";

    private SharedPreferences preferences;

    public LocalStorage(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
