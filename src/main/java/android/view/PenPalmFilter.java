/*
 * Sorts touch pointers into pen and finger or palm touches, then decides which pointer ids to
 * report and whether the stream should be cancelled or ignored. On each event, filtering passes
 * each pointer's speed, y position, scaled pressure and minor width into a PenIDFinder kept for
 * that id. PalmRegion keeps a square around each touch judged not a pen, so a later down inside
 * any square is marked as palm. If any pointer still qualifies as pen, the highest-scoring one is
 * reported alone. Otherwise every pointer is reported until a pen has been lifted by a pointer-up.
 * Callers read getAct, getReportMask and needToRepeat after each filtering call.
 */
package android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.BitSet;

/*
 * Filters touch events to separate pen input from palm and finger touches.
 */
public class PenPalmFilter implements IEventFilter {
	
	//////////////////////////////////////////////
	//
	// Variables
	//
	//////////////////////////////////////////////
	
	private ReturnAct act = ReturnAct.NONE;
	private VelocityTracker mVelocityTracker;
	private RegionInfo mRegionInfo;
	private PalmRegion mPalmRegion;
	private BitSet reportIdBits = new BitSet();
	private boolean needToRepeat;
	/**
	 * One finder per pointer id, indexed by id, so pointer ids must stay within 0 to 9 or get(id)
	 * throws IndexOutOfBoundsException.
	 */
	private ArrayList<PenIDFinder> mPenIDFinder = new ArrayList<PenIDFinder>();
	private boolean usePen;
	private boolean largePalm;
	private boolean sendCancelPalm;
	private boolean usePalm, usefinger;
	/**
	 * Id chosen on the previous event, or -1 after init. It is compared with the new choice to
	 * detect a switch away from a pen.
	 */
	private int savedTopID;
	/**
	 * Pointers with x outside validXLeft..validXRight count as in the edge strip. Both limits are
	 * copied from mRegionInfo in init.
	 */
	private int validXLeft;
	private int validXRight;

	private Context mContext;
	/**
	 * Fallback edge width in pixels. The Context constructor replaces it with a width derived from
	 * screen density.
	 */
	private int EDGE_AREA = 30;
	private final int MIN_PEN_COUNT = 1;
	private final int MAX_SAMPLE_COUNT = 20;
	private final int MAX_PEN_PRESSURE = 35;
	private final int Z_AVR_MIN_VALUE = 15;
	private final int Z_AVR_MAX_VALUE = 20;
	private final int MIN_WIDTH_MINOR = 15;
	
	//////////////////////////////////////////////
	//
	// Constructor
	//
	//////////////////////////////////////////////
	
	public PenPalmFilter() {
		mRegionInfo = new RegionInfo(EDGE_AREA);
		mPalmRegion = new PalmRegion();
		mVelocityTracker = VelocityTracker.obtain();
		for(int i=0; i<10; i++){
			mPenIDFinder.add(new PenIDFinder());
		}
		init();
	}
	
	public PenPalmFilter(Context context) {
		mContext = context;
		// Converts 0.2 cm to pixels using the density along the longer axis. For example, xdpi 320
		// gives 0.2 * 320 / 2.54 = 25.2, truncated to 25.
		EDGE_AREA = (int) (0.2 * ((float) ( RegionInfo.getLCDRatio() >= 1 ? (int) context.getResources().getDisplayMetrics().xdpi : (int) context.getResources().getDisplayMetrics().ydpi ) / 2.54));
		mRegionInfo = new RegionInfo(EDGE_AREA);
		mPalmRegion = new PalmRegion();
		mVelocityTracker = VelocityTracker.obtain();
		for(int i=0; i<10; i++){
			mPenIDFinder.add(new PenIDFinder());
		}
		init();
	}

	///////////////////////////////////////////////////
	//
	// Constructor End
	//
	///////////////////////////////////////////////////
	
	//////////////////////////////////////////////
	//
	// Overwrite Methods
	//
	//////////////////////////////////////////////
	
	//
	// filtering
	//
	@Override
	public boolean filtering(MotionEvent event) {
		
		// RESULT FLAG
		boolean ret = true;
		boolean find = false;
		int index, id;
		float x, y;
		float maxPresResult=-1, resultInfo;
		int newID = -1;
		int pointerCount = event.getPointerCount();
		int touchMode = event.getAction() & MotionEvent.ACTION_MASK;
		int curAct = event.getActionIndex();
		boolean inPalmRegion;
		boolean inEdgeRegion = false;
		boolean usePalm = false;

		reportIdBits.clear();
		act = ReturnAct.NONE;
		needToRepeat = false;
		
		mVelocityTracker.addMovement(event);
		mVelocityTracker.computeCurrentVelocity(1000);
		
		for(index=0; index<pointerCount; index++){
			
			id = event.getPointerId(index);
			x = (int)event.getX(index);
			y = event.getY(index); // PalmReject X, Y
			// Pressure of 1.0 maps to 255, the scale the PenIDFinder thresholds use.
			float z = event.getPressure(index) * 255.0f;
			float w = event.getToolMinor(index);
			int velX = (int)mVelocityTracker.getXVelocity(id);
			int velY = (int)mVelocityTracker.getYVelocity(id);
			
			velX = Math.abs(velX);
			velY = Math.abs(velY);
			
			if ( x < validXLeft || x > validXRight) {
				inEdgeRegion = true;	
			}else {
				inEdgeRegion = false;
			}
					
			PenIDFinder penIdFinder = mPenIDFinder.get(id);
			switch (touchMode) {
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_DOWN:
				inPalmRegion = mPalmRegion.checkPalmRegion((int)x, (int)y);
				// Only the pointer that is actually going down gets flagged. The palm flag then
				// stays set until its finder is reset.
				if (curAct == index && inPalmRegion) {
					penIdFinder.setPalmRegion(true);
				}
				if (curAct == index && inEdgeRegion) {
					penIdFinder.setEdgeRegion(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				break;
			}
			
			penIdFinder.addInfo(velX, velY, y, z, w, inEdgeRegion);
			if (penIdFinder.isPen()) {
				find = true;
			}
			if (penIdFinder.isFinger()) {
				// largePalm is a field, so it keeps the value from the last non-pen pointer and is
				// read again in the cancel test below.
				largePalm = Float.compare(event.getPressure(index), 1) >= 0;
				mPalmRegion.assignPalm(id, (int)x, (int)y, largePalm);
				// The palm is treated as active only on moves and ups, not on the down that first
				// reveals it.
				if (largePalm && touchMode != MotionEvent.ACTION_POINTER_DOWN && touchMode != MotionEvent.ACTION_DOWN)
					usePalm = true;
			}
				
		}//PointerCount for End
		
		if (usePalm)
			this.usePalm = true;
		else
			this.usePalm = false;
		
		if (find) { // if Pen Find, set Pen ID
			for (index = 0; index < pointerCount; index++) {
				id = event.getPointerId(index);
				// Picks the pointer with the highest score. Masked pointers score 0, and
				// maxPresResult starts at -1, so some pointer is always chosen.
				resultInfo = mPenIDFinder.get(id).getResult();
				if (resultInfo > maxPresResult) {
					maxPresResult = resultInfo;
					newID = id;
				}
			}
		
			if (newID != -1) {
				reportIdBits.set(newID);

				// Stays -1 when there was no previous choice or the previous choice no longer
				// qualifies as pen.
				int checkFoundID = (savedTopID == -1) ? -1 : (mPenIDFinder.get(savedTopID)).isPen() ? savedTopID:-1;

				// Example: the previous choice was id 0, which has turned out to be a finger, and
				// id 1 now wins. The first switch sends CANCEL and asks for a repeat. Later
				// switches send IGNORE because usefinger stays set.
				if (savedTopID != -1 && newID != savedTopID && checkFoundID == -1 && !largePalm) {
					act = ReturnAct.CANCEL;
					needToRepeat = true;
					if(usefinger)
						act = ReturnAct.IGNORE;
					usefinger = true;
				}
			}
					
		}else { // if Pen not Find, Last DownID Find.
			for (index = 0; index < pointerCount; index++) {
				id = event.getPointerId(index);
				// Without a pen, the pointer with the most samples becomes the choice.
				resultInfo = mPenIDFinder.get(id).getCount();
				if (resultInfo > maxPresResult) {
					maxPresResult = resultInfo;
					newID = id;
				}
				// After a pen has lifted by pointer-up, nothing is reported here. With an active
				// palm, CANCEL goes out once and IGNORE follows until the palm lifts.
				if (!this.usePen ) {
					if(this.usePalm && !sendCancelPalm){
						act = ReturnAct.CANCEL;
						reportIdBits.set(id);
						sendCancelPalm = true;
					}else if(this.usePalm && sendCancelPalm){
						act = ReturnAct.IGNORE;
						reportIdBits.set(id);
					}else{
						reportIdBits.set(id);
					}
				}
			}
			if ( this.usePalm && (touchMode == MotionEvent.ACTION_UP || touchMode == MotionEvent.ACTION_POINTER_UP)) {
				sendCancelPalm = false;
			}
		}
		
		savedTopID = newID;
		
		index = event.getActionIndex();

		if (touchMode == MotionEvent.ACTION_POINTER_UP || touchMode == MotionEvent.ACTION_UP) {
			id = event.getPointerId(index);
			PenIDFinder tmp = mPenIDFinder.get(id);
			// Resetting the finder lets a reused id start fresh. usePen is set only when a pen
			// lifts while other pointers remain.
			if (touchMode != MotionEvent.ACTION_UP && tmp.isPen())
				usePen = true;
			tmp.init();
		}
		
		return ret;
	}
	
	@Override
	public ReturnAct getAct() {
		return act;
	}

	@Override
	public BitSet getReportMask() {
		// Returns a copy, so callers cannot change the filter's own mask.
		return (BitSet) reportIdBits.clone();
	}

	@Override
	public void init() {
		act = ReturnAct.NONE;
		reportIdBits.clear();
		needToRepeat = false;
		usePen = false;
		sendCancelPalm = false;
		usePalm = false;
		usefinger = false;
		this.savedTopID = -1;
		// Edge limits are read here, so the sizes and orientation in RegionInfo must be set before
		// init to take effect.
		this.validXLeft = mRegionInfo.getLeftEdgeRegion();
		this.validXRight = mRegionInfo.getRightEdgeRegion();
		mVelocityTracker.clear();
		mPalmRegion.init();
		for(int i=0; i<10; i++){
			mPenIDFinder.get(i).init();
		}
	}

	@Override
	public boolean needToRepeat() {
		return needToRepeat;
	}
	
	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder();
		sb.append("PenPalmFilter usePen[" + usePen + "] valid" + mRegionInfo);
		PenIDFinder tmp;
		for(int i=0; i<10; i++){
			tmp = mPenIDFinder.get(i);
			if(tmp.getCount() > 0){
				sb.append(" [" + i + "] " + tmp);
			}
		}
		sb.append("  Rect - " + mPalmRegion);
		return sb.toString();
	}
	
	///////////////////////////////////////////////
	//
	// Overwrite Methods End
	//
	///////////////////////////////////////////////
	
	private class PenIDFinder{
		
		private int cnt;
		private float zAvr;
		private float dAvr;
		private float result;
		private boolean pen;
		private boolean inPalmRegion;
		private boolean inEdgeRegion;
		
		public PenIDFinder() {
			init();
		}
		
		public void init(){
			cnt = 0;
			zAvr = 0;
			dAvr = 0;
			result = 0;
			pen = true;
			inPalmRegion = false;
			inEdgeRegion = false;
		}
		
		/**
		 * Updates running averages. Up to 20 samples they are plain means, and after that each new
		 * sample has weight 1/20.
		 */
		public void addInfo(int v1, int v2, float y, float z, float w, boolean isEdge){
			
			cnt++;
			// Averages use at most MAX_SAMPLE_COUNT samples
			int jumpWeight = cnt;
			if(cnt >= MAX_SAMPLE_COUNT) jumpWeight = MAX_SAMPLE_COUNT;
			
			// Calculate Information
			float D = (y != 0) ? v1*v2/y : 0; // X Velocity * Y Velocity / Y Position
			if(jumpWeight > 0){
				// Example: cnt 2, old zAvr 10, z 30 gives 10 * 1/2 + 30/2 = 20.
				zAvr = zAvr * (jumpWeight - 1) / (float) jumpWeight + z / (float)jumpWeight;
				dAvr = D / (float)jumpWeight + dAvr * (jumpWeight - 1) / (float)jumpWeight;
			}
			// Once cleared, the pen flag stays false until init.
			if(zAvr > MAX_PEN_PRESSURE  || w > MIN_WIDTH_MINOR){
				pen = false;
			}
			
			// The edge flag set on down is cleared by the first sample that falls inside the valid
			// span.
			if (isEdge == false) {
				inEdgeRegion = false;
			}
			
			// k measures how far the average pressure lies outside 15..20. For example, zAvr 25
			// gives k = 5.
			float k = 0;
			if(zAvr > Z_AVR_MAX_VALUE) k = zAvr - Z_AVR_MAX_VALUE;
			else if(zAvr < Z_AVR_MIN_VALUE) k = zAvr - Z_AVR_MIN_VALUE;
			else k = 0;
			// The score is 1 + jumpWeight * dAvr / (1 + k*k) when not masked, and 0 when the
			// pointer is non-pen, palm or edge. Example: jumpWeight 4, dAvr 2, k 5 gives 1 + 8/26
			// ≈ 1.31.
			result = (pen?1:0)
					* (inPalmRegion?0:1)
					* (inEdgeRegion?0:1)
					+ jumpWeight * dAvr / (1 + k*k)
					* (pen?1:0)
					* (inPalmRegion?0:1)
					* (inEdgeRegion?0:1);
		}
		
		public int getCount(){
			return cnt;
		}
		
		public float getResult(){
			return result;
		}
		
		public boolean isPen(){
			// At least one sample is required, and palm or edge flags veto the pen flag.
			return (cnt >= MIN_PEN_COUNT && !inEdgeRegion && !inPalmRegion)?pen:false;
		}
		
		public boolean isFinger(){
			return !pen;
		}
		
		public void setPalmRegion(boolean value) {
			inPalmRegion = value;
		}
		
		public void setEdgeRegion(boolean value) {
			inEdgeRegion = value;
		}
		
		@Override
		public String toString(){
			return "count[" + cnt + "] zAvr["+ zAvr + "] dAvr[" + dAvr + "] isPen[" + isPen() + "] result[" + getResult() + "]";
		}
		
		
	}
	
	private class PalmRegion {
		
		private ArrayList<Rect> rectList = new ArrayList<Rect>();
		private int LARGE_PALM_AREA_SIZE;
		private int PALM_AREA_SIZE;
		
		public PalmRegion() {
			// The no-arg constructor leaves mContext null, so system resources are used in that
			// case.
			Resources res = (mContext != null) ? mContext.getResources() : Resources.getSystem();
			// The half-size of a large palm square is one inch of pixels on the longer axis. A
			// normal palm uses half that.
			LARGE_PALM_AREA_SIZE = ( RegionInfo.getLCDRatio() >= 1 ? (int) res.getDisplayMetrics().xdpi : (int) res.getDisplayMetrics().ydpi );
			PALM_AREA_SIZE = LARGE_PALM_AREA_SIZE / 2;
			for(int i=0; i < 10; i++) {
				rectList.add(new Rect());
			}
			init();
		}
		
		public void assignPalm(int index, int x, int y, boolean isLargePalm) {
			int palmSize;
			if (isLargePalm) {
				palmSize = LARGE_PALM_AREA_SIZE;
			}else {
				palmSize = PALM_AREA_SIZE;
			}
			// Each id has one square of side 2 * palmSize centred on the touch, overwriting its
			// earlier square.
			rectList.get(index).set(x-palmSize, y-palmSize, x+palmSize, y+palmSize);
		}
		
		public boolean checkPalmRegion(int x, int y) {
			boolean isInPalmRegion = false;
			for (int i=0; i < rectList.size(); i++) {
				// Squares of every id are checked, including the squares of pointers already
				// lifted.
				if (rectList.get(i).contains(x, y)) {
					isInPalmRegion = true;
					break;
				}
			}
			return isInPalmRegion;
		}
		
		public void init() {
			for (int i=0; i < rectList.size(); i++) {
				// Rect.contains is false for empty rects, so reset squares never match.
				rectList.get(i).set(0, 0, 0, 0);
			}
		}
		
		@Override
		public String toString () {
			StringBuilder sb = new StringBuilder();
			Rect r;
			for (int i=0; i < rectList.size(); i++) {
				r = rectList.get(i);
				if (!r.isEmpty()) {
					sb.append(r.toShortString() + " ");
				}
			}
			return sb.toString();
		}
	}
}
