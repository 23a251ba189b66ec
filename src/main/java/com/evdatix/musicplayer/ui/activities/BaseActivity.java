/*
 * From onCreate to onDestroy it listens to the default shared preferences and passes accent and
 * primary colour changes to one ColorChangeListener. Between onResume and onPause it installs its
 * Runnable as MusicPlayer's only listener, which forwards each change to the registered
 * NowPlayingFragment. Because the player holds a single listener, the activity resumed last gets
 * the updates, and pausing stops them.
 */
package com.evdatix.musicplayer.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.evdatix.musicplayer.listeners.ColorChangeListener;
import com.evdatix.musicplayer.nowplaying.NowPlayingFragment;
import com.evdatix.musicplayer.player.MusicPlayer;
import com.evdatix.musicplayer.util.PreferencesUtility;

/**
 * Tells the registered ColorChangeListener when the accent or primary colour preference changes,
 * and relays the player's changes to the now-playing screen while the activity is in front.
 */
public class BaseActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ColorChangeListener colorChangeListener;
    private NowPlayingFragment musicStateListener;

    /**
     * Kept in a field so the same instance is installed on every resume.
     */
    private final Runnable metaChanged = new Runnable() {
        @Override
        public void run() {
            // Player changes arriving before a fragment registers are dropped.
            if (musicStateListener != null) {
                musicStateListener.onMetaChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MusicPlayer.setMetaChangedListener(metaChanged);
    }

    @Override
    protected void onPause() {
        // Cleared before the activity leaves the front, so the player does not call into a paused
        // screen.
        MusicPlayer.setMetaChangedListener(null);
        super.onPause();
    }

    public void setColorChangeListener(ColorChangeListener listener) {
        colorChangeListener = listener;
    }

    public void setMusicStateListener(NowPlayingFragment listener) {
        musicStateListener = listener;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // With no colour listener registered, every preference change is ignored.
        if (colorChangeListener == null) {
            return;
        }
        if (PreferencesUtility.ACCENT_COLOR.equals(key)) {
            // The accent is read through PreferencesUtility, which supplies its default "#e53935"
            // when none is stored; the primary colour is passed as stored and is null if the key
            // was removed.
            colorChangeListener.onAccentColorChanged(PreferencesUtility.getInstance(this).getAccentThemeColor());
        } else if (PreferencesUtility.PRIMARY_COLOR.equals(key)) {
            colorChangeListener.onPrimaryColorChanged(sharedPreferences.getString(key, null));
        }
    }
}
