/*
 * Checks ImageUtils.createBlurredImageFromBitmap on a picture whose left half is black and right
 * half white: the output is half size in each direction and mixes colour only across the edge.
 */
package com.evdatix.musicplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evdatix.musicplayer.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Test
    public void theBlurMixesBothSidesOfAnEdgeAndKeepsFlatColour() {
        Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        for (int x = 60; x < 120; x++) {
            for (int y = 0; y < 60; y++) {
                bitmap.setPixel(x, y, Color.WHITE);
            }
        }
        Bitmap blurred = ImageUtils.createBlurredImageFromBitmap(bitmap, Device.context(), 2);
        assertEquals(60, blurred.getWidth());
        assertEquals(30, blurred.getHeight());
        // The 120-pixel-wide input splits at x = 60, which is x = 30 at half scale, so this pixel
        // sits on the edge and its red channel must lie strictly between 60 and 200.
        int edge = Color.red(blurred.getPixel(30, 15));
        assertTrue(edge > 60 && edge < 200);
        assertEquals(Color.BLACK, blurred.getPixel(0, 15));
        assertEquals(Color.WHITE, blurred.getPixel(59, 0));
    }
}
