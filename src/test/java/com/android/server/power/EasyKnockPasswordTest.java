/*
 * Checks EasyKnockPassword.getAnswers against fixed answer arrays for two and four knock points,
 * using an instance built with 320 and false.
 */
package com.android.server.power;

import static org.junit.Assert.assertArrayEquals;

import com.android.server.power.EasyKnockPassword.EasyKnockType;

import java.util.ArrayList;

import org.junit.Test;

public class EasyKnockPasswordTest {

    /**
     * Reads the varargs as consecutive x, y pairs; an odd count would overrun at xy[i + 1].
     */
    private static ArrayList<EasyKnockType> points(float... xy) {
        ArrayList<EasyKnockType> points = new ArrayList<EasyKnockType>();
        for (int i = 0; i < xy.length; i += 2) {
            points.add(new EasyKnockType(xy[i], xy[i + 1]));
        }
        return points;
    }

    @Test
    public void twoGroupsGiveTheirCandidateCount() {
        int[] answers = new EasyKnockPassword(320, false).getAnswers(points(300, 600, 800, 600));
        assertArrayEquals(new int[] {2, 1, 2, 3, 4}, answers);
    }

    @Test
    public void threeGroupsUseRotations() {
        // Four points at the corners, with the four boolean flags passed as given; the expected
        // array is longer than in the two-point case.
        int[] answers = new EasyKnockPassword(320, false).getAnswers(points(100, 100, 900, 100, 100, 900, 900, 900), true, true, false, false);
        assertArrayEquals(new int[] {2, 1, 2, 3, 4, 3, 1, 4, 2}, answers);
    }
}
