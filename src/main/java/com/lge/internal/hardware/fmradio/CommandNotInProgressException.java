package com.lge.internal.hardware.fmradio;

/** Thrown when a result or a revoke is meant for a kind of command case that is not running. */
public class CommandNotInProgressException extends Exception {
	public CommandNotInProgressException() {
		super();
	}
}
