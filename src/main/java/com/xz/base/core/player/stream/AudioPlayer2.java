/*
 * Wraps an Android MediaPlayer to play audio from a URL, from a file descriptor, or from a file
 * downloaded first with FinalHttp, and turns MediaPlayer callbacks into PlayerEventListener
 * events. URL and descriptor sources go through open(), which sets the source on a ThreadUtil
 * worker and prepares asynchronously; onPrepared then seeks to any requested start offset and
 * starts. playLocal instead prepares and starts on the calling thread. The play state lives in the
 * static mState, so every instance shares it. Stops, completion and most errors release the
 * MediaPlayer and build a fresh one through initialize().
 */
package com.xz.base.core.player.stream;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.xz.base.core.player.EnumPlayErrorCode;
import com.xz.base.core.player.PlayerEventListener;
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

/**
 * 音频流播放器
 * 支持从FileDescriptor或者URL播放音频
 */
public class AudioPlayer2 implements  
        MediaPlayer.OnBufferingUpdateListener,// onBufferingUpdate方法监听流缓冲状态
        MediaPlayer.OnCompletionListener,// 播放器播放完毕后通知进行回收资源
        MediaPlayer.OnPreparedListener,// 播放引擎准备工作完毕后通知开始播放
        MediaPlayer.OnSeekCompleteListener, // 播放引擎完成Seek后通知继续播放
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener // 播放引擎发生错误时通知进行错误处理

{
    /**
     * Static, so all instances read and write one state; pause and resume gate on it.
     */
    public static EnumPlayState mState = EnumPlayState.UNINIT;
    public static final String TAG = "AudioPlayer";
    /**
     * Set false when a play request starts and true by doStop and onCompletion.
     */
    public boolean mIsCompleted;
    private MediaPlayer mMediaPlayer = null;
    private PlayerEventListener mEventListener = null;
    private Context mContext = null;
    /**
     * The last position read by getCurrentTime, or 0 after a failed read.
     */
    private int mPlayPosition = 0; // 当前播放位置
    /**
     * Time of the latest play request, used only to log how long opening and buffering took.
     */
    private long mTime = 0;
    /**
     * Millisecond offset that onPrepared seeks to when above 0; play(url) passes 0, and the
     * descriptor and download paths reset it to 0.
     */
    private int mStartMills = 0;
    /**
     * Only the Context constructor creates it, and only playAfterDownloaded uses it.
     */
    private FinalHttp mFinalHttp = null;

    /**
     * Builds neither a MediaPlayer nor a FinalHttp and leaves mContext null.
     */
    public AudioPlayer2()
    {

    }

    public AudioPlayer2(Context context)
    {
        mContext = context;
        mFinalHttp = new FinalHttp();
        initialize();
    }

    /**
     * Builds the MediaPlayer with a partial wake lock on the music stream and routes all six
     * callbacks here. On an exception it only logs: mState keeps its earlier value, and
     * mMediaPlayer may hold a half-configured instance.
     */
    private void initialize()
    {
        try
        {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK); // 需要权限:android.permission.WAKE_LOCK
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mState = EnumPlayState.READY;
        }
        catch (Exception e)
        {
            LogUtil.error(TAG, "初始化播放器出错", e);
        }
    }

    /**
     * 设置播放器事件监听器
     * 
     * @param listener
     */
    public void setPlayerListener(PlayerEventListener listener)
    {
        // A null argument is ignored, so this method cannot clear an existing listener.
        if (listener != null)
            this.mEventListener = listener;
    }

    /**
     * 获取播放器状态
     * 
     * @return
     */
    public EnumPlayState getState()
    {
        return mState;
    }

    /**
     * 播放URL音频文件
     * 
     * @param url
     */
    public void play(String url)
    {
        play(url, 0);
    }
    
    /**
     * A blank URL is ignored without any event. Otherwise the opening event fires from the
     * download's onStart rather than at once. On success the whole file is read into memory and
     * handed to the listener, and then the path is opened with isDownloaded true, so a file that
     * fails to open is deleted.
     */
    public void playAfterDownloaded(final String url,final String filePath)
    {
        if(!StringUtil.isBlank(url))
        {
        	 mStartMills = 0;
             mTime = System.currentTimeMillis();
             mState = EnumPlayState.OPENING;
             mIsCompleted = false;
        	 mFinalHttp.download(url,filePath,new AjaxCallBack<File>(){

                 @Override
                 public void onStart()
                 {
                     LogUtil.debug(TAG,"开始下载："+ url);
                     fireOpeningEvent();
                 }

                 @Override
                 public void onSuccess(File t)
                 {
                     byte[] data = IOUtil.readBytesFromFile(filePath);
                     fireStreamDataEndEvent(url,data);
                     open(filePath,null,0,0,true);
                 }

                 @Override
                 public void onFailure(Throwable t, int errorNo, String strMsg)
                 {
                     // stop() fires the stopped event before the error event, so the listener sees
                     // onStopped and then onErrorOccured.
                     stop();
                     fireErrorOccuredEvent(EnumPlayErrorCode.音频文件不存在.getValue());
                     LogUtil.error(TAG, "下载失败：" + url, t);
                 }
                 
             });
        }
    }

    /**
     * 播放URL音频文件
     * 
     * @param url
     * @param startMills
     *            开始播放的毫秒数
     */
    public void play(String url, int startMills)
    {
        // A blank URL is ignored. For example, play(url, 30000) stores 30000; onPrepared then
        // seeks there, and onSeekComplete starts playback again and fires a second started event.
        if (!StringUtil.isBlank(url))
        {
            LogUtil.debug(TAG, "播放的URL：" + url);
            mStartMills = startMills;
            mTime = System.currentTimeMillis();
            mState = EnumPlayState.OPENING;
            mIsCompleted = false;
            fireOpeningEvent();
            open(url, null, 0, 0, false);
        }
    }

    /**
     * 播放本地音频文件
     * 
     * @param fd
     *            音频文件
     * @param offset
     *            开始播放的偏移量
     * @param length
     *            音频文件的长度
     */
    public void play(FileDescriptor fd, long offset, long length)
    {
        LogUtil.debug(TAG, "播放本地音频文件：" + fd);
        // A start offset left by an earlier play(url, startMills) is cleared.
        mStartMills = 0;
        mTime = System.currentTimeMillis();
        mState = EnumPlayState.OPENING;
        mIsCompleted = false;
        fireOpeningEvent();
        open(null, fd, offset, length, false);
    }

    /**
     * 播放本地音频文件
     * 
     * @param fd
     * @param offset
     * @param length
     */
    public void playLocal(FileDescriptor fd, long offset, long length)
    {
        // Unlike play(fd, ...), this leaves mStartMills unchanged. openLocal runs on the calling
        // thread, which blocks while prepare() loads the source.
        LogUtil.debug(TAG, "播放本地音频文件：" + fd);
        mTime = System.currentTimeMillis();
        mState = EnumPlayState.OPENING;
        mIsCompleted = false;
        fireOpeningEvent();
        openLocal(null, fd, offset, length);
    }

    /**
     * 跳转到指定播放时刻
     * 
     * @param msec
     *            指定播放时刻，单位毫秒
     */
    public void seekTo(int msec)
    {
        // Any completed seek goes through onSeekComplete, which calls start, so seeking while
        // paused resumes playback and sets PLAYING.
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(msec);
    }

    /**
     * 构建URL音频文件
     * 
     * @param url
     * @param fd
     * @param offset
     * @param length
     * @param isDownloaded
     *            a file that playAfterDownloaded fetched; only such a file is deleted on an error
     */
    private void open(final String url, final FileDescriptor fd, final long offset, final long length,
            final boolean isDownloaded)
    {
        // The source is set and preparation is queued off the calling thread; the result arrives
        // later in onPrepared or onError.
        ThreadUtil.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // setDataSource is only valid in the Idle state, and reset() returns the
                    // player there. A null fd selects the URL source. offset and length are used
                    // only with fd.
                    mMediaPlayer.reset();
                    if (fd == null)
                    {
                        mMediaPlayer.setDataSource(url);
                    }
                    else
                    {
                        mMediaPlayer.setDataSource(fd, offset, length);
                    }
                    mMediaPlayer.prepareAsync();
                }

                catch (IllegalArgumentException e)
                {
                    stop();
                    fireErrorOccuredEvent(EnumPlayErrorCode.音频格式错误.getValue());
                    LogUtil.error(TAG, "音频文件格式错误", e);
                    // For a download the url argument holds the local file path, so that file is
                    // deleted after a failure to open it.
                    if (isDownloaded)
                        IOUtil.deleteFile(url);
                }
                catch (IllegalStateException e)
                {
                    stop();
                    fireErrorOccuredEvent(EnumPlayErrorCode.播放状态错误.getValue());
                    LogUtil.error(TAG, "播放状态错误", e);
                }
                catch (IOException e)
                {
                    stop();
                    fireErrorOccuredEvent(EnumPlayErrorCode.音频文件不存在.getValue());
                    LogUtil.error(TAG, "音频文件不存在", e);
                    if (isDownloaded)
                        IOUtil.deleteFile(url);
                }
                catch (Exception e)
                {
                    // This branch fires no error event; the listener only receives the stopped
                    // event from stop().
                    stop();
                    LogUtil.error(TAG, "未知错误", e);
                    if (isDownloaded)
                        IOUtil.deleteFile(url);
                }
            }
        });

        // This runs right after the task is queued, so it measures the time up to scheduling, not
        // the time to open.
        LogUtil.debug(TAG, "打开链接耗时：" + (System.currentTimeMillis() - mTime));
    }

    /**
     * 构建URL音频文件
     * 
     * @param url
     * @param fd
     * @param offset
     * @param length
     */
    private void openLocal(String url, FileDescriptor fd, long offset, long length)
    {
        try
        {
            if (fd == null)
            {
                mMediaPlayer.setDataSource(url);
            }
            else
            {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(fd, offset, length);
            }
            // prepare() is synchronous, so start() runs only once the source is ready.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        }
        catch (IllegalArgumentException e)
        {
            stop();
            fireErrorOccuredEvent(com.xz.ydls.domain.enums.EnumPlayErrorCode.音频格式错误.getValue());
            LogUtil.error(TAG, "音频文件格式错误", e);
            IOUtil.deleteFile(url);
        }
        catch (IllegalStateException e)
        {
            stop();
            fireErrorOccuredEvent(com.xz.ydls.domain.enums.EnumPlayErrorCode.播放状态错误.getValue());
            LogUtil.error(TAG, "播放状态错误", e);
        }
        catch (IOException e)
        {
            stop();
            fireErrorOccuredEvent(com.xz.ydls.domain.enums.EnumPlayErrorCode.音频文件不存在.getValue());
            LogUtil.error(TAG, "音频文件不存在", e);
            IOUtil.deleteFile(url);
        }
        catch (Exception e)
        {
            stop();
            LogUtil.error(TAG, "未知错误", e);
            IOUtil.deleteFile(url);
        }
        LogUtil.debug(TAG, "打开链接耗时：" + (System.currentTimeMillis() - mTime));
    }

    /**
     * 停止播放
     */
    public void stop()
    {
        LogUtil.debug(TAG, "停止播放器");
        // The stopped event fires even when there was no player to stop.
        doStop();
        fireStoppedEvent();
    }

    /**
     * 停止播放
     */
    private void doStop()
    {
        // Marks the player completed and replaces the MediaPlayer with a new one. After any stop
        // the player is back in Idle with listeners attached. Release here is synchronous, unlike
        // release(). After release() there is no player, and none is built.
        mIsCompleted = true;
        final MediaPlayer temp = mMediaPlayer;
        /* 重新实例化MediaPlayer对象 */
        if (temp != null)
        {
            temp.release();
            initialize();
        }
    }

    /**
     * 暂停播放
     */
    public boolean pause()
    {
        boolean result = false;
        // Only PLAYING can be paused; any other state returns false without touching the
        // MediaPlayer.
        if (mState != EnumPlayState.PLAYING)
            return false;
        try
        {
            mMediaPlayer.pause();
            mState = EnumPlayState.PAUSED;
            firePausedEvent();
            result = true;
        }
        catch (Exception e)
        {
            LogUtil.error(TAG, "暂停播放时出错", e);
        }
        return result;
    }

    /**
     * 恢复播放
     */
    public boolean resume()
    {
        boolean result = false;
        // Only PAUSED can be resumed, and resuming fires onResumed, not onStarted.
        if(mState != EnumPlayState.PAUSED)
            return false;
        try
        {
            mMediaPlayer.start();
            mState = EnumPlayState.PLAYING;
            fireResumedEvent();
            result = true;
        }
        catch (Exception e)
        {
            LogUtil.error(TAG, "恢复播放时出错", e);
        }
        return result;
    }

    /**
     * 释放资源
     */
    public void release()
    {
        // The field is cleared and the state set to READY at once, and the old player is released
        // later on a worker. If temp is null, the exception is caught and logged.
        final MediaPlayer temp = mMediaPlayer;
        mMediaPlayer = null;
        mState = EnumPlayState.READY;

        ThreadUtil.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    temp.release();
                }
                catch (Exception e)
                {
                    LogUtil.error(TAG, "释放播放器资源时出错", e);
                }
            }
        });
    }

    /**
     * 是否正在播放
     * 
     * @return
     */
    public boolean isPlaying()
    {
        boolean result = false;
        try
        {
            // Any exception, including one after release has cleared the player, results in false.
            result = mMediaPlayer.isPlaying();
        }
        catch (Exception e)
        {
            LogUtil.error(TAG, "获取播放器状态时出错", e);
        }
        return result;
    }

    /**
     * 获取播放时长
     * 
     * @return
     */
    public int getDuration()
    {
        int duration = 0;
        try
        {
            // Errors, including a missing player, give a duration of 0.
            duration = mMediaPlayer.getDuration();
        }
        catch (Exception e)
        {
            LogUtil.error(TAG, "获取播放时长出错", e);
        }
        return duration;
    }

    /**
     * 获取当前播放位置
     * 
     * @return
     */
    public int getCurrentTime()
    {
        try
        {
            mPlayPosition = mMediaPlayer.getCurrentPosition();
        }
        catch (Exception e)
        {
            LogUtil.error(TAG, "获取当前播放位置出错", e);
            mPlayPosition = 0;
        }
        return mPlayPosition;
    }

    /**
     * 是否已完成
     * 
     * @return
     */
    public boolean isCompleted()
    {
        return mIsCompleted;
    }

    /**
     * 播放器播放缓冲事件监听
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress)
    {
        fireBufferingEvent(bufferingProgress);
    }

    /**
     * 播放器数据播放完毕事件监听
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // doStop replaces the player without firing a stopped event, so a natural end reports only
        // onFinished.
        doStop();
        mState = EnumPlayState.READY;
        mIsCompleted = true;
        fireFinishedEvent();
    }

    /**
     * 播放器就绪事件监听
     */
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        LogUtil.debug(TAG, "缓冲时间：" + (System.currentTimeMillis() - mTime));
        // The prepare event fires before playback starts, and the started event fires after
        // start() and the switch to PLAYING.
        firePrepareEvent();
        if (mStartMills > 0)
            mMediaPlayer.seekTo(mStartMills);
        mMediaPlayer.start();
        mState = EnumPlayState.PLAYING;
        fireStartedEvent();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp)
    {
        mMediaPlayer.start();
        mState = EnumPlayState.PLAYING;
        fireStartedEvent();
    }

    /**
     * 播放器信息监听，包括视频文件播放时的视频尺寸，视频暂停、开始，音频文件的缓冲等信息。
     */
    @Override
    public boolean onInfo(MediaPlayer mediaplayer, int what, int extra)
    {
        // Returning false marks every info event as unhandled.
        return false;
    }

    /**
     * 播放器错误监听
     */
    @Override
    public boolean onError(MediaPlayer player, int error, int extra)
    {
        // error指定了错误的类型，
        // extra指定依赖于在Android系统中错误的类型
        // MEDIA_ERROR_SERVER_DIED Media服务死机
        // MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK 指定流不是适用回放的有效的
        // MEDIA_ERROR_UNKNOWN 未指定错误
        LogUtil.debug(TAG, "播放器错误: " + error + ", " + extra);
        // Returning true marks each error as handled, which by MediaPlayer's contract keeps
        // onCompletion from being called afterwards.
        switch (error)
        {
        case MediaPlayer.MEDIA_ERROR_UNKNOWN:// 未知错误
            LogUtil.error(TAG, "player error unknown");
            stop();
            fireErrorOccuredEvent(EnumPlayErrorCode.播放器未知错误.getValue());
            break;
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:// 服务死掉
            LogUtil.error(TAG, "player error died");
            // A server death releases the player and, after a 300 ms pause on the callback thread,
            // rebuilds it directly. Unlike the other branches, no stopped event fires.
            mMediaPlayer.release();
            // 重新实例化MediaPlayer对象，避免再次播放时无效
            try
            {
                Thread.sleep(300);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            initialize();
            fireErrorOccuredEvent(EnumPlayErrorCode.播放器死掉.getValue());
            break;
        default:
        	stop();
            fireErrorOccuredEvent(EnumPlayErrorCode.未知错误.getValue());
            break;
        }
        return true;
    }

    /**
     * Each fire helper forwards to mEventListener only when one is set; events without a listener
     * are dropped.
     */
    private void fireStartedEvent()
    {
        if (mEventListener != null)
            mEventListener.onStarted();
    }

    private void firePrepareEvent()
    {
        if (mEventListener != null)
            mEventListener.onPrepare();
    }

    private void fireFinishedEvent()
    {
        if (mEventListener != null)
            mEventListener.onFinished();
    }

    private void firePausedEvent()
    {
        if (mEventListener != null)
            mEventListener.onPaused();
    }

    private void fireResumedEvent()
    {
        if (mEventListener != null)
            mEventListener.onResumed();
    }

    private void fireStoppedEvent()
    {
        if (mEventListener != null)
            mEventListener.onStopped();
    }

    private void fireBufferingEvent(int percent)
    {
        if (mEventListener != null)
            mEventListener.onBuffering(percent);
    }

    private void fireErrorOccuredEvent(int errorCode)
    {
        // Errors carry only the numeric code; the second argument is always null.
        if (mEventListener != null)
            mEventListener.onErrorOccured(errorCode, null);
    }
    
    private void fireOpeningEvent()
    {
        if(mEventListener!=null)
        mEventListener.onOpening();
    }
    
    private void fireStreamDataEndEvent(String source, byte[] data)
    {
        if(mEventListener!=null)
        mEventListener.onStreamDataEnd(source, data);
    }
}
