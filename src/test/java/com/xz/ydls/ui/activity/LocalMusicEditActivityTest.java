/*
 * Drives LocalMusicEditActivity, a waveform clip editor, over a 1000-frame mp3. setUp writes the
 * file and parses it into the CheapSoundFile held by GlobalApp, and the activity also gets the
 * file's AudioInfo in its intent. Tests read views through v and text, touch them with drag, and
 * wait for asynchronous work with waitFor, which idles the main looper between polls. The save
 * tests also depend on a user and a server: a stored user decides whether save opens the login
 * dialog first. ydls.server points either at a closed port, so the upload fails, or at a
 * StubServer started by serve; tearDown stops any server and always clears the property.
 */
package com.xz.ydls.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xz.base.core.player.AudioPlayer;
import com.xz.base.core.ui.view.WaveformView;
import com.xz.base.core.widget.LoadingProgressDialog;
import com.xz.base.util.soundfile.CheapSoundFile;
import com.xz.ydls.AppConstant;
import com.xz.ydls.FakeMediaProvider;
import com.xz.ydls.GlobalApp;
import com.xz.ydls.R;
import com.xz.ydls.access.database.RingClipDao;
import com.xz.ydls.access.impls.BizInterfaceFactory;
import com.xz.ydls.domain.entity.AudioInfo;
import com.xz.ydls.domain.entity.RingItem;
import com.xz.ydls.domain.entity.User;
import com.xz.ydls.domain.enums.EnumPlayState;
import com.xz.ydls.stub.StubServer;
import com.xz.ydls.ui.view.RingConFirmDialog;
import com.xz.ydls.util.BizUtil;
import com.xz.ydls.util.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicEditActivityTest {
    /**
     * At 1152 samples per frame and 44100 samples per second, 1000 frames last 1000 * 1152 / 44100
     * ≈ 26.12 s.
     */
    private static final int FRAMES = 1000; // 26.1 s
    private static final String TOO_SHORT = "无法保存过小的文件，请尝试使其更长。";

    private LocalMusicEditActivity mActivity;
    private WaveformView mWave;
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        // Resets the static clip flag so that a save in an earlier test cannot carry over.
        AppConstant.IsClipComplete = false;
        FakeMediaProvider.install();
        // Every media player reports a 26000 ms duration and no preparation delay, which matches
        // the file's length, so playback can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(26000, 0));
        File mp3 = FakeMediaProvider.writeMp3(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3"), FRAMES, 0);
        // The parsed sound is put in GlobalApp before the activity is built, just as the music
        // list does before it opens the editor.
        GlobalApp.getInstance().setCheapSoundFile(CheapSoundFile.create(mp3.getPath(), null));
        AudioInfo info = new AudioInfo();
        info.mName = "Song";
        info.mPath = mp3.getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalMusicEditActivity.class)
                .putExtra(LocalMusicEditActivity.AUDIOINFO, info);
        mActivity = Robolectric.buildActivity(LocalMusicEditActivity.class, intent).setup().get();
        // 600 ms of main-looper time lets the waveform initialise and playback begin before any
        // test looks at them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        mWave = (WaveformView) v(R.id.waveform);
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
        System.clearProperty("ydls.server");
    }

    private View v(int id) {
        return mActivity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private int playIcon() {
        // Reads which drawable resource the play button shows, so the play and pause states can be
        // told apart.
        return shadowOf(((ImageView) v(R.id.play)).getDrawable()).getCreatedFromResId();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 polls 20 ms apart, about 10 s.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Down at from, move to to, up; a tap when from == to. */
    private void drag(int id, float from, float to) {
        View v = v(id);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All three events share y 10 and time 0. Only DOWN uses from, so MOVE and UP both
            // land at to.
            MotionEvent e = MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? from : to, 10, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private int markerX() {
        // endmarker sits in an AbsoluteLayout, so the x in its layout params is its horizontal
        // position.
        return ((AbsoluteLayout.LayoutParams) v(R.id.endmarker).getLayoutParams()).x;
    }

    /** Starts the stub server and points ydls.server at it. */
    private void serve() throws Exception {
        mServer = new StubServer(0);
        mServer.start();
        System.setProperty("ydls.server", mServer.getBaseUrl());
    }

    /** Fills in the open save dialog and saves. */
    private void fillAndSave(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_ring_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.et_ring_author)).setText("Me");
        ((EditText) dialog.findViewById(R.id.et_ring_description)).setText("Intro");
        dialog.findViewById(R.id.btn_ring_save).performClick();
    }

    private static boolean loading() {
        // Scans every dialog ever shown for a loading dialog that is still showing, so a spinner
        // left open after a save fails the check.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingProgressDialog && d.isShowing());
    }

    @Test
    public void opensAndPlaysTheSelection() {
        assertEquals("Song", text(R.id.song));
        // The whole file is selected when the editor opens, and 26.1 s displays as 00:26.
        assertEquals("已选 00:26", text(R.id.select_time));
        assertEquals("00:26", text(R.id.tv_stopTime));
        assertTrue(v(R.id.startmarker).isShown() && v(R.id.endmarker).isShown());
        assertTrue(mWave.isInitialized());
        assertEquals(EnumPlayState.PLAYING, AudioPlayer.mState);
        assertEquals(R.drawable.btn_create_play_src_pause, playIcon());

        // One click pauses. The second click resumes, but an idle is needed before the state reads
        // PLAYING again.
        v(R.id.play).performClick();
        assertEquals(EnumPlayState.PAUSED, AudioPlayer.mState);
        assertEquals(R.drawable.btn_create_play_src_start, playIcon());
        v(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EnumPlayState.PLAYING, AudioPlayer.mState);
        assertEquals(R.drawable.btn_create_play_src_pause, playIcon());
    }

    @Test
    public void dragsAndTrimsTheSelectionKeepingThreeSeconds() {
        int start = mWave.getWaveStart();
        int end = mWave.getWaveEnd();
        // The start dragged over the whole wave stops 3 s before the end; dragged back it is all again.
        drag(R.id.waveform, start, end);
        assertEquals("已选 00:03", text(R.id.select_time));
        // The drag starts at end minus 3 s, which grabs the start marker where it stopped. Moving
        // it to the wave start selects the whole file again.
        drag(R.id.waveform, end - mWave.secondsToPixels(3.0), start);
        assertEquals("已选 00:26", text(R.id.select_time));

        // The end marker dragged onto the start is held 3 s after it, with a toast.
        drag(R.id.endmarker, end, start);
        assertEquals("已选 00:03", text(R.id.select_time));
        assertEquals(TOO_SHORT, ShadowToast.getTextOfLatestToast());

        // A tap on the marker shows the arrows; each tap moves it 0.5 s.
        drag(R.id.endmarker, 0, 0);
        View trim = v(R.id.cut_trim_layout);
        assertEquals(View.VISIBLE, trim.getVisibility());
        int x = markerX();
        // The trim layout's last pixel is taken as its right arrow, and pixel 0 as its left arrow.
        int right = trim.getWidth() - 1;
        // Right, right, left gives +0.5 +0.5 -0.5 s, a net 0.5 s later. The 3 s selection becomes
        // 3.5 s, shown as 00:04, and the marker's move is checked to within one pixel.
        for (float at : new float[]{right, right, 0}) {
            MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at, 10, 0);
            trim.dispatchTouchEvent(e);
        }
        assertEquals(mWave.secondsToPixels(0.5), markerX() - x, 1);
        assertEquals("已选 00:04", text(R.id.select_time));
    }

    @Test
    public void savesTheClipForTheStoredUserAndThenLeavesAtOnce() throws Exception {
        User user = new User();
        user.setId("u7");
        // With a stored user, save opens the save dialog directly instead of the login dialog.
        SharePreferenceUtil.getInstance(mActivity).setUser(user);
        // Binding port 0 and then closing the socket leaves a port that nothing listens on, so the
        // upload fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) { // a port nothing listens on afterwards
            System.setProperty("ydls.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // Before a save, back asks; cancel stays.
        v(R.id.iv_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_user_quit_cancel).performClick();
        assertFalse(mActivity.isFinishing());

        v(R.id.set).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title field is prefilled with the song's name.
        assertEquals("Song", ((EditText) dialog.findViewById(R.id.et_ring_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_ring_title)).setText(" ");
        dialog.findViewById(R.id.btn_ring_save).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("请输入铃声名称", ShadowToast.getTextOfLatestToast());
        dialog.dismiss();

        // Start moved 3 s in: the clip holds the frames from there on. The server is down: the clip is
        // kept on the device and the upload's failure shown.
        drag(R.id.waveform, mWave.getWaveStart(), mWave.getWaveStart() + mWave.secondsToPixels(3.0));
        v(R.id.set).performClick();
        fillAndSave("My Clip!");
        waitFor(() -> "铃音上传失败，再尝试保存一次".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed upload, no loading dialog may be left showing.
        assertFalse(loading());
        // The file is named from the title with the space and "!" dropped, so "My Clip!" becomes
        // MyClip.mp3.
        File clip = new File(BizUtil.getClipRingDir(), "MyClip.mp3");
        assertTrue(clip.getPath().contains("/ydls/"));
        // The clip is made of whole 417-byte frames. Moving the start 3 s in drops 3 * 44100 /
        // 1152 ≈ 114.8 frames, so about 885 of the 1000 remain, give or take 3.
        assertEquals(0, clip.length() % 417);
        assertEquals(FRAMES - 3 * 44100 / 1152.0, clip.length() / 417, 3);

        // The activity's result intent carries a media store URI, and its row holds the clip path
        // and the typed title.
        Cursor c = mActivity.getContentResolver().query(shadowOf(mActivity).getResultIntent().getData(),
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(clip.getPath() + " My Clip!", c.getString(0) + " " + c.getString(1));

        // The clip is also stored in the local clip table with its title, author and description,
        // and with the file path as its play URL.
        RingItem row = new RingClipDao(mActivity).ringItemQuery().get(0);
        assertEquals("My Clip! Me Intro " + clip.getPath(),
                row.getName() + " " + row.getAuthor() + " " + row.getDescription() + " " + row.getPlay_url());

        // The same title again takes the next free name; uploaded, it is confirmed.
        serve();
        v(R.id.set).performClick();
        fillAndSave("My Clip!");
        // A RingConFirmDialog appears once the upload succeeds.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RingConFirmDialog);
        // MyClip.mp3 already exists, so the second save goes to MyClip1.mp3, while the work on the
        // server keeps the typed title.
        assertTrue(new File(BizUtil.getClipRingDir(), "MyClip1.mp3").exists());
        assertEquals("My Clip!", BizInterfaceFactory.getBizInterface(mActivity).queryWorkList("u7", 1).getList().get(0).getName());

        // After a save, back leaves at once without asking.
        v(R.id.iv_back).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void backKeyAsksFirstAndQuitLeaves() {
        // A full press is sent, key down and then key up.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertFalse(mActivity.isFinishing());
        quit.findViewById(R.id.bt_user_quit_confirm).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void setAsRingWritesTheClipAndOffersTheKinds() throws Exception {
        // The kinds dialog comes after the clip is written, so the test waits for a dialog that
        // has the incoming row.
        v(R.id.iv_setRing).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_incoming) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Nothing was trimmed, so the file is all 1000 frames, 1000 * 417 = 417000 bytes, and it
        // is named after the song.
        assertEquals(FRAMES * 417L, new File(BizUtil.getClipRingDir(), "Song.mp3").length());
    }

    @Test
    public void signsInThenSavesUploadsAndTheClipPlaysInMyClips() throws Exception {
        serve();
        // No user is stored in this test, so save opens the login dialog first.
        v(R.id.set).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13900000000");
        login.findViewById(R.id.btn_login_get_code).performClick();
        // Waits until the stub has issued a code for the number, then types that code in.
        waitFor(() -> mServer.getLoginCode("13900000000") != null);
        ((EditText) login.findViewById(R.id.et_login_code)).setText(mServer.getLoginCode("13900000000"));
        login.findViewById(R.id.btn_login).performClick();
        // A successful login replaces the login dialog with the save dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_ring_title) != null);
        User user = SharePreferenceUtil.getInstance(mActivity).getUser();
        assertEquals("13900000000", user.getPhone());

        fillAndSave("Clip");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RingConFirmDialog);
        assertFalse(loading());
        assertEquals("Clip", new RingClipDao(mActivity).ringItemQuery().get(0).getName());
        RingItem work = BizInterfaceFactory.getBizInterface(mActivity).queryWorkList(user.getId(), 1).getList().get(0);
        // The bytes served from the work's play URL must equal the local clip file exactly.
        try (InputStream served = new URL(work.getPlay_url()).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(BizUtil.getClipRingDir(), "Clip.mp3").toPath()),
                    served.readAllBytes());
        }

        MyClipActivity clips = Robolectric.buildActivity(MyClipActivity.class).setup().get();
        ListView list = clips.findViewById(R.id.lv_list);
        // The list has footer views, so a real row exists only once the count exceeds the footer
        // count.
        waitFor(() -> list.getCount() > list.getFooterViewsCount());
        View row = MyClipActivityTest.row(list, 0);
        assertEquals("Clip", ((TextView) row.findViewById(R.id.tv_music_name)).getText().toString());
        // Tapping play on the uploaded clip's row in MyClipActivity must bring the app's current
        // player to PLAYING.
        row.findViewById(R.id.btn_play).performClick();
        waitFor(() -> GlobalApp.getBizService().getCurrentPlayer().getState() == EnumPlayState.PLAYING);
    }

    @Test
    public void formatDecimalRoundsToWholeSeconds() {
        // The pinned cases: 125.2 s shows 02:05, 59.5 s rounds up to 01:00, 0.3 s shows 00:01, and
        // 0 shows 00:00.
        assertEquals("02:05", LocalMusicEditActivity.formatDecimal(125.2));
        assertEquals("01:00", LocalMusicEditActivity.formatDecimal(59.5));
        assertEquals("00:01", LocalMusicEditActivity.formatDecimal(0.3));
        assertEquals("00:00", LocalMusicEditActivity.formatDecimal(0));
    }
}
