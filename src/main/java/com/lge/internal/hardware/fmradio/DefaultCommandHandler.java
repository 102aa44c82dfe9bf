package com.lge.internal.hardware.fmradio;

/**
 * The base of the FM chipset command handlers: a chipset's handler class, loaded by
 * ChipsetHandlerFactory from its jar, or the mock handler, extends it.
 */
public abstract class DefaultCommandHandler {
}
