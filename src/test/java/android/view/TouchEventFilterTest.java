/*
 * Drives TouchEventFilter, which passes each MotionEvent through the IEventFilters added to it and
 * rebuilds the event stream from the pointer IDs they report. Each call to filtering returns one
 * event, or null when nothing is reported. When several pointers join or leave at once, each call
 * delivers one change and needToSendAdditionalEvent stays true until the rest are out, so callers
 * loop on that flag. SetFilter lets a test fix the report mask, action and repeat flag by hand.
 * The pen tests set RegionInfo's static screen size and orientation before they build
 * PenPalmFilter.
 */
package android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;

import com.lge.example.SystemServerStart;

import java.util.BitSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchEventFilterTest {

    /** A filter whose verdict the test sets, as PenPalmFilter gives one per event. */
    static class SetFilter implements IEventFilter {
        /**
         * getReportMask returns a clone, so a test's later edits to mask take effect only on the
         * next filtering call.
         */
        BitSet mask = new BitSet();
        ReturnAct act = ReturnAct.NONE;
        boolean repeat;
        public boolean filtering(MotionEvent event) { return true; }
        public ReturnAct getAct() { return act; }
        public BitSet getReportMask() { return (BitSet) mask.clone(); }
        public void init() { }
        public boolean needToRepeat() { return repeat; }
    }

    /** Each pointer is {id, x, y, pressure, toolMinor}. */
    static MotionEvent ev(int action, float[]... pointers) {
        // The pointer index in the event follows the order of the arrays; every pointer is a
        // finger on the touchscreen.
        MotionEvent.PointerProperties[] props = MotionEvent.PointerProperties.createArray(pointers.length);
        MotionEvent.PointerCoords[] coords = MotionEvent.PointerCoords.createArray(pointers.length);
        for (int i = 0; i < pointers.length; i++) {
            props[i].id = (int) pointers[i][0];
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].x = pointers[i][1];
            coords[i].y = pointers[i][2];
            coords[i].pressure = pointers[i][3];
            coords[i].toolMinor = pointers[i][4];
        }
        return MotionEvent.obtain(0, 10, action, pointers.length, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * Every pointer sits at y 500 with toolMinor 1, so tests vary only x and pressure.
     */
    static float[] p(int id, float x, float pressure) {
        return new float[] {id, x, 500, pressure, 1};
    }

    @Test
    public void palmRejectionCancelsOnceThenIgnoresUntilReset() {
        TouchEventFilter f = new TouchEventFilter();
        f.addTouchEventFilter(new PalmRejectionFilter());

        MotionEvent down = ev(MotionEvent.ACTION_DOWN, p(0, 100, 0.5f));
        assertEquals(MotionEvent.ACTION_DOWN, f.filtering(down).getAction());
        // Pressure 1.0 is taken as a palm: the gesture ends in a single CANCEL, and later moves
        // come back null until a new DOWN.
        MotionEvent palm = f.filtering(ev(MotionEvent.ACTION_MOVE, p(0, 100, 1.0f)));
        assertEquals(MotionEvent.ACTION_CANCEL, palm.getAction());
        assertNull(f.filtering(ev(MotionEvent.ACTION_MOVE, p(0, 100, 0.5f))));
        // a new gesture resets the filters
        assertEquals(MotionEvent.ACTION_DOWN, f.filtering(ev(MotionEvent.ACTION_DOWN, p(0, 100, 0.5f))).getAction());
    }

    @Test
    public void pointersAllowedTogetherArriveOnePerCall() {
        TouchEventFilter f = new TouchEventFilter();
        SetFilter filter = new SetFilter();
        f.addTouchEventFilter(filter);
        // With the mask empty, no pointer is reported, so the DOWN produces no event.
        assertNull(f.filtering(ev(MotionEvent.ACTION_DOWN, p(0, 100, 0.5f))));

        // set(0, 2) reports IDs 0 and 1, both new, so the same MOVE gives a DOWN for ID 0 first,
        // then a POINTER_DOWN at index 1.
        filter.mask.set(0, 2);
        MotionEvent move = ev(MotionEvent.ACTION_MOVE, p(0, 100, 0.5f), p(1, 300, 0.5f));
        MotionEvent first = f.filtering(move);
        assertEquals(MotionEvent.ACTION_DOWN, first.getAction());
        assertEquals(1, first.getPointerCount());
        assertEquals(0, first.getPointerId(0));
        assertTrue(f.needToSendAdditionalEvent());
        MotionEvent second = f.filtering(move);
        assertEquals(MotionEvent.ACTION_POINTER_DOWN, second.getActionMasked());
        assertEquals(1, second.getActionIndex());
        assertFalse(f.needToSendAdditionalEvent());

        // removals leave one per call too: ID 0 is lifted while 1 stays
        filter.mask.clear(0);
        // Only ID 1 is still reported, so the same MOVE yields a POINTER_UP for ID 0.
        MotionEvent up = f.filtering(move);
        assertEquals(MotionEvent.ACTION_POINTER_UP, up.getActionMasked());
        assertEquals(0, up.getPointerId(up.getActionIndex()));
    }

    @Test
    public void aPointerSwappedInGetsItsDownAfterTheOldOneLeaves() {
        TouchEventFilter f = new TouchEventFilter();
        SetFilter filter = new SetFilter();
        f.addTouchEventFilter(filter);
        filter.mask.set(0);
        assertEquals(MotionEvent.ACTION_DOWN,
                f.filtering(ev(MotionEvent.ACTION_MOVE, p(0, 100, 0.5f), p(1, 300, 0.5f))).getAction());

        // Swapping ID 0 for ID 1 in one step gives an UP for 0 on the first call and a DOWN for 1
        // on the next, so no event carries both.
        filter.mask.clear(0);
        filter.mask.set(1);
        MotionEvent move = ev(MotionEvent.ACTION_MOVE, p(0, 100, 0.5f), p(1, 300, 0.5f));
        MotionEvent up = f.filtering(move);
        assertEquals(MotionEvent.ACTION_UP, up.getAction());
        assertEquals(0, up.getPointerId(0));
        MotionEvent down = f.filtering(move);
        assertEquals(MotionEvent.ACTION_DOWN, down.getAction());
        assertEquals(1, down.getPointerId(0));
    }

    @Test
    public void endlessRepeatIsCancelledAtTheLoopCap() {
        TouchEventFilter f = new TouchEventFilter();
        SetFilter filter = new SetFilter();
        filter.mask.set(0);
        // A filter that always asks to repeat keeps needToSendAdditionalEvent true; on the 10th
        // call the loop stops and the event is a CANCEL.
        filter.repeat = true;
        f.addTouchEventFilter(filter);
        MotionEvent down = ev(MotionEvent.ACTION_DOWN, p(0, 100, 0.5f));
        int passes = 0;
        MotionEvent out;
        do {
            out = f.filtering(down);
            passes++;
        } while (f.needToSendAdditionalEvent());
        assertEquals(10, passes);
        assertEquals(MotionEvent.ACTION_CANCEL, out.getAction());
    }

    @Test
    public void convertIdGivesTheOnlyReportedPointerIdZero() {
        TouchEventFilter f = new TouchEventFilter();
        SetFilter filter = new SetFilter();
        f.addTouchEventFilter(filter);
        // convertId renumbers the single reported pointer: ID 1, at x 300, comes out as a DOWN
        // with ID 0 and keeps its own coordinates.
        f.convertId(true);
        assertNull(f.filtering(ev(MotionEvent.ACTION_DOWN, p(0, 100, 0.5f))));

        filter.mask.set(1);
        MotionEvent out = f.filtering(ev(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                p(0, 100, 0.5f), p(1, 300, 0.5f)));
        assertEquals(MotionEvent.ACTION_DOWN, out.getAction());
        assertEquals(1, out.getPointerCount());
        assertEquals(0, out.getPointerId(0));
        assertEquals(300f, out.getX(0), 0f);
    }

    @Test
    public void filterOfAViewTakesTheDisplaySizeFromTheWindowManager() {
        Context app = RuntimeEnvironment.getApplication();
        SystemServerStart.boot(app);
        Point size = new Point();
        app.getSystemService(WindowManager.class).getDefaultDisplay().getRealSize(size);
        // Building the filter from a view reads the display's real size into RegionInfo, and the
        // edge range then spans from 0 to the width.
        new TouchEventFilter(new View(app));
        assertEquals("LCD[" + size.x + ":" + size.y + "] Edge[0:" + size.x + "]", new RegionInfo(0).toString());
    }

    @Test
    public void penPalmFilterReportsTheStylusOverFingerPalmAndEdge() {
        // Screen size and orientation are static, so they are set before the filter reads them.
        RegionInfo.setLCDSize(1080, 1920);
        RegionInfo.setOrientation(true);
        PenPalmFilter filter = new PenPalmFilter(RuntimeEnvironment.getApplication());

        // a finger: pressure 0.5 is far above a pen's
        filter.filtering(ev(MotionEvent.ACTION_DOWN, p(0, 500, 0.5f)));
        // Value 1 is bit 0, meaning ID 0 is reported.
        assertEquals(BitSet.valueOf(new long[] {1}), filter.getReportMask());
        // a light, thin touch away from the finger is the pen: the finger's gesture is cancelled
        float[] finger = p(0, 500, 0.5f), pen = p(1, 900, 0.05f);
        filter.filtering(ev(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), finger, pen));
        // Value 2 is bit 1 only: the pen, ID 1, replaces the finger, and the finger's gesture is
        // cancelled with a repeat.
        assertEquals(BitSet.valueOf(new long[] {2}), filter.getReportMask());
        assertEquals(IEventFilter.ReturnAct.CANCEL, filter.getAct());
        assertTrue(filter.needToRepeat());
        // pen-like touches inside the finger's palm square and in the edge band are not the pen
        float[] inPalm = p(2, 520, 0.05f), atEdge = p(3, 2, 0.05f);
        // ID 2 at x 520 is 20 from the finger at x 500, inside its palm square, and ID 3 at x 2 is
        // in the edge band; neither joins the mask, and the action returns to NONE.
        filter.filtering(ev(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), finger, pen, inPalm));
        filter.filtering(ev(MotionEvent.ACTION_POINTER_DOWN | (3 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), finger, pen, inPalm, atEdge));
        filter.filtering(ev(MotionEvent.ACTION_MOVE, finger, pen, inPalm, atEdge));
        assertEquals(BitSet.valueOf(new long[] {2}), filter.getReportMask());
        assertEquals(IEventFilter.ReturnAct.NONE, filter.getAct());
    }

    @Test
    public void penPalmFilterReportsAPenOnTheTopRow() {
        RegionInfo.setLCDSize(1080, 1920);
        RegionInfo.setOrientation(true);
        PenPalmFilter filter = new PenPalmFilter(RuntimeEnvironment.getApplication());
        // A pen-weight touch at y 0, with no finger down, is still reported as ID 0.
        filter.filtering(ev(MotionEvent.ACTION_DOWN, new float[] {0, 500, 0, 0.05f, 1}));
        assertEquals(BitSet.valueOf(new long[] {1}), filter.getReportMask());
    }
}
