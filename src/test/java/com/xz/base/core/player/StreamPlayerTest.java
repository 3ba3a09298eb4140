/*
 * Robolectric tests of StreamPlayer against a StubServer. A file is uploaded through the business
 * interface to get a served URL. That URL is then played as a stream, and the local file is played
 * by path, with error codes and events checked along the way. The listener stores events as
 * strings plus the last stream data and its source. waitFor and upload idle the main looper in 20
 * ms steps for up to 5 s so that posted callbacks run. setUp sets the ydls.server property to the
 * stub's base URL and tearDown clears it.
 */
package com.xz.base.core.player;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.xz.ydls.FakeMediaProvider;
import com.xz.ydls.access.impls.BizInterfaceFactory;
import com.xz.ydls.access.model.resp.SyncUploadResp;
import com.xz.ydls.stub.StubServer;

import net.tsz.afinal.http.AjaxCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreamPlayerTest {

    private StubServer mServer;
    private File mFile;
    private final List<String> mEvents = new ArrayList<String>();
    /**
     * Filled by onStreamDataEnd. The test compares it with the file's bytes and compares the
     * source with the URL or path that was played.
     */
    private byte[] mStreamData;
    private String mStreamSource;

    private final PlayerEventListener mListener = new PlayerEventListener() {
        public void onOpening() { mEvents.add("opening"); }
        public void onPrepare() { mEvents.add("prepare"); }
        public void onStarted() { mEvents.add("started"); }
        public void onPaused() { mEvents.add("paused"); }
        public void onResumed() { mEvents.add("resumed"); }
        public void onStopped() { mEvents.add("stopped"); }
        public void onFinished() { mEvents.add("finished"); }
        public void onBuffering(int percent) { mEvents.add("buffering " + percent); }
        public void onErrorOccured(int errorCode, String msg) { mEvents.add("error " + errorCode); }
        public void onStreamDataEnd(String source, byte[] data) {
            mEvents.add("data");
            mStreamSource = source;
            mStreamData = data;
        }
    };

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer(0);
        mServer.start();
        System.setProperty("ydls.server", mServer.getBaseUrl());
        mFile = FakeMediaProvider.writeMp3(File.createTempFile("song", ".mp3"), 40, 0);
        // Every data source reports 1000 ms, which lets the 2 s idleFor below run past the end of
        // the track.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("ydls.server");
        mFile.delete();
    }

    /** Idles the main looper until the last event is {@code last}, for at most 5 s. */
    private void waitFor(String last) throws InterruptedException {
        // 250 rounds of 20 ms give the 5 s limit. The loop stops early once the newest event
        // equals last, and the assert after it fails the test on time-out.
        for (int i = 0; i < 250 && (mEvents.isEmpty() || !mEvents.get(mEvents.size() - 1).equals(last)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(last, mEvents.get(mEvents.size() - 1));
    }

    private String upload() throws InterruptedException {
        final List<String> replies = new ArrayList<String>();
        BizInterfaceFactory.getBizInterface(RuntimeEnvironment.getApplication())
                .uploadRing(mFile.getAbsolutePath(), new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        replies.add(s);
                    }
                });
        // Same 5 s polling. If no reply arrives, replies.get(0) below throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 250 && replies.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The reply's file_url is the address played below, and the bytes streamed from it must
        // equal the uploaded file.
        return JSON.parseObject(replies.get(0), SyncUploadResp.class).getFile_url();
    }

    @Test
    public void playsServedStream() throws Exception {
        String url = upload();
        StreamPlayer player = new StreamPlayer();
        player.init(RuntimeEnvironment.getApplication(), mListener);
        // 0 only means play accepted the item; all progress after that comes as events.
        assertEquals(0, player.play(new PlayableItem(EnumPlayerType.Net, url, null)));
        waitFor("started");
        assertTrue(mEvents.contains("buffering 100"));
        // Buffering reaches 100 and onStreamDataEnd fires before onPrepare, so the whole stream is
        // in hand before the player prepares.
        assertTrue(mEvents.indexOf("data") < mEvents.indexOf("prepare"));
        assertEquals(url, mStreamSource);
        assertArrayEquals(Files.readAllBytes(mFile.toPath()), mStreamData);
        assertTrue(player.isPlaying());

        mEvents.clear();
        assertTrue(player.pause());
        assertTrue(player.resume());
        player.stop();
        // resume is reported as started, not resumed, and stop as stopped.
        assertEquals("[paused, started, stopped]", mEvents.toString());

        // a local path is played instead of the URL, to the end
        mEvents.clear();
        // The local path takes precedence over the URL: the "-not-read" address is never fetched,
        // and the reported source is the path.
        player.play(new PlayableItem(EnumPlayerType.Net, url + "-not-read", mFile.getAbsolutePath()));
        waitFor("started");
        assertEquals(mFile.getAbsolutePath(), mStreamSource);
        // Advancing the looper by 2 s passes the 1 s duration set in setUp, so the track ends with
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("finished", mEvents.get(mEvents.size() - 1));
        assertTrue(player.isCompleted());
        player.release();
    }

    @Test
    public void errors() throws Exception {
        StreamPlayer player = new StreamPlayer();
        PlayableItem net = new PlayableItem(EnumPlayerType.Net, mServer.getBaseUrl() + "/files/none.mp3", null);
        // checks made by play itself, blank URL first
        assertEquals(EnumPlayErrorCode.音频文件不存在.getValue(), player.play(new PlayableItem(EnumPlayerType.Net, " ", null)));
        assertEquals(EnumPlayErrorCode.播放器未初始化.getValue(), player.play(net));
        player.init(RuntimeEnvironment.getApplication(), mListener);
        // Once the player is initialised, a Local item is refused with 播放器不兼容.
        assertEquals(EnumPlayErrorCode.播放器不兼容.getValue(),
                player.play(new PlayableItem(EnumPlayerType.Local, "http://x/a.mp3", mFile.getAbsolutePath())));

        // sources that cannot be read: a missing served file, a missing local file
        assertEquals(0, player.play(net));
        waitFor("error " + EnumPlayErrorCode.音频文件不存在.getValue());
        mEvents.clear();
        // With a local path set, the player tries that missing file instead of the URL, and the
        // error is then the only event.
        net.setLocalPath(mFile.getAbsolutePath() + ".gone");
        assertEquals(0, player.play(net));
        waitFor("error " + EnumPlayErrorCode.音频文件不存在.getValue());
        assertEquals(1, mEvents.size());
        player.release();
    }
}
