/*
 * Reads and writes the user's settings in the default shared preferences. Each getInstance call
 * builds a new wrapper over those same preferences, so every wrapper sees the same values. Getters
 * return a default when a key is absent, and setters store values with apply().
 */
package com.evdatix.musicplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings, kept in the app's default shared preferences.
 */
public class PreferencesUtility {

    /**
     * Public because BaseActivity compares changed keys against these two.
     */
    public static final String ACCENT_COLOR = "accent_color";
    public static final String PRIMARY_COLOR = "primary_color";
    private static final String TOGGLE_GESTURE = "toggle_gesture";
    private static final String ALBUMS_IN_GRID = "albums_in_grid";
    private static final String ARTISTS_IN_GRID = "artists_in_grid";
    private static final String NOW_PLAYING_THEME = "now_playing_theme";

    private final SharedPreferences preferences;

    private PreferencesUtility(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferencesUtility getInstance(Context context) {
        return new PreferencesUtility(context);
    }

    public boolean getIsEnableGesture() {
        return preferences.getBoolean(TOGGLE_GESTURE, true);
    }

    public boolean isAlbumsInGrid() {
        return preferences.getBoolean(ALBUMS_IN_GRID, true);
    }

    public void setAlbumsInGrid(boolean inGrid) {
        // apply() updates the value in memory at once and writes it to disk in the background.
        preferences.edit().putBoolean(ALBUMS_IN_GRID, inGrid).apply();
    }

    public boolean isArtistsInGrid() {
        return preferences.getBoolean(ARTISTS_IN_GRID, true);
    }

    public void setArtistsInGrid(boolean inGrid) {
        preferences.edit().putBoolean(ARTISTS_IN_GRID, inGrid).apply();
    }

    public String getAccentThemeColor() {
        return preferences.getString(ACCENT_COLOR, "#e53935");
    }

    /**
     * The now-playing style's class name, Perfecto1 to Perfecto8.
     */
    public String getNowPlayingTheme() {
        // The default matches the first style item MainActivity adds, so that item is checked on
        // first use.
        return preferences.getString(NOW_PLAYING_THEME, "Perfecto1");
    }

    public void setNowPlayingTheme(String theme) {
        preferences.edit().putString(NOW_PLAYING_THEME, theme).apply();
    }
}
