/*
 * Drives AudioPlayer2 through one long scenario under Robolectric's shadow media player, checking
 * both its state and the exact order of listener callbacks collected into events. Each section
 * clears events or indexes into it, so later assertions depend on how many callbacks the earlier
 * steps produced. The failing data source registered partway through stays in effect for the rest
 * of the test.
 */
package com.xz.base.core.player.stream;

import android.content.Context;
import android.os.Looper;

import com.xz.base.core.player.*;
import com.xz.ydls.FakeMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.xz.ydls.domain.enums.EnumPlayState.*;
import static com.xz.ydls.ui.activity.MyClipActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayer2Test {

    @Test
    public void playsPausesResumesFinishesReplacesReportsFailuresAndStopsAfterRelease() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A copy-on-write list, so waitFor can poll its size while callbacks append to it.
        List<String> events = new CopyOnWriteArrayList<String>();
        AudioPlayer2 p = new AudioPlayer2(context);
        p.setPlayerListener(AudioPlayerTest.recorder(events));
        String mp3 = FakeMediaProvider.writeMp3(new File(context.getCacheDir(), "b.mp3"), 40, 0).getPath();
        p.play(mp3);
        waitFor(() -> p.getState() == PLAYING);
        assertTrue(p.pause());
        assertEquals(PAUSED, p.getState());
        assertTrue(p.resume());
        // Playback only advances as the main looper's clock does; idling six seconds lets the
        // shadow player reach completion, after which the player reports READY and sends
        // onFinished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(p.isCompleted());
        assertEquals(READY, p.getState());
        assertEquals("[onOpening, onPrepare, onStarted, onPaused, onResumed, onFinished]", events.toString());

        events.clear();
        // The exception stays registered for this path, so every later play(mp3) fails when the
        // data source is set; the file itself stays on disk, as checked below.
        ShadowMediaPlayer.addException(DataSource.toDataSource(mp3), new IOException("unreadable"));
        p.play(mp3);
        waitFor(() -> events.size() == 3);
        assertEquals("[onOpening, onStopped, onErrorOccured" + EnumPlayErrorCode.音频文件不存在.getValue() + "]",
                events.toString());
        assertTrue(new File(mp3).exists());

        // playing again while playing replaces the track
        String other = FakeMediaProvider.writeMp3(new File(context.getCacheDir(), "e.mp3"), 40, 0).getPath();
        p.play(other);
        // After the three failure events, indexes 3 to 5 hold the first play of other; the second
        // play(other) adds exactly three more, with no stop callback between them.
        waitFor(() -> events.size() == 6);
        p.play(other);
        waitFor(() -> events.size() == 9);
        assertEquals("[onOpening, onPrepare, onStarted]", events.subList(6, 9).toString());

        events.clear();
        p.playAfterDownloaded(AudioPlayerTest.closedUrl(), mp3 + ".part");
        waitFor(() -> events.size() == 3);
        assertEquals("[onOpening, onStopped, onErrorOccured" + EnumPlayErrorCode.音频文件不存在.getValue() + "]",
                events.toString());
        assertEquals(READY, p.getState());

        p.release();
        p.stop();
        // After the last clear the three failure events sit at 0 to 2, so index 3 is the first
        // callback that release and stop produced.
        assertEquals("onStopped", events.get(3));
    }
}
