/*
 * Keeps this package's name for the support library's divider, adding no behaviour of its own.
 */
package com.evdatix.musicplayer.util;

import android.content.Context;

/**
 * The support library's list divider.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
