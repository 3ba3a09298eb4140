/*
 * Adapts AudioPlayer to the AbsPlayer contract for files on the device: it accepts only
 * EnumPlayerType.Local items, picks the first existing file among the item's local and cache
 * paths, and plays it by path. Every other call forwards to the AudioPlayer built in init, or
 * returns UNINIT, 0 or false while there is none.
 */
package com.xz.base.core.player;

import android.content.Context;

import com.xz.base.util.LogUtil;
import com.xz.base.util.StringUtil;
import com.xz.ydls.domain.enums.EnumPlayState;

import java.io.File;

public class LocalPlayer extends AbsPlayer {
	public final static String TAG = "LocalPlayer";

	protected AudioPlayer mPlayer;
	/**
	 * Kept only so setPlayerListener can pass it on; the listener given to init goes straight to
	 * the AudioPlayer.
	 */
	private PlayerEventListener mEventListener;

	@Override
	public boolean isCompatible(EnumPlayerType playerType) {
		return playerType != null && playerType.equals(EnumPlayerType.Local);
	}

	@Override
	public void init(Context context, PlayerEventListener listener) {
		// Each call replaces mPlayer with a new AudioPlayer.
		mPlayer = new AudioPlayer(context);
		mPlayer.setPlayerListener(listener);
	}

	@Override
	public void release() {
		if (mPlayer != null) {
			// stop fires onStopped and rebuilds the MediaPlayer before release frees it.
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public int play(PlayableItem item) {
		int ret = 0;

		// && binds tighter than ||, so this rejects a null item or one whose paths are both blank;
		// one non-blank path is enough to go on.
		if (item == null || StringUtil.isBlank(item.getLocalPath()) && StringUtil.isBlank(item.getCacheFilePath())) {
			ret = EnumPlayErrorCode.音频文件不存在.getValue();
		} else if (mPlayer == null) {
			ret = EnumPlayErrorCode.播放器未初始化.getValue();
		} else if (isCompatible(item.getPlayerType())) {
			File localFile = null;
			if (StringUtil.isNotBlank(item.getLocalPath())) {
				localFile = new File(item.getLocalPath());
			}

			File cacheFile = null;
			if (StringUtil.isNotBlank(item.getCacheFilePath())) {
				cacheFile = new File(item.getCacheFilePath());
			}

			String startPlayPath = null;
			// The local path wins when its file exists; for example a missing local file with an
			// existing cache file plays the cache file.
			if (localFile != null && localFile.exists()) {
				startPlayPath = item.getLocalPath();
			} else if (cacheFile != null && cacheFile.exists()) {
				startPlayPath = item.getCacheFilePath();
			}

			if (!StringUtil.isBlank(startPlayPath)) {
				LogUtil.info(TAG, "开始播放");
				mPlayer.play(startPlayPath);
				// 正常 only means the request was handed to AudioPlayer; later failures arrive as
				// listener errors.
				ret = EnumPlayErrorCode.正常.getValue();
			} else {
				ret = EnumPlayErrorCode.音频文件不存在.getValue();
			}
		} else {
			ret = EnumPlayErrorCode.播放器不兼容.getValue();
		}

		return ret;
	}

	@Override
	public boolean pause() {
		return mPlayer != null ? mPlayer.pause() : false;
	}

	@Override
	public boolean resume() {
		return mPlayer != null ? mPlayer.resume() : false;
	}

	@Override
	public int seekTo(int msec) {
		if (mPlayer != null) {
			mPlayer.seekTo(msec);
		}

		// Always 0, whether or not a player exists.
		return 0;
	}

	@Override
	public int stop() {
		if (mPlayer != null) {
			mPlayer.stop();
		}

		return 0;
	}

	@Override
	public void setPlayerListener(PlayerEventListener listener) {
		mEventListener = listener;
		// 如果播放器存在，可以直接设置
		if (mPlayer != null && mEventListener != null) {
			mPlayer.setPlayerListener(mEventListener);
		}
	}

	@Override
	public EnumPlayState getState() {
		return mPlayer != null ? mPlayer.getState() : EnumPlayState.UNINIT;
	}

	@Override
	public int getDuration() {
		return mPlayer != null ? mPlayer.getDuration() : 0;
	}

	@Override
	public int getCurrentTime() {
		return mPlayer != null ? mPlayer.getCurrentTime() : 0;
	}

	@Override
	public boolean isPlaying() {
		return mPlayer != null ? mPlayer.isPlaying() : false;
	}

	@Override
	public boolean isCompleted() {
		return mPlayer != null ? mPlayer.isCompleted() : false;
	}
}
