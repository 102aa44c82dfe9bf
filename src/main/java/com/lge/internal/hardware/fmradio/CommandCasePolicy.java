package com.lge.internal.hardware.fmradio;

/** Decides which of two command cases gives way when a new one is queued. */
public interface CommandCasePolicy {
	/**
	 * @return a negative value when self loses to other, a positive one when self wins, 0 when
	 *         both simply run in turn
	 */
	int fights(CommandCase self, CommandCase other);
}
