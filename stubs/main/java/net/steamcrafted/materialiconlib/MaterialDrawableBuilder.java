/*
 * Offers only eight IconValue constants, while the library's enum spans the whole Material Design
 * icon set, so code naming any other icon does not compile against this stub.
 */
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for the material icon library, which no registry serves. An icon is a placeholder: a
 * solid circle of the asked size in the asked colour, with the icon's word on it in black or white,
 * whichever reads on that colour.
 */
public class MaterialDrawableBuilder {

    public enum IconValue {
        SHUFFLE, REPEAT, REPEAT_ONCE, REPEAT_OFF, PLAY, PAUSE, SKIP_NEXT, SKIP_PREVIOUS
    }

    private final Context context;
    private IconValue icon = IconValue.PLAY;
    private int sizePx;
    private int color = Color.BLACK;

    private MaterialDrawableBuilder(Context context) {
        this.context = context;
    }

    public static MaterialDrawableBuilder with(Context context) {
        return new MaterialDrawableBuilder(context);
    }

    public MaterialDrawableBuilder setIcon(IconValue icon) {
        this.icon = icon;
        return this;
    }

    public MaterialDrawableBuilder setSizeDp(int sizeDp) {
        sizePx = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
        return this;
    }

    public MaterialDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public Drawable build() {
        final String word = icon.name().replace('_', ' ');
        final boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000;
        GradientDrawable drawable = new GradientDrawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                super.draw(canvas);
                paint.setColor(light ? Color.BLACK : Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(getBounds().height() / 5f);
                canvas.drawText(word, getBounds().exactCenterX(), getBounds().exactCenterY() + paint.getTextSize() / 3, paint);
            }
        };
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setSize(sizePx, sizePx);
        return drawable;
    }
}
