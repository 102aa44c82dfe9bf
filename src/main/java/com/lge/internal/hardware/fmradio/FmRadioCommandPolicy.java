package com.lge.internal.hardware.fmradio;

/**
 * Precedence between FM radio command cases, by the command each carries: turning the radio off
 * ends whatever runs or waits, and only turning it on again may follow; the latest tune, seek or
 * scan replaces an earlier one. Any other pair runs in turn.
 */
public class FmRadioCommandPolicy implements CommandCasePolicy {

	private static final FmRadioCommandPolicy sInstance = new FmRadioCommandPolicy();

	public static FmRadioCommandPolicy getInstance() {
		return sInstance;
	}

	public int fights(CommandCase self, CommandCase other) {
		FMRadioCommand a = commandOf(self);
		FMRadioCommand b = commandOf(other);
		if (a == null || b == null) return 0;
		if (a == FMRadioCommand.RADIO_OFF) return b == FMRadioCommand.RADIO_OFF ? 0 : 1;
		if (b == FMRadioCommand.RADIO_OFF) return a == FMRadioCommand.RADIO_ON ? 0 : -1;
		return isStationCommand(a) && isStationCommand(b) ? 1 : 0;
	}

	private static FMRadioCommand commandOf(CommandCase c) {
		return (c instanceof FmRadioCommandCase) ? ((FmRadioCommandCase) c).command : null;
	}

	private static boolean isStationCommand(FMRadioCommand c) {
		return c == FMRadioCommand.TUNE || c == FMRadioCommand.SEEK || c == FMRadioCommand.SCAN;
	}
}
