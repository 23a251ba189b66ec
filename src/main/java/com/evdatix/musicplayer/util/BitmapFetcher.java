package com.evdatix.musicplayer.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapFetcher {

    /**
     * Draws the drawable on a bitmap of width by height pixels; a view not yet laid out gives at
     * least one pixel each way.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, Resources resources, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
