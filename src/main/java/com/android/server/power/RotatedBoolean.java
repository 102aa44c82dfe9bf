/*
 * Matches three knock points against fixed path shapes over nodes 1 to 4, and grows matched paths
 * one knock at a time. Each shape test measures leg 1 (knock 1 to 2) and leg 2 (knock 2 to 3): the
 * ratio of their lengths, the cosine of the turn between them and the sign of their cross product.
 * getFirstSequence and getStrictSequence return starting three-node paths that begin at 1.
 * getNextSequence takes those paths plus the next triple of knocks and appends one node to each
 * path whose last step fits the new turn. addRotations expands a length-prefixed node array with
 * three copies rotated through ROTATE.
 */
package com.android.server.power;

import java.util.ArrayList;
import java.util.List;

public class RotatedBoolean {
    /**
     * Row r sends node n to ROTATE[r][n - 1]. Row 0 keeps every node, row 2 swaps 1 with 4 and 2
     * with 3, and rows 1 and 3 cycle 1→2→4→3 in opposite directions, so applying row 1 twice
     * equals row 2. Node values outside 1 to 4 would index past a row.
     */
    public final static int[][] ROTATE = { {1, 2, 3, 4}, {2, 4, 1, 3}, {4, 3, 2, 1}, {3, 1, 4, 2} };

    /**
     * Cosine bounds for cosTheta, the turn between leg 1 and leg 2. A cosine between MIN_90 and
     * MAX_90 is a turn of about 60° to 135°, one between MIN_45 and MAX_45 is about 105° to 160°,
     * and one below MAX_0 is more than 150°, where knock 3 heads back toward knock 1. The first
     * two windows overlap for cosines from -0.7071 to -0.2588, so one turn can pass both.
     */
    final static float MAX_90 = 0.49999997f;
    final static float MAX_45 = -0.25881898f;
    final static float MAX_0 = -0.8660254f;

    final static float MIN_45 = -0.9396926f;
    final static float MIN_90 = -0.70710677f;

    /**
     * A leg counts as lying along an axis when |dx| or |dy| exceeds this share of its length,
     * which puts it within about 15° of that axis.
     */
    final static float HORIZONTAL = 0.9659258f;

    /**
     * For a length ratio r, leg 2 passes when (r - 0.6) * d12 < d23 < (r + 1.5) * d12. So r = 1
     * allows 0.4 to 2.5 times leg 1, r = 1.41421 about 0.81 to 2.91, and r = 0.707107 about 0.11
     * to 2.21.
     */
    final static float DIST_MIN_FACTOR = -0.6f;
    final static float DIST_MAX_FACTOR = 1.5f;

    /**
     * ks[0] holds the count n of node values that start at ks[1]. The method sets ks[0] to 4n and
     * writes three mapped copies of the first n * rotations values right after them, using ROTATE
     * rows 1, 2 and 3 in turn, so ks needs at least 1 + 4 * n * rotations slots. With rotations 1,
     * {2, 1, 3, ...} becomes {8, 1, 3, 2, 1, 4, 2, 3, 4}.
     */
    public static void addRotations(int[] ks, int rotations) {
        int arr_len = ks[0];
        int new_arr_len = arr_len * 4;
        int index = arr_len * rotations + 1;

        // arr_len keeps the old count, so overwriting ks[0] here does not change the ranges copied
        // below.
        ks[0] = new_arr_len;
        for (int rotation = 1; rotation <= 3; rotation++) {
            int[] map = ROTATE[rotation];
            for (int j = 1; j <= arr_len * rotations; j++) {
                ks[index] = map[ks[j] - 1];
                index++;
            }
        }
    }

    /**
     * Returns every three-node path from node 1 whose shape fits the three knocks. There can be
     * several, since the 90° and 45° windows overlap and the two 45° length ranges overlap for
     * ratios of about 0.81 to 2.21. A negative cross product selects {1,3,4}, {1,3,2} and {1,4,2}
     * in place of {1,2,4}, {1,2,3} and {1,4,3}; the three return paths are added on either side.
     * Example: (0,0), (100,0), (100,100) gives cosTheta 0 and cross product 10000, so only {1,2,4}
     * is returned.
     */
    public static List<int[]> getFirstSequence(EasyKnockPassword.EasyKnockType knockFirst,
                                                    EasyKnockPassword.EasyKnockType knockSecond, EasyKnockPassword.EasyKnockType knockThird) {
        List<int[]> knocks = new ArrayList<int[]>();
        float dx1, dy1, dx2, dy2;

        dx1 = (knockSecond.x_coord) - (knockFirst.x_coord);
        dy1 = (knockSecond.y_coord) - (knockFirst.y_coord);
        dx2 = (knockThird.x_coord) - (knockSecond.x_coord);
        dy2 = (knockThird.y_coord) - (knockSecond.y_coord);

        // If two knocks coincide, a distance is 0, cosTheta becomes 0/0, which is NaN, and every
        // window test fails, so nothing is added.
        float distKnock1_Knock2 = (float) Math.sqrt((dx1 * dx1) + (dy1 * dy1));
        float distKnock2_Knock3 = (float) Math.sqrt((dx2 * dx2) + (dy2 * dy2));
        float cosTheta = ((dx1 * dx2) + (dy1 * dy2)) / (distKnock1_Knock2 * distKnock2_Knock3);

        // Equal to dx1 * dy2 - dy1 * dx2. Its sign gives the side knock 3 turns to, and a
        // collinear triple gives 0 and takes the else branch.
        float crossProduct = (-dy1) * dx2 + (dx1) * dy2;

        if (crossProduct < 0) {
            // count angle of Eq(2'), Eq(3')
            if ((1 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 &&
                    (1 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3) {
                if (MIN_90 < cosTheta && MAX_90 > cosTheta) {
                    int[] eq3 = { 1, 3, 4 };
                    knocks.add(eq3);
                }

                if ((1 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 &&
                        (1 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3) {

                    // A turn over 150° adds all three return paths 1→x→1. Their last steps 2→1,
                    // 3→1 and 4→1 have three different types in getNextSequence, so each is
                    // extended by a different set of later turns.
                    if (MAX_0 > cosTheta) {
                        int[][] eq1or2 = { { 1, 2, 1 }, { 1, 3, 1 }, { 1, 4, 1 } };
                        knocks.add(eq1or2[0]);
                        knocks.add(eq1or2[1]);
                        knocks.add(eq1or2[2]);
                    }
                }
            }

            // count angle of Eq(4'), Eq(7')
            // Eq(4'), Eq(7')
            if ((1.41421 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 &&
                    (1.41421 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3) {
                // Leg 2 about 1.41421 times leg 1 with a 105° to 160° turn gives {1,3,2}, the
                // mirror of {1,2,3}.
                if (MIN_45 < cosTheta && MAX_45 > cosTheta) {
                    int[] eq4 = { 1, 3, 2 };
                    knocks.add(eq4);
                }
            }

            // Eq(5'), Eq(8')
            if ((0.707107 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 &&
                    (0.707107 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3) {

                // Leg 2 about 0.707107 times leg 1 with the same turn gives {1,4,2}, the mirror of
                // {1,4,3}.
                if (MIN_45 < cosTheta && MAX_45 > cosTheta) {
                    int[] eq5 = { 1, 4, 2 };
                    knocks.add(eq5);
                }
            }

        } else {

            if ((1 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 &&
                    (1 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3) {
                if (MIN_90 < cosTheta && MAX_90 > cosTheta) {
                    int[] eq2 = { 1, 2, 4 };
                    knocks.add(eq2);
                }

                if (MAX_0 > cosTheta) {
                    int[][] eq1or2 = { { 1, 2, 1 }, { 1, 3, 1 }, { 1, 4, 1 } };
                    knocks.add(eq1or2[0]);
                    knocks.add(eq1or2[1]);
                    knocks.add(eq1or2[2]);
                }

            }

            // Eq(4), Eq(7)
            if ((1.41421 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 &&
                    (1.41421 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3) {
                if (MIN_45 < cosTheta && MAX_45 > cosTheta) {
                    int[] eq4 = { 1, 2, 3 };
                    knocks.add(eq4);
                }
            }

            // Eq(5), Eq(8)
            if ((0.707107 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 &&
                    (0.707107 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3) {
                if (MIN_45 < cosTheta && MAX_45 > cosTheta) {
                    int[] eq5 = { 1, 4, 3 };
                    knocks.add(eq5);
                }
            }

        }

        return knocks;
    }

    /**
     * Returns longer copies of the paths in sequences, chosen by the turn the three knocks make;
     * the input arrays are only read. The angle and length tests match getFirstSequence but set
     * slots of boolAdd, and each set slot extends only paths whose last step has the matching
     * type. A path with no matching slot is left out of the result, and a path matching several
     * slots yields several paths. Every path needs at least two elements, since its last two are
     * read.
     */
    public static List<int[]> getNextSequence(List<int[]> sequences, EasyKnockPassword.EasyKnockType knockFirst,
                                                    EasyKnockPassword.EasyKnockType knockSecond, EasyKnockPassword.EasyKnockType knockThird) {
        List<int[]> knocks = new ArrayList<int[]>();
        boolean boolAdd[] = new boolean[9];
        int[] knock = null;
        float dx1, dy1, dx2, dy2;

        dx1 = (knockSecond.x_coord) - (knockFirst.x_coord);
        dy1 = (knockSecond.y_coord) - (knockFirst.y_coord);
        dx2 = (knockThird.x_coord) - (knockSecond.x_coord);
        dy2 = (knockThird.y_coord) - (knockSecond.y_coord);

        int node, turn, value;
        int sequencesSize = sequences.size();
        int[] sequenceTurn = new int[sequencesSize];
        int[] sequenceValue = new int[sequencesSize];


        // initialize
        for (int i = 0; i < sequences.size(); i++) {

            knock = sequences.get(i);
            node = knock[knock.length - 2];
            turn = knock[knock.length - 1];
            // Codes the last step as 4 * node + turn, so 2→4 gives 12 and 1→3 gives 7.
            value = 4 * node + turn;
            sequenceValue[i] = value;

            // sequenceTurn = 2 : straight case
            // sequenceTurn = 1 : rotated case
            // sequenceTurn = 0 : origin case

            if (turn + node == 5) {
                sequenceTurn[i] = 2;
            } else if((sequenceValue[i] == 6)	||
                    (sequenceValue[i] == 12)	||
                    (sequenceValue[i] == 19)	||
                    (sequenceValue[i] == 13)) {
                sequenceTurn[i] = 1;
            }
        }

        float distKnock1_Knock2 = (float) Math.sqrt((dx1 * dx1) + (dy1 * dy1));
        float distKnock2_Knock3 = (float) Math.sqrt((dx2 * dx2) + (dy2 * dy2));
        float cosTheta = ((dx1 * dx2) + (dy1 * dy2)) / (distKnock1_Knock2 * distKnock2_Knock3);

        int i, j;

        float crossProduct = (-dy1) * dx2 + (dx1) * dy2;

        // With a negative cross product, a 60° to 135° turn sets slot 5, the 1.41421 range sets 4
        // and the 0.707107 range sets 6. Otherwise these set 2, 1 and 8. A turn over 150° sets 0,
        // 3 and 7 on either side, one slot per step type.
        if (crossProduct < 0) {
            // count angle of Eq(2'), Eq(3')
            // Eq(2'), Eq(3')
            if (	(1 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 &&
                    (1 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3) {
                if (MIN_90 < cosTheta && MAX_90 > cosTheta) {
                    boolAdd[5] = true;
                }

                if ((1 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3 &&
                        (1 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3) {
                    if (MAX_0 > cosTheta) {
                        boolAdd[0] = true;
                        boolAdd[7] = true;
                        boolAdd[3] = true;
                    }
                }
            }

            // Eq(4'), Eq(7')
            if ((1.41421 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 &&
                    (1.41421 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3) {
                if (MIN_45 < cosTheta && MAX_45 > cosTheta) {
                    boolAdd[4] = true;
                }
            }

            // Eq(5'), Eq(8')
            if ((0.707107 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 &&
                    (0.707107 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3) {

                if (MIN_45 < cosTheta && MAX_45 > cosTheta) {
                    boolAdd[6] = true;
                }
            }

        } else {
            // Eq(2), Eq(3)
            if (	(1 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 &&
                    (1 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3) {
                if (MIN_90 < cosTheta && MAX_90 > cosTheta) {
                    boolAdd[2] = true;
                }

                if ((1 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3 &&
                        (1 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3) {
                    if (MAX_0 > cosTheta) {
                        boolAdd[0] = true;
                        boolAdd[7] = true;
                        boolAdd[3] = true;
                    }
                }
            }

            // Eq(4), Eq(7)
            if (	(1.41421 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 &&
                    (1.41421 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3) {
                if (MIN_45 < cosTheta && MAX_45 > cosTheta) {
                    boolAdd[1] = true;
                }
            }

            // Eq(5), Eq(8)
            if (	(0.707107 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 &&
                    (0.707107 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3) {
                if (MIN_45 < cosTheta && MAX_45 > cosTheta) {
                    boolAdd[8] = true;
                }
            }
        }

        // boolAdd[0..8] != file map position of knock motion.
        // eq1 = map[0], eq2 = map[1], eq3 = map[2];
        // eq4 = map[3], eq5 = map[4], eq7 = map[5];
        // eq8 = map[6], eq9 = map[7], eq10 = map[8];

        // eq1
        if (boolAdd[0]) {
            // Slot 0 sends type-1 paths back to their previous node. After the copy loop j equals
            // knock.length, so knock[j - 2] is the second-to-last node, and {1,2,4} becomes
            // {1,2,4,2}.
            for (i = 0; i < sequencesSize; i++) {
                if (sequenceTurn[i] == 1) {
                    knock = sequences.get(i);
                    int[] appendKnock = new int[knock.length+1];

                    for(j = 0; j < knock.length; j++) {
                        appendKnock[j] = knock[j];
                    }
                    appendKnock[j] = knock[j-2];
                    knocks.add(appendKnock);
                }
            }
        }

        // eq2
        if (boolAdd[1]) {
            for (i = 0; i < sequencesSize; i++) {
                if (sequenceTurn[i] == 1) {
                    knock = sequences.get(i);
                    int[] appendKnock = new int[knock.length + 1];
                    for(j = 0; j < knock.length; j++) {
                        appendKnock[j] = knock[j];
                    }
                    // Each switch applies one turn to all four rotations of its step type. Here
                    // 1→2 gets 3, as in {1,2,3}, and 2→4, 4→3 and 3→1 get 1, 2 and 4, the same
                    // move turned through ROTATE row 1 each time.
                    switch (sequenceValue[i]) {
                    case 6:
                        appendKnock[j] = 3;
                        break;
                    case 12:
                        appendKnock[j] = 1;
                        break;
                    case 13:
                        appendKnock[j] = 4;
                        break;
                    case 19:
                        appendKnock[j] = 2;
                        break;
                    }
                    knocks.add(appendKnock);
                }
            }
        }

        // eq3
        if (boolAdd[2]) {
            for (i = 0; i < sequencesSize; i++) {
                if (sequenceTurn[i] == 1) {
                    knock = sequences.get(i);
                    int[] appendKnock = new int[knock.length + 1];
                    for(j = 0; j < knock.length; j++) {
                        appendKnock[j] = knock[j];
                    }
                    // Slot 2 is the turn of {1,2,4}. Example: {1,2,4} with knocks (100,0),
                    // (100,100), (0,100) has cosTheta 0 and cross product 10000, so slot 2 is set,
                    // and step value 12 gives {1,2,4,3}.
                    switch (sequenceValue[i]) {
                    case 6:
                        appendKnock[j] = 4;
                        break;
                    case 12:
                        appendKnock[j] = 3;
                        break;
                    case 13:
                        appendKnock[j] = 2;
                        break;
                    case 19:
                        appendKnock[j] = 1;
                        break;
                    }
                    knocks.add(appendKnock);
                }
            }
        }

        // eq4
        if (boolAdd[3]) {
            // Slot 3 is the return move for type-0 steps, so {1,2,1} becomes {1,2,1,2}.
            for (i = 0; i < sequencesSize; i++) {
                if (sequenceTurn[i] == 0) {
                    knock = sequences.get(i);
                    int[] appendKnock = new int[knock.length + 1];
                    for(j = 0; j < knock.length; j++) {
                        appendKnock[j] = knock[j];
                    }
                    appendKnock[j] = knock[j-2];
                    knocks.add(appendKnock);
                }
            }
        }

        // eq5
        if (boolAdd[4]) {
            for (i = 0; i < sequencesSize; i++) {
                if (sequenceTurn[i] == 0) {
                    knock = sequences.get(i);
                    int[] appendKnock = new int[knock.length + 1];
                    for(j = 0; j < knock.length; j++) {
                        appendKnock[j] = knock[j];
                    }
                    // Slot 4 follows {1,3,2}: 1→3 gets 2, and its rotations 2→1, 4→2 and 3→4 get
                    // 4, 3 and 1.
                    switch (sequenceValue[i]) {
                    case 7:
                        appendKnock[j] = 2;
                        break;
                    case 9:
                        appendKnock[j] = 4;
                        break;
                    case 16:
                        appendKnock[j] = 1;
                        break;
                    case 18:
                        appendKnock[j] = 3;
                        break;
                    }
                    knocks.add(appendKnock);
                }
            }
        }

        // eq7
        if (boolAdd[5]) {
            for (i = 0; i < sequencesSize; i++) {
                if (sequenceTurn[i] == 0) {
                    knock = sequences.get(i);
                    int[] appendKnock = new int[knock.length + 1];
                    for(j = 0; j < knock.length; j++) {
                        appendKnock[j] = knock[j];
                    }
                    // Slot 5 follows {1,3,4}, so 1→3 gets 4.
                    switch (sequenceValue[i]) {
                    case 7:
                        appendKnock[j] = 4;
                        break;
                    case 9:
                        appendKnock[j] = 3;
                        break;
                    case 16:
                        appendKnock[j] = 2;
                        break;
                    case 18:
                        appendKnock[j] = 1;
                        break;
                    }
                    knocks.add(appendKnock);
                }
            }
        }

        // eq8
        if (boolAdd[6]) {
            for (i = 0; i < sequencesSize; i++) {
                if (sequenceTurn[i] == 2) {
                    knock = sequences.get(i);
                    int[] appendKnock = new int[knock.length + 1];
                    for(j = 0; j < knock.length; j++) {
                        appendKnock[j] = knock[j];
                    }
                    // Slot 6 follows {1,4,2} for type-2 steps, so 1→4 gets 2.
                    switch (sequenceValue[i]) {
                    case 8:
                        appendKnock[j] = 2;
                        break;
                    case 11:
                        appendKnock[j] = 4;
                        break;
                    case 14:
                        appendKnock[j] = 1;
                        break;
                    case 17:
                        appendKnock[j] = 3;
                        break;
                    }
                    knocks.add(appendKnock);
                }
            }
        }

        // eq9
        if (boolAdd[7]) {
            // Slot 7 is the return move for type-2 steps, so {1,4,1} becomes {1,4,1,4}.
            for (i = 0; i < sequencesSize; i++) {
                if (sequenceTurn[i] == 2) {
                    knock = sequences.get(i);
                    int[] appendKnock = new int[knock.length + 1];
                    for(j = 0; j < knock.length; j++) {
                        appendKnock[j] = knock[j];
                    }
                    appendKnock[j] = knock[j-2];
                    knocks.add(appendKnock);
                }
            }
        }

        // eq10
        if (boolAdd[8]) {
            for (i = 0; i < sequencesSize; i++) {
                if (sequenceTurn[i] == 2) {
                    knock = sequences.get(i);
                    int[] appendKnock = new int[knock.length + 1];
                    for(j = 0; j < knock.length; j++) {
                        appendKnock[j] = knock[j];
                    }
                    // Slot 8 follows {1,4,3}, so 1→4 gets 3.
                    switch (sequenceValue[i]) {
                    case 8:
                        appendKnock[j] = 3;
                        break;
                    case 11:
                        appendKnock[j] = 1;
                        break;
                    case 14:
                        appendKnock[j] = 4;
                        break;
                    case 17:
                        appendKnock[j] = 2;
                        break;
                    }
                    knocks.add(appendKnock);
                }
            }
        }

        return knocks;
    }

    /**
     * Tries axis-aligned shapes first and returns a single path as soon as one matches. If none
     * does, the remaining tests equal those of getFirstSequence, nested differently, and may
     * return several paths. The shortcut runs only when leg 2 is 0.4 to 2.5 times leg 1 and knock
     * 3 lies at least 0.4 times the longer leg from knock 1, so a knock 3 landing close to knock 1
     * goes straight to the general tests.
     */
    public static List<int[]> getStrictSequence(EasyKnockPassword.EasyKnockType knockFirst,
                                        EasyKnockPassword.EasyKnockType knockSecond, EasyKnockPassword.EasyKnockType knockThird) {
        List<int[]> knocks = new ArrayList<int[]>();
        float dx1, dy1, dx2, dy2, dx3, dy3;
        dx1 = (knockSecond.x_coord) - (knockFirst.x_coord);
        dy1 = (knockSecond.y_coord) - (knockFirst.y_coord);
        dx2 = (knockThird.x_coord) - (knockSecond.x_coord);
        dy2 = (knockThird.y_coord) - (knockSecond.y_coord);
        dx3 = (knockThird.x_coord) - (knockFirst.x_coord);
        dy3 = (knockThird.y_coord) - (knockFirst.y_coord);

        float distKnock1_Knock2 = (float) Math.sqrt((dx1 * dx1) + (dy1 * dy1));
        float distKnock2_Knock3 = (float) Math.sqrt((dx2 * dx2) + (dy2 * dy2));
        float distKnock1_Knock3 = (float) Math.sqrt((dx3 * dx3) + (dy3 * dy3));

        float cosTheta = ((dx1 * dx2) + (dy1 * dy2)) / (distKnock1_Knock2 * distKnock2_Knock3);
        // Writes the turn angle in degrees to standard output on every call.
        System.out.println("Angle : " + 180*Math.acos(cosTheta)/Math.PI);

        float crossProduct = (-dy1) * dx2 + (dx1) * dy2;

        // Horizontal Case
        if ((1 + DIST_MIN_FACTOR) * distKnock1_Knock2  < distKnock2_Knock3 &&
                (1 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3 &&
                distKnock1_Knock3 >= 0.4 * Math.max(distKnock1_Knock2, distKnock2_Knock3)) {
            // Legs 1 and 2 lie on different axes and the turn is 60° to 135°, giving {1,3,4} or
            // {1,2,4} by cross sign. The three shortcut tests run in this order, and the first
            // match returns.
            if (((Math.abs(dx1) > HORIZONTAL * distKnock1_Knock2 && Math.abs(dy2) > HORIZONTAL * distKnock2_Knock3) ||
                    (Math.abs(dy1) > 0.9659258 * distKnock1_Knock2 && Math.abs(dx2) > 0.9659258 * distKnock2_Knock3)) &&
                    MIN_90 < cosTheta && MAX_90 > cosTheta ) {
                if (crossProduct < 0) {
                    int[] eq3 = { 1, 3, 4 };
                    knocks.add(eq3);
                    return knocks;
                } else {
                    int[] eq2 = { 1, 2, 4 };
                    knocks.add(eq2);
                    return knocks;
                }
            }

            // Leg 1 and the line from knock 1 to knock 3 lie on different axes, with no angle
            // test. Example: (0,0), (100,0), (0,100) fails the test above, since |dy2| 100 is
            // under 0.966 * 141.4. Here |dx1| 100 and |dy3| 100 both exceed 96.6 and the cross
            // product is 10000, so {1,2,3} is returned.
            if (((Math.abs(dx1) > HORIZONTAL * distKnock1_Knock2 && Math.abs(dy3) > HORIZONTAL * distKnock1_Knock3) ||
                    (Math.abs(dy1) > 0.9659258 * distKnock1_Knock2 && Math.abs(dx3) > 0.9659258 * distKnock1_Knock3))) {
                if (crossProduct < 0) {
                    int[] eq4 = { 1, 3, 2 };
                    knocks.add(eq4);
                    return knocks;
                } else {
                    int[] eq7 = { 1, 2, 3 };
                    knocks.add(eq7);
                    return knocks;
                }
            }

            // Leg 2 and the line from knock 1 to knock 3 lie on different axes, giving {1,4,2} or
            // {1,4,3}.
            if (((Math.abs(dy2) > HORIZONTAL * distKnock2_Knock3 && Math.abs(dx3) > HORIZONTAL * distKnock1_Knock3) ||
                    (Math.abs(dx2) > HORIZONTAL * distKnock2_Knock3 && Math.abs(dy3) > HORIZONTAL * distKnock1_Knock3))) {
                if (crossProduct < 0) {
                    int[] eq5 = { 1, 4, 2 };
                    knocks.add(eq5);
                    return knocks;
                } else {
                    int[] eq8 = { 1, 4, 3 };
                    knocks.add(eq8);
                    return knocks;
                }
            }
        }

        // For the same knocks, these general tests add the same paths as getFirstSequence.
        if (crossProduct < 0) {
            // count angle of Eq(2'), Eq(3')
            // Eq(2'), Eq(3')
            if ((1 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 ) {
                if (		(1 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3 &&
                        MIN_90 < cosTheta && MAX_90 > cosTheta) {
                    int[] eq3 = { 1, 3, 4 };
                    knocks.add(eq3);
                }

                if (		(1 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3 &&
                        MAX_0 > cosTheta) {
                    int[][] eq1or2 = { { 1, 2, 1 }, { 1, 3, 1 }, { 1, 4, 1 } };
                    knocks.add(eq1or2[0]);
                    knocks.add(eq1or2[1]);
                    knocks.add(eq1or2[2]);
                }
            }

            // count angle of Eq(4'), Eq(7')
            // Eq(4'), Eq(7')
            if (MIN_45 < cosTheta && MAX_45 > cosTheta) {
                if ((1.41421 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 &&
                        (1.41421 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3) {
                    int[] eq4 = { 1, 3, 2 };
                    knocks.add(eq4);
                }
            }

            // Eq(5'), Eq(8')
            if (MIN_45 < cosTheta && MAX_45 > cosTheta) {
                if ((0.707107 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 &&
                        (0.707107 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3) {
                    int[] eq5 = { 1, 4, 2 };
                    knocks.add(eq5);
                }
            }

        } else {
            // Eq(2), Eq(3)
            if (		(1 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 ) {
                if (	(1 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3 &&
                        MIN_90 < cosTheta && MAX_90 > cosTheta) {
                    int[] eq2 = { 1, 2, 4 };
                    knocks.add(eq2);
                }

                if (	(1 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3 &&
                        MAX_0 > cosTheta) {
                    int[][] eq1or2 = { { 1, 2, 1 }, { 1, 3, 1 }, { 1, 4, 1 } };
                    knocks.add(eq1or2[0]);
                    knocks.add(eq1or2[1]);
                    knocks.add(eq1or2[2]);
                }
            }

            // count angle of Eq(4), Eq(7)
            // Eq(4), Eq(7)
            if (	MIN_45 < cosTheta && MAX_45 > cosTheta) {
                if (	(1.41421 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 &&
                        (1.41421 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3) {
                    int[] eq4 = { 1, 2, 3 };
                    knocks.add(eq4);
                }
            }

            // Eq(5), Eq(8)
            if (	MIN_45 < cosTheta && MAX_45 > cosTheta) {
                if (	(0.707107 + DIST_MIN_FACTOR) * distKnock1_Knock2 < distKnock2_Knock3 &&
                        (0.707107 + DIST_MAX_FACTOR) * distKnock1_Knock2 > distKnock2_Knock3) {
                    int[] eq5 = { 1, 4, 3 };
                    knocks.add(eq5);
                }
            }
        }

        // An empty list means no shape fit, which includes the case of two coinciding knocks.
        return knocks;
    }
}
