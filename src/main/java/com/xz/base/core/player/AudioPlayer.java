/*
 * Drives a single android MediaPlayer and turns its callbacks into PlayerEventListener events. The
 * play methods record the start time, set the state to OPENING and fire onOpening. They then pass
 * the source to open, which resets and prepares asynchronously on a ThreadUtil worker, or to
 * openLocal, which prepares and starts on the caller's thread; playAfterDownloaded first fetches
 * the URL to a file with FinalHttp. onPrepared seeks and starts, and stop or completion releases
 * the MediaPlayer and builds a fresh one. mState is static, so every instance reads and writes the
 * same state.
 */
package com.xz.base.core.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.xz.base.util.IOUtil;
import com.xz.base.util.LogUtil;
import com.xz.base.util.StringUtil;
import com.xz.base.util.ThreadUtil;
import com.xz.ydls.domain.enums.EnumPlayState;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnErrorListener {

	public final static String TAG = "AudioPlayer";

	/**
	 * Set false when each play method starts and set true by doStop and onCompletion, so stop()
	 * also marks playback as completed.
	 */
	public boolean mIsCompleted;// 播放是否完成了
	private MediaPlayer mMediaPlayer = null;
	private PlayerEventListener mEventListener = null;
	private Context mContext = null;
	/**
	 * Last position read by getCurrentTime, in milliseconds; reset to 0 when the read fails.
	 */
	private int mPlayPosition = 0;
	/**
	 * Wall-clock start of the latest play request, used only to log open and buffering times.
	 */
	private long mTime = 0;
	/**
	 * Offset in milliseconds that onPrepared seeks to, where 0 starts from the beginning; only
	 * play(String, int) sets a non-zero value, and playLocal leaves the previous value in place.
	 */
	private int mStartMills = 0;
	private FinalHttp mFinalHttp = null;

	/**
	 * Static, so every AudioPlayer shares one state; besides getState, only pause and resume read
	 * it, to decide whether they may act.
	 */
	public static EnumPlayState mState = EnumPlayState.UNINIT;

	/**
	 * Builds neither a MediaPlayer nor a FinalHttp, so seekTo does nothing and the getters fall
	 * back to their catch blocks.
	 */
	public AudioPlayer() {
	}

	public AudioPlayer(Context context) {
		this.mContext = context;

		mFinalHttp = new FinalHttp();

		// The player exists and its listeners are registered before any play call can reach open.
		initialize();
	}

	/** 初始化播放器组件 */
	private void initialize() {
		try {
			mMediaPlayer = new MediaPlayer();
			// A partial wake lock keeps the CPU running during playback with the screen off; the
			// app needs the WAKE_LOCK permission for it.
			mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnErrorListener(this);

			// Reached only when every setup call succeeded; on an exception mState keeps its
			// previous value.
			mState = EnumPlayState.READY;
		} catch (Exception e) {
			LogUtil.error(TAG, "初始化播放器出错", e);
		}
	}

	public void setPlayerListener(PlayerEventListener listener) {
		// A null listener is ignored, so this cannot clear an existing listener.
		if (listener != null) {
			mEventListener = listener;
		}
	}

	public EnumPlayState getState() {
		return mState;
	}

	/** 播放指定地址的音频 */
	public void play(String url) {
		play(url, 0);
	}

	/** 下载文件后再播放 */
	public void playAfterDownloaded(final String url, final String path) {
		// A blank URL does nothing: no state change and no event.
		if (!StringUtil.isBlank(url)) {
			mStartMills = 0;
			mTime = System.currentTimeMillis();
			mState = EnumPlayState.OPENING;
			mIsCompleted = false;

			mFinalHttp.download(url, path, new AjaxCallBack<File>() {

				@Override
				public void onStart() {
					LogUtil.debug(TAG, "开始下载：" + url);
					fireOpeningEvent();
				}

				@Override
				public void onSuccess(File t) {
					// The whole downloaded file is read into memory and handed to onStreamDataEnd
					// before playback; the path then goes in the url slot, so
					// setDataSource(String) opens it and a failure deletes it.
					byte[] data = IOUtil.readBytesFromFile(path);
					fireStreamDataEndEvent(url, data);
					open(path, null, 0, 0, true);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// stop fires onStopped first, so the listener sees onStopped and then the
					// error code.
					stop();
					fireErrorOccuredEvent(EnumPlayErrorCode.音频文件不存在.getValue());
					LogUtil.error(TAG, "下载失败：" + url, t);
				}
			});
		}
	}

	/**
	 * startMills is applied once the source is prepared; for example play(url, 30000) prepares the
	 * stream, seeks to 30000 ms and starts.
	 */
	public void play(String url, int startMills) {
		if (!StringUtil.isBlank(url)) {
			LogUtil.debug(TAG, "播放的URL：" + url);

			mStartMills = startMills;
			mTime = System.currentTimeMillis();
			mState = EnumPlayState.OPENING;
			mIsCompleted = false;

			fireOpeningEvent();

			open(url, null, 0, 0, false);
		}
	}

	/** 播放文件描述符指向的音频 */
	public void play(FileDescriptor fd, long offset, long length) {
		// Unlike playLocal, this opens asynchronously through open and clears any start offset.
		LogUtil.debug(TAG, "播放本地音频文件：" + fd);

		mStartMills = 0;
		mTime = System.currentTimeMillis();
		mState = EnumPlayState.OPENING;
		mIsCompleted = false;

		fireOpeningEvent();

		open(null, fd, offset, length, false);
	}

	/** 播放本地音频文件 */
	public void playLocal(FileDescriptor fd, long offset, long length) {
		LogUtil.debug(TAG, "播放本地音频文件：" + fd);

		mTime = System.currentTimeMillis();
		mState = EnumPlayState.OPENING;
		mIsCompleted = false;

		fireOpeningEvent();

		// Runs on the calling thread, so the call blocks until the file is prepared and started.
		openLocal(null, fd, offset, length);
	}

	/** 跳转到指定播放位置 */
	public void seekTo(int msec) {
		// onSeekComplete calls start afterwards, so a seek while paused resumes playback and sets
		// PLAYING.
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(msec);
		}
	}

	/** 打开音频文件; isDownloaded marks a file that playAfterDownloaded fetched */
	private void open(final String url, final FileDescriptor fd, final long offset, final long length,
			final boolean isDownloaded) {
		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Runs on a ThreadUtil worker. setDataSource is accepted only on an idle
				// MediaPlayer, so reset first drops a source that is still loaded or playing.
				try {
					mMediaPlayer.reset();
					// A null descriptor selects the URL or path overload; otherwise offset and
					// length pick a byte range in the descriptor's file.
					if (fd == null) {
						mMediaPlayer.setDataSource(url);
					} else {
						mMediaPlayer.setDataSource(fd, offset, length);
					}

					// Returns at once; onPrepared or onError continues the sequence.
					mMediaPlayer.prepareAsync();//准备好后回调
				} catch (IllegalArgumentException e) {
					// stop releases and rebuilds the MediaPlayer and fires onStopped, then the
					// error code follows.
					stop();
					fireErrorOccuredEvent(EnumPlayErrorCode.音频格式错误.getValue());
					LogUtil.error(TAG, "音频文件格式错误", e);
					// On format, I/O and unknown errors a downloaded file is deleted, so that it
					// is fetched again; the user's own files are kept.
					if (isDownloaded) {
						IOUtil.deleteFile(url);
					}
				} catch (IllegalStateException e) {
					stop();
					fireErrorOccuredEvent(EnumPlayErrorCode.播放状态错误.getValue());
					LogUtil.error(TAG, "播放状态错误", e);
				} catch (IOException e) {
					stop();
					fireErrorOccuredEvent(EnumPlayErrorCode.音频文件不存在.getValue());
					LogUtil.error(TAG, "音频文件不存在", e);
					if (isDownloaded) {
						IOUtil.deleteFile(url);
					}
				} catch (Exception e) {
					// Unlike the other cases, no error code is sent; the listener only gets
					// onStopped.
					stop();
					LogUtil.error(TAG, "未知错误", e);
					if (isDownloaded) {
						IOUtil.deleteFile(url);
					}
				}
			}
		});

		LogUtil.debug(TAG, "打开链接耗时：" + (System.currentTimeMillis() - mTime));
	}

	private void openLocal(String url, FileDescriptor fd, long offset,
			long length) {
		// Prepares and starts synchronously on the caller's thread; only the descriptor branch
		// resets the player first.
		try {
			if (fd == null) {
				mMediaPlayer.setDataSource(url);
			} else {
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(fd, offset, length);
			}
			// prepare blocks until the source is ready, so start can follow directly.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			stop();
			fireErrorOccuredEvent(com.xz.ydls.domain.enums.EnumPlayErrorCode.音频格式错误.getValue());
			LogUtil.error(TAG, "音频文件格式错误", e);
			IOUtil.deleteFile(url);
		} catch (IllegalStateException e) {
			stop();
			fireErrorOccuredEvent(com.xz.ydls.domain.enums.EnumPlayErrorCode.播放状态错误.getValue());
			LogUtil.error(TAG, "播放状态错误", e);
		} catch (IOException e) {
			stop();
			fireErrorOccuredEvent(com.xz.ydls.domain.enums.EnumPlayErrorCode.音频文件不存在.getValue());
			LogUtil.error(TAG, "音频文件不存在", e);
			IOUtil.deleteFile(url);
		} catch (Exception e) {
			stop();
			LogUtil.error(TAG, "未知错误", e);
			IOUtil.deleteFile(url);
		}

		LogUtil.debug(TAG, "打开链接耗时：" + (System.currentTimeMillis() - mTime));
	}

	/** 停止播放 */
	public void stop() {
		// onStopped fires even when there is no player to release; afterwards mState is READY when
		// a player existed and initialize succeeded.
		LogUtil.debug(TAG, "停止播放器");
		doStop();
		fireStoppedEvent();
	}

	/**
	 * Releases the current player and replaces it with a new idle one; mIsCompleted stays true
	 * afterwards. After release() there is no player, and none is built.
	 */
	private void doStop() {
		mIsCompleted = true;
		// The old instance is released through a local copy, and initialize then stores a fresh
		// MediaPlayer in the field.
		MediaPlayer temp = mMediaPlayer;
		if (temp != null) {
			temp.release();
			initialize();
		}
	}

	/** 暂停播放 */
	public boolean pause() {
		boolean ret = false;

		// Only a PLAYING state can pause; in any other state, or if MediaPlayer.pause throws, the
		// method returns false and fires no event.
		if (mState == EnumPlayState.PLAYING) {
			try {
				mMediaPlayer.pause();
				mState = EnumPlayState.PAUSED;
				firePausedEvent();
				ret = true;
			} catch (Exception e) {
				LogUtil.error(TAG, "暂停播放时出错", e);
			}
		}

		return ret;
	}

	/** 恢复播放 */
	public boolean resume() {
		boolean ret = false;

		// Mirror of pause: only PAUSED can resume, and start continues from the paused position.
		if (mState == EnumPlayState.PAUSED) {
			try {
				mMediaPlayer.start();
				mState = EnumPlayState.PLAYING;
				fireResumedEvent();
				ret = true;
			} catch (Exception e) {
				LogUtil.error(TAG, "恢复播放时出错", e);
			}
		}

		return ret;
	}

	/** 释放全部资源 */
	public void release() {
		// The field is cleared at once and the old instance released on a ThreadUtil worker; from
		// then on the getters return 0 or false through their catch blocks, and mState reads
		// READY.
		final MediaPlayer temp = mMediaPlayer;
		mMediaPlayer = null;
		mState = EnumPlayState.READY;

		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {
				try {
					temp.release();
				} catch (Exception e) {
					LogUtil.error(TAG, "释放播放器资源时出错", e);
				}
			}
		});
	}

	/** 是否正在播放 */
	public boolean isPlaying() {
		boolean ret = false;

		try {
			// Asks the MediaPlayer directly instead of reading mState, so the result can differ
			// from getState.
			ret = mMediaPlayer.isPlaying();
		} catch (Exception e) {
			LogUtil.error(TAG, "获取播放器状态时出错", e);
		}

		return ret;
	}

	public int getDuration() {
		int ret = 0;

		try {
			// Milliseconds from the MediaPlayer; 0 when the call throws.
			ret = mMediaPlayer.getDuration();
		} catch (Exception e) {
			LogUtil.error(TAG, "获取播放时长出错", e);
		}

		return ret;
	}

	public int getCurrentTime() {
		try {
			// The value is cached in mPlayPosition; any exception, including one from a released
			// player, yields 0.
			mPlayPosition = mMediaPlayer.getCurrentPosition();
		} catch (Exception e) {
			LogUtil.error(TAG, "获取当前播放位置出错", e);
			mPlayPosition = 0;
		}
		return mPlayPosition;
	}

	/** 播放是否完成 */
	public boolean isCompleted() {
		return mIsCompleted;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		fireBufferingEvent(percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// doStop releases this MediaPlayer and builds a new one without firing onStopped, so the
		// listener gets only onFinished; the two assignments below hold even when no new player
		// was built.
		doStop();
		mState = EnumPlayState.READY;
		mIsCompleted = true;
		fireFinishedEvent();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtil.debug(TAG, "缓冲时间：" + (System.currentTimeMillis() - mTime));
		firePrepareEvent();

		// With a start offset, seekTo runs before start, and the later onSeekComplete calls start
		// and fires onStarted again; for example play(url, 5000) gives two onStarted events.
		if (mStartMills > 0) {
			mMediaPlayer.seekTo(mStartMills);
		}
		mMediaPlayer.start();
		mState = EnumPlayState.PLAYING;
		fireStartedEvent();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Starts after every completed seek whatever the state before it, so a seek while paused
		// ends in PLAYING.
		mMediaPlayer.start();
		mState = EnumPlayState.PLAYING;
		fireStartedEvent();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returning false leaves info events unhandled, and none reaches the listener.
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtil.debug(TAG, "播放器错误: " + what + ", " + extra);

		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			LogUtil.error(TAG, "player error died");

			// The old player is released directly rather than through doStop, so no onStopped
			// event is fired and mIsCompleted keeps its value.
			mMediaPlayer.release();

			try {
				// Waits 300 ms on the callback thread before building the replacement player.
				Thread.sleep(300);
			} catch (Exception e) {
				e.printStackTrace();
			}
			initialize();
			fireErrorOccuredEvent(EnumPlayErrorCode.播放器死掉.getValue());

			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			LogUtil.error(TAG, "player error unknown");

			// stop releases and rebuilds the player and fires onStopped before the error code.
			stop();
			fireErrorOccuredEvent(EnumPlayErrorCode.播放器未知错误.getValue());

			break;
		default:
			// Every other what value maps to the generic 未知错误 code.
			stop();
			fireErrorOccuredEvent(EnumPlayErrorCode.未知错误.getValue());
			break;
		}

		// Returning true marks each error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	/**
	 * Each fire helper skips the call when no listener has been set.
	 */
	private void fireStartedEvent() {
		if (mEventListener != null) {
			mEventListener.onStarted();
		}
	}

	private void firePrepareEvent() {
		if (mEventListener != null) {
			mEventListener.onPrepare();
		}
	}

	private void fireFinishedEvent() {
		if (mEventListener != null) {
			mEventListener.onFinished();
		}
	}

	private void firePausedEvent() {
		if (mEventListener != null) {
			mEventListener.onPaused();
		}
	}

	private void fireResumedEvent() {
		if (mEventListener != null) {
			mEventListener.onResumed();
		}
	}

	private void fireStoppedEvent() {
		if (mEventListener != null) {
			mEventListener.onStopped();
		}
	}

	private void fireBufferingEvent(int percent) {
		if (mEventListener != null) {
			mEventListener.onBuffering(percent);
		}
	}

	private void fireErrorOccuredEvent(int errorCode) {
		if (mEventListener != null) {
			// The second argument is always null here.
			mEventListener.onErrorOccured(errorCode, null);
		}
	}

	private void fireOpeningEvent() {
		if (mEventListener != null) {
			mEventListener.onOpening();
		}
	}

	private void fireStreamDataEndEvent(String url, byte[] data) {
		if (mEventListener != null) {
			mEventListener.onStreamDataEnd(url, data);
		}
	}
}
