/*
 * Each constant carries a fixed int from 0 to 8 in declaration order; getValue gives that int to
 * the players and listeners.
 */
package com.xz.base.core.player;

/**
 * Result and error codes of the players; play returns getValue() of one of these, and errors
 * reach PlayerEventListener.onErrorOccured with it.
 */
public enum EnumPlayErrorCode {
	正常(0), 音频文件不存在(1), 播放器未初始化(2), 播放器不兼容(3), 音频格式错误(4), 播放状态错误(5), 播放器死掉(6), 播放器未知错误(7), 未知错误(8);

	private int mValue;

	private EnumPlayErrorCode(int value) {
		this.mValue = value;
	}

	public int getValue() {
		return mValue;
	}
}
