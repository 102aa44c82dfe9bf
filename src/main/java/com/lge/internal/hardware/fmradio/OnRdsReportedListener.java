package com.lge.internal.hardware.fmradio;

/** Receives the RDS data that the chip reports for the tuned station. */
public interface OnRdsReportedListener {
	void onRdsInitialize();

	/** @return whether the reported value changed what is kept */
	boolean onRdsProgramServiceReported(String programService);

	boolean onRdsProgramTypeReported(int programType);

	boolean onRdsRadioTextReported(String radioText);
}
