/*
 * Defines the operations a player back end offers: isCompatible names the EnumPlayerType it
 * accepts, init must run before play, and in LocalPlayer and NetPlayer play reports its outcome as
 * an EnumPlayErrorCode value while the other methods forward to an AudioPlayer.
 */
package com.xz.base.core.player;

import android.content.Context;

import com.xz.ydls.domain.enums.EnumPlayState;

public abstract class AbsPlayer {
	public abstract boolean isCompatible(EnumPlayerType playerType);
	public abstract void init(Context context, PlayerEventListener listener);
	public abstract void release();
	public abstract int play(PlayableItem item);
	public abstract boolean pause();
	public abstract boolean resume();
	public abstract int seekTo(int msec);
	public abstract int stop();
	public abstract void setPlayerListener(PlayerEventListener listener);
	public abstract EnumPlayState getState();
	public abstract int getDuration();
	public abstract int getCurrentTime();
	public abstract boolean isPlaying();
	public abstract boolean isCompleted();
}
