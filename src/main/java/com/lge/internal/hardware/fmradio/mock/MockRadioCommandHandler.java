package com.lge.internal.hardware.fmradio.mock;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lge.internal.hardware.fmradio.DefaultCommandHandler;
import com.lge.internal.hardware.fmradio.FMRadioCommand;

/** The chipset handler of a device without an FM chip: a fake chip over a fixed channel table. */
public class MockRadioCommandHandler extends DefaultCommandHandler {

	public static int FREQ_MAX = 10700;
	public static int FREQ_MIN = 8750;

	public static int DEFAULT_FREQUENCY = 8750;

	private static final String T = "MockRadioCommandHandler";

	private static MockRadioCommandHandler sInstance;

	
	Messenger toActivity;
	
	
	boolean radioPowerState = false;
	boolean isOnAutoScan = false;

	private Context mContext = null;

	private boolean interrupt = false;
	private Thread autoScanThread = null;

	/**
	 * 32 ascending entries, index 0 to 31; searchIndex relies on that length. The last entry is
	 * above FREQ_MAX, so the seeks and the scan stop at entry 30 (FREQ_MAX).
	 */
	private int[] virtualRadioChannel = new int[] { 8750, 8800, 8850, 8900,
			8950, 9000, 9050, 9100, 9150, 9200, 9250, 9300, 9350, 9400, 9450,
			9500, 9550, 9600, 9650, 9700, 9750, 9800, 9900, 10000, 10100,
			10200, 10300, 10400, 10500, 10600, 10700, 10800 };

	private int currentFreq = DEFAULT_FREQUENCY;

	public MockRadioCommandHandler(Context context) {
		super();
		mContext = context;
	}

	/** The handler ChipsetHandlerFactory falls back to: one per process. */
	public static synchronized MockRadioCommandHandler getInstance(Context context) {
		if (sInstance == null) sInstance = new MockRadioCommandHandler(context);
		return sInstance;
	}

	public int getRadioPowerState() {
		int ret = 0;
		if (null == mContext) {
			radioPowerState = false;
		}
		else if (radioPowerState) {
			ret = 1;
		}
		return ret;
	}

	public void interuptAutoScanThread() {
		interrupt = true;
	}

	/**
	 * An exact match returns its index. Otherwise the result is index + 0.5 for the gap after that
	 * entry. For example, 9850 lies between 9800 (index 21) and 9900 (22), giving 21.5. Below 8750
	 * gives 0.5; 10800 or more gives 31.
	 */
	public float searchIndex() {

		int index = 0;
		for (index = 0; index < 31; index++) {
			if (currentFreq == virtualRadioChannel[index]) {
				return index;
			} else if (currentFreq < virtualRadioChannel[index + 1]) {
				return (0.5f + index);
			}
		}
		return index;
	}

	public void sendMessageToActivity(FMRadioCommand what) {
		// Message.what carries the enum ordinal, so decoding depends on FMRadioCommand's
		// declaration order. setMessenger must be called first.
		Message msg = Message.obtain(null, what.ordinal(), 0, 0);
		try {
			toActivity.send(msg);
		} catch (RemoteException e) {
			// no-op
		}
	}

	public void sendMessageToActivity(FMRadioCommand what, int arg1) {
		Message msg = Message.obtain(null, what.ordinal(), arg1, 0);
		try {
			toActivity.send(msg);
		} catch (RemoteException e) {
			// no-op
		}
	}

	public void setMessenger(Messenger toActivity) {
		this.toActivity = toActivity;
	}

	public boolean setband() {
		return true;
	}

	public boolean startAutoScan() {
		isOnAutoScan = true;
		interrupt = false;
		if (!tuneFrequency(DEFAULT_FREQUENCY))
			return false;
		autoScanThread = new Thread(new Runnable() {
			public void run() {
				int index = 0;
				int freq = 0;
				// Sends one channel per second, and an interrupt request takes effect only after
				// the current sleep. After the channel at index 30 it sends SCAN_FINISHED and stops.
				while (!interrupt) {
					freq = virtualRadioChannel[index++];
					sendMessageToActivity(FMRadioCommand.SCAN_ONGOING, freq);
					if (index == 31) {
						interrupt = true;
						sendMessageToActivity(FMRadioCommand.SCAN_FINISHED,
								freq);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						interrupt = true;
					}
				}
				interrupt = false;
				isOnAutoScan = false;
			}
		});
		autoScanThread.start();
		return true;
	}

	public boolean startBackwardScan() {

		int freq = 0;

		float nowIndex = 0.0f;
		nowIndex = searchIndex();

		if (nowIndex > 0.0f) {
			// For example, 9800 (index 21) steps to 9750 (20) and 9850 (21.5) to 9800 (21). Index 0
			// wraps to entry 30.
			freq = virtualRadioChannel[(int) Math.ceil(nowIndex) - 1];
			sendMessageToActivity(FMRadioCommand.SEEK_FINISHED, freq);
		} else {
			freq = virtualRadioChannel[30];
			sendMessageToActivity(FMRadioCommand.SEEK_FINISHED, freq);
		}

		currentFreq = freq;

		return true;
	}

	public boolean startForwardScan() {

		Log.d(T, "startForwardScan()");
		int freq = 0;

		float nowIndex = 0.0f;
		nowIndex = searchIndex();
		Log.d(T, "searchIndex()=" + nowIndex);

		if (nowIndex < 30.0f) {
			// Both 21 and 21.5 step to 22 (9900). Index 30 wraps to entry 0.
			freq = virtualRadioChannel[(int) nowIndex + 1];
			sendMessageToActivity(FMRadioCommand.SEEK_FINISHED, freq);
		} else {
			freq = virtualRadioChannel[0];
			sendMessageToActivity(FMRadioCommand.SEEK_FINISHED, freq);
		}

		currentFreq = freq;

		return true;
	}

	public boolean tuneFrequency(int freq) {
		Log.d(T, "tuneFrequency(" + freq + ")");
		if (freq > FREQ_MAX || freq < FREQ_MIN) {
			sendMessageToActivity(FMRadioCommand.TUNE_FAIL);
			return false;
		}
		currentFreq = freq;
		sendMessageToActivity(FMRadioCommand.TUNE_FINISHED, freq);
		return true;
	}

	public boolean turnOff() {
		if (radioPowerState) {
			radioPowerState = false;
			sendMessageToActivity(FMRadioCommand.RADIO_OFF_FINISHED);
			return true;
		}
		return false;
	}

	boolean turnOn() {
		if (!radioPowerState) {
			radioPowerState = true;
			sendMessageToActivity(FMRadioCommand.RADIO_ON_FINISHED);
			return true;
		}
		return false;
	}

}
