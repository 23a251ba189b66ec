/*
 * Shows a short toast with the given text.
 */
package com.evdatix.musicplayer.util;

import android.content.Context;
import android.widget.Toast;

public class EasyToast {

    public static void shortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
