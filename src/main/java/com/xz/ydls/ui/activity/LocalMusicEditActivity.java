/*
 * Lets the user pick a clip out of a local audio track on a waveform, preview it, and save it as a
 * new MP3 that can be uploaded or set as a ringtone. onCreate wires the views and posts a delayed
 * start. That start reads the AudioInfo extra and calls loadMusicData, which takes the decoded
 * CheapSoundFile from GlobalApp, resets per-edit state and starts playback. The selection is held
 * as two waveform pixel positions. Waveform drags, marker drags and the trim button move them,
 * trap clamps them and they are kept three seconds apart; updateDisplay then redraws. saveRingtone
 * writes the frame range on a worker thread and posts afterSavingRingtone, which registers the
 * file and then uploads it or sets it as the ringtone.
 */
package com.xz.ydls.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.xz.base.core.AsyncUtil;
import com.xz.base.core.player.AudioPlayer;
import com.xz.ydls.domain.entity.AudioParam;
import com.xz.base.core.player.stream.AudioPlayer2;
import com.xz.base.core.ui.listeners.OnRefreshListener;
import com.xz.base.core.ui.view.CustomAlertDialog;
import com.xz.base.core.ui.view.MarkerView;
import com.xz.base.core.ui.view.WaveformView;
import com.xz.base.core.widget.LoadingProgressDialog;
import com.xz.base.model.net.resp.BaseResp;
import com.xz.base.util.CustomToast;
import com.xz.base.util.DateTimeUtil;
import com.xz.base.util.DisplayUtil;
import com.xz.base.util.FolderMgr;
import com.xz.base.util.MsgUtil;
import com.xz.base.util.StringUtil;
import com.xz.base.util.soundfile.CheapSoundFile;
import com.xz.ydls.AppConstant;
import com.xz.ydls.GlobalApp;
import com.xz.ydls.R;
import com.xz.ydls.access.database.RingClipDao;
import com.xz.ydls.access.impls.BizInterfaceFactory;
import com.xz.ydls.access.interfaces.IBizInterface;
import com.xz.ydls.access.model.resp.SyncUploadResp;
import com.xz.ydls.domain.biz.SetLocalRing;
import com.xz.ydls.domain.biz.UserLogin;
import com.xz.ydls.domain.entity.AudioInfo;
import com.xz.ydls.domain.entity.LocalMusicItem;
import com.xz.ydls.domain.entity.RevbItem;
import com.xz.ydls.domain.entity.RingItem;
import com.xz.ydls.domain.entity.User;
import com.xz.ydls.domain.enums.EnumPlayState;
import com.xz.ydls.ui.view.RingConFirmDialog;
import com.xz.ydls.ui.view.RingSaveDialog;
import com.xz.ydls.util.BizUtil;
import com.xz.ydls.util.SharePreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The activity is its own listener for clicks, waveform gestures, marker gestures and trim-button
 * touches. It also receives the login refresh callback, which lets a save interrupted by the login
 * dialog continue once login succeeds.
 */
public class LocalMusicEditActivity extends Activity implements
        View.OnClickListener, WaveformView.WaveformListener,
        MarkerView.MarkerListener, View.OnTouchListener,
        OnRefreshListener<Integer, Integer, RingItem> {
    /**
     * These keys point into the activity's own preferences file from getPreferences. They hold the
     * stats consent, the count of saved clips, the count at which to prompt next, the error
     * consent and a random install id.
     */
    public static final String PREF_STATS_SERVER_ALLOWED = "stats_server_allowed";
    public static final String PREF_SUCCESS_COUNT = "success_count";
    public static final String PREF_STATS_SERVER_CHECK = "stats_server_check";
    public static final String PREF_ERR_SERVER_ALLOWED = "err_server_allowed";
    public static final String PREF_UNIQUE_ID = "unique_id";
    /**
     * Intent extra key read by the delayed start; the extra must be a Serializable AudioInfo,
     * because the track path and title are taken from it.
     */
    public final static String AUDIOINFO = "audioinfo";

    /**
     * Request code passed to startActivityForResult when the contact chooser is opened.
     */
    private static final int REQUEST_CODE_CHOOSE_CONTACT = 2;

    /**
     * Values stored under PREF_STATS_SERVER_ALLOWED; UNKNOWN is also the default when the key is
     * absent, which sends sendStatsToServerIfAllowedAndFinish down the count-based prompt path.
     */
    public static final int SERVER_ALLOWED_UNKNOWN = 0;
    public static final int SERVER_ALLOWED_NO = 1;
    public static final int SERVER_ALLOWED_YES = 2;
    // Stats
    public static final String STATS_SERVER_URL = "http://ringdroid.appspot.com/add";
    public static final int QUERY_MAX_ID = 100000;
    /**
     * What type of message prepare sends to mHandler.
     */
    private static final int MSG_AUTO_PLAY = 100003;
    private static final int MSG_PLAY_MP3 = 100005;
    /**
     * Metadata of the source track. Its path is reopened for every playback, and its title names
     * the saved file on the set-ring path.
     */
    private AudioInfo mAudioInfo;
    /**
     * PCM work paths that loadMusicData builds from FolderMgr each time a track is loaded.
     */
    private String mPcmPath;
    private String mCutPcmPath;
    private String mFadeAndEqPcmPath;
    private List<RevbItem> mEqList;
    /**
     * Main player for the selection. Its state (playing, paused, preparing) drives the play button
     * icon and the toggle logic.
     */
    private AudioPlayer mPlayer;
    /**
     * Second player, used only by onPlayTrimPreview for the short preview before the end marker;
     * the state checks on mPlayer do not look at it.
     */
    private AudioPlayer2 mPlayer2;
    /**
     * Decoded track shared through GlobalApp. It maps frames to seekable byte offsets for playback
     * and writes frame ranges when saving; the touch handlers ignore input while it is null.
     */
    private CheapSoundFile mSoundFile;
    private boolean mIsPlaying;
    private boolean mCanSeekAccurately;
    /**
     * Set in loadMusicData to a temporary cut path, then replaced in saveRingtone by the new
     * file's path, which is the value stored and uploaded afterwards.
     */
    private String mDstFilename;
    private String mDstAAcFile;
    private LocalMusicItem mLocalMusicItem;
    private RevbItem mLastRevbItem = null;
    private RevbItem mCurRevbItem = null;
    private ImageView mPlayButton;
    private WaveformView mWaveformView;
    private MarkerView mStartMarker;
    private MarkerView mEndMarker;
    private TextView mSelectTimeTv;
    private View mReSelectBtn;
    private View mSetBtn;
    private View mOperateLayout;
    private TextView mTrimLayout;
    private TextView mSongTv;
    /**
     * Millisecond bounds of the current playback, measured from the waveform start. updateDisplay
     * adds the player's elapsed time to the start bound to get the absolute position.
     */
    private int mPlayStartMsec;
    private int mPlayEndMsec;
    /**
     * Created with the activity on the main thread. The save worker posts its result runnables
     * through it so dialog and view work runs on the main thread; it also holds the delayed start.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /** Reads the extra and starts playing, posted on mHandler 500 ms after onCreate. */
    private Runnable mDelayedStart;
    /**
     * Touch x and both positions snapshotted when a drag begins. Moves are applied as one delta
     * from these snapshots rather than step by step, so rounding does not pile up.
     */
    private float mTouchStart;
    private int mTouchInitialStartPos;
    private int mTouchInitialEndPos;
    private boolean mCancelCutRing = false;
    private boolean mIsWorkSaved = false;
    private boolean mIsWorkOnlySaved = false;
    private boolean mDecodeSuccess = false;

    private String mWorkNo;
    protected String mShareWorkNo;
    protected String mShareUrl;
    protected String mServerAudioUrl;
    private int mNewFileKind;

    /**
     * Kind of the last playback. With ALL or FADE, updateDisplay moves the cursor and clears it
     * when playback ends; with TRIM, the cursor is left where it was.
     */
    private int mPlayType = 0;
    private int PLAY_TYPE_ALL = 1;
    private int PLAY_TYPE_TRIM = 2;
    private int PLAY_TYPE_FADE = 3;

    private int mFadeInType = 0;
    private int mFadeOutType = 0;
    private int mLastFadeInType = 0;
    private int mLastFadeOutType = 0;

    /**
     * Also decides which marker is drawn on top, and which position wins when a touch lands near
     * both.
     */
    private int mCurSelectMarker = 0;//0:mStartMarker,1:mEndMarker

    private View mWaveLayout;
    private TextView tv_startTime, tv_stopTime;
    /**
     * Marker width cached once the marker has been laid out; while it reads 0, updateDisplay asks
     * again.
     */
    private int mCutWidth;

    private boolean mNeedFadeIn, mNeedFadeOut;


    /**
     * Pixel x of the selection start, in the same coordinate space as getWaveStart and getWaveEnd;
     * every move passes through trap.
     */
    private int mStartPos;

    /**
     * Pixel x of the selection end, same space as mStartPos; the move handlers keep it at least
     * three seconds of pixels after the start.
     */
    private int mEndPos;

    /**
     * Set by waveformTouchStart when the touch lands in a position's hit zone; they choose what a
     * drag moves and are cleared in waveformTouchEnd.
     */
    private boolean mMoveAtStartPos = false;
    private boolean mMoveAtEndPos = false;

    /**
     * Half-width of the hit zone around each position, 24 dp converted to pixels in onCreate.
     */
    private int mTouchMoveWidth;
    private View v_line;
    /**
     * Chooses what afterSavingRingtone does once the file is written: record and upload it, or set
     * it as the ringtone. The click handlers set one and clear the other, and the branch that runs
     * clears it again.
     */
    private boolean IsSave = false;
    private boolean IsSetRing = false;
    private CustomAlertDialog mDialogRingEdit = null;
    private ImageView iv_setRing;
    private Button bt_user_quit_cancel;
    private Button bt_user_quit_confirm;
    /**
     * Title and path of the clip being saved, captured in saveRingtone; the set-ring call and
     * saveWork read them later.
     */
    private String ClipName;
    private String ClipPath;
    private IBizInterface mBizInterface = null;
    private User mUser;
    private UserLogin mUserLogin;
    private ImageView iv_back;
    /**
     * File URL returned by a successful upload and passed on to saveWork.
     */
    private String upLoadBackPath;
    private RingClipDao mRingClipDao;
    private int mLastStartPos = 0;
    private int mLastEndPos = 0;
    private LoadingProgressDialog mProgressDialog;
    private AudioParam mAudioParam;
    /**
     * Becomes true once a marker drag passes the half-second threshold; markerTouchEnd reads it to
     * tell a tap from a drag and then clears it.
     */
    private boolean MarkerViewIsMove = false;
    /**
     * Cleared by every play method; onTrimEnd treats it like active playback when deciding how to
     * replay.
     */
    private boolean mTrimPlayStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_music_edit_layout);

        mIsPlaying = false;
        // Both players take the base context. onDestroy stops them, so playback does not outlive
        // the screen.
        mPlayer = new AudioPlayer(getBaseContext());
        mPlayer2 = new AudioPlayer2(getBaseContext());
        mBizInterface = BizInterfaceFactory.getBizInterface(this);
        mSongTv = (TextView) findViewById(R.id.song);
        mSelectTimeTv = (TextView) findViewById(R.id.select_time);
        mReSelectBtn = findViewById(R.id.reselect);
        mOperateLayout = findViewById(R.id.operate_layout);
        mSetBtn = findViewById(R.id.set);
        mReSelectBtn.setOnClickListener(this);
        mSetBtn.setOnClickListener(this);

        mWaveLayout = findViewById(R.id.wave_layout);
        mWaveformView = (WaveformView) findViewById(R.id.waveform);
        mWaveformView.setListener(this);

        mStartMarker = (MarkerView) findViewById(R.id.startmarker);
        mStartMarker.setListener(this);
        mStartMarker.setFocusable(true);
        mStartMarker.setFocusableInTouchMode(true);

        mEndMarker = (MarkerView) findViewById(R.id.endmarker);
        mEndMarker.setListener(this);
        mEndMarker.setFocusable(true);
        mEndMarker.setFocusableInTouchMode(true);

        mPlayButton = (ImageView) findViewById(R.id.play);
        mPlayButton.setOnClickListener(this);

        mTrimLayout = (TextView) findViewById(R.id.cut_trim_layout);
        mTrimLayout.setOnTouchListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        v_line = findViewById(R.id.v_line);
        tv_startTime = (TextView) findViewById(R.id.tv_startTime);
        tv_stopTime = (TextView) findViewById(R.id.tv_stopTime);
        iv_setRing = (ImageView) findViewById(R.id.iv_setRing);

        iv_setRing.setOnClickListener(this);

        // Converted once here so the hit test in waveformTouchStart compares plain pixels.
        mTouchMoveWidth = DisplayUtil.dip2px(24, getBaseContext());


        // Hides the markers, the trim button and the time labels until loadMusicData has positions
        // to show.
        initUiData();

        mDelayedStart = new Runnable() {
            @Override
            public void run() {
                mAudioInfo = (AudioInfo) getIntent().getSerializableExtra(AUDIOINFO);
                loadMusicData();
                // On this first call the player has not yet played or paused, so onPlayOrPause
                // starts playback of the initial selection.
                onPlayOrPause(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
                enableDisableButtons();
            }
        };
        // The start runs 500 ms after onCreate returns, by which time the first layout pass has
        // usually run. loadMusicData relies on view sizes (getWidth, getHeight, getMeasuredHeight)
        // that read as zero before layout.
        mHandler.postDelayed(mDelayedStart, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delayed start is dropped and the trim preview stopped too.
        mHandler.removeCallbacks(mDelayedStart);
        mPlayer.stop();
        mPlayer2.stop();
    }

    /**
     * Blanks the two texts and hides every view that depends on loaded positions.
     */
    private void initUiData() {
        mSongTv.setText("");
        mSelectTimeTv.setText("");
        mStartMarker.setVisibility(View.INVISIBLE);
        mEndMarker.setVisibility(View.INVISIBLE);
        mTrimLayout.setVisibility(View.INVISIBLE);
        tv_startTime.setVisibility(View.INVISIBLE);
        tv_stopTime.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Setting a ringtone skips the login check and the name dialog: playback is stopped
            // and the clip is saved under the track title.
            case R.id.iv_setRing:
                BizUtil.statistics(LocalMusicEditActivity.this, null,
                        "clip_set_ring");
                IsSetRing = true;
                IsSave = false;
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                    enableDisableButtons();
                }
                saveRingtone(mAudioInfo.getTitle());
                break;
            case R.id.iv_back:

                // AppConstant.IsClipComplete is a global flag. When it is set, back leaves at once
                // and resets the flag; otherwise the quit dialog asks first.
                if (AppConstant.IsClipComplete) {
                    finish();
                    AppConstant.IsClipComplete = false;
                } else {
                    userQuit();
                }


                break;
            case R.id.reselect:
                finish();
                break;
            // Play toggles. A running playback is paused. Otherwise a fresh playback starts from
            // the cursor if the cursor is inside the selection, else from the selection start. For
            // example, after playback ended the cursor is -1, so play begins at mStartPos.
            case R.id.play:
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    enableDisableButtons();
                } else {
                    int pos = mWaveformView.getPlayback();
                    if (pos != -1 && pos < mEndPos)
                        onPlay(pos, mEndPos, true, true, PLAY_TYPE_ALL);
                    else
                        onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
                    enableDisableButtons();
                }
                break;

            // Saving needs a login. If nobody is logged in, userState shows the login dialog and
            // onRefresh later calls onSave.
            case R.id.set:
                BizUtil.statistics(LocalMusicEditActivity.this, null,
                        "clip_save");

                IsSave = true;
                IsSetRing = false;
                if (userState()) {
                    onSave();
                }
                break;
        }
    }

    /**
     * Reply of the save dialog: index 0 is the clip name, index 1 the author and index 2 the
     * description, as afterSavingRingtone reads them.
     */
    private String[] ringInfo = null;

    /**
     * Stops playback and opens RingSaveDialog with a Message aimed at a local handler. When the
     * dialog sends that message back with the entered strings, the clip is saved under the chosen
     * name.
     */
    private void onSave() {
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
            enableDisableButtons();
        }

        Handler handler = new Handler() {
            public void handleMessage(Message response) {
                ringInfo = (String[]) response.obj;
                // Kind 3 makes afterSavingRingtone mark the file as a ringtone in MediaStore. Only
                // this line assigns the kind, so on the set-ring path it keeps its earlier value,
                // which is 0 (music) until a save dialog has replied.
                mNewFileKind = 3;
                saveRingtone(ringInfo[0]);
            }
        };
        Message message = Message.obtain(handler);

        RingSaveDialog dlog = new RingSaveDialog(this, getResources(),
                mAudioInfo.getTitle(), message);
        dlog.show();


    }

    /**
     * Builds a free path in the clip directory. Only letters and digits of the title are kept, so
     * "My Song!" becomes MySong. It then tries MySong.mp3, MySong1.mp3 and so on up to
     * MySong99.mp3, and returns null if all 100 exist.
     */
    private String makeRingtoneFilename(CharSequence title, String extension) {
        String parentdir = BizUtil.getClipRingDir();

        // Create the parent directory
        File parentDirFile = new File(parentdir);
        // The result of mkdirs is ignored; the isDirectory check below catches a directory that
        // could not be made.
        parentDirFile.mkdirs();

        // If we can't write to that special path, try just writing
        // directly to the sdcard
        if (!parentDirFile.isDirectory()) {
            parentdir = "/sdcard";
        }

        // Turn the title into a filename
        String filename = "";
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i))) {
                filename += title.charAt(i);
            }
        }

        // Try to make the filename unique
        String path = null;
        for (int i = 0; i < 100; i++) {
            String testPath;
            if (i > 0)
                testPath = parentdir + "/" + filename + i + extension;
            else
                testPath = parentdir + "/" + filename + extension;

            // A path counts as free when opening it read-only throws, for any reason.
            try {
                RandomAccessFile f = new RandomAccessFile(new File(testPath), "r");
                f.close();
            } catch (Exception e) {
                // Good, the file didn't exist
                path = testPath;
                break;
            }
        }

        return path;
    }

    /**
     * Works out the frame range of the selection, shows a progress dialog and writes the file on a
     * worker thread. A null path from makeRingtoneFilename stops here with a toast.
     */
    private void saveRingtone(final CharSequence title) {
        final String outPath = makeRingtoneFilename(title, ".mp3");
        ClipPath = outPath;
        ClipName = title.toString();
        if (outPath == null) {
            Toast.makeText(getBaseContext(), "不能打开这种媒体文件", Toast.LENGTH_SHORT).show();
        } else {
            mDstFilename = outPath;
            // Positions are taken relative to the waveform start before conversion, because
            // pixelsToSeconds works on offsets from the waveform origin.
            double startTime = mWaveformView.pixelsToSeconds(mStartPos - mWaveformView.getWaveStart());
            double endTime = mWaveformView.pixelsToSeconds(mEndPos - mWaveformView.getWaveStart());
            final int startFrame = mWaveformView.secondsToFrames(startTime);
            final int endFrame = mWaveformView.secondsToFrames(endTime);
            // Whole seconds rounded to nearest, for the MediaStore duration; for example 12.3 to
            // 42.0 s gives (int)(29.7 + 0.5) = 30.
            final int duration = (int) (endTime - startTime + 0.5);

            mProgressDialog = new LoadingProgressDialog(LocalMusicEditActivity.this, true);
            mProgressDialog.show();

            // A progress listener that accepts every report. It is passed to
            // CheapSoundFile.create, which parses the written file, so output it cannot read ends
            // in the catch below.
            final CheapSoundFile.ProgressListener listener =
                    new CheapSoundFile.ProgressListener() {
                        public boolean reportProgress(double frac) {
                            return true;
                        }
                    };

            Thread mSaveSoundFileThread = new Thread() {
                public void run() {
                    final File outFile = new File(outPath);
                    try {
                        // WriteFile takes a start frame and a frame count, so the count is the
                        // difference of the two frames.
                        mSoundFile.WriteFile(outFile, startFrame, endFrame - startFrame);
                        CheapSoundFile.create(outPath, listener);
                    } catch (final Exception e) {
                        mProgressDialog.dismiss();
                        CharSequence errorMessage;
                        final Exception finalException;
                        // A full device is recognised by the exception message alone. That case
                        // gets its own toast text and no exception is passed on.
                        if ("No space left on device".equals(e.getMessage())) {
                            errorMessage = "你的sd卡满了，删除点东西吧";
                            finalException = null;
                        } else {
                            errorMessage = "写文件时出错";
                            finalException = e;
                        }
                        final CharSequence finalErrorMessage = errorMessage;
                        Runnable runnable = new Runnable() {
                            public void run() {
                                handleFatalError("WriteError", finalErrorMessage, finalException);
                            }
                        };
                        mHandler.post(runnable);
                        return;
                    }

                    // Success continues on the main thread, because afterSavingRingtone touches
                    // dialogs, the content resolver and activity state.
                    Runnable runnable = new Runnable() {
                        public void run() {
                            afterSavingRingtone(title, outPath, outFile, duration);
                        }
                    };
                    mHandler.post(runnable);
                }
            };
            mSaveSoundFileThread.start();
        }
    }


    /**
     * Called by UserLogin after a login started from userState; the three arguments are not read,
     * and the interrupted save is resumed.
     */
    @Override
    public void onRefresh(Integer paramOne, Integer paramTwo, RingItem paramThree) {
        IsSave = true;
        onSave();
    }

    /**
     * Prepares a new edit session. It deletes the temporary cut files, attaches the decoded track
     * to the waveform and resets every per-edit field. The initial positions are read only after
     * the sound file has been attached.
     */
    private void loadMusicData() {
        mSoundFile = GlobalApp.getInstance().getCheapSoundFile();
        mDstFilename = FolderMgr.getInstance().getCutFilePath("cutmp3", ".mp3");
        File file = new File(mDstFilename);
        if (file.exists()) {
            file.delete();
        }
        mDstAAcFile = FolderMgr.getInstance().getCutFilePath("cutaac", ".aac");
        file = new File(mDstAAcFile);
        if (file.exists()) {
            file.delete();
        }
        if (mSoundFile != null) {
            mWaveformView.setSoundFile(mSoundFile);
        }
        mCutWidth = 0;
        mLastStartPos = 0;
        mLastEndPos = 0;
        mPlayStartMsec = 0;
        mPlayEndMsec = 0;
        mMoveAtStartPos = false;
        mMoveAtEndPos = false;
        mCancelCutRing = false;
        mIsWorkSaved = false;
        mIsWorkOnlySaved = false;


        mServerAudioUrl = null;
        mShareUrl = null;
        mShareWorkNo = null;
        mWorkNo = null;
        mPlayType = 0;

        mLocalMusicItem = null;
        mLastRevbItem = null;
        mCurRevbItem = null;
        mFadeInType = 0;
        mFadeOutType = 0;
        mLastFadeInType = 0;
        mLastFadeOutType = 0;

        mPcmPath = FolderMgr.getInstance().getRecordPcmFilePath("localmusic");
        mCutPcmPath = FolderMgr.getInstance().getRecordPcmFilePath("cutLocalMusic");
        mFadeAndEqPcmPath = FolderMgr.getInstance().getRecordPcmFilePath("fadeAndEqMusic");

        // The initial selection comes from the waveform view.
        mStartPos = mWaveformView.getFirstStartPos();
        mEndPos = mWaveformView.getFirstEndPos();

        mSongTv.setText(mAudioInfo.mName);

        mSelectTimeTv.setText(formatTime(mEndPos - mStartPos));
        mReSelectBtn.setVisibility(View.VISIBLE);
        mStartMarker.setVisibility(View.VISIBLE);
        mEndMarker.setVisibility(View.VISIBLE);
        mTrimLayout.setVisibility(View.VISIBLE);
        tv_startTime.setVisibility(View.VISIBLE);
        tv_stopTime.setVisibility(View.VISIBLE);
        mOperateLayout.setVisibility(View.VISIBLE);

        // setTrimLayout(true) selects the start marker and places the button; hideTrimLayout then
        // hides it and sets tag -1, so the trim arrows do nothing until a marker is tapped.
        setTrimLayout(true);
        hideTrimLayout();
        // The right-hand label shows the full track length as mm:ss.
        tv_stopTime.setText(formatDecimal(
                mWaveformView.pixelsToSeconds(mWaveformView.getWaveEnd() - mWaveformView.getWaveStart())));
        updateDisplay();

        prepare();
    }

    /**
     * Synchronized with the play methods because both change the play range and the positions.
     * While mPlayer plays, the absolute time is the elapsed time plus mPlayStartMsec plus 200 ms
     * of lead. For example, a start of 12000, 2900 elapsed and an end of 15000 give 15100, which
     * ends playback. Otherwise the cursor follows that time.
     */
    private synchronized void updateDisplay() {
        if (mPlayer.isPlaying()) {
            if (mPlayer == null) {
                return;
            }
            int now = mPlayer.getCurrentTime() + mPlayStartMsec;
            now += 200;
            int frames;
            int pos;
            if (now >= mPlayEndMsec) {
                handlePause(!(mPlayType == PLAY_TYPE_ALL || mPlayType == PLAY_TYPE_FADE));
            } else if (mPlayType == PLAY_TYPE_ALL || mPlayType == PLAY_TYPE_FADE) {
                if (now >= mPlayStartMsec) {
                    frames = mWaveformView.millisecsToPixels(now);
                    pos = mWaveformView.getWaveStart() + frames;
                    mWaveformView.setPlayback(pos);
                }
            }
        }
        mWaveformView.setParameters(mStartPos, mEndPos);
        mWaveformView.invalidate();
        // The marker width is 0 before layout, so it is read again until it becomes positive.
        if (mCutWidth <= 0) {
            mCutWidth = mStartMarker.getWidth();
        }
        // Offset so each marker graphic sits over its position; the dimension y5 is subtracted
        // again when the layout params are built below.
        int startX = mStartPos - mCutWidth / 4 - DisplayUtil.dip2px(3.5f, getBaseContext());
        int endX = mEndPos - mCutWidth / 4 - DisplayUtil.dip2px(3.5f, getBaseContext());
        int markerY = mWaveformView.getMeasuredHeight();

        // Overlapping markers show the selected one on top.
        if (mCurSelectMarker == 0) {
            mStartMarker.bringToFront();
        } else {
            mEndMarker.bringToFront();
        }
        // Both time labels sit at the waveform's bottom edge, 10 dp in from the left and right
        // sides.
        tv_startTime.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(10, getBaseContext()), markerY));
        tv_stopTime.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                mWaveformView.getWidth() - tv_stopTime.getWidth() - DisplayUtil.dip2px(10, getBaseContext()),
                markerY));

        v_line.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.y8), 0, markerY +
                (int) getResources().getDimension(R.dimen.y166) -
                (int) getResources().getDimension(R.dimen.y16)));

        mEndMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) getResources().getDimension(R.dimen.y182),
                endX - (int) getResources().getDimension(R.dimen.y5), markerY));
        mStartMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) getResources().getDimension(R.dimen.y182),
                startX - (int) getResources().getDimension(R.dimen.y5), markerY));
    }

    /**
     * Tag -1 makes trimLeft and trimRight skip both branches and only redraw.
     */
    private void hideTrimLayout() {
        mTrimLayout.setVisibility(View.INVISIBLE);
        mTrimLayout.setTag(-1);
    }

    /**
     * isStart为true:左边trim
     * isStart为false:右边trim
     *
     * @param isStart
     */
    private void setTrimLayout(boolean isStart) {
        mTrimLayout.setVisibility(View.VISIBLE);

        // The trim button goes below the waveform and part of the marker height, then shifted down
        // by the dimension y80 when placed.
        int y = mWaveformView.getHeight() + (int) (mStartMarker.getHeight() / 1.5) + DisplayUtil.dip2px(2, getBaseContext());
        int width = mTrimLayout.getWidth();
        int x;
        if (isStart) {
            // Centres the button on the selected position. Then it is clamped inside the wave
            // layout: with width 120 and a position of 30, x = -30 becomes 0.
            x = (mStartPos - width / 2);
            mTrimLayout.setTag(0);
            mCurSelectMarker = 0;
        } else {
            x = (mEndPos - width / 2);
            mTrimLayout.setTag(1);
            mCurSelectMarker = 1;
        }
        if (x < 0) {
            x = 0;
        } else if (x + width > mWaveLayout.getWidth()) {
            x = mWaveLayout.getWidth() - width;
        }
        mTrimLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
                getBaseContext().getResources().getDimensionPixelSize(R.dimen.edit_music_cut_trim_layout_width),
                getBaseContext().getResources().getDimensionPixelSize(R.dimen.edit_music_cut_trim_layout_height), x,
                y + (int) getResources().getDimension(R.dimen.y80)));

        // disableAll records that the selected position sits at its limit: the waveform edge, or
        // touching the other position.
        boolean disableAll = false;
        if (isStart) {
            if (mStartPos == mWaveformView.getWaveStart()) {
                disableAll = true;
                mTrimLayout.setCompoundDrawablesWithIntrinsicBounds(
                        getBaseContext().getResources().getDrawable(R.drawable.icon_left_selected), null,
                        getBaseContext().getResources().getDrawable(R.drawable.icon_right_selected), null);
            }
            if (mStartPos == mEndPos) {
                disableAll = true;
                mTrimLayout.setCompoundDrawablesWithIntrinsicBounds(
                        getBaseContext().getResources().getDrawable(R.drawable.icon_left_selected), null,
                        getBaseContext().getResources().getDrawable(R.drawable.icon_right_selected), null);
            }
        } else {
            if (mEndPos == mWaveformView.getWaveEnd()) {
                disableAll = true;
                mTrimLayout.setCompoundDrawablesWithIntrinsicBounds(
                        getBaseContext().getResources().getDrawable(R.drawable.icon_left_selected), null,
                        getBaseContext().getResources().getDrawable(R.drawable.icon_right_selected), null);
            }
            if (mStartPos == mEndPos) {
                disableAll = true;
                mTrimLayout.setCompoundDrawablesWithIntrinsicBounds(
                        getBaseContext().getResources().getDrawable(R.drawable.icon_left_selected), null,
                        getBaseContext().getResources().getDrawable(R.drawable.icon_right_selected), null);
            }
        }
        if (!disableAll) {
            mTrimLayout.setCompoundDrawablesWithIntrinsicBounds(
                    getBaseContext().getResources().getDrawable(R.drawable.icon_left_selected), null,
                    getBaseContext().getResources().getDrawable(R.drawable.icon_right_selected), null);
        }
    }

    /**
     * Converts a pixel length to a labelled mm:ss string, or returns an empty string while the
     * waveform is not initialised.
     */
    private String formatTime(int pixels) {
        if (mWaveformView != null && mWaveformView.isInitialized()) {
            return "已选 " + formatDecimal(mWaveformView.pixelsToSeconds(pixels));
        } else {
            return "";
        }
    }

    /**
     * Stops the main player only when it is playing or preparing, then resets the button. Passing
     * false also clears the cursor.
     */
    private synchronized void handlePause(boolean mPlayEnd) {
        if (mPlayer != null) {
            EnumPlayState state = mPlayer.getState();
            if (state == EnumPlayState.PLAYING || state == EnumPlayState.PREPARE) {
                mPlayer.stop();
            }
            onPlayStopStatus(mPlayEnd);
        }
    }

    private void onPlayStopStatus(boolean mPlayEnd) {
        if (!mPlayEnd) {
            mWaveformView.setPlayback(-1);
        }
        mPlayButton.setImageResource(R.drawable.btn_create_play_src_start);
    }

    private void enableDisableButtons() {
        if (mPlayer.isPlaying()) {
            mPlayButton.setImageResource(R.drawable.btn_create_play_src_pause);
        } else {
            mPlayButton.setImageResource(R.drawable.btn_create_play_src_start);
        }
    }

    /**
     * Starts a new playback of the range whatever the player's state. Pixels become milliseconds
     * from the waveform start, then frames, then seekable byte offsets. The player is given the
     * source file's descriptor with that byte offset and length. Errors are printed and the
     * display is still refreshed.
     */
    private synchronized void onPlay(int startPosition, int endPosition, boolean needFadeIn, boolean needFadeOut, int playType) {
        if (mPlayer != null) {
            mNeedFadeIn = needFadeIn;
            mNeedFadeOut = needFadeOut;
            mPlayType = playType;

            mTrimPlayStop = false;

            int startPixel = startPosition - mWaveformView.getWaveStart();
            int endPixel = endPosition - mWaveformView.getWaveStart();
            mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPixel);
            mPlayEndMsec = mWaveformView.pixelsToMillisecs(endPixel);
            // The millisecond values, not the pixels, are turned into frames, so the stored msec
            // bounds and the played bytes refer to the same points.
            int startFrame = mWaveformView.secondsToFrames(mPlayStartMsec * 0.001);
            int endFrame = mWaveformView.secondsToFrames(mPlayEndMsec * 0.001);

            int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
            int endByte = mSoundFile.getSeekableFrameOffset(endFrame);


            File file = new File(mAudioInfo.getmPath());
            try {
                FileInputStream fis = new FileInputStream(file);
                FileDescriptor fd = fis.getFD();
                mPlayer.playLocal(fd, startByte, endByte - startByte);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }


            updateDisplay();
            enableDisableButtons();
        }
    }

    /**
     * Same range calculation as onPlay, but toggles. A playing player is paused and a paused one
     * resumed; both return early and ignore the new byte range. Only a player in neither state
     * starts the range.
     */
    private synchronized void onPlayOrPause(int startPosition, int endPosition, boolean needFadeIn, boolean needFadeOut, int playType) {
        if (mPlayer != null) {
            mNeedFadeIn = needFadeIn;
            mNeedFadeOut = needFadeOut;
            mPlayType = playType;

            mTrimPlayStop = false;

            int startPixel = startPosition - mWaveformView.getWaveStart();
            int endPixel = endPosition - mWaveformView.getWaveStart();
            mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPixel);
            mPlayEndMsec = mWaveformView.pixelsToMillisecs(endPixel);
            int startFrame = mWaveformView.secondsToFrames(mPlayStartMsec * 0.001);
            int endFrame = mWaveformView.secondsToFrames(mPlayEndMsec * 0.001);

            int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
            int endByte = mSoundFile.getSeekableFrameOffset(endFrame);


            File file = new File(mAudioInfo.getmPath());
            try {
                FileInputStream fis = new FileInputStream(file);
                FileDescriptor fd = fis.getFD();
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    fis.close();
                    updateDisplay();
                    enableDisableButtons();
                    return;
                }
                if (mPlayer.getState().equals(EnumPlayState.PAUSED)) {
                    mPlayer.resume();
                    fis.close();
                    updateDisplay();
                    enableDisableButtons();
                    return;
                }
                mPlayer.playLocal(fd, startByte, endByte - startByte);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }


            updateDisplay();
            enableDisableButtons();
        }
    }

    /**
     * Like onPlayOrPause but never pauses: a call while PLAYING only refreshes the button, so a
     * running playback is not interrupted.
     */
    private synchronized void onPlayOrResume(int startPosition, int endPosition, boolean needFadeIn, boolean needFadeOut, int playType) {
        if (mPlayer != null) {
            mNeedFadeIn = needFadeIn;
            mNeedFadeOut = needFadeOut;
            mPlayType = playType;

            mTrimPlayStop = false;

            int startPixel = startPosition - mWaveformView.getWaveStart();
            int endPixel = endPosition - mWaveformView.getWaveStart();
            mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPixel);
            mPlayEndMsec = mWaveformView.pixelsToMillisecs(endPixel);
            int startFrame = mWaveformView.secondsToFrames(mPlayStartMsec * 0.001);
            int endFrame = mWaveformView.secondsToFrames(mPlayEndMsec * 0.001);

            int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
            int endByte = mSoundFile.getSeekableFrameOffset(endFrame);

            File file = new File(mAudioInfo.getmPath());
            try {
                FileInputStream fis = new FileInputStream(file);
                FileDescriptor fd = fis.getFD();
                if (mPlayer.getState().equals(EnumPlayState.PLAYING)) {
                    fis.close();
                    enableDisableButtons();
                    return;
                }
                if (mPlayer.getState().equals(EnumPlayState.PAUSED)) {
                    mPlayer.resume();
                    fis.close();
                    updateDisplay();
                    enableDisableButtons();
                    return;
                }
                // Reached only when the player is neither playing nor paused, so a new playback of
                // the range starts.
                mPlayer.playLocal(fd, startByte, endByte - startByte);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }


            updateDisplay();
            enableDisableButtons();
        }
    }

    /**
     * Plays the range on mPlayer2, leaving mPlayer as it is. The range and the play type are still
     * stored in the shared fields.
     */
    private synchronized void onPlayTrimPreview(int startPosition, int endPosition, boolean needFadeIn, boolean needFadeOut, int playType) {
        if (mPlayer2 != null) {
            mNeedFadeIn = needFadeIn;
            mNeedFadeOut = needFadeOut;
            mPlayType = playType;

            mTrimPlayStop = false;

            int startPixel = startPosition - mWaveformView.getWaveStart();
            int endPixel = endPosition - mWaveformView.getWaveStart();
            mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPixel);
            mPlayEndMsec = mWaveformView.pixelsToMillisecs(endPixel);
            int startFrame = mWaveformView.secondsToFrames(mPlayStartMsec * 0.001);
            int endFrame = mWaveformView.secondsToFrames(mPlayEndMsec * 0.001);

            int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
            int endByte = mSoundFile.getSeekableFrameOffset(endFrame);


            File file = new File(mAudioInfo.getmPath());
            try {
                FileInputStream fis = new FileInputStream(file);
                FileDescriptor fd = fis.getFD();
                mPlayer2.playLocal(fd, startByte, endByte - startByte);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }


            updateDisplay();
            enableDisableButtons();
        }
    }

    /**
     * Opening and preparing count as playing, so a trim tapped while playback starts up still
     * takes the playing branch in onTrimEnd.
     */
    private boolean isPlaying() {
        if (mPlayer != null) {
            EnumPlayState mState = mPlayer.getState();
            if (mState == EnumPlayState.OPENING || mState == EnumPlayState.PLAYING
                    || mState == EnumPlayState.PREPARE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rounds seconds to the nearest whole second and prints mm:ss. For example, 75.6 gives 75 plus
     * a fraction of 60, which becomes 76, shown as 01:16. Minutes are not capped, so 6000 s prints
     * 100:00.
     */
    public static String formatDecimal(double x) {
        int xWhole = (int) x;
        int xFrac = (int) (100 * (x - xWhole) + 0.5);

        if (xFrac >= 50) {
            xWhole++;
        }
        int m = xWhole / 60;
        int s = xWhole - m * 60;
        String mm = m < 10 ? ("0" + m) : ("" + m);
        String ss = s < 10 ? ("0" + s) : ("" + s);
        // Durations under half a second are shown as one second
        if (m == 0 && s == 0 && xFrac > 0 && xFrac < 50) {
            return "00:01";
        }
        return mm + ":" + ss;
    }

    /**
     * Snapshots the touch and both positions, then hit-tests each position within mTouchMoveWidth
     * on either side, bounds excluded. When both positions are hit because they are close
     * together, the selected marker wins.
     */
    public void waveformTouchStart(float x) {
        if (mSoundFile != null) {
            mTouchStart = x;
            mTouchInitialStartPos = mStartPos;
            mTouchInitialEndPos = mEndPos;

            if (mTouchStart < (mStartPos + mTouchMoveWidth) && mTouchStart > (mStartPos - mTouchMoveWidth)) {
                mMoveAtStartPos = true;
            }
            if (mTouchStart < (mEndPos + mTouchMoveWidth) && mTouchStart > (mEndPos - mTouchMoveWidth)) {
                mMoveAtEndPos = true;
            }
            if (mMoveAtStartPos && mMoveAtEndPos) {
                if (mCurSelectMarker == 0) {
                    mMoveAtStartPos = true;
                    mMoveAtEndPos = false;
                } else if (mCurSelectMarker == 1) {
                    mMoveAtStartPos = false;
                    mMoveAtEndPos = true;
                }
            }
        }
    }

    /**
     * Drags of 5 px or less are ignored. Otherwise the grabbed position becomes its snapshot plus
     * the delta, clamped by trap, and kept three seconds from the other. For example, with 150 px
     * per 3 s and the end at 800, dragging the start to 700 leaves it at 650.
     */
    public void waveformTouchMove(float x) {
        if (mSoundFile != null) {
            float delta = x - mTouchStart;
            if (Math.abs(delta) > 5) {
                if (mMoveAtStartPos) {
                    mStartPos = trap((int) (mTouchInitialStartPos + delta));
                    if (mStartPos + mWaveformView.secondsToPixels(3.0) > mEndPos) {
                        mStartPos = mEndPos - mWaveformView.secondsToPixels(3.0);
                    }
                    if (mStartPos > mEndPos) {
                        mStartPos = mEndPos;
                    }
                    mCurSelectMarker = 0;
                    mSelectTimeTv.setText(formatTime(mEndPos - mStartPos));
                    updateDisplay();
                    hideTrimLayout();
                } else if (mMoveAtEndPos) {
                    mEndPos = trap((int) (mTouchInitialEndPos + delta));
                    if (mEndPos - mWaveformView.secondsToPixels(3.0) < mStartPos) {
                        mEndPos = mStartPos + mWaveformView.secondsToPixels(3.0);
                    }
                    if (mEndPos < mStartPos) {
                        mEndPos = mStartPos;
                    }
                    mCurSelectMarker = 1;
                    mSelectTimeTv.setText(formatTime(mEndPos - mStartPos));
                    updateDisplay();
                    hideTrimLayout();
                }
            }
        }
    }

    /**
     * After a start drag the selection replays from its new start. After an end drag playback
     * continues from the cursor if it is still inside, without fade-in; otherwise it starts again
     * from the start. mPlayer is stopped first so the play call does not find the old playback
     * running.
     */
    public void waveformTouchEnd() {
        if (mSoundFile != null) {
            if (mMoveAtStartPos) {
                onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
            } else if (mMoveAtEndPos) {
                int pos = mWaveformView.getPlayback();
                if (pos != -1 && pos < mEndPos) {
                    mPlayer.stop();
                    onPlay(pos, mEndPos, false, true, PLAY_TYPE_ALL);
                } else {
                    mPlayer.stop();
                    onPlayOrResume(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
                }
            }
            mMoveAtStartPos = false;
            mMoveAtEndPos = false;
        }
    }

    public void waveformFling(float x) {

    }

    /**
     * Waveform draw callback: while mPlayer plays, it re-runs updateDisplay so the cursor and the
     * end check keep up.
     */
    public void waveformDraw() {
        if (mPlayer.isPlaying()) {
            updateDisplay();
        }
    }

    /**
     * Handles only the trim button. A touch in the left half of its fixed width means earlier, the
     * right half later. A step that would push the selected position past its limit is swallowed.
     * Only ACTION_DOWN acts, so each press moves one step, and every event is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mTrimLayout) {
            float X = event.getX();
            int width = getBaseContext().getResources().getDimensionPixelSize(R.dimen.edit_music_cut_trim_layout_width);
            boolean isLeft;
            if (X < width / 2) {
                if ((mStartPos == mWaveformView.getWaveStart() && mCurSelectMarker == 0)
                        || mStartPos == mEndPos && mCurSelectMarker == 1) {
                    return true;
                }
                isLeft = true;
            } else {
                if (mEndPos == mWaveformView.getWaveEnd() && mCurSelectMarker == 1
                        || mStartPos == mEndPos && mCurSelectMarker == 0) {
                    return true;
                }
                isLeft = false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isLeft) {
                        mTrimLayout.setCompoundDrawablesWithIntrinsicBounds(
                                getBaseContext().getResources().getDrawable(R.drawable.icon_left_selected), null,
                                getBaseContext().getResources().getDrawable(R.drawable.icon_right_selected), null);
                        trimLeft();
                    } else {
                        mTrimLayout.setCompoundDrawablesWithIntrinsicBounds(
                                getBaseContext().getResources().getDrawable(R.drawable.icon_left_selected), null,
                                getBaseContext().getResources().getDrawable(R.drawable.icon_right_selected), null);
                        trimRight();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
        }
        return true;
    }

    /**
     * Moves the selected position 500 ms earlier. For the start, if pixel rounding leaves it
     * unchanged, it moves one pixel instead. For the end, playback is paused first, and an end
     * closer than three seconds to the start gets a toast and is set to start plus three seconds.
     */
    private void trimLeft() {
        int tag = (int) mTrimLayout.getTag();
        if (tag == 0) {
            // 左边
            int pos = mWaveformView.pixelsToMillisecs(mStartPos - mWaveformView.getWaveStart());
            int last = mStartPos;
            mStartPos = trap(
                    mWaveformView.millisecsToPixels(pos - 500) + mWaveformView.getWaveStart());
            if (mStartPos == last) {
                mStartPos = trap(mStartPos - 1);
            }
            onTrimEnd(true);
        } else if (tag == 1) {
            // 右边
            mPlayer.pause();
            int pos = mWaveformView.pixelsToMillisecs(mEndPos - mWaveformView.getWaveStart());
            int last = mEndPos;
            mEndPos = trap(
                    mWaveformView.millisecsToPixels(pos - 500) + mWaveformView.getWaveStart());
            if (mEndPos - mWaveformView.secondsToPixels(3.0) < mStartPos) {
                CustomToast.showToast(getBaseContext(),"无法保存过小的文件，请尝试使其更长。", 1000);
                mEndPos = mStartPos + mWaveformView.secondsToPixels(3.0);
            } else if (last == mEndPos) {
                mEndPos = trap(mEndPos - 1);
            }
            if (mEndPos < mStartPos) {
                mEndPos = mStartPos;
            }
            onTrimEnd(false);
        }
        updateDisplay();
    }

    /**
     * Mirror of trimLeft: moves the selected position 500 ms later. The start is held three
     * seconds before the end, and the end is limited only by trap at the waveform end. The
     * one-pixel fallback applies to both when rounding gives no change.
     */
    private void trimRight() {
        int tag = (int) mTrimLayout.getTag();
        if (tag == 0) {
            // 左边
            int pos = mWaveformView.pixelsToMillisecs(mStartPos - mWaveformView.getWaveStart());
            int last = mStartPos;
            mStartPos = trap(
                    mWaveformView.millisecsToPixels(pos + 500) + mWaveformView.getWaveStart());
            if (mStartPos + mWaveformView.secondsToPixels(3.0) > mEndPos) {
                CustomToast.showToast(getBaseContext(),"无法保存过小的文件，请尝试使其更长。", 1000);
                mStartPos = mEndPos - mWaveformView.secondsToPixels(3.0);
            } else if (last == mStartPos) {
                mStartPos = trap(mStartPos + 1);
            }
            if (mStartPos > mEndPos) {
                mStartPos = mEndPos;
            }
            onTrimEnd(true);
        } else if (tag == 1) {
            // 右边
            mPlayer.pause();
            int pos = mWaveformView.pixelsToMillisecs(mEndPos - mWaveformView.getWaveStart());
            int last = mEndPos;
            mEndPos = trap(
                    mWaveformView.millisecsToPixels(pos + 500) + mWaveformView.getWaveStart());
            if (last == mEndPos) {
                mEndPos = trap(mEndPos + 1);
            }
            onTrimEnd(false);
        }
        updateDisplay();
    }

    /**
     * Re-places the trim button over the moved marker, then replays. If full playback was running,
     * a start move restarts the selection and an end move continues from the cursor when it is
     * inside. Otherwise an end move previews the last second on mPlayer2: with 50 px per second
     * and the end at 800, it plays 750 to 800.
     */
    private void onTrimEnd(boolean isLeft) {
        setTrimLayout(isLeft);
        if ((isPlaying() || mTrimPlayStop) && mPlayType == PLAY_TYPE_ALL) {
            if (isLeft) {
                onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
            } else {
                int pos = mWaveformView.getPlayback();
                if (pos != -1 && pos < mEndPos) {
                    onPlay(pos, mEndPos, false, true, PLAY_TYPE_ALL);
                } else {
                    onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
                }
            }
        } else {
            int oneSec = mWaveformView.secondsToPixels(1.0);
            if (isLeft) {
                onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
            } else {
                onPlayTrimPreview(mEndPos - oneSec, mEndPos, false, false, PLAY_TYPE_TRIM);
            }
        }
        mSelectTimeTv.setText(formatTime(mEndPos - mStartPos));
    }

    /**
     * Snapshots the touch x and both positions; markerTouchMove applies its delta to these.
     */
    public void markerTouchStart(MarkerView marker, float x) {
        mTouchStart = x;
        mTouchInitialStartPos = mStartPos;
        mTouchInitialEndPos = mEndPos;
    }

    /**
     * Moves under half a second of pixels count as a tap and change nothing. Past that threshold
     * the dragged marker's position follows the delta. A selection under three seconds gets a
     * toast and is pushed back to exactly three seconds.
     */
    public void markerTouchMove(MarkerView marker, float x) {
        float delta = x - mTouchStart;
        if (Math.abs(delta) < mWaveformView.secondsToPixels(0.5)) {
            return;
        }

        MarkerViewIsMove = true;

        if (marker == mStartMarker) {
            mStartPos = trap((int) (mTouchInitialStartPos + delta));
            if (mStartPos + mWaveformView.secondsToPixels(3.0) > mEndPos) {
                CustomToast.showToast(getBaseContext(),"无法保存过小的文件，请尝试使其更长。", 1000);
                mStartPos = mEndPos - mWaveformView.secondsToPixels(3.0);
            }
            mSelectTimeTv.setText(formatTime(mEndPos - mStartPos));
            mCurSelectMarker = 0;
        } else {
            mEndPos = trap((int) (mTouchInitialEndPos + delta));
            if (mEndPos - mWaveformView.secondsToPixels(3.0) < mStartPos) {
                CustomToast.showToast(getBaseContext(),"无法保存过小的文件，请尝试使其更长。", 1000);
                mEndPos = mStartPos + mWaveformView.secondsToPixels(3.0);
            }
            mSelectTimeTv.setText(formatTime(mEndPos - mStartPos));
            mCurSelectMarker = 1;
        }

        hideTrimLayout();

        updateDisplay();
    }

    /**
     * A tap shows the trim button on that marker. A drag replays from the new start, or after an
     * end drag from the cursor if it is still inside the selection, both without fade-in. It then
     * refreshes the length label and places the button.
     */
    public void markerTouchEnd(MarkerView marker) {
        if (!MarkerViewIsMove) {
            if (marker == mStartMarker) {
                setTrimLayout(true);
            } else {
                setTrimLayout(false);
            }
        } else {
            MarkerViewIsMove = false;
            if (marker == mStartMarker) {
                onPlay(mStartPos, mEndPos, true, true, PLAY_TYPE_ALL);
            } else {
                int pos = mWaveformView.getPlayback();
                if (pos != -1 && pos < mEndPos) {
                    mPlayer.stop();
                    onPlay(pos, mEndPos, false, true, PLAY_TYPE_ALL);
                } else {
                    mPlayer.stop();
                    onPlay(mStartPos, mEndPos, false, true, PLAY_TYPE_ALL);
                }
            }

            mSelectTimeTv.setText(formatTime(mEndPos - mStartPos));

            if (marker == mStartMarker) {
                setTrimLayout(true);
            } else {
                setTrimLayout(false);
            }
        }
    }

    @Override
    public void markerFocus(MarkerView marker) {

    }

    @Override
    public void markerLeft(MarkerView marker, int velocity) {
        MsgUtil.toastShort(getBaseContext(), "markerLeft");
    }

    @Override
    public void markerRight(MarkerView marker, int velocity) {
    }

    public void markerEnter(MarkerView marker) {
    }

    public void markerKeyUp() {
    }

    public void markerDraw() {
    }

    /**
     * Runs only when track info was delivered: it sends MSG_AUTO_PLAY, clears the decode flag and
     * loads the equalizer list.
     */
    private void prepare() {
        if (mAudioInfo != null) {
            mHandler.sendEmptyMessage(MSG_AUTO_PLAY);
            mDecodeSuccess = false;
            loadEqList();
        }
    }

    private void loadEqList() {
        // Parsing happens only while mEqList is null or empty; parse errors are printed and leave
        // the local list null.
        if (mEqList == null || mEqList.size() <= 0) {
            List<RevbItem> localEqlist = null;
            try {
                localEqlist = RevbItem.parse(R.xml.equalizer_list, getBaseContext());
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clamps a pixel position into the waveform range; for example, with the wave from 20 to 700,
     * 5 becomes 20 and 900 becomes 700.
     */
    private int trap(int pos) {
        if (pos < mWaveformView.getWaveStart())
            pos = mWaveformView.getWaveStart();
        else if (pos > mWaveformView.getWaveEnd())
            pos = mWaveformView.getWaveEnd();
        return pos;
    }

    /**
     * True when the selection, rounded to whole seconds, is under ten seconds. 9.4 s rounds to 9
     * and gives true; 9.5 s rounds to 10 and gives false; 65 s gives false because the minutes
     * count is 1.
     */
    private boolean isCannotAddFade() {
        double fFadeDuration = mWaveformView.pixelsToSeconds(mEndPos - mStartPos);
        int xWhole = (int) fFadeDuration;
        int xFrac = (int) (100 * (fFadeDuration - xWhole) + 0.5);

        if (xFrac >= 50) {
            xWhole++;
        }
        int m = xWhole / 60;
        int s = xWhole - m * 60;

        if (s < 10 && m <= 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Writes one log line; the message and the exception are not shown to the user here.
     */
    private void handleFatalError(
            final CharSequence errorInternalName,
            final CharSequence errorString,
            final Exception exception) {
        Log.i("Ringdroid", "handleFatalError");
    }

    /**
     * Files of 512 bytes or less are deleted with a toast. Otherwise the file is registered in
     * MediaStore with its kind flags: 3 ringtone, 2 notification, 1 alarm, 0 music. The new URI
     * becomes the activity result and the success counter goes up, then the save or set-ring
     * branch runs.
     */
    private void afterSavingRingtone(CharSequence title, String outPath, File outFile, int duration) {
        if (outFile.length() <= 512) {
            outFile.delete();
            CustomToast.showToast(getBaseContext(),"无法保存过小的文件，请尝试使其更长。", 1000);
            mProgressDialog.hide();
        } else {
            long fileSize = outFile.length();
            String mimeType = "audio/mpeg";

            // Create the database record, pointing to the existing file path
            String artist = "alex";

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, outPath);
            values.put(MediaStore.MediaColumns.TITLE, title.toString());
            values.put(MediaStore.MediaColumns.SIZE, fileSize);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.Audio.Media.ARTIST, artist);
            values.put(MediaStore.Audio.Media.DURATION, duration);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, mNewFileKind == 3);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, mNewFileKind == 2);
            values.put(MediaStore.Audio.Media.IS_ALARM, mNewFileKind == 1);
            values.put(MediaStore.Audio.Media.IS_MUSIC, mNewFileKind == 0);
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
            Uri newUri = this.getContentResolver().insert(uri, values);
            setResult(RESULT_OK, new Intent().setData(newUri));

            // If Ringdroid has successfully created a new ringtone file,
            // log it in our stats.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            int count = prefs.getInt(PREF_SUCCESS_COUNT, 0);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt(PREF_SUCCESS_COUNT, count + 1);
            prefsEditor.commit();

            // On the save path the progress dialog stays up. The upload and saveWork callbacks
            // dismiss it.
            if (IsSave) {
                // The stored user's id, or the text "false" when no user is stored.
                String User_id = null == SharePreferenceUtil.getInstance(this).getUser() ? "false" : SharePreferenceUtil.getInstance(this).getUser().getId();

                mRingClipDao = new RingClipDao(getBaseContext());
                RingItem mItem = new RingItem();
                mItem.setId(User_id);
                mItem.setName(ringInfo[0]);
                mItem.setAuthor(ringInfo[1]);
                // mDstFilename holds outPath here, since saveRingtone set it before writing.
                mItem.setPlay_url(mDstFilename);
                mItem.setDescription(ringInfo[2]);
                mItem.setCreate_time(DateTimeUtil.formatTime(new Date(), "HHmmss"));
                mRingClipDao.ringItemInsert(mItem);
                IsSave = false;
                uploading(mDstFilename);
            }
            if (IsSetRing) {
                mProgressDialog.dismiss();
                IsSetRing = false;
                SetLocalRing mSetLocalRing = new SetLocalRing(this);
                mSetLocalRing.setLocalRing(ClipPath, ClipName);
            }
        }
    }

    /**
     * Decides how to finish. A stored NO just finishes, and YES sends stats and finishes. With no
     * answer yet, it prompts once the success count reaches the stored threshold, default 2: a
     * count of 1 finishes, a count of 2 prompts.
     */
    private void sendStatsToServerIfAllowedAndFinish() {
        Log.i("Ringdroid", "sendStatsToServerIfAllowedAndFinish");
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        int allowServer = prefs.getInt(PREF_STATS_SERVER_ALLOWED, SERVER_ALLOWED_UNKNOWN);

        if (allowServer == SERVER_ALLOWED_NO) {
            Log.i("Ringdroid", "SERVER_ALLOWED_NO");
            finish();
        } else if (allowServer == SERVER_ALLOWED_YES) {
            Log.i("Ringdroid", "SERVER_ALLOWED_YES");
            sendStatsToServerAndFinish();
        } else {
            int successCount = prefs.getInt(PREF_SUCCESS_COUNT, 0);
            int checkSuccessCount = prefs.getInt(PREF_STATS_SERVER_CHECK, 2);
            if (successCount < checkSuccessCount) {
                Log.i("Ringdroid", "successCount " + successCount + " is less than " + checkSuccessCount);
                finish();
            } else {
                showServerPrompt(false);
            }
        }
    }

    /**
     * The stats post runs on its own thread and the activity finishes at once, without waiting for
     * the response.
     */
    void sendStatsToServerAndFinish() {
        Log.i("Ringdroid", "sendStatsToServerAndFinish");
        Thread t = new Thread() {
            public void run() {
                sendToServer(STATS_SERVER_URL, null, null);
            }
        };
        t.start();

        Log.i("Ringdroid", "sendStatsToServerAndFinish calling finish");
        finish();
    }

    /**
     * Builds a URL-encoded form body: app version, OS release, install id and the seek flag. A
     * null exception counts as success and adds title, counters, bitrate, channels and a checksum;
     * otherwise error type, stack trace and file names are added. Track length, clip fields and
     * kind follow, then the body is POSTed. Any network error is printed.
     */
    void sendToServer(String serverUrl, CharSequence internalError,
                      Exception exception) {
        if (mAudioInfo.getTitle() == null) {
            return;
        }

        Log.i("Ringdroid", "sendStatsToServer");

        boolean success = (exception == null);

        StringBuilder postMessage = new StringBuilder();

        String ringdroidVersion = "unknown";
        try {
            ringdroidVersion =
                    getPackageManager().getPackageInfo(getPackageName(), -1)
                            .versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        postMessage.append("ringdroid_version=");
        postMessage.append(URLEncoder.encode(ringdroidVersion));
        postMessage.append("&android_version=");
        postMessage.append(URLEncoder.encode(Build.VERSION.RELEASE));
        postMessage.append("&unique_id=");
        postMessage.append(getUniqueId());
        postMessage.append("&accurate_seek=");
        postMessage.append(mCanSeekAccurately);

        if (success) {
            postMessage.append("&title=");
            postMessage.append(URLEncoder.encode(mAudioInfo.getTitle()));

            postMessage.append("&filename=");
            postMessage.append(URLEncoder.encode(mAudioInfo.getTitle()));

            // Sent as fixed 0.0 values.
            double lat = 0.0;
            double lon = 0.0;

            postMessage.append("&user_lat=");
            postMessage.append(URLEncoder.encode("" + lat));
            postMessage.append("&user_lon=");
            postMessage.append(URLEncoder.encode("" + lon));

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            int successCount = prefs.getInt(PREF_SUCCESS_COUNT, 0);
            postMessage.append("&success_count=");
            postMessage.append(URLEncoder.encode("" + successCount));

            postMessage.append("&bitrate=");
            int bitrate = mSoundFile.getAvgBitrateKbps();
            postMessage.append(URLEncoder.encode("" + bitrate));

            postMessage.append("&channels=");
            int channels = mSoundFile.getChannels();
            postMessage.append(URLEncoder.encode("" + channels));

            String md5 = "";
            try {
                md5 = mSoundFile.computeMd5OfFirst10Frames();
            } catch (Exception e) {
            }
            postMessage.append("&md5=");
            postMessage.append(URLEncoder.encode(md5));
        } else {
            postMessage.append("&err_type=");
            postMessage.append(internalError);

            postMessage.append("&err_str=");
            postMessage.append(URLEncoder.encode(getStackTrace(exception)));

            postMessage.append("&src_filename=");
            postMessage.append(URLEncoder.encode(mAudioInfo.getTitle()));

            if (mDstFilename != null) {
                postMessage.append("&dst_filename=");
                postMessage.append(URLEncoder.encode(mDstFilename));
            }
        }

        // secondsPerFrame is samples per frame over sample rate: 1152 samples at 44100 Hz gives
        // about 0.0261 s. It stays 0 when the sample rate is not positive, so every length derived
        // from it is 0.
        if (mSoundFile != null) {
            double samplesPerFrame = 0.0;
            double secondsPerFrame = 0.0;
            double sampleRate = mSoundFile.getSampleRate();
            if (sampleRate > 0) {
                samplesPerFrame = mSoundFile.getSamplesPerFrame();
                secondsPerFrame = (1.0 * samplesPerFrame) / sampleRate;
            }

            double songLen = secondsPerFrame * mSoundFile.getNumFrames();
            postMessage.append("&songlen=");
            postMessage.append(URLEncoder.encode("" + songLen));
            postMessage.append("&sound_type=");
            postMessage.append(URLEncoder.encode(mSoundFile.getFiletype()));

            double clipStart = mStartPos * secondsPerFrame;
            double clipLen = (mEndPos - mStartPos) * secondsPerFrame;
            postMessage.append("&clip_start=");
            postMessage.append(URLEncoder.encode("" + clipStart));
            postMessage.append("&clip_len=");
            postMessage.append(URLEncoder.encode("" + clipLen));
        }
        String fileKindName = RingSaveDialog.KindToName(mNewFileKind);
        postMessage.append("&clip_kind=");
        postMessage.append(URLEncoder.encode(fileKindName));

        Log.i("Ringdroid", postMessage.toString());

        // The same 10 s limit applies to opening the connection and to waiting for data.
        int TIMEOUT_MILLISEC = 10000;
        try {
            HttpParams httpParameters = new BasicHttpParams();

            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    TIMEOUT_MILLISEC);

            // Set the default socket timeout (SO_TIMEOUT) in milliseconds which
            // is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);

            HttpClient client = new DefaultHttpClient(httpParameters);

            HttpPost request = new HttpPost(serverUrl);
            request.setEntity(new ByteArrayEntity(
                    postMessage.toString().getBytes("UTF8")));

            Log.i("Ringdroid", "Executing request");

            HttpResponse response = client.execute(request);
            Log.i("Ringdroid", "Response: " + response.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the trace into a string; the autoflush writer pushes each line into the byte stream
     * before toString reads it.
     */
    private String getStackTrace(Exception e) {
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(ostream, true);
        e.printStackTrace(writer);
        return ostream.toString();
    }


    /**
     * Opens an explicit activity by package and class name with ACTION_EDIT on the clip URI. Any
     * failure to launch, such as the target not being installed, is only logged.
     */
    private void chooseContactForRingtone(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, uri);
            intent.setClassName(
                    "com.ringdroid",
                    "com.ringdroid.ChooseContactActivity");
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_CONTACT);
        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't open Choose Contact window");
        }
    }

    /**
     * Creates a random id on first use and stores it. 0 is read as absent, so a stored id is
     * reused on later calls.
     */
    long getUniqueId() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        long uniqueId = prefs.getLong(PREF_UNIQUE_ID, 0);
        if (uniqueId == 0) {
            uniqueId = new Random().nextLong();
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putLong(PREF_UNIQUE_ID, uniqueId);
            prefsEditor.commit();
        }
        return uniqueId;
    }

    /**
     * Three persistent choices. Allow stores YES and sends, or just finishes when opened from an
     * error alert. Later raises the prompt threshold: doubled for normal prompts (2, 4, 8) or set
     * to count plus 2 after an error. Never stores NO, also for errors when relevant. The dialog
     * cannot be cancelled, and its links become clickable once the message view exists after show.
     */
    void showServerPrompt(final boolean fromErrorAlert) {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        SpannableString spanString = new SpannableString("可以向Ringdroid.com发送您创建的铃声及其他声音的数据，允许我们收集统计资料吗？");
        Linkify.addLinks(spanString, Linkify.ALL);
        Dialog mDialog = new AlertDialog.Builder(this)
                .setTitle("分享您的数据！")
                .setMessage(spanString)
                .setPositiveButton("可发送", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putInt(PREF_STATS_SERVER_ALLOWED, SERVER_ALLOWED_YES);
                        prefsEditor.commit();
                        if (fromErrorAlert) {
                            finish();
                        } else {
                            sendStatsToServerAndFinish();
                        }
                    }
                })
                .setNeutralButton("以后询问", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int checkSuccessCounts = prefs.getInt(PREF_STATS_SERVER_CHECK, 2);
                        int successCount = prefs.getInt(PREF_SUCCESS_COUNT, 0);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        if (fromErrorAlert) {
                            prefsEditor.putInt(PREF_STATS_SERVER_CHECK, successCount + 2);
                        } else {
                            prefsEditor.putInt(PREF_STATS_SERVER_CHECK, checkSuccessCounts * 2);
                        }
                        prefsEditor.commit();
                        finish();
                    }
                })
                .setNegativeButton("从不", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putInt(PREF_STATS_SERVER_ALLOWED, SERVER_ALLOWED_NO);
                        if (fromErrorAlert) {
                            prefsEditor.putInt(PREF_ERR_SERVER_ALLOWED, SERVER_ALLOWED_NO);
                        }
                        prefsEditor.commit();
                        finish();
                    }
                })
                .setCancelable(false)
                .show();

        ((TextView) mDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Uploads the saved file. A response whose file URL is not blank moves on to saveWork, which
     * keeps the progress dialog up. A null body, a blank URL or a failure dismisses the dialog and
     * shows a toast.
     */
    public void uploading(String this_ring_path) {
        mBizInterface.uploadRing(this_ring_path, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(String data) {
                if (data != null) {
                    SyncUploadResp result = JSON.parseObject(data, SyncUploadResp.class);
                    if (StringUtil.isNotBlank(result.getFile_url())) {
                        upLoadBackPath = result.getFile_url();
                        saveWork();
                    } else {
                        mProgressDialog.dismiss();
                        MsgUtil.toastShort(LocalMusicEditActivity.this, R.string.ring_update_error);
                    }
                    Log.d("MyTest", data);
                } else {
                    mProgressDialog.dismiss();
                    MsgUtil.toastShort(LocalMusicEditActivity.this, R.string.ring_update_error);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mProgressDialog.dismiss();
                MsgUtil.toastShort(LocalMusicEditActivity.this, "铃音上传失败，再尝试保存一次");
            }

        });
    }

    /**
     * Needs a stored user, read on the worker.
     */
    public void saveWork() {
        AsyncUtil.invoke(new AsyncUtil.SyncTask() {
            BaseResp resp = null;

            @Override
            public void work() throws Exception {
                // The clip name is sent as both title and description, and the upload URL fills
                // both URL arguments.
                resp = mBizInterface.saveWork(SharePreferenceUtil.getInstance(LocalMusicEditActivity.this).getUser().getId(), ClipName, ClipName, upLoadBackPath, upLoadBackPath);
            }

            @Override
            public void onTaskComplete() {
                mProgressDialog.dismiss();
                // The confirmation dialog appears only when the call returned a response.
                if (resp != null) {
                    RingConFirmDialog mDialog = new RingConFirmDialog(LocalMusicEditActivity.this);
                    mDialog.show();
                }
            }

            public void onError(Exception ex) {
                mProgressDialog.dismiss();
                MsgUtil.toastShort(LocalMusicEditActivity.this, "铃音保存失败，再尝试保存一次");
            }
        });
    }

    /**
     * Returns true for a logged-in user. Otherwise it shows the login dialog with this activity as
     * listener, so onRefresh can resume the save.
     */
    private boolean userState() {
        boolean result = false;
        mUser = GlobalApp.getInstance().getLoginUser();
        if (mUser == null) {
            mUserLogin = new UserLogin(this, null);
            mUserLogin.setOnRefreshListener(this);
            mUserLogin.showDialog();
        } else {
            result = true;
        }
        return result;

    }

    /**
     * Confirm closes the dialog and leaves the editor; cancel only closes the dialog.
     */
    public void userQuit() {
        mDialogRingEdit = new CustomAlertDialog(this, R.layout.pop_ringedit_cancel, Gravity.CENTER);
        mDialogRingEdit.show();

        // The buttons come from the dialog's own layout and are wired again each time the dialog
        // is built.
        bt_user_quit_cancel = (Button) mDialogRingEdit.getView(R.id.bt_user_quit_cancel);
        bt_user_quit_confirm = (Button) mDialogRingEdit.getView(R.id.bt_user_quit_confirm);
        bt_user_quit_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialogRingEdit.dismiss();
            }
        });
        bt_user_quit_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialogRingEdit.dismiss();
                finish();
            }
        });
    }

    /**
     * Back key, first press only. The global completion flag is reset after finishing so the next
     * edit starts unflagged; otherwise the quit dialog asks first. Back is handled here, so the
     * default back handling does not finish the screen too.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (AppConstant.IsClipComplete) {
                finish();
                AppConstant.IsClipComplete = false;
            } else {
                userQuit();
            }
            return true;
        }
        // Other keys, and repeated back presses, get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
