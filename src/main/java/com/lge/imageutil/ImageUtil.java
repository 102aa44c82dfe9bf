package com.lge.imageutil;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Front end that checks for a null bitmap and then hands the work to NativeImageUtil or
 * JavaImageUtil. Contour, sharpen, grayscale, blur-image, cartoon and contour-marker calls have no
 * Java path and always go native.
 */
public class ImageUtil {
    public static final String VERSION = "v0.1.7";
    
    /**
     * This is a compile-time true, so every method that branches on it takes the native call. The
     * Java branches run only if this is changed, so their signatures must stay in step with the
     * native ones.
     */
    private static final boolean USE_NDK = true;
    
    /**
     * Returns whether the bitmap image is bright or not
     * 
     * @param bitmap input bitmap to calculate brightness
     * @param threshold the threshold to prove
     * @return boolean true if it is bright image
     */
    public static boolean isBright(Bitmap bitmap, int threshold) {
        // There is no null check here because isBrightByFrequency does it, and when USE_NDK is
        // true that is the only branch that runs.
        return USE_NDK ? isBrightByFrequency(bitmap, threshold) : JavaImageUtil.isBrightByFreqency(bitmap, threshold);
    }

    /**
     * Returns whether the bitmap image is bright or not
     * (the threshold is a sort of frequency value of brightness)
     * 
     * @param bitmap input bitmap to calculate brightness
     * @param threshold the threshold to prove
     * @return boolean true if it is bright image
     */
    public static boolean isBrightByFrequency(Bitmap bitmap, int threshold) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        // On the Java path the threshold is on a 0..255 brightness scale. Values outside it are
        // clamped before being scaled by 1000.
        return USE_NDK ? NativeImageUtil.nativeIsBrightByFrequency(bitmap, threshold) : JavaImageUtil.isBrightByFreqency(bitmap, threshold);
    }

    /**
     * Returns whether the bitmap image is bright or not
     * (the threshold is a average brightness value)
     * 
     * @param bitmap input bitmap to calculate brightness
     * @param threshold the threshold to prove
     * @return boolean true if it is bright image
     */
    public static boolean isBrightByMean(Bitmap bitmap, int threshold) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        // On the Java path the threshold is compared directly with a mean brightness of 0..255. A
        // mean equal to the threshold counts as dark.
        return USE_NDK ? NativeImageUtil.nativeIsBrightByMean(bitmap, threshold) : JavaImageUtil.isBrightByMean(bitmap, threshold);
    }

    /**
     * Returns average color value of the bitmap image
     * 
     * @param bitmap input bitmap to calculate color average
     * @return RGB color value
     */
    public static int getMeanColor(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        return USE_NDK ? NativeImageUtil.nativeGetMeanColor(bitmap) : JavaImageUtil.getMeanColor(bitmap);
    }

    /**
     * Returns mode color value of the bitmap image.
     * Color mode means the most frequent color in the image.
     * 
     * @param bitmap input bitmap to calculate color mode
     * @param notUsedBit color quantization parameter
     * @return mode color value
     */
    public static int getModeColor(Bitmap bitmap, int notUsedBit) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        // The same value reaches JavaImageUtil.getModeColor as colorStep. There it becomes a bit
        // count by rounding up to a power of two, so 16 drops 4 bits and 17 drops 5.
        return USE_NDK ? NativeImageUtil.nativeGetModeColor(bitmap, notUsedBit) : JavaImageUtil.getModeColor(bitmap, notUsedBit);
    }

    /**
     * Returns brightness value of the bitmap image. 
     * Brightness value is calculated by using RGB components of pixels.
     * 
     * @param bitmap input bitmap to calculate brightness
     * @return brightness value
     */
    public static int getBrightness(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        return USE_NDK ? NativeImageUtil.nativeGetBrightness(bitmap) : JavaImageUtil.getBrightness(bitmap);
    }
    
    /**
     * Returns brightness value of the bitmap image.
     * Brightness value is calculated by using RGB components of pixels.
     * 
     * @param bitmap bitmap to calculate brightness
     * @param rect the rectangle which will be calculated
     * @return brightness value
     */
    public static int getBrightness(Bitmap bitmap, Rect rect) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        // On the Java path the rectangle is ignored and 0 is returned.
        return USE_NDK ? NativeImageUtil.nativeGetBrightnessWithRect(bitmap, rect) : JavaImageUtil
                .getBrightness(bitmap, rect);
    }

    /**
     * Returns blur value of the bitmap image.
     * 
     * @param bitmap bitmap to calculate blur
     * @return blur value
     */
    public static int getBlur(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        // On the Java path 10000 is an edge threshold in the units of its brightness sum, which
        // runs from 0 to 255000.
        return USE_NDK ? NativeImageUtil.nativeGetBlur(bitmap, 10000) : JavaImageUtil.getBlur(bitmap, 10000);
    }

    /**
     * Returns contour ratio(how much contour the bitmap image has) of the bitmap image. 
     * 
     * @param bitmap bitmap to calculate ratio
     * @param threshold edge threshold 
     * @return contour ratio value
     */
    public static int getContourRatio(Bitmap bitmap, int threshold) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        // This uses the native call whatever USE_NDK is set to.
        return NativeImageUtil.nativeGetContourRatio(bitmap, threshold);
    }
    
    /**
    * Returns contour ratio(how much contour the bitmap image has) of the bitmap image. 
    * 
    * @param bitmap bitmap to calculate ratio
    * @param threshold edge threshold 
    * @param region rectangle to calculate
    * @return contour ratio value
    */
   public static int getContourRatio(Bitmap bitmap, int threshold, Rect region) {
       if (bitmap == null) {
           throw new IllegalArgumentException("bitmap is null");
       }
       return NativeImageUtil.nativeGetContourRatioWithRect(bitmap, threshold, region);
   }
    /**
     * Returns sharpen image of the bitmap image. 
     * 
     * @param bitmap input bitmap image
     * @param term  range of pixel to convolution kernel
     * @return sharpen image
     */
    public static Bitmap getSharpenImage(Bitmap bitmap, int term) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        // The result is drawn into a new bitmap with the input's size and config, so each call
        // allocates a full-size bitmap.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        NativeImageUtil.nativeGetSharpenImage(bitmap, output, term);
        return output;
    }

    /**
     * Returns grayscaled image of the bitmap image. 
     * 
     * @param bitmap input bitmap image
     * @return grayscaled image
     */
    public static Bitmap getGrayscaledImage(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        NativeImageUtil.nativeGetGrayscaledImage(bitmap, output);
        return output;
    }

    /**
     * Returns blurred image of the bitmap image.
     * 
     * @param bitmap input bitmap image
     * @param range  range of pixel to apply smoothing
     * @return blurred image
     */
    public static Bitmap getBlurredImage(Bitmap bitmap, int range) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        NativeImageUtil.nativeGetBlurredImage(bitmap, output, range);
        return output;
    }
    /**
     *  Returns a cartoonized(graphic touched) image of the bitmap image.
     * 
     * @param bitmap input bitmap image
     * @return cartoonized image
     */
    public static Bitmap getCatoonizedImage(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        NativeImageUtil.nativeGetCartoonizedImage(bitmap, output);
        return output;
    }  
    
    /**
     * Returns an image of marked contour.
     * 
     * @param bitmap input bitmap image
     * @param shape marker shape
     * @return marked image
     */
    public static Bitmap getContourMarkedImage(Bitmap bitmap, int shape) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        NativeImageUtil.nativeGetContourMarkedImage(bitmap, output, shape);
        return output;
    }
    
}
