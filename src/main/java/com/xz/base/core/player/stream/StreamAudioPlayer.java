/*
 * Reads a whole audio source into memory and then plays it. prepare starts readSource on a
 * ThreadUtil worker. readSource posts progress and its result to the main Handler, where the temp
 * path is recorded, StreamDataEnd fires and openMediaPlayer starts prepareAsync, which ends in
 * MediaListener.onPrepared. mToken is the shared cancel signal: each posted runnable and each read
 * step compares the token it captured with the current one and drops itself when they differ.
 * State moves from READY to OPENING, PREPARE, PLAYING or PAUSED, and back to READY; play and pause
 * check it before touching the MediaPlayer.
 */
package com.xz.base.core.player.stream;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.xz.base.core.player.EnumPlayErrorCode;
import com.xz.base.util.IOUtil;
import com.xz.base.util.LogUtil;
import com.xz.base.util.StringUtil;
import com.xz.base.util.ThreadUtil;
import com.xz.ydls.domain.enums.EnumPlayState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 音频流播放器
 * prepare() reads the whole source (an http/https URL or a local file) on a background thread,
 * reporting the buffering percent, hands all bytes to the StreamDataEnd listener, then plays them
 * through a MediaPlayer (URL data from a temp file in the cache dir, a local file from its path).
 * Listener callbacks of the background work are posted to the main thread.
 * Error codes given to OnErrorListener as what are EnumPlayErrorCode values; extra is the
 * MediaPlayer's extra code, or the HTTP response code when the server refused the request.
 */
public class StreamAudioPlayer
{
    public static final String TAG = "StreamAudioPlayer";
    /**
     * Connect and read timeouts in milliseconds for the HttpURLConnection; BUFFER_SIZE is the byte
     * count of each read.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;
    private static final int BUFFER_SIZE = 8192;

    private Context mContext;
    private Handler mHandler;
    private MediaPlayer mMediaPlayer;
    /**
     * The constructor sets READY; only release sets UNINIT again.
     */
    private EnumPlayState mState = EnumPlayState.UNINIT;
    private String mSource;
    /**
     * Temp file of a URL source that this player owns. deleteTempFile removes it whenever the
     * MediaPlayer is reset or released.
     */
    private String mTempPath;
    private boolean mPrepared;// MediaPlayer已准备好数据源
    /**
     * Set only by onCompletion and cleared only by setDataSource and prepare, so stop leaves it as
     * it was.
     */
    private boolean mIsCompleted;
    // Raised by setDataSource, stop and release, so that work started for an older source is dropped.
    private volatile int mToken;

    private OnPreparedListener mOnPreparedListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnStreamDataEndListener mOnStreamDataEndListener;
    private OnStartedListener mOnStartedListener;
    private OnPausedListener mOnPausedListener;
    private OnStoppedListener mOnStoppedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;

    public StreamAudioPlayer(Context context)
    {
        mContext = context;
        // Bound to the main Looper, so posts from the reading thread reach the listeners on the
        // main thread.
        mHandler = new Handler(Looper.getMainLooper());
        // One MediaListener serves all three MediaPlayer callbacks and ignores any MediaPlayer
        // other than mMediaPlayer.
        MediaListener listener = new MediaListener();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(listener);
        mMediaPlayer.setOnCompletionListener(listener);
        mMediaPlayer.setOnErrorListener(listener);
        mState = EnumPlayState.READY;
    }

    /**
     * 设置数据源
     *
     * @param source
     *            http/https地址或本地文件路径
     * @param type
     *            数据源类型（StreamPlayer对URL和本地路径都传1；读取方式由source本身决定）
     */
    public void setDataSource(String source, int type)
    {
        // After release mMediaPlayer is null, and every public method becomes a no-op or returns a
        // default.
        if (mMediaPlayer == null)
        {
            LogUtil.error(TAG, "播放器已释放，无法设置数据源");
            return;
        }
        LogUtil.debug(TAG, "数据源：" + source + "，类型：" + type);
        // Raising the token drops a read still running for the old source, together with any
        // progress or result it has already posted.
        mToken++;
        // reset is allowed in any MediaPlayer state and returns it to idle, so a later
        // setDataSource on it is valid.
        mMediaPlayer.reset();
        mPrepared = false;
        deleteTempFile();
        mSource = source;
        mIsCompleted = false;
        mState = EnumPlayState.READY;
    }

    /**
     * 读取数据源并准备播放，准备好后回调OnPreparedListener
     */
    public void prepare()
    {
        if (mMediaPlayer == null)
        {
            LogUtil.error(TAG, "播放器已释放，无法准备");
            return;
        }
        // The token is captured after the increment, so this read's posts match only until the
        // next setDataSource, prepare, stop, release or failPlayback.
        final int token = ++mToken;
        // Captured now, so a setDataSource made during the read does not change which source this
        // read uses.
        final String source = mSource;
        // A source opened by an earlier prepare is dropped, so the MediaPlayer is idle again.
        mMediaPlayer.reset();
        mPrepared = false;
        deleteTempFile();
        mIsCompleted = false;
        mState = EnumPlayState.OPENING;
        if (StringUtil.isBlank(source))
        {
            // A blank source also fails through a post, so the error reaches the listener on the
            // main thread after prepare has returned.
            postError(token, EnumPlayErrorCode.音频文件不存在.getValue(), 0);
            return;
        }
        ThreadUtil.execute(new Runnable()
        {
            @Override
            public void run()
            {
                readSource(token, source);
            }
        });
    }

    /**
     * 开始或继续播放，仅在准备好或暂停时有效
     */
    public boolean play()
    {
        // Play is allowed only from PREPARE or PAUSED. onCompletion leaves READY, so play returns
        // false until prepare runs again.
        if (mMediaPlayer == null || (mState != EnumPlayState.PREPARE && mState != EnumPlayState.PAUSED))
        {
            return false;
        }
        try
        {
            mMediaPlayer.start();
            // The state changes and the event fires only when start did not throw; a failed start
            // leaves both as they were.
            mState = EnumPlayState.PLAYING;
            fireStarted();
            return true;
        }
        catch (Exception e)
        {
            LogUtil.error(TAG, "开始播放时出错", e);
            return false;
        }
    }

    /**
     * 暂停播放，仅在播放中有效
     */
    public boolean pause()
    {
        // Any state other than PLAYING returns false and fires nothing.
        if (mMediaPlayer == null || mState != EnumPlayState.PLAYING)
        {
            return false;
        }
        try
        {
            mMediaPlayer.pause();
            mState = EnumPlayState.PAUSED;
            firePaused();
            return true;
        }
        catch (Exception e)
        {
            LogUtil.error(TAG, "暂停播放时出错", e);
            return false;
        }
    }

    /**
     * 停止播放，同时取消正在进行的读取；之后需重新prepare才能播放
     */
    public void stop()
    {
        if (mMediaPlayer == null)
        {
            return;
        }
        // Cancels a read in progress and every post still queued from it.
        mToken++;
        // Captured before the reset so that the listener hears only about a source that was
        // loading or playing.
        EnumPlayState oldState = mState;
        try
        {
            // MediaPlayer.stop is called only after onPrepared set mPrepared. While the source is
            // still opening, or prepareAsync is still pending, reset alone returns the MediaPlayer
            // to idle.
            if (mPrepared)
            {
                mMediaPlayer.stop();
            }
        }
        catch (Exception e)
        {
            LogUtil.error(TAG, "停止播放时出错", e);
        }
        mMediaPlayer.reset();
        mPrepared = false;
        deleteTempFile();
        mState = EnumPlayState.READY;
        // Only a source being opened or played is reported as stopped.
        if (oldState == EnumPlayState.OPENING || oldState == EnumPlayState.PREPARE
                || oldState == EnumPlayState.PLAYING || oldState == EnumPlayState.PAUSED)
        {
            // A source that already completed is in READY, so stopping it fires nothing.
            fireStopped();
        }
    }

    /**
     * 释放资源，之后该对象不可再用
     */
    public void release()
    {
        if (mMediaPlayer == null)
        {
            return;
        }
        // Raising the token drops queued posts, and MediaListener ignores callbacks once
        // mMediaPlayer is null, so no listener fires after release.
        mToken++;
        try
        {
            mMediaPlayer.release();
        }
        catch (Exception e)
        {
            LogUtil.error(TAG, "释放播放器资源时出错", e);
        }
        // Null marks the player as released; every public method tests for it.
        mMediaPlayer = null;
        mPrepared = false;
        deleteTempFile();
        mState = EnumPlayState.UNINIT;
    }

    public EnumPlayState getEnumPlayState()
    {
        return mState;
    }

    /**
     * 获取播放时长（毫秒），未准备好时为0
     */
    public int getDuration()
    {
        // Before onPrepared there is no known duration, so 0 is returned without asking the
        // MediaPlayer. After completion mPrepared stays true, so the duration is still returned.
        if (mMediaPlayer == null || !mPrepared)
        {
            return 0;
        }
        try
        {
            return mMediaPlayer.getDuration();
        }
        catch (Exception e)
        {
            LogUtil.error(TAG, "获取播放时长出错", e);
            return 0;
        }
    }

    /**
     * 获取当前播放位置（毫秒），未准备好时为0
     */
    public int getCurTime()
    {
        // Same guard as getDuration: 0 until onPrepared, and the last position is still readable
        // after completion.
        if (mMediaPlayer == null || !mPrepared)
        {
            return 0;
        }
        try
        {
            return mMediaPlayer.getCurrentPosition();
        }
        catch (Exception e)
        {
            LogUtil.error(TAG, "获取当前播放位置出错", e);
            return 0;
        }
    }

    public boolean isPlaying()
    {
        if (mMediaPlayer == null)
        {
            return false;
        }
        try
        {
            return mMediaPlayer.isPlaying();
        }
        catch (Exception e)
        {
            LogUtil.error(TAG, "获取播放器状态时出错", e);
            return false;
        }
    }

    public boolean isCompleted()
    {
        // True from onCompletion until the next setDataSource or prepare.
        return mIsCompleted;
    }

    /**
     * Runs on a worker thread: reads every byte of the source, then continues on the main thread.
     */
    private void readSource(final int token, final String source)
    {
        boolean isUrl = isHttpSource(source);
        InputStream in = null;
        HttpURLConnection conn = null;
        try
        {
            long total;
            if (isUrl)
            {
                conn = (HttpURLConnection) new URL(source).openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                // Any status other than 200 fails with that status as extra; for example a 404
                // gives what 1 and extra 404.
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK)
                {
                    LogUtil.error(TAG, "请求音频失败：" + code + "，" + source);
                    postError(token, EnumPlayErrorCode.音频文件不存在.getValue(), code);
                    return;
                }
                // The length is -1 when the server sends none, which turns off the percent below.
                total = conn.getContentLength();
                in = conn.getInputStream();
            }
            else
            {
                File file = new File(source);
                // A directory or a missing path fails with code 1 before any reading.
                if (!file.isFile())
                {
                    LogUtil.error(TAG, "音频文件不存在：" + source);
                    postError(token, EnumPlayErrorCode.音频文件不存在.getValue(), 0);
                    return;
                }
                total = file.length();
                in = new FileInputStream(file);
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            long read = 0;
            // Starting at -1 makes the first chunk always post a percent, even 0.
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1)
            {
                // Checked after every read, so a cancel takes effect within one read call. A
                // stalled connection can still hold this thread until READ_TIMEOUT ends the read.
                if (token != mToken)
                {
                    return;
                }
                out.write(buffer, 0, n);
                read += n;
                // Without a known length there is no percent until the end.
                if (total > 0)
                {
                    // The product is computed in long, so it does not overflow. For example, with
                    // total 100000, three full buffers give read 24576 and percent 24. min caps
                    // the percent at 100 when the body is longer than the declared length.
                    int percent = (int) Math.min(100, read * 100 / total);
                    // A percent is posted only when it changes, so one read posts at most 101
                    // updates however many buffers it takes.
                    if (percent != lastPercent)
                    {
                        lastPercent = percent;
                        postBuffering(token, percent);
                    }
                }
            }
            // Guarantees a final 100, also when the length was unknown or the stream ended short
            // of it.
            if (lastPercent != 100)
            {
                postBuffering(token, 100);
            }
            // The whole source is held in memory; toByteArray gives the array that later goes to
            // the StreamDataEnd listener.
            final byte[] data = out.toByteArray();

            String path = source;
            if (isUrl)
            {
                // A URL source is written to its own new file in the cache dir, so MediaPlayer
                // plays a local path and two reads never share a file.
                File temp = File.createTempFile("stream_", ".dat", mContext.getCacheDir());
                writeFile(temp, data);
                path = temp.getAbsolutePath();
            }
            final String playPath = path;
            final boolean isTemp = isUrl;
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // A stale result deletes its own temp file, because mTempPath never took
                    // ownership of it.
                    if (token != mToken)
                    {
                        if (isTemp)
                        {
                            IOUtil.deleteFile(playPath);
                        }
                        return;
                    }
                    if (isTemp)
                    {
                        // From here deleteTempFile owns the file and removes it on the next reset,
                        // stop, release or failure.
                        mTempPath = playPath;
                    }
                    // Runs on the main thread before playback is opened, and passes the array
                    // itself to the listener.
                    fireStreamDataEnd(source, data);
                    // The listener may have stopped or replaced the source.
                    if (token == mToken)
                    {
                        openMediaPlayer(playPath);
                    }
                }
            });
        }
        catch (IOException e)
        {
            // Network and file errors, including timeouts, become code 1 with extra 0.
            LogUtil.error(TAG, "读取音频数据出错：" + source, e);
            postError(token, EnumPlayErrorCode.音频文件不存在.getValue(), 0);
        }
        catch (Exception e)
        {
            LogUtil.error(TAG, "读取音频数据时未知错误：" + source, e);
            // Any other Exception becomes code 8 with extra 0.
            postError(token, EnumPlayErrorCode.未知错误.getValue(), 0);
        }
        finally
        {
            // The finally block also runs for the early returns above, so the stream and the
            // connection are closed on a cancel and on a refused request.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    LogUtil.error(TAG, "关闭输入流出错", e);
                }
            }
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }

    /**
     * 在主线程中把读到的数据交给MediaPlayer，异步准备
     */
    private void openMediaPlayer(String path)
    {
        // Called only on the main thread with a matching token, after prepare's reset left the
        // MediaPlayer idle, so setDataSource is valid here.
        try
        {
            mMediaPlayer.setDataSource(path);
            // prepareAsync returns at once; success then arrives in MediaListener.onPrepared and
            // failure in onError.
            mMediaPlayer.prepareAsync();
        }
        catch (IllegalArgumentException e)
        {
            // Each exception type maps to one EnumPlayErrorCode, and failPlayback resets the
            // player and reports it with extra 0.
            LogUtil.error(TAG, "音频文件格式错误", e);
            failPlayback(EnumPlayErrorCode.音频格式错误.getValue(), 0);
        }
        catch (IllegalStateException e)
        {
            LogUtil.error(TAG, "播放状态错误", e);
            failPlayback(EnumPlayErrorCode.播放状态错误.getValue(), 0);
        }
        catch (IOException e)
        {
            LogUtil.error(TAG, "音频文件不存在", e);
            failPlayback(EnumPlayErrorCode.音频文件不存在.getValue(), 0);
        }
        catch (Exception e)
        {
            LogUtil.error(TAG, "未知错误", e);
            failPlayback(EnumPlayErrorCode.未知错误.getValue(), 0);
        }
    }

    /**
     * Returns the MediaPlayer to idle and reports the error. Call on the main thread.
     */
    private void failPlayback(int what, int extra)
    {
        // Raising the token drops progress or results still queued from the failed attempt, so
        // nothing for that attempt fires after the error.
        mToken++;
        if (mMediaPlayer != null)
        {
            mMediaPlayer.reset();
        }
        mPrepared = false;
        deleteTempFile();
        // READY rather than UNINIT, and mSource is kept, so prepare can retry the same source.
        mState = EnumPlayState.READY;
        fireError(what, extra);
    }

    private void postBuffering(final int token, final int percent)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Checked on the main thread, where the token changes, so a stop between the post
                // and this run drops the update.
                if (token == mToken)
                {
                    fireBufferingUpdate(percent);
                }
            }
        });
    }

    private void postError(final int token, final int what, final int extra)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A stale error is dropped, so it cannot reset a newer source.
                if (token == mToken)
                {
                    failPlayback(what, extra);
                }
            }
        });
    }

    private static boolean isHttpSource(String source)
    {
        String lower = source.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    private static void writeFile(File file, byte[] data) throws IOException
    {
        OutputStream out = new FileOutputStream(file);
        try
        {
            // The stream is closed even when write throws; that IOException then reaches
            // readSource's catch.
            out.write(data);
        }
        finally
        {
            out.close();
        }
    }

    private void deleteTempFile()
    {
        // Only URL temp files are recorded, so a local source file is never deleted here.
        if (mTempPath != null)
        {
            IOUtil.deleteFile(mTempPath);
            mTempPath = null;
        }
    }

    /**
     * MediaPlayer的回调
     */
    private class MediaListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener
    {
        @Override
        public void onPrepared(MediaPlayer mp)
        {
            // A callback from any MediaPlayer that is no longer mMediaPlayer is ignored, which
            // includes every callback after release set it to null.
            if (mp != mMediaPlayer)
            {
                return;
            }
            // play is now allowed, and duration and position read through.
            mPrepared = true;
            mState = EnumPlayState.PREPARE;
            firePrepared();
        }

        @Override
        public void onCompletion(MediaPlayer mp)
        {
            if (mp != mMediaPlayer)
            {
                return;
            }
            // The MediaPlayer stays prepared, so duration and position can still be read.
            mState = EnumPlayState.READY;
            mIsCompleted = true;
            fireCompletion();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            LogUtil.debug(TAG, "播放器错误: " + what + ", " + extra);
            if (mp != mMediaPlayer)
            {
                // Returning true here as well keeps a foreign player from calling onCompletion.
                return true;
            }
            int code;
            switch (what)
            {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    code = EnumPlayErrorCode.播放器死掉.getValue();
                    break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    code = EnumPlayErrorCode.播放器未知错误.getValue();
                    break;
                default:
                    code = EnumPlayErrorCode.未知错误.getValue();
                    break;
            }
            failPlayback(code, extra);
            // Handled, so MediaPlayer does not call onCompletion.
            return true;
        }
    }

    /**
     * Each fire method calls its listener on the current thread when one is set. fireStarted,
     * firePaused and fireStopped run on the thread that called play, pause or stop; the others
     * come from Handler posts or MediaPlayer callbacks.
     */
    private void firePrepared()
    {
        if (mOnPreparedListener != null)
            mOnPreparedListener.onPrepared(this);
    }

    private void fireBufferingUpdate(int percent)
    {
        if (mOnBufferingUpdateListener != null)
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
    }

    private void fireStreamDataEnd(String source, byte[] data)
    {
        if (mOnStreamDataEndListener != null)
            mOnStreamDataEndListener.onStreamDataEnd(this, source, data);
    }

    private void fireStarted()
    {
        if (mOnStartedListener != null)
            mOnStartedListener.onStarted(this);
    }

    private void firePaused()
    {
        if (mOnPausedListener != null)
            mOnPausedListener.onPaused(this);
    }

    private void fireStopped()
    {
        if (mOnStoppedListener != null)
            mOnStoppedListener.onStopped(this);
    }

    private void fireCompletion()
    {
        if (mOnCompletionListener != null)
            mOnCompletionListener.onCompletion(this);
    }

    private void fireError(int what, int extra)
    {
        if (mOnErrorListener != null)
            mOnErrorListener.onError(this, what, extra);
    }

    /**
     * Each setter replaces the earlier listener, and null removes it.
     */
    public void setOnPreparedListener(OnPreparedListener listener)
    {
        mOnPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
    {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnStreamDataEndListener(OnStreamDataEndListener listener)
    {
        mOnStreamDataEndListener = listener;
    }

    public void setOnStartedListener(OnStartedListener listener)
    {
        mOnStartedListener = listener;
    }

    public void setOnPausedListener(OnPausedListener listener)
    {
        mOnPausedListener = listener;
    }

    public void setOnStoppedListener(OnStoppedListener listener)
    {
        mOnStoppedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener)
    {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener)
    {
        mOnErrorListener = listener;
    }

    /** 数据源准备好，可以播放 */
    public interface OnPreparedListener
    {
        void onPrepared(StreamAudioPlayer audioPlayer);
    }

    /** 数据读取进度（0-100） */
    public interface OnBufferingUpdateListener
    {
        void onBufferingUpdate(StreamAudioPlayer audioPlayer, int percent);
    }

    /** 数据源的全部数据已读完 */
    public interface OnStreamDataEndListener
    {
        /**
         * data holds every byte read, and source is the string that was set when prepare started.
         */
        void onStreamDataEnd(StreamAudioPlayer player, String source, byte[] data);
    }

    public interface OnStartedListener
    {
        void onStarted(StreamAudioPlayer player);
    }

    public interface OnPausedListener
    {
        void onPaused(StreamAudioPlayer player);
    }

    public interface OnStoppedListener
    {
        void onStopped(StreamAudioPlayer player);
    }

    public interface OnCompletionListener
    {
        void onCompletion(StreamAudioPlayer player);
    }

    /** what为EnumPlayErrorCode的值 */
    public interface OnErrorListener
    {
        void onError(StreamAudioPlayer player, int what, int extra);
    }
}
