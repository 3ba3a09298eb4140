/*
 * Robolectric tests of LocalPlayer and NetPlayer. They check the codes play returns for bad input
 * and the event order of a full play, pause, resume and stop cycle. They also cover a repeated
 * play, an unreadable file and a download from a port nobody listens on. recorder sets static
 * ShadowMediaPlayer hooks and returns a proxy listener that writes method names into a list, which
 * waitFor polls until the expected number of events has arrived.
 */
package com.xz.base.core.player;

import android.content.Context;

import com.xz.ydls.FakeMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import static org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.xz.base.core.player.EnumPlayErrorCode.*;
import static com.xz.ydls.domain.enums.EnumPlayState.*;
import static com.xz.ydls.ui.activity.MyClipActivityTest.waitFor;
import static org.junit.Assert.*;

/** AudioPlayer through LocalPlayer and NetPlayer (NetPlayer's download and play: MyClipActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * Notes each event's name (onErrorOccured with its code); MediaPlayer takes every file as 5 s long and,
     * as on a device, throws when called in a state that does not allow the call.
     */
    public static PlayerEventListener recorder(List<String> out) {
        // Both hooks are static, so every MediaPlayer created afterwards gets a 5000 ms duration,
        // which getDuration reports below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // EMULATE makes calls that a real device would refuse in the current state fail here too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(EMULATE));
        return (PlayerEventListener) Proxy.newProxyInstance(PlayerEventListener.class.getClassLoader(),
                new Class<?>[]{PlayerEventListener.class}, (proxy, m, args) -> {
                    // Only onErrorOccured gets its code appended, so the expected strings can
                    // include the error code right after the name.
                    out.add(m.getName() + (m.getName().equals("onErrorOccured") ? args[0] : ""));
                    // Every listener method returns void, so null is all the proxy ever needs to
                    // return.
                    return null;
                });
    }

    @Test
    public void errorCodesThenPlayPauseResumeStop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Copy-on-write, so the waitFor lambdas can read the list safely while events are being
        // added.
        List<String> events = new CopyOnWriteArrayList<String>();
        String mp3 = FakeMediaProvider.writeMp3(new File(context.getCacheDir(), "a.mp3"), 40, 0).getPath();
        PlayableItem item = new PlayableItem(EnumPlayerType.Local, "http://x/a.mp3", mp3);
        PlayableItem net = new PlayableItem(EnumPlayerType.Net, "http://x/a.mp3", mp3);
        LocalPlayer p = new LocalPlayer();
        // Before init the player refuses every item with 播放器未初始化.
        assertEquals(播放器未初始化.getValue(), p.play(item));
        p.init(context, recorder(events));
        // A null item and a missing file (the path with "x" appended) give 音频文件不存在, and a Net item
        // on LocalPlayer gives 播放器不兼容.
        assertEquals(音频文件不存在.getValue(), p.play(null));
        assertEquals(音频文件不存在.getValue(), p.play(new PlayableItem(EnumPlayerType.Local, null, mp3 + "x")));
        assertEquals(播放器不兼容.getValue(), p.play(net));
        NetPlayer n = new NetPlayer(context, recorder(events));
        // A blank URL counts as no file for NetPlayer, and after release play answers 播放器未初始化
        // again.
        assertEquals(音频文件不存在.getValue(), n.play(new PlayableItem(EnumPlayerType.Net, " ", null)));
        assertEquals(播放器不兼容.getValue(), n.play(item));
        n.release();
        assertEquals(播放器未初始化.getValue(), n.play(net));
        // Drops whatever the refused calls reported, so the cycle below is checked on its own.
        events.clear();

        assertEquals(正常.getValue(), p.play(item));
        waitFor(() -> p.getState() == PLAYING);
        assertEquals(5000, p.getDuration());
        assertTrue(p.pause());
        assertEquals(PAUSED, p.getState());
        // A second pause while paused, and a second resume while playing, return false instead of
        // throwing.
        assertFalse(p.pause());
        assertTrue(p.resume());
        assertFalse(p.resume());
        p.stop();
        assertEquals(READY, p.getState());
        // After stop, isCompleted is true, while the event sequence ends with onStopped rather
        // than onFinished.
        assertTrue(p.isCompleted());
        assertEquals("[onOpening, onPrepare, onStarted, onPaused, onResumed, onStopped]", events.toString());
    }

    /** The address of a port that nothing listens on. */
    public static String closedUrl() throws IOException {
        // Binding port 0 takes a free port, and closing the socket at the end of the try leaves
        // nothing listening there, so a connection to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            return "http://127.0.0.1:" + closed.getLocalPort() + "/a.mp3";
        }
    }

    @Test
    public void playingAgainReplacesAFailedOpenKeepsTheFileAndAFailedDownloadReports() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new CopyOnWriteArrayList<String>();
        File mp3 = FakeMediaProvider.writeMp3(new File(context.getCacheDir(), "c.mp3"), 40, 0);
        PlayableItem item = new PlayableItem(EnumPlayerType.Local, null, mp3.getPath());
        LocalPlayer p = new LocalPlayer();
        p.init(context, recorder(events));
        p.play(item);
        waitFor(() -> events.size() == 3);
        // Playing the same item while it plays restarts from onOpening with no onStopped in
        // between.
        p.play(item);
        waitFor(() -> events.size() == 6);
        assertEquals("[onOpening, onPrepare, onStarted, onOpening, onPrepare, onStarted]", events.toString());

        events.clear();
        // Makes opening that path throw an IOException, so the next play fails right after
        // onOpening.
        ShadowMediaPlayer.addException(DataSource.toDataSource(mp3.getPath()), new IOException("unreadable"));
        p.play(item);
        waitFor(() -> events.size() == 3);
        // A failed open reports onStopped and then the error, and the file itself stays on disk.
        assertEquals("[onOpening, onStopped, onErrorOccured" + 音频文件不存在.getValue() + "]", events.toString());
        assertTrue(mp3.exists());

        events.clear();
        PlayableItem net = new PlayableItem(EnumPlayerType.Net, closedUrl(), null);
        // No data ever reaches this target because the connection is refused. The player reports
        // the same three events and returns to READY.
        net.setDownloadedFilePath(new File(context.getCacheDir(), "d.mp3").getPath());
        NetPlayer n = new NetPlayer(context, recorder(events));
        n.play(net);
        waitFor(() -> events.size() == 3);
        assertEquals("[onOpening, onStopped, onErrorOccured" + 音频文件不存在.getValue() + "]", events.toString());
        assertEquals(READY, n.getState());
    }
}
