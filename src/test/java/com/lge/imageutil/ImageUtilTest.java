/*
 * Checks ImageUtil's brightness, colour, contour and blur measures and its filtered copies on
 * 32x32 bitmaps made of two solid halves, so that each expected value can be worked out by hand.
 */
package com.lge.imageutil;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {
    /** 32x32: the left half `left`, the right half `right`. */
    static Bitmap halves(int left, int right) {
        // The whole bitmap is first filled with the right colour, then columns 0 to 15 are painted
        // with the left colour.
        Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        b.eraseColor(right);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 16; x++) {
                b.setPixel(x, y, left);
            }
        }
        return b;
    }

    @Test
    public void brightness() {
        Bitmap b = halves(Color.WHITE, Color.BLACK);
        // Half the pixels at 255 and half at 0 give a mean of 127.5, reported as 127; each half
        // alone gives 255 and 0.
        assertEquals(127, ImageUtil.getBrightness(b));
        assertEquals(255, ImageUtil.getBrightness(b, new Rect(0, 0, 16, 32)));
        assertEquals(0, ImageUtil.getBrightness(b, new Rect(16, 0, 32, 32)));
        // White next to Color.GRAY (136) has a mean of about 195, well above 100.
        assertTrue(ImageUtil.isBright(halves(Color.WHITE, Color.GRAY), 100));
        assertFalse(ImageUtil.isBrightByFrequency(b, 100));
        // The mean of 127 passes threshold 100 but not 127, so the mean must be strictly above the
        // threshold. By frequency, the same bitmap is not bright at 100.
        assertTrue(ImageUtil.isBrightByMean(b, 100));
        assertFalse(ImageUtil.isBrightByMean(b, 127));
        assertThrows(IllegalArgumentException.class, () -> ImageUtil.getBrightness(null));
    }

    @Test
    public void meanAndModeColor() {
        // Red next to blue gives 255/2 = 127 in red and blue, with the fraction dropped.
        assertEquals(Color.rgb(127, 0, 127), ImageUtil.getMeanColor(halves(Color.RED, Color.BLUE)));
        Bitmap b = halves(Color.RED, Color.GREEN);
        // One extra red pixel makes red the majority, 513 pixels to 511.
        b.setPixel(31, 31, Color.RED);
        // With bucket size 16, red 255 lands in bucket 15 and is reported as 15 × 16 = 240.
        assertEquals(Color.rgb(240, 0, 0), ImageUtil.getModeColor(b, 16));
    }

    @Test
    public void blurAndContourRatio() {
        Bitmap b = halves(Color.WHITE, Color.BLACK);
        assertEquals(31, ImageUtil.getContourRatio(b, 100));
        assertEquals(0, ImageUtil.getContourRatio(b, 255));
        // The 8x8 top-left corner is all white and holds no edge, so its ratio is 0.
        assertEquals(0, ImageUtil.getContourRatio(b, 100, new Rect(0, 0, 8, 8)));
        // A hard black-and-white step counts as no blur.
        assertEquals(0, ImageUtil.getBlur(b));
    }

    @Test
    public void sharpDarkOnLightEdgeIsNotBlurred() {
        Bitmap b = halves(Color.rgb(100, 100, 100), Color.rgb(210, 210, 210));
        for (int y = 0; y < 32; y++) {
            // Column 15 is repainted light, which moves the edge one column left; the result must
            // still count as sharp.
            b.setPixel(15, y, Color.rgb(210, 210, 210));
        }
        assertEquals(0, ImageUtil.getBlur(b));
    }

    @Test
    public void filteredCopies() {
        Bitmap b = halves(Color.WHITE, Color.BLACK);
        // 76 is 0.299 × 255 with the fraction dropped, the usual luma weight for red.
        assertEquals(Color.rgb(76, 76, 76), ImageUtil.getGrayscaledImage(halves(Color.RED, Color.RED)).getPixel(3, 3));
        // At column 15, a radius-1 box covers two white columns and one black one: 2/3 × 255 =
        // 170.
        assertEquals(Color.rgb(170, 170, 170), ImageUtil.getBlurredImage(b, 1).getPixel(15, 5));
        Bitmap sharp = ImageUtil.getSharpenImage(halves(Color.GRAY, Color.rgb(200, 200, 200)), 1);
        // Twice the pixel minus its 3x3 mean: 2 × 136 − 157 = 115, so the dark side of the edge is
        // pushed darker.
        assertEquals(Color.rgb(115, 115, 115), sharp.getPixel(15, 5));
        assertEquals(Color.rgb(0xe0, 0x20, 0x20), ImageUtil.getCatoonizedImage(halves(Color.RED, Color.RED)).getPixel(3, 3));
        Bitmap marked = ImageUtil.getContourMarkedImage(b, 1);
        // Width 1 marks both columns 14 and 15 on the white side of the edge, while column 13
        // keeps its colour.
        assertEquals(Color.RED, marked.getPixel(15, 5));
        assertEquals(Color.RED, marked.getPixel(14, 5));
        assertEquals(Color.WHITE, marked.getPixel(13, 5));
        Bitmap types = JavaImageUtil.getEdgeTypeMarkedImage(halves(Color.GRAY, Color.GRAY));
        // A flat gray image keeps its gray value 136 in the edge-type map.
        assertEquals(Color.rgb(136, 136, 136), types.getPixel(20, 20));
    }
}
