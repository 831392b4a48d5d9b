/*
 * Wraps a SharedPreferences instance with typed getters that supply defaults. Each setter opens an
 * editor, writes one value and saves it with apply, which commits asynchronously, so a read made
 * right after a write in the same process still sees the new value.
 */
package com.syrira.syriraSDK.config;

import android.content.SharedPreferences;

import java.util.Date;
import java.util.Map;

public final class PreferencesStore {
    public final SharedPreferences preferences;

    public PreferencesStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Returns 0 when the key is absent, so an absent key and a stored zero look the same to
     * callers.
     */
    public final Long getLong(String key) {
        return this.preferences.getLong(key, 0L);
    }

    public final Long getLongOr(String key, long defaultValue) {
        return this.preferences.getLong(key, defaultValue);
    }

    /**
     * Returns null when the key is absent.
     */
    public final String getString(String key) {
        return this.preferences.getString(key, null);
    }

    public final String getStringOr(String key, String defaultValue) {
        return this.preferences.getString(key, defaultValue);
    }

    public final Map<String, ?> getAll() {
        return this.preferences.getAll();
    }

    /**
     * Removes every key in this preferences instance, not only the ones written through this
     * class.
     */
    public final void clear() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.clear();
        editor.apply();
    }

    public final void putTimestamp(String key) {
        SharedPreferences.Editor editor = this.preferences.edit();
        // Stores the current wall-clock time as milliseconds since the epoch.
        editor.putLong(key, (new Date()).getTime());
        editor.apply();
    }

    public final void putLong(String key, long value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public final void putString(String key, String value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public final void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return this.preferences.getBoolean(key, defaultValue);
    }

    public final void remove(String key) {
        this.preferences.edit().remove(key).apply();
    }
}
