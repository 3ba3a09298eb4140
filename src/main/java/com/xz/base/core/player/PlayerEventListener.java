/*
 * Callback contract through which one player reports each stage of playback, load progress,
 * failures and the complete bytes of a read source.
 */
package com.xz.base.core.player;

/**
 * Events of one player, in the order they usually come: opening, prepare, started, then paused /
 * resumed, and stopped or finished at the end.
 */
public interface PlayerEventListener {
	/** The source is being opened (or downloaded before playing). */
	void onOpening();

	/** The source is ready, playback is about to start. */
	void onPrepare();

	void onStarted();

	void onPaused();

	void onResumed();

	void onStopped();

	/** Playback ran to the end. */
	void onFinished();

	void onBuffering(int percent);

	/** errorCode is an EnumPlayErrorCode value. */
	void onErrorOccured(int errorCode, String msg);

	/** All bytes of source have been read. */
	void onStreamDataEnd(String source, byte[] data);
}
