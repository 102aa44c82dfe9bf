package com.lge.cappuccino;

/** The emoji helper that EmojiUtil loads from the emoji library when CAPP_EMOJI is on. */
public interface IEmojiUtil {
}
