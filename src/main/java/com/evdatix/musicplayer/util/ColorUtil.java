package com.evdatix.musicplayer.util;

import android.content.Context;
import android.graphics.Color;

/**
 * Colour helpers for the theme colours kept as "#rrggbb" strings.
 */
public class ColorUtil {

    public static int getColor(String color) {
        return Color.parseColor(color);
    }

    public static int getCurrentAccent(Context context) {
        return getColor(PreferencesUtility.getInstance(context).getAccentThemeColor());
    }
}
