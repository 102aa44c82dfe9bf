package android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * @internal
 * {@hide}
 */
public class TouchEventFilter {
    /**
     * Read once per instance. -1 enables only the timing log. 1 and above logs events and added
     * filters, and 2 and above also logs per-filter masks, report values and properties.
     */
    private final int DEBUG_LEVEL = SystemProperties.getInt("debug.view.toucheventfilter", 0); // FOR DEBUG (see the PrintLog in this class)
    /**
     * Caps how many extra passes one event may need to add or remove pointers one at a time.
     * Reaching it cancels the gesture instead of looping on.
     */
    private final int MAX_LOOP_COUNT = 10;

    // ----- main & sub class -----

    private enum DoAction {         // a TouchEventFilter's action to CALLER
        DO_NOTHING,                 // 1. if real number of InputEvent other than filterMask, returns 'this' (normal)
        DO_IGNORE,                  // 2. if real number of InputEvent in this filter, returns null (invalid)
        DO_SPLIT;                   // 3. if real number of InputEvent other than filterMask(but CALL convertID), returns new MotionEvent(splited)
    }

    /**
     * Pointer-ID set where bit i means pointer ID i. Mask conversion covers only IDs 0..9, so
     * higher IDs are dropped.
     */
    private class TouchBitSet extends BitSet {
        public TouchBitSet() {
            super();
        }

        public TouchBitSet(int bitSetMask) {
            super();
            setMask(bitSetMask);
        }

        public void copy(TouchBitSet touchBitSet) {
            setMask(touchBitSet.getMask());
        }

        /**
         * Example: bits {0, 2} give 0b101 = 5. A set bit at 10 or above never reaches the mask.
         */
        public int getMask() {
            int bitSetMask = 0;
            int android_max_touch = 10;

            for (int i = 0; i < android_max_touch; i++) {
                if (get(i)) {
                    bitSetMask = bitSetMask | (1 << i);
                }
            }

            return bitSetMask;
        }

        /**
         * Replaces the whole content, so the previous bits never survive. Mask 0x401 keeps only ID
         * 0, because bit 10 is outside the range.
         */
        public void setMask(int bitSetMask)
        {
            clear();

            int android_max_touch = 10;
            for (int i = 0; i < android_max_touch; i++) {
                if ((bitSetMask & (1 << i)) != 0) {
                    set(i);
                }
            }
        }
    }

    // ----- member variables -----

    private ArrayList<IEventFilter> mEventFilter = new ArrayList();
    private View mView = null;

    private TouchBitSet reportIDBits = new TouchBitSet();            // (report value) reported pointerID list. ID-bit = index-bit
    private TouchBitSet savedReportIDBits = new TouchBitSet();       // (report value in last report) (copy of reportIDBits)
    private int reportAction = 0;                                    // (report value) reported action(MotionEvent.ACTION_...)
    private boolean needAddEvent = false;                            // (register value) whether a TouchEventFilter needs additional event or not
    private DoAction filteringResult = DoAction.DO_NOTHING;          // return value to CALLER
    /**
     * Static, so every instance shares and overwrites the same value through setProperties and
     * initProperties.
     */
    private static boolean isPortrait = false;                         // current screen's orientation
    private int loopCount = 0;                                       // (transient member) send additional event(ACTION_UP or ACTION_DOWN) to unsent pointer

    private TouchBitSet onlyNewMaskBits = new TouchBitSet();         // to report new event about got panel's touch (use in loop)
    private TouchBitSet onlyOldMaskBits = new TouchBitSet();         // to report old event about released panel's touch (use in loop)

    private boolean needIdConvert = false;                           // whether convert pointerID or not
    private boolean isPointerIDChanged = false;                      // if true, index-0 event was given to platform filter (ID will be 1, i.e. right panel)
    private int savedPointerChangedID = -1;                          // (use in needIdConvert) last change ID value (EventFilter 에서 0번 이벤트가 처리되어서 platform filter로 넘겨진 경우, index-0의 id는 1이 된다.)


    private static class PrintLog {
        private static final String DEBUG_LOG = "TouchEventFilter";
        private static final int DEBUG_TIME = -1;    // level of TIME TEST log
        private static final int DEBUG_LOW = 1;      // level of framework message for check (DEBUG_LOW < DEBUG_HIGH)
        private static final int DEBUG_HIGH = 2;     // level of detail message for check (DEBUG_MID < DEBUG_HIGH)

        public static void checkTime(int debugLevel, long start, long end) {
            if (debugLevel == DEBUG_TIME) {
                Log.v(DEBUG_LOG, "TotalTime[" + (end - start) + "] start[" + start + "] end[" + end + "]");
            }
        }

        public static void event(int debugLevel, String title, MotionEvent me, boolean needToIgnore) {
            if (debugLevel < DEBUG_LOW)
                return;

            if (needToIgnore || me == null) {
                Log.d(DEBUG_LOG, title + "IGNORE - event will not be sent to APP");
            } else {
                Log.d(DEBUG_LOG, title + eventLog(me));
            }
        }

        private static String eventLog(MotionEvent me) {
            StringBuilder buf = new StringBuilder();
            int count = me.getPointerCount();

            buf.append("action[").append(actionLog(me.getAction())).append("]");
            buf.append(" count[").append(count).append("]");
            buf.append(" time[").append(me.getEventTime()).append("]");
            for (int i = 0; i < count; i++) {
                buf.append(" (").append(i).append(")");
                buf.append(" id[").append(me.getPointerId(i)).append("]");
                buf.append(" x[").append(me.getRawX(i)).append("]");
                buf.append(" y[").append(me.getRawY(i)).append("]");
                buf.append(" z[").append(me.getPressure(i)).append("]");
                buf.append(" wM[").append(me.getToolMajor(i)).append("]");
                buf.append(" wm[").append(me.getToolMinor(i)).append("]");
                buf.append(" type[").append(me.getToolType(i)).append("]");
            }
            buf.append(" source[").append(me.getSource()).append("]");

            return buf.toString();
        }

        private static String actionLog(int action) {
            String ret = null;

            switch (action) {
            case MotionEvent.ACTION_DOWN:
                ret = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_MOVE:
                ret = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_CANCEL:
                ret = "ACTION_CANCEL";
                break;
            case MotionEvent.ACTION_UP:
                ret = "ACTION_UP";
                break;
            default:
                int actIdx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    ret = "ACTION_POINTER_DOWN(" + actIdx + ")";
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    ret = "ACTION_POINTER_UP(" + actIdx + ")";
                    break;
                default:
                    ret = Integer.toString(action);
                    break;
                }
                break;
            }

            return ret;
        }

        public static void filterStatus(int debugLevel, IEventFilter filter) {
            if (debugLevel < DEBUG_LOW)
                return;

            Log.v(DEBUG_LOG, "USE_FILTER[" + filter + "]");
        }

        public static void filtering(int debugLevel, IEventFilter filter, int filterMask, int realID, IEventFilter.ReturnAct actMask) {
            if (debugLevel < DEBUG_HIGH)
                return;

            Log.v(DEBUG_LOG, "<" + filter + "> - reportMask[" + filterMask + "/" + realID + "] actMask[" + actMask + "]");
        }

        public static void properties(int debugLevel, boolean b1, DoAction action, boolean isPortrait,
            int loopCount, TouchBitSet loopMask1, TouchBitSet loopMask2, boolean bChange, int preID) {
            if (debugLevel < DEBUG_HIGH)
                return;

            Log.v(DEBUG_LOG, "<properties> needToSendAddEvent[" + b1 + "] filteringResult[" + action +
                "] isPortrait[" + isPortrait +
                "] loopCount[" + loopCount + "] bitSet[" + loopMask1 + loopMask2 +
                "] idChanged[" + bChange + ":" + preID + "]");
        }

        public static void reportValue(int debugLevel, TouchBitSet filterBits, TouchBitSet savedFilterBits, int action) {
            if (debugLevel < DEBUG_HIGH)
                return;

            Log.v(DEBUG_LOG, "<reportValue> reportIDBits" + filterBits + savedFilterBits +
                " reportAction[" + actionLog(action) + "]"); // actionLog's action is MotionEvent's action
        }
    }

    // ----- Constructor / init -----

    public TouchEventFilter() {
        init();
    }

    public TouchEventFilter(View v) {
        mView = v;

        if (mView != null) {
            // If the window service is absent or the call throws, the display size is not passed
            // on, but init still runs.
            IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
            if (wm != null) {
                try {
                    Point size = new Point();
                    wm.getInitialDisplaySize(Display.DEFAULT_DISPLAY, size);

                    int eventW = size.x;            // check-code for RegionInfo Class
                    int eventH = size.y;            // check-code for RegionInfo Class
                    RegionInfo.setLCDSize(eventW, eventH);
                } catch (RemoteException e) {
                    // nothing to do
                }
            }
        }
        init();
    }

    private void init() {
        mEventFilter.clear();
        initReportValue();
        initProperties();
        needIdConvert = false;
    }

    private void initProperties() {     // by SetReportValue, not filtering start
        setProperties(false, DoAction.DO_NOTHING, false, 0);

        if (mView != null) {
            boolean _isPortrait = (mView.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
            // The configuration orientation is kept as is when the ratio is below 1 and inverted
            // otherwise. Without a view, it stays false from setProperties.
            isPortrait = (RegionInfo.getLCDRatio() < 1) ? _isPortrait : !_isPortrait; // filter needs width-length of screen
            RegionInfo.setOrientation(isPortrait);
        }
    }

    private void initReportValue() {
        reportIDBits.clear();
        savedReportIDBits.clear();
        setReportValue(0, 0);
    }

    private void initAllFilter() {
        initReportValue();
        initProperties();

        onlyNewMaskBits.clear();
        onlyOldMaskBits.clear();
        isPointerIDChanged = false;
        savedPointerChangedID = -1;
        for (int i = 0; i < mEventFilter.size(); i++) {
            mEventFilter.get(i).init();
        }
    }

    // ----- implement function for public-function -----

    private IEventFilter.ReturnAct getAct(IEventFilter.ReturnAct a, IEventFilter.ReturnAct b) {
        // keep the act with the higher value
        if (b.getVal() <= a.getVal())
            return a;

        return b;
    }

    private void setProperties(boolean b1, DoAction action, boolean isPortrait, int count) {
        needAddEvent = b1;
        filteringResult = action;
        this.isPortrait = isPortrait;
        loopCount = count;
    }

    /**
     * Only when convertId(true) was set. A single-pointer DOWN whose only reported ID is not 0,
     * while the reported IDs differ from the event's, marks that ID as swapped with 0. From then
     * on, IDs 0 and the saved ID trade places in both reportIDBits and the event until neither is
     * reported.
     */
    private MotionEvent checkPointerID(MotionEvent me) {
        if (needIdConvert) {                                    // get ID-list in event, compare with report-ID
            boolean b1 = (reportIDBits.getMask() != me.getPointerIdBits());
            boolean b2 = (reportAction == MotionEvent.ACTION_DOWN) && (reportIDBits.cardinality() == 1) && (!reportIDBits.get(0));

            if (b1 && b2) {
                // 원래 source와 리포팅하는 ID가 다르고, 리포팅action==DOWN && 현재 이벤트에 filterID(0)가 없는 경우 => ID가 변경되었다고 판단한다.
                isPointerIDChanged = true;
                // With exactly one bit set in 0..9, this yields that single ID.
                savedPointerChangedID = reportIDBits.previousSetBit(10);
            }

            if (isPointerIDChanged) {
                boolean b3 = reportIDBits.get(savedPointerChangedID);
                if (b3 || reportIDBits.get(0)) {                // savedPointerChangedID==0 => !b3==0
                    MotionEvent tmpME = me;

                    boolean b0 = reportIDBits.get(0);
                    boolean b2ID = reportIDBits.get(savedPointerChangedID);
                    if (b0) {                                   // 0번이벤트 valid => ID swap
                        reportIDBits.clear(0);
                        reportIDBits.set(savedPointerChangedID);
                    }
                    if (b2ID) {                                 // X번이벤트 valid => ID swap
                        reportIDBits.clear(savedPointerChangedID);
                        reportIDBits.set(0);
                    }

                    // Returns a newly obtained event, so the caller must recycle it when it is not
                    // the caller's own.
                    me = makeNewEvent(tmpME, savedPointerChangedID);
                } else {
                    isPointerIDChanged = false;
                    savedPointerChangedID = -1;
                }
            }
        }

        return me;
    }

    /**
     * Copies every field of source but exchanges pointer IDs 0 and changeID. Example with changeID
     * 2: IDs [0,1,2] become [2,1,0]. Other IDs are kept.
     */
    private MotionEvent makeNewEvent(MotionEvent source, int changeID) {
        // swap-Buffers for pointers
        MotionEvent.PointerCoords tmpCoords[];
        MotionEvent.PointerProperties tmpProperties[];
        int finalID;

        long downTime = source.getDownTime();
        long eventTime = source.getEventTime();
        int action = source.getAction();
        int pointerCount = source.getPointerCount();
        int metaState = source.getMetaState();
        int buttonState = source.getButtonState();
        float xPrecision = source.getXPrecision();
        float yPrecision = source.getYPrecision();
        int deviceId = source.getDeviceId();
        int edgeFlags = source.getEdgeFlags();
        int source1 = source.getSource();
        int flags = source.getFlags();

        tmpCoords = MotionEvent.PointerCoords.createArray(pointerCount);
        tmpProperties = MotionEvent.PointerProperties.createArray(pointerCount);

        for (int i = 0; i < pointerCount; i++) {
            finalID = source.getPointerId(i);

            source.getPointerProperties(i, tmpProperties[i]);
            source.getPointerCoords(i, tmpCoords[i]);

            if (finalID == 0) {
                tmpProperties[i].id = changeID;
            } else if (finalID == changeID) {
                tmpProperties[i].id = 0;
            } else {
                tmpProperties[i].id = finalID;
            }
        }

        MotionEvent me = MotionEvent.obtain(downTime, eventTime, action, pointerCount, tmpProperties,
                                            tmpCoords, metaState, buttonState, xPrecision, yPrecision,
                                            deviceId, edgeFlags, source1, flags);

        return me;
    }

    /**
     * Reports every pointer of the event with ACTION_CANCEL and ends any pending extra passes
     * (needAddEvent false, loopCount 0). DO_NOTHING lets the cancel reach the app.
     */
    private DoAction errorHandlingOfFiltering(int bitMask) {
        setReportValue(bitMask, MotionEvent.ACTION_CANCEL);         // reset
        initProperties();

        return DoAction.DO_NOTHING;                                 // !=null
    }

    /**
     * Turns the combined filter verdict into at most one pointer change per call. IDs newly
     * allowed get a DOWN or POINTER_DOWN, IDs newly rejected get an UP or POINTER_UP, and removals
     * go first. Example: last report {0}, now {0,1} gives ACTION_POINTER_DOWN at the event index
     * of ID 1.
     */
    private DoAction setReportValue(MotionEvent me, IEventFilter.ReturnAct actMask, boolean needAddEventInEvent) {
        if (actMask == IEventFilter.ReturnAct.CANCEL) {             // cancel
            reportAction = MotionEvent.ACTION_CANCEL;
        }
        else if (actMask == IEventFilter.ReturnAct.IGNORE) {        // ignore
            // An empty set makes the result DO_IGNORE, unless the loop limit cancels first.
            reportIDBits.clear();
        }
        else {                                                      // permit
            {
                int currenMask = reportIDBits.getMask();            // savedReportIDBits(with filter) -> reportIDBits(with filter)
                int oldMask = savedReportIDBits.getMask();
                // This holds the IDs common to both reports (an AND, despite the name). Example:
                // old 0b011, new 0b110 gives common 0b010, new-only {2} and old-only {0}.
                int orMask = currenMask & oldMask;

                onlyNewMaskBits.setMask(currenMask & ~orMask);      // next reportIDBits list without (savedReportIDBits, reportIDBits) => DOWN event for loop
                onlyOldMaskBits.setMask(oldMask & ~orMask);         // next savedReportIDBits list without (savedReportIDBits, reportIDBits) => UP event for loop
            }

            if (!onlyOldMaskBits.isEmpty()) {                       // append UP event for loop (removeIDMask != 0)
                int removeID = onlyOldMaskBits.nextSetBit(0);        // removeID -> combine ID -> onlyOldMask(report removeID first)
                // All old-only IDs stay reported for this event so that each leaves with its own
                // UP. Only removeID leaves now, and the rest wait for later passes.
                reportIDBits.or(onlyOldMaskBits);                   // reportIDBits = list of last-report's rejected value, curren-report's permitted value
                reportIDBits.andNot(onlyNewMaskBits);               // new-only IDs wait for their DOWN in a later pass
                onlyOldMaskBits.clear(removeID);

                int removeIDIndex = me.findPointerIndex(removeID);  // pointerIndex in event
                if (removeIDIndex < 0) {                            // no removeID in event (error!!!)
                    return errorHandlingOfFiltering(me.getPointerIdBits());
                }

                if (reportIDBits.cardinality() == 1) {              // reportID has 1-ID, event is UP
                    reportAction = MotionEvent.ACTION_UP;
                } else {
                    reportAction = (removeIDIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT) | MotionEvent.ACTION_POINTER_UP;      // need removeID
                }
            }
            else if (!onlyNewMaskBits.isEmpty()) {                  // append DOWN event for loop (addIDMask != 0)
                int addID = onlyNewMaskBits.nextSetBit(0);          // next ID in onlyNewMask
                onlyNewMaskBits.clear(addID);                       // onlyNewMask must clear always
                // onlyNewMaskBits now holds only the IDs still waiting, so this takes them out of
                // this report. Example: new-only {1,2} reports 1 now and keeps 2 for the next
                // pass.
                reportIDBits.xor(onlyNewMaskBits);                  // remove next-report's addID in reportIDBits

                int addIDIndex = me.findPointerIndex(addID);
                if (addIDIndex < 0) {                               // no addID in event (error!!!)
                    return errorHandlingOfFiltering(me.getPointerIdBits());
                }

                if (reportIDBits.cardinality() == 1) {              // reportID has 1-ID, event is DOWN
                    reportAction = MotionEvent.ACTION_DOWN;
                } else {
                    reportAction = (addIDIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT) | MotionEvent.ACTION_POINTER_DOWN;    // need addID
                }
            }
        }

        // savedReportIDBits becomes the set the app will see as down after this event. An UP
        // clears it, and a POINTER_UP removes the lifted ID, found by its index in me.
        savedReportIDBits.copy(reportIDBits);                        // for next report
        if ((reportAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            savedReportIDBits.clear();
        } else if ((reportAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            int preActIdx = (reportAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            savedReportIDBits.clear(me.getPointerId(preActIdx));
        }

        boolean noDivision = onlyOldMaskBits.isEmpty() && onlyNewMaskBits.isEmpty();
        // Another pass is requested while an ID is still waiting or any filter asked to repeat. It
        // stops once loopCount reaches MAX_LOOP_COUNT.
        if ((noDivision && (needAddEventInEvent == false)) || (loopCount >= MAX_LOOP_COUNT)) {
            needAddEvent = false; loopCount = 0;
        } else {
            needAddEvent = true; ++loopCount;
        }

        // completion of pointer Update
        if (loopCount >= MAX_LOOP_COUNT) {                          // loop count check for additional Event. cancel all
            return errorHandlingOfFiltering(me.getPointerIdBits());
        }

        // Passes the event unchanged only if it reports exactly the event's own IDs and nothing is
        // pending. Otherwise it is split.
        return reportIDBits.isEmpty() ? DoAction.DO_IGNORE :
            (((reportIDBits.getMask() == me.getPointerIdBits()) && (!needAddEvent)) ? DoAction.DO_NOTHING : DoAction.DO_SPLIT);
    }

    // ----- implement function -----

    private void setReportValue(int filterBits, int action) {
        reportIDBits.setMask(filterBits);
        savedReportIDBits.setMask(filterBits);
        reportAction = action;
    }

    // ----- implement function for public-function -----

    public void addTouchEventFilter(IEventFilter filter) {
        mEventFilter.add(filter);                   // 필터들은 전부 독립될 수 있도록 되어있기에, 순차적으로 실행한다.

        PrintLog.filterStatus(DEBUG_LEVEL, filter);
    }

    public void convertId(boolean need) {
        needIdConvert = need;
    }

    /**
     * Mutates the action of the caller's event. While needToSendAdditionalEvent() is true, the
     * caller is expected to pass the same event again.
     */
    public MotionEvent filtering(MotionEvent me)
    {
        long s = System.nanoTime();
        int keepAct = me.getAction();
        int firsts = me.getActionMasked();

        // [0]capture original-me
        PrintLog.event(DEBUG_LEVEL, "<OLD> ", me, false);

        // [ 1] is this new pointer-down ?
        IEventFilter.ReturnAct actMask = IEventFilter.ReturnAct.NONE;
        // Resetting during an extra pass would discard the saved report and break the
        // one-at-a-time sequence, so this runs only on a fresh DOWN.
        if ((firsts == MotionEvent.ACTION_DOWN) && (loopCount == 0)) {
            initAllFilter();
        }

        // [ 2] value init
        reportIDBits.setMask(me.getPointerIdBits());
        reportAction = me.getAction();

        // [ 3] filtering (loop through filters in mEventFilter list)
        boolean needAddEventInEvent = false;
        for (int i = 0; i < mEventFilter.size(); i++) {
            IEventFilter filter = mEventFilter.get(i);

            if (filter.filtering(me) == false) {
                continue;
            }
            BitSet filterBits = filter.getReportMask();

            // Filters can only narrow the reported set. A filter whose filtering() returns false
            // has no effect on the mask, act or repeat flag.
            reportIDBits.and(filterBits);
            // The act with the higher value wins. On a tie, the earlier one is kept.
            actMask = getAct(actMask, filter.getAct());
            needAddEventInEvent |= filter.needToRepeat();

            PrintLog.filtering(DEBUG_LEVEL, filter, reportIDBits.getMask(), me.getPointerIdBits(), actMask);
        }

        // [ 4] new with ID cancel filter-result value
        filteringResult = setReportValue(me, actMask, needAddEventInEvent);

        // [ 5] change actMask
        MotionEvent retME = null;
        // split and checkPointerID read the action from me, so the reported action must be set
        // first.
        me.setAction(reportAction);

        if (filteringResult != DoAction.DO_IGNORE) {
            if (filteringResult == DoAction.DO_SPLIT) {
                MotionEvent checkedME = checkPointerID(me);
                retME = checkedME.split(reportIDBits.getMask());
                // The sequence number differs only when checkPointerID built a new event. That
                // intermediate is released, and the split copy is returned.
                if (checkedME.getSequenceNumber() != me.getSequenceNumber())    // new motion event - recycle
                    checkedME.recycle();
            } else {                                                        // DO_NOTHING
                retME = checkPointerID(me);
            }

            // Non-MOVE events are returned without historical samples, as a separately obtained
            // copy.
            if (retME.getAction() != MotionEvent.ACTION_MOVE && retME.getHistorySize() > 0) {
                retME = MotionEvent.obtainNoHistory(retME);
            }
        }

        // [ 6] active action value return original type (for next loop)
        if (needAddEvent) {
            // Restores the original action so the next pass starts from the same input.
            me.setAction(keepAct);
        }

        // [ 7] print log
        PrintLog.reportValue(DEBUG_LEVEL, reportIDBits, savedReportIDBits, reportAction);
        PrintLog.properties(DEBUG_LEVEL, needAddEvent, filteringResult, isPortrait, loopCount,
                                  onlyOldMaskBits, onlyNewMaskBits, isPointerIDChanged, savedPointerChangedID);
        PrintLog.event(DEBUG_LEVEL, "<NEW> ", retME, filteringResult == DoAction.DO_IGNORE);

        // [ 8] reset-touch when last pointer-up event transfered
        if ((firsts == MotionEvent.ACTION_UP) && reportIDBits.isEmpty()) {
            initAllFilter();
        }

        long e = System.nanoTime();
        PrintLog.checkTime(DEBUG_LEVEL, s, e);

        // [ 9] return result
        return retME;
    }

    public boolean needToSendAdditionalEvent() {
        return needAddEvent;
    }
}
