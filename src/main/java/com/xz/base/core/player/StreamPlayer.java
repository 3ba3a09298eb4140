/*
 * Adapts StreamAudioPlayer to the AbsPlayer contract for items of player type Net. Control calls
 * are forwarded to the wrapped player, and all eight kinds of StreamAudioPlayer callback are
 * relayed to one PlayerEventListener. init must run before play, because it builds the player and
 * registers this object for every callback. play only sets the source and starts preparing;
 * playback begins in onPrepared. When no player exists, for example before init or after release,
 * queries return false, 0 or UNINIT.
 */
package com.xz.base.core.player;

import android.content.Context;

import com.xz.base.core.player.stream.StreamAudioPlayer;
import com.xz.base.util.StringUtil;
import com.xz.ydls.domain.enums.EnumPlayState;

/**
 * 该类完成线上音频流的播放，支持HTTP URI接口播放音频
 */
public class StreamPlayer extends AbsPlayer
        implements
        StreamAudioPlayer.OnPreparedListener,
        StreamAudioPlayer.OnBufferingUpdateListener,
        StreamAudioPlayer.OnStreamDataEndListener,
        StreamAudioPlayer.OnStartedListener,
        StreamAudioPlayer.OnPausedListener,
        StreamAudioPlayer.OnStoppedListener,
        StreamAudioPlayer.OnCompletionListener,
        StreamAudioPlayer.OnErrorListener
{
    public static final String TAG = "StreamPlayer";
    /**
     * Null until init and again after release; each query and control method checks it before use.
     */
    protected StreamAudioPlayer mPlayer;
    /**
     * Kept by release, so a later init or setPlayerListener must replace it.
     */
    private PlayerEventListener mListener;

    @Override
    public boolean isCompatible(EnumPlayerType playerType)
    {
        // A null type, and every type other than Net, gives false; play relies on this to reject
        // an item.
        return playerType != null && playerType.equals(EnumPlayerType.Net);
    }

    @Override
    public void init(Context context, PlayerEventListener listener)
    {
        // A second init releases the old player before building a new one, so only one
        // StreamAudioPlayer is held at a time.
        if (mPlayer != null)
        {
            release();
        }
        mPlayer = new StreamAudioPlayer(context);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnStreamDataEndListener(this);
        mPlayer.setOnStartedListener(this);
        mPlayer.setOnPausedListener(this);
        mPlayer.setOnStoppedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mListener = listener;
    }

    @Override
    public void release()
    {
        if (mPlayer != null)
        {
            mPlayer.release();
            // Clearing the field sends later calls down their no-player branches; play then
            // returns 播放器未初始化 until init runs again.
            mPlayer = null;
        }
    }

    @Override
    public int play(PlayableItem playableItem)
    {
        // The URL is checked first, so an item with only a local path and a blank URL is rejected
        // with 音频文件不存在, even if no player exists.
        if (playableItem == null || StringUtil.isBlank(playableItem.getUrl()))
        {
            return EnumPlayErrorCode.音频文件不存在.getValue();
        }
        if (mPlayer == null)
        {
            return EnumPlayErrorCode.播放器未初始化.getValue();
        }
        if (!isCompatible(playableItem.getPlayerType()))
        {
            return EnumPlayErrorCode.播放器不兼容.getValue();
        }
        String source = playableItem.getUrl();
        // A non-blank local path overrides the URL, so an item with both a URL and a local path
        // plays the local path.
        if (StringUtil.isNotBlank(playableItem.getLocalPath()))
        {
            source = playableItem.getLocalPath();
        }
        mPlayer.setDataSource(source, 1);
        mPlayer.prepare();
        // 正常 only means the request was accepted; failures during preparation arrive later through
        // onError.
        return EnumPlayErrorCode.正常.getValue();
    }

    @Override
    public boolean pause()
    {
        return mPlayer != null ? mPlayer.pause() : false;
    }

    @Override
    public boolean resume()
    {
        // Resuming maps to the wrapped player's play, the same call that onPrepared uses to start
        // playback.
        return mPlayer != null ? mPlayer.play() : false;
    }

    @Override
    public int seekTo(int milliSeconds)
    {
        return 0;
    }

    @Override
    public int stop()
    {
        if (mPlayer != null)
        {
            mPlayer.stop();
        }
        // Returns 0 whether or not a player existed to stop.
        return 0;
    }

    @Override
    public void setPlayerListener(PlayerEventListener listener)
    {
        mListener = listener;
    }

    @Override
    public EnumPlayState getState()
    {
        return mPlayer != null ? mPlayer.getEnumPlayState() : EnumPlayState.UNINIT;
    }

    @Override
    public int getDuration()
    {
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentTime()
    {
        return mPlayer != null ? mPlayer.getCurTime() : 0;
    }

    @Override
    public boolean isPlaying()
    {
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    @Override
    public boolean isCompleted()
    {
        return mPlayer != null ? mPlayer.isCompleted() : false;
    }

    @Override
    public void onPrepared(StreamAudioPlayer audioPlayer)
    {
        if (mListener != null)
        {
            mListener.onPrepare();
        }
        // Playback starts here, only after the listener has been told of the prepare, so play()
        // never starts audio itself.
        audioPlayer.play();
    }

    @Override
    public void onBufferingUpdate(StreamAudioPlayer audioPlayer, int percent)
    {
        if (mListener != null)
        {
            mListener.onBuffering(percent);
        }
    }

    @Override
    public void onStarted(StreamAudioPlayer player)
    {
        if (mListener != null)
        {
            mListener.onStarted();
        }
    }

    @Override
    public void onPaused(StreamAudioPlayer player)
    {
        if (mListener != null)
        {
            mListener.onPaused();
        }
    }

    @Override
    public void onStopped(StreamAudioPlayer player)
    {
        if (mListener != null)
        {
            mListener.onStopped();
        }
    }

    @Override
    public void onCompletion(StreamAudioPlayer player)
    {
        if (mListener != null)
        {
            mListener.onFinished();
        }
    }

    @Override
    public void onError(StreamAudioPlayer player, int what, int extra)
    {
        if (mListener != null)
        {
            // Only the what code is passed on; extra is dropped, and null goes as the second
            // argument.
            mListener.onErrorOccured(what, null);
        }
    }

    @Override
    public void onStreamDataEnd(StreamAudioPlayer player, String source, byte[] data)
    {
        if (mListener != null)
        {
            mListener.onStreamDataEnd(source, data);
        }
    }
}
