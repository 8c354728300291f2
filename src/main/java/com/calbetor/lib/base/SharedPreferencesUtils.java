/*
 * Wraps one private SharedPreferences file with typed float and int getters and setters. Every put
 * goes to one shared editor, and reads keep returning the old values until apply() writes the
 * pending changes.
 */
package com.calbetor.lib.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and edits one SharedPreferences file; edits are kept only after apply().
 */
public class SharedPreferencesUtils {
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public SharedPreferencesUtils(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // The editor lives as long as the object, so puts from several calls pile up and one
        // apply() writes them together.
        editor = preferences.edit();
    }

    public float get(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public int get(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void put(String key, float value) {
        editor.putFloat(key, value);
    }

    public void put(String key, int value) {
        editor.putInt(key, value);
    }

    public void apply() {
        editor.apply();
    }
}
