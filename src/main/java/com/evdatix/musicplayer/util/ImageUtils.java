package com.evdatix.musicplayer.util;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageUtils {

    private static final int BLUR_RADIUS = 8;

    /**
     * A blurred copy of the bitmap, scaled down by inSampleSize first: a box blur run three times
     * across and down.
     */
    public static Bitmap createBlurredImageFromBitmap(Bitmap bitmap, Context context, int inSampleSize) {
        int width = Math.max(bitmap.getWidth() / inSampleSize, 1);
        int height = Math.max(bitmap.getHeight() / inSampleSize, 1);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, 1, width);
            boxBlur(buffer, pixels, height, width, width, 1);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel with its neighbours along one direction: lines of length count, step
     * apart inside a line and lineStep apart from line to line.
     */
    private static void boxBlur(int[] in, int[] out, int count, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < count; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(i - BLUR_RADIUS, 0); k <= Math.min(i + BLUR_RADIUS, count - 1); k++) {
                    int pixel = in[start + k * step];
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
