package com.evdatix.musicplayer.listeners;

/**
 * Told by BaseActivity when the accent or primary colour preference changes; the colour is "#rrggbb".
 */
public interface ColorChangeListener {
    void onAccentColorChanged(String color);

    void onPrimaryColorChanged(String color);
}
