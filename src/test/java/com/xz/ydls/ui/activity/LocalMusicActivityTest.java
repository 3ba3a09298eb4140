/*
 * Runs LocalMusicActivity against a FakeMediaProvider that holds mp3s written under the cache
 * music folder. It covers the scanned list, its filter box, the letter side bar, rescanning and
 * tapping a song. Each test adds songs with song before start builds the activity, because the
 * scan reads the provider during setup; start then waits for either outcome, a toast or an
 * adapter. Screen state is read through list, count and row, and touches go through touchLetter
 * and tap, which both idle the main looper so posted UI work has run. tearDown clears the
 * CheapSoundFile that a successful tap stores in GlobalApp, so it cannot carry into the next test.
 */
package com.xz.ydls.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xz.base.core.ui.view.SideBar;
import com.xz.base.util.AudioInfoHelper;
import com.xz.base.util.DeviceInformation;
import com.xz.ydls.FakeMediaProvider;
import com.xz.ydls.GlobalApp;
import com.xz.ydls.R;
import com.xz.ydls.domain.entity.AudioInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicActivityTest {

    private FakeMediaProvider mMedia;
    private File mDir;
    private LocalMusicActivity mActivity;

    @Before
    public void setUp() {
        mMedia = FakeMediaProvider.install();
        mDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "music");
    }

    @After
    public void tearDown() {
        GlobalApp.getInstance().setCheapSoundFile(null);
    }

    private File song(String name, int frames) throws Exception {
        // Writes a file with the given frame count and registers it in the provider under a fixed
        // title. Both the file and the row are needed, because the list drops rows whose file is
        // missing or is not an mp3.
        File f = FakeMediaProvider.writeMp3(new File(mDir, name), frames, 0);
        mMedia.addSong(f.getPath(), "title");
        return f;
    }

    private void start() throws Exception {
        mActivity = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        // An empty scan shows a toast and a non-empty one sets the adapter, so waiting for either
        // lets every test use start.
        waitFor(() -> ShadowToast.getLatestToast() != null || list().getAdapter() != null);
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 5 s measured with nanoTime. The idleFor after the loop lets work delayed
        // by up to 100 ms run before the final check.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!condition.call() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(condition.call());
    }

    private ListView list() {
        return mActivity.findViewById(R.id.local_audio_list);
    }

    private String count() {
        return ((TextView) mActivity.findViewById(R.id.tv_notice_number)).getText().toString();
    }

    private String row(int position, int id) {
        // Builds a fresh row view from the adapter rather than reading a child on screen, so rows
        // off screen can be checked as well.
        View v = list().getAdapter().getView(position, null, list());
        TextView t = v.findViewById(id);
        // Returns null when the text or its parent is not visible, so a group header that is not
        // drawn compares equal to null.
        return t.getVisibility() == View.VISIBLE && ((View) t.getParent()).getVisibility() == View.VISIBLE
                ? t.getText().toString() : null;
    }

    @Test
    public void listsMp3sInOrderWithHeaders() throws Exception {
        song("3Days.mp3", 2);
        song("刘德华.mp3", 2);
        song("Apple.mp3", 2);
        song("Apricot.mp3", 2);
        // gone.mp3 exists only in the provider and wave.wav is not an mp3, so neither is listed
        // and the count stays 4.
        mMedia.addSong(new File(mDir, "gone.mp3").getPath(), "gone");
        File wav = new File(mDir, "wave.wav");
        wav.createNewFile();
        mMedia.addSong(wav.getPath(), "wave");
        start();
        assertEquals("4", count());
        assertEquals(View.VISIBLE, list().getVisibility());
        String[] names = {"Apple", "Apricot", "刘德华", "3Days"};
        // Apricot shares the A group with Apple, so its header is hidden. 3Days sorts last and
        // shows 3 as its key.
        String[] keys = {"A", null, "L", "3"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], row(i, R.id.sound_item_name));
            assertEquals(keys[i], row(i, R.id.tv_key));
        }
    }

    @Test
    public void noSongsHidesListAndToasts() throws Exception {
        start();
        assertEquals(View.GONE, list().getVisibility());
        assertEquals("没有扫描到本地音频文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typingFiltersByNameOrPinyin() throws Exception {
        song("Apple.mp3", 2);
        song("刘德华.mp3", 2);
        song("Banana.mp3", 2);
        start();
        EditText edit = mActivity.findViewById(R.id.edit);
        // "liu" finds 刘德华 by its pinyin, "an" finds only Banana, and 德 matches the name itself. A
        // blank entry of spaces shows all three again.
        edit.setText("liu");
        waitFor(() -> count().equals("1") && "刘德华".equals(row(0, R.id.sound_item_name)));
        edit.setText("an");
        waitFor(() -> count().equals("1") && "Banana".equals(row(0, R.id.sound_item_name)));
        edit.setText("德");
        waitFor(() -> count().equals("1") && "刘德华".equals(row(0, R.id.sound_item_name)));
        edit.setText("  ");
        waitFor(() -> count().equals("3"));
        assertEquals(3, list().getAdapter().getCount());
        edit.setText("xyz");
        waitFor(() -> count().equals("0"));
        // When nothing matches, the list is hidden; the clear button brings back all three songs
        // and shows it again.
        assertEquals(View.GONE, list().getVisibility());
        mActivity.findViewById(R.id.clear_edit).performClick();
        waitFor(() -> count().equals("3"));
        assertEquals(View.VISIBLE, list().getVisibility());
    }

    @Test
    public void sideBarLetterScrollsAndRescanListsAgain() throws Exception {
        // Six letters with three songs each make 18 rows: A at 0-2, B at 3-5, C at 6-8, so D's
        // first row is 9.
        for (char c = 'A'; c <= 'F'; c++) {
            for (int i = 0; i < 3; i++) {
                song(c + "song" + i + ".mp3", 1);
            }
        }
        start();
        touchLetter('D');
        assertEquals(9, list().getFirstVisiblePosition());
        assertEquals("D", ((TextView) mActivity.findViewById(R.id.index_char)).getText().toString());

        // Bz is a fourth B song, so after the rescan there are 19 rows and D starts at 10.
        song("Bz.mp3", 1);
        mActivity.findViewById(R.id.restart_scan).performClick();
        waitFor(() -> count().equals("19"));
        assertEquals(19, list().getAdapter().getCount());
        touchLetter('D');
        assertEquals(10, list().getFirstVisiblePosition());
    }

    @Test
    public void sideBarPicksTheDrawnLetterAtTheBottom() throws Exception {
        // T to Z are the last seven letters on the bar, so this checks its bottom end. Each letter
        // must select position c - 'T'; for example, Z selects 6.
        for (char c = 'T'; c <= 'Z'; c++) {
            song(c + "song.mp3", 1);
        }
        start();
        for (char c = 'T'; c <= 'Z'; c++) {
            touchLetter(c);
            assertEquals(String.valueOf(c), ((TextView) mActivity.findViewById(R.id.index_char)).getText().toString());
            assertEquals(c - 'T', list().getSelectedItemPosition());
        }
    }

    @Test
    public void sideBarDrawsANewTableAndTheScanRunsAgain() throws Exception {
        // Lays the bar out at 20 by 540 and draws it. It then draws again after swapping in a
        // 28-entry table, to show that a new table can be drawn.
        SideBar bar = new SideBar(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 20, 540);
        Canvas canvas = new Canvas(Bitmap.createBitmap(20, 540, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        bar.setCharTable("\u2606#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray());
        bar.draw(canvas);
        // getFontScale is called with null and must still return a positive value.
        assertTrue(DeviceInformation.getFontScale(null) > 0);

        song("Apple.mp3", 1);
        AudioInfoHelper helper = new AudioInfoHelper();
        List<Object> scans = new CopyOnWriteArrayList<Object>();
        // The second scan is started from inside the wait, once the first callback has arrived.
        // Both callbacks are required, which shows that one helper can run a second scan.
        helper.start(RuntimeEnvironment.getApplication(), scans::add, true);
        waitFor(() -> {
            if (scans.size() == 1) {
                helper.start(RuntimeEnvironment.getApplication(), scans::add, true);
            }
            return scans.size() == 2;
        });
    }

    private void touchLetter(char c) {
        SideBar bar = mActivity.findViewById(R.id.sideBar);
        // Assumes the bar is split into 27 equal slots, A to Z and then #, so # is slot 26. D is
        // slot 3, so on a 540 px bar it is touched at y = 3.5 * 540 / 27 = 70.
        int index = c == '#' ? 26 : c - 'A';
        float y = (index + 0.5f) * bar.getHeight() / 27f; // the middle of the drawn letter
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point make a tap. The idle that follows lets the scroll and
        // the index letter update.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void tappingSongOpensEditorOrToasts() throws Exception {
        // After sorting, Apple, Bad, Cat and Dog sit at positions 0 to 3.
        File good = song("Apple.mp3", 5);
        File empty = song("Bad.mp3", 0);
        File text = song("Cat.mp3", 0);
        // Cat's file is overwritten with text, so it exists but cannot be parsed as an mp3.
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an mp3 at all".getBytes());
        }
        File missing = song("Dog.mp3", 1);
        start();
        // The file is deleted after the scan, so its row is listed but the file is gone when it is
        // tapped.
        missing.delete();

        // The empty file and the deleted file both get the not-exist toast at once.
        tap(1);
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        tap(3);
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        // The text file passes the existence check but fails to parse: it gets the error toast,
        // and no editor is started.
        tap(2);
        waitFor(() -> "裁剪出错了".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        tap(0);
        // The good file is parsed and stored in GlobalApp. The editor intent carries an AudioInfo
        // with its path and its name without the extension, and the stored sound has the 5 frames
        // that were written.
        waitFor(() -> GlobalApp.getInstance().getCheapSoundFile() != null);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LocalMusicEditActivity.class.getName(), next.getComponent().getClassName());
        AudioInfo info = (AudioInfo) next.getSerializableExtra(LocalMusicEditActivity.AUDIOINFO);
        assertEquals(good.getPath(), info.mPath);
        assertEquals("Apple", info.mName);
        assertEquals(5, GlobalApp.getInstance().getCheapSoundFile().getNumFrames());
    }

    private void tap(int position) {
        // performItemClick takes a null view here and uses the position as the id.
        list().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
