/*
 * Callbacks that follow one track's playback life cycle: start with its length, pause, resume at a
 * position, then stop either completed or interrupted.
 */
package com.xz.base.core.ui.listeners;

/**
 * What a screen hears of the player, through BizService.
 */
public interface OnPlayerListener {
	/** duration in ms */
	void onStarted(int duration);

	void onPaused();

	/** currentTime: the position in ms playback resumed at */
	void onResumed(int currentTime);

	/** isCompleted is true when the track ran to its end, false when it was stopped. */
	void onStopped(boolean isCompleted);
}
