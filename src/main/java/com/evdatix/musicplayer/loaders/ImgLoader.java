/*
 * Builds a drawable that fills its bounds with a colour and draws a white text label at the
 * centre; it is used where album or artist art is not available.
 */
package com.evdatix.musicplayer.loaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Drawables shown in place of album or artist art that failed to load.
 */
public class ImgLoader {

    /**
     * A drawable filled with the colour resource, with the text in white across its middle.
     */
    public static Drawable getTextDrawable(Context context, String text, int colorRes) {
        // The colour is resolved once, here. A null text becomes an empty label, so drawText never
        // receives null.
        final int color = ContextCompat.getColor(context, colorRes);
        final String label = text == null ? "" : text;
        return new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                canvas.drawColor(color);
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                // Text size scales with the bounds: a 240 px tall tile gets 30 px text. The
                // baseline sits a third of that, 10 px, below the centre at 130, so the letters
                // look vertically centred.
                paint.setTextSize(bounds.height() / 8f);
                canvas.drawText(label, bounds.exactCenterX(), bounds.exactCenterY() + paint.getTextSize() / 3, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                // Alpha and the colour filter reach only the paint. They change the text but not
                // the background filled by drawColor.
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                // Reported as opaque because draw fills the whole canvas with the colour before
                // drawing the text.
                return PixelFormat.OPAQUE;
            }
        };
    }
}
