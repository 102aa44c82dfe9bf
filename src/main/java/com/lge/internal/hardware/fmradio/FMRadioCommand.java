package com.lge.internal.hardware.fmradio;

import android.os.Message;

/**
 * The FM radio commands and the stages reported for each, as FmRadioCommandCase reports them to a
 * requester. A reply's Message.what is the ordinal; getFMRadioCommand maps it back.
 */
public enum FMRadioCommand {
	RADIO_ON, RADIO_ON_REQUESTED, RADIO_ON_STARTED, RADIO_ON_ONGOING, RADIO_ON_FINISHED, RADIO_ON_FAIL, RADIO_ON_IGNORED,
	RADIO_OFF, RADIO_OFF_REQUESTED, RADIO_OFF_STARTED, RADIO_OFF_ONGOING, RADIO_OFF_FINISHED, RADIO_OFF_FAIL, RADIO_OFF_IGNORED,
	TUNE, TUNE_REQUESTED, TUNE_STARTED, TUNE_ONGOING, TUNE_FINISHED, TUNE_FAIL, TUNE_IGNORED,
	SEEK, SEEK_REQUESTED, SEEK_STARTED, SEEK_ONGOING, SEEK_FINISHED, SEEK_FAIL, SEEK_IGNORED,
	SCAN, SCAN_REQUESTED, SCAN_STARTED, SCAN_ONGOING, SCAN_FINISHED, SCAN_FAIL, SCAN_IGNORED;

	/** @return the command whose ordinal is what, or null when there is none */
	public static FMRadioCommand getFMRadioCommand(int what) {
		FMRadioCommand[] all = values();
		return (what >= 0 && what < all.length) ? all[what] : null;
	}

	/** Carried in a request's Message.obj; returning false vetoes the command before it starts. */
	public interface OnPreExecuteListener {
		boolean onPreExecute(FMRadioCommand command, Message input);
	}
}
