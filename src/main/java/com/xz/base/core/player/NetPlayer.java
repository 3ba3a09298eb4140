/*
 * Adapts AudioPlayer to the AbsPlayer contract for remote audio: it accepts only
 * EnumPlayerType.Net items and plays them by downloading the URL to the item's downloaded-file
 * path through playAfterDownloaded. The constructor runs init, and the other calls forward to that
 * AudioPlayer or return UNINIT, 0 or false once release has cleared it.
 */
package com.xz.base.core.player;

import android.content.Context;

import com.xz.base.util.StringUtil;
import com.xz.ydls.domain.enums.EnumPlayState;

public class NetPlayer extends AbsPlayer {
    private PlayableItem mCurrentItem;
    protected AudioPlayer mPlayer;
    private PlayerEventListener mEventListener;
    
    public NetPlayer(Context context, PlayerEventListener listener) {
    	init(context, listener);
    }

    @Override
    public boolean isCompatible(EnumPlayerType playerType) {
        return playerType != null && playerType.equals(EnumPlayerType.Net);
    }

	@Override
	public void init(Context context, PlayerEventListener listener) {
		// The guard makes init a no-op while a player exists, so a later init does not replace the
		// constructor's listener; setPlayerListener does that.
		if (mPlayer == null) {
        	mPlayer = new AudioPlayer(context);
        	mPlayer.setPlayerListener(listener);
        }
	}

	@Override
	public void release() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public int play(PlayableItem item) {
		int ret = 0;

		// Only the URL is checked, and the item's start offset is not passed on, since
		// playAfterDownloaded always starts at 0.
		if (item == null || StringUtil.isBlank(item.getUrl())) {
			ret = EnumPlayErrorCode.音频文件不存在.getValue();
		} else if (mPlayer == null) {
			ret = EnumPlayErrorCode.播放器未初始化.getValue();
		} else if (isCompatible(item.getPlayerType())) {
			mCurrentItem = item;

			mPlayer.playAfterDownloaded(mCurrentItem.getUrl(), mCurrentItem.getDownloadedFilePath());
			// Returned as soon as the download is scheduled; download and playback failures reach
			// the listener as error events.
			ret = EnumPlayErrorCode.正常.getValue();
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
