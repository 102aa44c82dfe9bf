package com.lge.imageutil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * The measures and filters behind ImageUtil. Those that JavaImageUtil also computes are handed
 * to it; the others work on the pixels here. Brightness is the BT.601 luma on 0..255. Filters
 * write into out, which has the size of in.
 */
class NativeImageUtil {

    static boolean nativeIsBrightByFrequency(Bitmap bitmap, int threshold) {
        return JavaImageUtil.isBrightByFreqency(bitmap, threshold);
    }

    static boolean nativeIsBrightByMean(Bitmap bitmap, int threshold) {
        return JavaImageUtil.isBrightByMean(bitmap, threshold);
    }

    static int nativeGetMeanColor(Bitmap bitmap) {
        return JavaImageUtil.getMeanColor(bitmap);
    }

    static int nativeGetModeColor(Bitmap bitmap, int notUsedBit) {
        return JavaImageUtil.getModeColor(bitmap, notUsedBit);
    }

    static int nativeGetBrightness(Bitmap bitmap) {
        return JavaImageUtil.getBrightness(bitmap);
    }

    /** The brightness inside the rectangle (the whole bitmap for a null one). */
    static int nativeGetBrightnessWithRect(Bitmap bitmap, Rect rect) {
        return JavaImageUtil.getBrightness(crop(bitmap, rect));
    }

    static int nativeGetBlur(Bitmap bitmap, int threshold) {
        return JavaImageUtil.getBlur(bitmap, threshold);
    }

    /** Per mille of the pixels whose brightness gradient exceeds the threshold. */
    static int nativeGetContourRatio(Bitmap bitmap, int threshold) {
        int[] g = gradient(bitmap);
        int n = 0;
        for (int v : g) {
            if (v > threshold) {
                n++;
            }
        }
        return (int) (1000L * n / g.length);
    }

    static int nativeGetContourRatioWithRect(Bitmap bitmap, int threshold, Rect region) {
        return nativeGetContourRatio(crop(bitmap, region), threshold);
    }

    /** Unsharp masking: each pixel pushed away from the mean of its (2*term+1)^2 box. */
    static void nativeGetSharpenImage(Bitmap in, Bitmap out, int term) {
        int[] p = pixels(in);
        int[] m = boxBlur(p, in.getWidth(), in.getHeight(), term);
        for (int i = 0; i < p.length; i++) {
            p[i] = Color.argb(Color.alpha(p[i]), clamp(2 * Color.red(p[i]) - Color.red(m[i])),
                    clamp(2 * Color.green(p[i]) - Color.green(m[i])),
                    clamp(2 * Color.blue(p[i]) - Color.blue(m[i])));
        }
        set(out, p);
    }

    static void nativeGetGrayscaledImage(Bitmap in, Bitmap out) {
        int[] p = pixels(in);
        for (int i = 0; i < p.length; i++) {
            int y = luma(p[i]);
            p[i] = Color.argb(Color.alpha(p[i]), y, y, y);
        }
        set(out, p);
    }

    /** Box smoothing over (2*range+1)^2 pixels. */
    static void nativeGetBlurredImage(Bitmap in, Bitmap out, int range) {
        set(out, boxBlur(pixels(in), in.getWidth(), in.getHeight(), range));
    }

    /** Smoothed colours cut to four levels a channel, with dark contour lines. */
    static void nativeGetCartoonizedImage(Bitmap in, Bitmap out) {
        int[] p = boxBlur(pixels(in), in.getWidth(), in.getHeight(), 1);
        int[] g = gradient(in);
        for (int i = 0; i < p.length; i++) {
            p[i] = g[i] > 64 ? Color.BLACK : Color.argb(Color.alpha(p[i]),
                    Color.red(p[i]) & 0xc0 | 0x20, Color.green(p[i]) & 0xc0 | 0x20,
                    Color.blue(p[i]) & 0xc0 | 0x20);
        }
        set(out, p);
    }

    /**
     * The image with each contour pixel (gradient over 64) marked in red: shape 0 marks the pixel,
     * a larger shape a cross with arms of that many pixels.
     */
    static void nativeGetContourMarkedImage(Bitmap in, Bitmap out, int shape) {
        int w = in.getWidth(), h = in.getHeight();
        int[] p = pixels(in);
        int[] g = gradient(in);
        for (int i = 0; i < g.length; i++) {
            if (g[i] > 64) {
                int x = i % w, y = i / w;
                for (int d = -shape; d <= shape; d++) {
                    if (x + d >= 0 && x + d < w) {
                        p[y * w + x + d] = Color.RED;
                    }
                    if (y + d >= 0 && y + d < h) {
                        p[(y + d) * w + x] = Color.RED;
                    }
                }
            }
        }
        set(out, p);
    }

    private static Bitmap crop(Bitmap bitmap, Rect rect) {
        return rect == null ? bitmap
                : Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    private static void set(Bitmap out, int[] p) {
        out.setPixels(p, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
    }

    private static int luma(int c) {
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    /** Brightness gradient magnitude of each pixel, from forward differences. */
    private static int[] gradient(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] p = pixels(b);
        int[] g = new int[p.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x, c = luma(p[i]);
                int dx = x + 1 < w ? luma(p[i + 1]) - c : 0;
                int dy = y + 1 < h ? luma(p[i + w]) - c : 0;
                g[i] = (int) Math.sqrt(dx * dx + dy * dy);
            }
        }
        return g;
    }

    private static int[] boxBlur(int[] p, int w, int h, int r) {
        int[] out = new int[p.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, rs = 0, gs = 0, bs = 0, n = 0;
                for (int yy = Math.max(0, y - r); yy <= Math.min(h - 1, y + r); yy++) {
                    for (int xx = Math.max(0, x - r); xx <= Math.min(w - 1, x + r); xx++) {
                        int c = p[yy * w + xx];
                        a += Color.alpha(c);
                        rs += Color.red(c);
                        gs += Color.green(c);
                        bs += Color.blue(c);
                        n++;
                    }
                }
                out[y * w + x] = Color.argb(a / n, rs / n, gs / n, bs / n);
            }
        }
        return out;
    }
}
