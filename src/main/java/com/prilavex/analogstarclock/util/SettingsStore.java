/*
 * Builds one instance lazily around the named preferences file with the application as its
 * Context, and gives typed reads and writes over it; getInt, getBoolean, getString, putInt and
 * putBoolean only call the matching overload. StarEngine listens on PREFS_NAME, so every write
 * here reaches the wallpapers.
 */
package com.prilavex.analogstarclock.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilavex.analogstarclock.AppAnalogBubbleClock;

/**
 * The app's settings, kept in one preferences file that the clocks listen on. Each value is
 * written at once.
 */
public class SettingsStore {

    public static final String PREFS_NAME = "analog_star_clock";

    private static SettingsStore instance;

    private final SharedPreferences preferences;

    private SettingsStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads never build two instances; it works only after
     * AppAnalogBubbleClock.onCreate, whose instance supplies the Context.
     */
    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore(AppAnalogBubbleClock.getInstance());
        }
        return instance;
    }

    /**
     * The overload follows the default's type; a key stored under another type throws
     * ClassCastException, as SharedPreferences does.
     */
    public int get(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean get(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return get(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return get(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    public void put(String key, int value) {
        // apply makes the value readable at once and writes the file in the background.
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
