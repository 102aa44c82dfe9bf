package android.view;

import android.content.Context;

import java.util.BitSet;

public class PalmRejectionFilter implements IEventFilter {

	/** current return action */
	private ReturnAct act;

	/** pointer id bits reported so far */
	private BitSet reportIdBits = new BitSet();

	/** set once a palm is detected; further events are ignored */
	private boolean ignore;

	/** repeat operation flag */
	private boolean needToRepeat;

	private Context mContext;

	public PalmRejectionFilter(Context context) {
		mContext = context;
		init();
	}

	public PalmRejectionFilter() {
		init();
	}

	@Override
	public void init() {
		act = ReturnAct.NONE;
		reportIdBits.clear();
		needToRepeat = false;
		ignore = false;
	}

	@Override
	public boolean needToRepeat() {
		return needToRepeat;
	}

	@Override
	public BitSet getReportMask() {
		return (BitSet) reportIdBits.clone();
	}

	@Override
	public ReturnAct getAct() {
		return act;
	}

	@Override
	public boolean filtering(MotionEvent ev) {
		if (ignore) {
			act = ReturnAct.IGNORE;
			reportIdBits.clear();
			return true;
		}
		int touch = ev.getPointerCount();
		boolean isPalmFound = false;
		for (int index = 0; index < touch; index++) {
			final float pressure = ev.getPressure(index);
			reportIdBits.set(ev.getPointerId(index));

			// full pressure is taken as a palm touch
			if (Float.compare(pressure, 1.0f) >= 0) {
				isPalmFound = true;
			}
		}
		if (isPalmFound) {
			ignore = true;
			act = ReturnAct.CANCEL;
		}
		return true;
	}

	@Override
	public String toString() {
		return "PalmRejectionFilter: ignore[" + ignore + "]";
	}
}
