package android.view;

import java.util.BitSet;

/**
 * A touch filter that TouchEventFilter runs over each MotionEvent: after filtering() it reports
 * the pointer ids the app may see, its act and whether the event must be fed again.
 * {@hide}
 */
public interface IEventFilter {
    /** What a filter asks for; the act with the higher value wins. */
    enum ReturnAct {
        NONE(0), IGNORE(1), CANCEL(2);

        private final int mVal;

        ReturnAct(int val) {
            mVal = val;
        }

        public int getVal() {
            return mVal;
        }
    }

    boolean filtering(MotionEvent event);

    ReturnAct getAct();

    BitSet getReportMask();

    void init();

    boolean needToRepeat();
}
