/*
 * Turns touch points into a password string: each point becomes an
 * EasyKnockPassword.EasyKnockType, EasyKnockPassword computes answers from them, and the answers
 * are flattened into text. Every field is static, so all callers share one configuration.
 * setDisplay stores the dpi passed to EasyKnockPassword, setOrientation marks the one rotation
 * slot passed to getAnswers, and setRotatedVariantPasswordChecking sets the flag given to its
 * constructor. Until setDisplay runs, the dpi passed on is 0.
 */
package com.android.server.power;

import android.graphics.Point;
import android.util.Slog;
import android.view.Surface;

import java.util.ArrayList;

public class PasswordConverter {
    private static final String TAG = KnockOnPowerController.TAG;
    private static final boolean DEBUG = KnockOnPowerController.NOTUSER_DEBUG;
    /**
     * Indexed by Surface rotation value 0 to 3; starts with only ROTATION_0 marked.
     */
    private static boolean[] mOrientations = { true, false, false, false };
    private static int N_TOUCH_SLOP;
    private static int leftShiftDist;

    private static final float VERIFIED_DIST = 0.3f;
    private static final float LEFTSHIFT_DIST = 2.0f;

    private static int LCD_MAX_X;
    private static int LCD_MAX_Y;
    private static int mDpi;
    private static boolean mRotationFixed = false;

    public static String convertPositionToPassword(ArrayList<Point> positions) {
        StringBuilder flattenedArray = new StringBuilder();
        ArrayList<EasyKnockPassword.EasyKnockType> mKnocks = new ArrayList<EasyKnockPassword.EasyKnockType>();

        int[] arr = new int[1];
        arr[0] = 0;
        int count = positions.size();

        for (int i = 0; i < count; i++) {
            Point p = null != positions ? positions.get(i) : null;
            // arr[0] becomes 1 once any point is non-null with x and y both above 0.
            arr[0] = (p != null && (p.x > 0 && p.y > 0)) ? (arr[0] | 1) : arr[0];
        }

        // An empty list, or one with no such point, gives an empty string.
        if (0 == count || 0 == arr[0]) {
            Slog.w(TAG, "invalid touch points!");
            return "";
        }

        // Convert positions to knocks
        for (int i = 0; i < count; i++) {
            mKnocks.add(new EasyKnockPassword.EasyKnockType(positions.get(i).x, positions.get(i).y));
        }

        EasyKnockPassword pw = new EasyKnockPassword(mDpi, mRotationFixed);

        if (DEBUG) {
            Slog.d(TAG, "mOrientations : " + mOrientations[0] + mOrientations[1] + mOrientations[2] + mOrientations[3]);
        }
        int[] answers = pw.getAnswers(mKnocks, mOrientations);

        // answers[0] is skipped and a newline follows every count values: 3 points and 7 answers
        // give answers 1 to 3, a newline, answers 4 to 6, and a newline.
        for (int i = 1; i < answers.length; i++) {
            flattenedArray.append(answers[i]);
            if ((i % count) == 0) {
                flattenedArray.append('\n');
            }
        }

        if (DEBUG) Slog.d(TAG, "Array[" + positions + "] string[" + flattenedArray + "]");
        return flattenedArray.toString();
    }

    public static void resetOrientation() {
        mOrientations[0] = false;
        mOrientations[1] = false;
        mOrientations[2] = false;
        mOrientations[3] = false;
    }

    public static void setDisplay(int dpi, int maxX, int maxY) {
        // dpi 480 gives a slop of 144 and a shift of 960; the casts drop fractions.
        N_TOUCH_SLOP = (int) (dpi *  VERIFIED_DIST);
        leftShiftDist = (int) (dpi * LEFTSHIFT_DIST);

        LCD_MAX_X = maxX;
        LCD_MAX_Y = maxY;
        mDpi = dpi;
    }

    public static void setOrientation(int orientation) {
        // Clearing first leaves exactly one slot true; unsupported values fall back to ROTATION_0.
        resetOrientation();
        switch (orientation) {
        case Surface.ROTATION_0:
        case Surface.ROTATION_90:
        case Surface.ROTATION_180:
        case Surface.ROTATION_270:
            if (null != mOrientations) {
                mOrientations[orientation] = true;
            }
            break;
        default:
            Slog.w(TAG, "not  supported rotation : " + orientation);
            if (null != mOrientations) {
                mOrientations[Surface.ROTATION_0] = true;
            }
        }
    }

    public static void setRotatedVariantPasswordChecking(boolean rotated) {
        mRotationFixed = rotated;
    }
}
