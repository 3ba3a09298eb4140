/*
 * Holds a local player and a network player, and routes each play request to the first one
 * compatible with the item's player type, stopping the current one first. Requests arrive as
 * EventBus events handled on the main thread. Player callbacks that matter to the UI are posted to
 * a main-looper Handler, so the OnPlayerListener always runs on the main thread; the duration or
 * position is read at callback time. The other callbacks only log. The constructor registers the
 * instance with EventBus, so it starts receiving events as soon as it is built.
 */
package com.xz.ydls.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xz.base.core.player.AbsPlayer;
import com.xz.base.core.player.EnumPlayErrorCode;
import com.xz.base.core.player.EnumPlayerType;
import com.xz.base.core.player.LocalPlayer;
import com.xz.base.core.player.NetPlayer;
import com.xz.base.core.player.PlayableItem;
import com.xz.base.core.player.PlayerEventListener;
import com.xz.base.core.ui.listeners.OnPlayerListener;
import com.xz.base.util.LogUtil;
import com.xz.ydls.domain.entity.RingItem;
import com.xz.ydls.domain.event.EventObject;
import com.xz.ydls.domain.event.PlayerEventData;
import com.xz.ydls.util.BizUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the rings of the app. It hears EventObject&lt;PlayerEventData&gt; on the EventBus with the
 * tags player_play, player_pause, player_resume and player_stop, and hands the players' events to
 * the one OnPlayerListener on the main thread.
 */
public class BizService implements PlayerEventListener {
	public static final String TAG = "BizService";

	private Context mContext;
	/**
	 * This is the search order for play: the first compatible player wins, and the local player is
	 * added first.
	 */
	private final List<AbsPlayer> mPlayers = new ArrayList<AbsPlayer>();
	/**
	 * Set by every play, even when that play then fails. Pause, resume and stop act on it and are
	 * skipped while it is null.
	 */
	private AbsPlayer mCurrentPlayer;
	private OnPlayerListener mPlayerListener;
	/**
	 * Bound to the main looper, so every listener call happens on the UI thread whatever thread
	 * reports the player event.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public BizService(Context context) {
		this.mContext = context;

		LocalPlayer localPlayer = new LocalPlayer();
		localPlayer.init(mContext, this);
		mPlayers.add(localPlayer);
		mPlayers.add(new NetPlayer(mContext, this));

		// From here on, EventObject posts reach onEventMainThread on the main thread.
		EventBus.getDefault().register(this);
	}

	/** The player of the last play, null before any. */
	public AbsPlayer getCurrentPlayer() {
		return mCurrentPlayer;
	}

	/** The one listener of the player events; a new one replaces the last. */
	public void setPlayerListener(OnPlayerListener listener) {
		this.mPlayerListener = listener;
	}

	/** EventBus: player events, on the main thread. */
	public void onEventMainThread(EventObject<?> event) {
		// Other kinds of data share the EventObject class on the bus, so anything whose data is
		// not PlayerEventData is dropped before the tag is read.
		if (!(event.getData() instanceof PlayerEventData)) {
			return;
		}
		String tag = event.getTag();
		if ("player_play".equals(tag)) {
			play(((PlayerEventData) event.getData()).getRingItem());
		} else if ("player_pause".equals(tag)) {
			// Before the first play there is no player, so pause, resume and stop are silently
			// ignored.
			if (mCurrentPlayer != null) {
				mCurrentPlayer.pause();
			}
		} else if ("player_resume".equals(tag)) {
			if (mCurrentPlayer != null) {
				mCurrentPlayer.resume();
			}
		} else if ("player_stop".equals(tag)) {
			if (mCurrentPlayer != null) {
				mCurrentPlayer.stop();
			}
		}
	}

	/**
	 * Stops what is playing, then plays the item: its file when it is on the device (Local),
	 * otherwise its play_url, downloaded to that file first (Net).
	 */
	private void play(RingItem ringItem) {
		// The same path serves both branches. A Local item plays it directly, and a Net item is
		// told to save its download there, so the next play of the same URL finds the file and
		// takes the Local branch.
		String filePath = BizUtil.buildLocalFilePath(ringItem);
		PlayableItem item;
		if (BizUtil.isDownlaodedOrCached(ringItem)) {
			item = new PlayableItem(EnumPlayerType.Local, ringItem.getPlay_url(), filePath);
		} else {
			item = new PlayableItem(EnumPlayerType.Net, ringItem.getPlay_url(), null);
			item.setDownloadedFilePath(filePath);
		}

		// The old player is stopped before the new one is picked, because the two may differ, e.g.
		// a cached Local item replacing a Net one.
		if (mCurrentPlayer != null) {
			mCurrentPlayer.stop();
		}
		mCurrentPlayer = null;
		for (AbsPlayer player : mPlayers) {
			if (player.isCompatible(item.getPlayerType())) {
				mCurrentPlayer = player;
				break;
			}
		}

		// play returns a code at once, and only a code other than 正常 is logged here. Failures
		// after that point arrive through onErrorOccured.
		int ret = mCurrentPlayer.play(item);
		if (ret != EnumPlayErrorCode.正常.getValue()) {
			LogUtil.error(TAG, "播放失败: " + ret + ", " + ringItem.getPlay_url());
		}
	}

	@Override
	public void onOpening() {
		LogUtil.debug(TAG, "onOpening");
	}

	@Override
	public void onPrepare() {
		LogUtil.debug(TAG, "onPrepare");
	}

	@Override
	public void onStarted() {
		// The duration is read now, on the reporting thread, and captured for the posted Runnable,
		// so the listener gets the value as of the start.
		final int duration = mCurrentPlayer.getDuration();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPlayerListener != null) {
					mPlayerListener.onStarted(duration);
				}
			}
		});
	}

	@Override
	public void onPaused() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPlayerListener != null) {
					mPlayerListener.onPaused();
				}
			}
		});
	}

	@Override
	public void onResumed() {
		// The position is captured when the resume is reported, not when the Runnable runs later
		// on the main thread.
		final int currentTime = mCurrentPlayer.getCurrentTime();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPlayerListener != null) {
					mPlayerListener.onResumed(currentTime);
				}
			}
		});
	}

	@Override
	public void onStopped() {
		// Stopped and finished both reach the listener as onStopped. The flag is false for a stop
		// and true for a natural end.
		fireStopped(false);
	}

	@Override
	public void onFinished() {
		fireStopped(true);
	}

	private void fireStopped(final boolean isCompleted) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPlayerListener != null) {
					mPlayerListener.onStopped(isCompleted);
				}
			}
		});
	}

	@Override
	public void onBuffering(int percent) {
		LogUtil.debug(TAG, "onBuffering: " + percent);
	}

	@Override
	public void onErrorOccured(int errorCode, String msg) {
		LogUtil.error(TAG, "播放器错误: " + errorCode + ", " + msg);
	}

	@Override
	public void onStreamDataEnd(String source, byte[] data) {
		LogUtil.debug(TAG, "onStreamDataEnd: " + source + ", " + (data == null ? 0 : data.length));
	}
}
