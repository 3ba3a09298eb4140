/*
 * Drives MyClipActivity under Robolectric against a local StubServer, whose base address reaches
 * the app through the ydls.server system property. Each test logs a user in through the business
 * interface, stores that user in SharePreferenceUtil, saves works on the server, then starts the
 * screen and waits for its first load. Waiting goes through waitFor, which idles the main looper
 * between polls so that callbacks posted there can run. Rows are read only after the ListView has
 * been measured and laid out at 480 by 800 pixels. Network failures are made by pointing
 * ydls.server at a port whose socket was just closed, and the property is restored before any
 * retry.
 */
package com.xz.ydls.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.alibaba.fastjson.JSON;
import com.xz.base.core.player.*;
import com.xz.base.core.ui.view.PlayButton;
import com.xz.ydls.*;
import com.xz.ydls.access.impls.BizInterfaceFactory;
import com.xz.ydls.access.interfaces.IBizInterface;
import com.xz.ydls.domain.entity.*;
import com.xz.ydls.domain.enums.EnumPlayState;
import com.xz.ydls.service.BizService;
import com.xz.ydls.stub.StubServer;
import com.xz.ydls.util.*;

import net.tsz.afinal.http.AjaxCallBack;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Callable;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyClipActivityTest {
    private StubServer mServer;
    private IBizInterface mBiz;
    private User mUser;
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer(0);
        mServer.start();
        // Every request of the app goes to this address. Tests point it elsewhere to make loads
        // fail and point it back before retrying; tearDown clears it.
        System.setProperty("ydls.server", mServer.getBaseUrl());
        // Every source that Robolectric's MediaPlayer shadow opens is reported as 5000 ms long
        // with no preparation delay, so players can reach PLAYING without decoding anything.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        mBiz = BizInterfaceFactory.getBizInterface(mContext);
        mBiz.sendLoginCode("138");
        // The login code is read back from the stub server for the same number it was sent to, so
        // the login succeeds without any outside step.
        mUser = mBiz.login("138", mServer.getLoginCode("138")).getUser();
        // The screen takes its current user from preferences, so the first test swaps users here
        // to get an empty list.
        SharePreferenceUtil.getInstance(mContext).setUser(mUser);
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("ydls.server");
    }

    /**
     * Polls done every 20 ms for at most about 5 seconds and fails with "timed out" once the
     * deadline passes while done is still false. After each sleep it idles the main looper so that
     * posted callbacks (FinalHttp delivers all of its callbacks there) run. An exception thrown by
     * done ends the wait with that exception.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Uploads an MP3 of 40 frames to the server of ydls.server; gives its address. */
    public static String upload(Context context) throws Exception {
        File mp3 = FakeMediaProvider.writeMp3(new File(context.getCacheDir(), "up.mp3"), 40, 0);
        // A one-element array lets the anonymous callback hand back its result. It stays null
        // until onSuccess runs on the main looper, and onFailure is not overridden, so a failed
        // upload only shows up as the waitFor timeout.
        String[] url = new String[1];
        BizInterfaceFactory.getBizInterface(context).uploadRing(mp3.getPath(), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                // The server's reply is JSON whose file_url field holds the address of the stored
                // file.
                url[0] = JSON.parseObject(data).getString("file_url");
            }
        });
        waitFor(() -> url[0] != null);
        return url[0];
    }

    private void save(String name, String url) {
        // The name is passed for both of the first two text arguments and the address for both
        // URLs. The first test shows that later saves are listed first.
        mBiz.saveWork(mUser.getId(), name, name, url, url);
    }

    /** Starts the screen and waits for its first load to end. */
    private static MyClipActivity start() throws Exception {
        // setup() runs the activity through create, start, resume and visible, which starts the
        // first load while the loading dialog is shown.
        MyClipActivity a = Robolectric.buildActivity(MyClipActivity.class).setup().get();
        // The first load counts as over once its progress dialog is hidden. mLoadingProgressDialog
        // is read directly, so it must stay reachable from this package.
        waitFor(() -> !a.mLoadingProgressDialog.isShowing());
        return a;
    }

    private static ListView list(MyClipActivity a) {
        return a.findViewById(R.id.lv_list);
    }

    private static int rows(MyClipActivity a) {
        // getCount includes footer views, such as the list's load-complete footer, so they are
        // subtracted to leave only the works.
        return list(a).getCount() - list(a).getFooterViewsCount();
    }

    /** Lays the list out (a frame) and gives row i. */
    public static View row(ListView lv, int i) {
        // Robolectric lays nothing out on its own, so without measure and layout getChildAt
        // returns null. getChildAt counts visible children, so i equals the adapter position only
        // while the list is scrolled to its top.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        return lv.getChildAt(i);
    }

    private static String name(MyClipActivity a, int i) {
        return ((TextView) row(list(a), i).findViewById(R.id.tv_music_name)).getText().toString();
    }

    private static int visibility(MyClipActivity a, int i, int id) {
        return row(list(a), i).findViewById(id).getVisibility();
    }

    @Test
    public void listsTheUsersWorksOrEmptyOrErrorWithRetry() throws Exception {
        save("first", "http://x/a.mp3");
        save("second", "http://x/b.mp3");
        MyClipActivity a = start();
        // Two works saved give two rows. "second" was saved last and leads the list.
        assertEquals(2, rows(a));
        assertEquals("second", name(a, 0));

        User nobody = new User();
        nobody.setId("no-works");
        SharePreferenceUtil.getInstance(mContext).setUser(nobody);
        // A user id with no saved works makes the empty-data text visible.
        assertEquals(View.VISIBLE, start().findViewById(R.id.tv_nullDataShow).getVisibility());

        SharePreferenceUtil.getInstance(mContext).setUser(mUser);
        // Binding port 0 takes a free port and the try closes it at once, so requests to that
        // address fail and the screen shows net_error.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("ydls.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        MyClipActivity b = start();
        TextView hint = b.findViewById(R.id.tv_error_hint);
        assertEquals(b.getString(R.string.net_error), hint.getText().toString());
        // Restored before the click, so the retry on the error hint loads from the stub server.
        System.setProperty("ydls.server", mServer.getBaseUrl());
        hint.performClick();
        waitFor(() -> list(b).getVisibility() == View.VISIBLE);
        assertEquals("second", name(b, 0));
        // After a good retry the container of the error hint is gone and the list is visible.
        assertEquals(View.GONE, ((View) hint.getParent()).getVisibility());
    }

    @Test
    public void pullDownReplacesPullUpAddsTheNextPageAndADeleteReloadsTheFirst() throws Exception {
        save("first", "http://x/a.mp3");
        MyClipActivity a = start();
        // These works are saved after the first load, so the screen still shows only "first" until
        // the pull below reloads.
        for (int i = 2; i <= 21; i++) {
            save("w" + i, "http://x/b.mp3");
        }
        long t = SystemClock.uptimeMillis();
        // A down, a move and an up from y 20 to y 400 give a 380 px drag from the top. That is
        // well past PullToRefreshListView's three touch slops, so it counts as a pull down and
        // reloads page one.
        list(a).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        list(a).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list(a).dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        // The pull down replaces the rows. With 21 works saved, the newest, w21, leads.
        waitFor(() -> "w21".equals(name(a, 0)));
        assertEquals(20, rows(a)); // the first page of 21
        // Page one is full, so more may follow and no load-complete footer is shown yet.
        assertEquals(0, list(a).getFooterViewsCount());

        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("ydls.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // A pull up is started directly rather than by dragging. With the server unreachable it
        // must end in a net_error toast.
        a.onPullUpToRefresh(null);
        waitFor(() -> a.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("ydls.server", mServer.getBaseUrl());
        // The failed attempt loaded nothing, so this call still fetches page two.
        a.onPullUpToRefresh(null);
        waitFor(() -> rows(a) == 21);
        // Page two holds only "first", which becomes row 20 (the 21st). A short page brings in the
        // load-complete footer.
        assertEquals("first", ((RingItem) list(a).getAdapter().getItem(20)).getName());
        assertEquals(1, list(a).getFooterViewsCount());

        // Enters edit mode, checks the top row w21, deletes it and confirms. The screen then
        // reloads page one, now w20 down to "first", which is 20 rows.
        a.findViewById(R.id.tv_singer_name).performClick();
        row(list(a), 0).findViewById(R.id.ll_select).performClick();
        a.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_user_quit_confirm).performClick();
        waitFor(() -> "w20".equals(name(a, 0)));
        assertEquals(20, rows(a));
        // Leaves edit mode so the screen ends in its normal state.
        a.findViewById(R.id.tv_singer_name).performClick();
    }

    @Test
    public void editSelectAllDeleteAndDone() throws Exception {
        save("first", "http://x/a.mp3");
        save("second", "http://x/b.mp3");
        save("third", "http://x/c.mp3");
        MyClipActivity a = start();
        TextView edit = a.findViewById(R.id.tv_singer_name);
        // Outside edit mode the selection area of a row is hidden.
        assertEquals(View.GONE, visibility(a, 0, R.id.ll_select));
        edit.performClick();
        // While editing, the edit text reads 完成 and the edit bar appears.
        assertEquals("完成", edit.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_edit).getVisibility());
        for (int i = 0; i < 3; i++) {
            // In edit mode every row shows its selection area and hides its change button.
            assertEquals(View.VISIBLE, visibility(a, i, R.id.ll_select));
            assertEquals(View.GONE, visibility(a, i, R.id.rl_change_button));
        }
        // Select all checks every row, including the last one, "first". The click on row 1 then
        // toggles "second" back off.
        a.findViewById(R.id.tv_allSelect).performClick();
        assertTrue(((CheckBox) row(list(a), 2).findViewById(R.id.cb_select)).isChecked());
        row(list(a), 1).findViewById(R.id.ll_select).performClick(); // uncheck "second"

        a.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_user_quit_confirm).performClick();
        // The two checked works are deleted and only "second" remains.
        waitFor(() -> rows(a) == 1);
        assertEquals("second", name(a, 0));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // With nothing checked, the confirm click gives the 未选择删除项 toast at once; no waitFor is
        // needed before checking it.
        a.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_user_quit_confirm).performClick();
        assertEquals("未选择删除项", ShadowToast.getTextOfLatestToast());

        // "second" is deleted elsewhere first: the server refuses and the row stays
        row(list(a), 0).findViewById(R.id.ll_select).performClick();
        // Deletes the only remaining work straight through the business interface, taking its id
        // from page 1 of the user's list.
        mBiz.deleteWork(mUser.getId(), mBiz.queryWorkList(mUser.getId(), 1).getList().get(0).getId());
        a.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_user_quit_confirm).performClick();
        waitFor(() -> "铃音删除失败".equals(ShadowToast.getTextOfLatestToast()));
        // The refused delete leaves the row in place.
        assertEquals(1, rows(a));

        // Leaving edit mode restores 编辑 and hides the edit bar and the selection areas.
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ll_edit).getVisibility());
        assertEquals(View.GONE, visibility(a, 0, R.id.ll_select));
    }

    @Test
    public void diyOpensLocalMusicAndCloses() throws Exception {
        MyClipActivity a = start();
        // The DIY entry starts LocalMusicActivity and finishes this screen.
        a.findViewById(R.id.tv_diy).performClick();
        assertEquals(LocalMusicActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private static PlayButton button(MyClipActivity a, int i) {
        return row(list(a), i).findViewById(R.id.btn_play);
    }

    @Test
    public void playPauseResumeNetThenLocal() throws Exception {
        // Row 0 will be "net" (saved last), an address on the stub server. Row 1 is "local", a
        // path to an MP3 in the cache.
        String url = upload(mContext);
        save("local", FakeMediaProvider.writeMp3(new File(mContext.getCacheDir(), "clip.mp3"), 40, 0).getPath());
        save("net", url);
        MyClipActivity a = start();
        BizService biz = GlobalApp.getBizService();
        button(a, 0).performClick();
        // the state changes on the player's thread; the button follows through the main looper
        waitFor(() -> biz.getCurrentPlayer().getState() == EnumPlayState.PLAYING && button(a, 0).isPlaying());
        // The address on the server is played by a NetPlayer. The file path in row 1 is played by
        // a LocalPlayer, as checked below.
        assertTrue(biz.getCurrentPlayer() instanceof NetPlayer);

        // A second click on the playing row pauses it, and a third resumes the same player.
        button(a, 0).performClick();
        waitFor(() -> !button(a, 0).isPlaying());
        assertEquals(EnumPlayState.PAUSED, biz.getCurrentPlayer().getState());
        button(a, 0).performClick();
        waitFor(() -> button(a, 0).isPlaying());
        assertEquals(EnumPlayState.PLAYING, biz.getCurrentPlayer().getState());

        // Starting another row replaces the current player and turns the first row's button off.
        button(a, 1).performClick();
        waitFor(() -> button(a, 1).isPlaying());
        assertTrue(biz.getCurrentPlayer() instanceof LocalPlayer);
        assertFalse(button(a, 0).isPlaying());
    }

    /** The file MediaStore has as the default of that kind. */
    public static String defaultRing(Context c, int type) {
        // Looks up the URI set as default for the type, then reads its DATA column. The assertion
        // fails if MediaStore has no row there.
        try (Cursor cur = c.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(c, type),
                null, null, null, null)) {
            assertTrue(cur.moveToFirst());
            return cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.DATA));
        }
    }

    @Test
    public void setRingDownloadsAnUploadedClipThenSetsItsFile() throws Exception {
        FakeMediaProvider.install();
        // The item carries only the play URL. It is used to compute, with
        // BizUtil.buildLocalFilePath, the path the clip is expected to be downloaded to.
        RingItem work = new RingItem();
        work.setPlay_url(upload(mContext));
        save("ring", work.getPlay_url());
        MyClipActivity a = start();
        View change = row(list(a), 0).findViewById(R.id.rl_change_button);
        assertEquals("设铃声", ((TextView) change.findViewById(R.id.tv_change)).getText().toString());
        change.performClick();
        // On the first click the clip is not on the device yet. The choice dialog only appears
        // once the download is done, hence the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_incoming) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_incoming).performClick();
        String local = BizUtil.buildLocalFilePath(work);
        // Choosing incoming calls makes the downloaded file the default ringtone.
        assertEquals(local, defaultRing(a, RingtoneManager.TYPE_RINGTONE));

        // the file is on the device now: the dialog opens at once
        change.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ll_alarm).performClick();
        assertEquals(local, defaultRing(a, RingtoneManager.TYPE_ALARM));
        // Choosing a kind closes the dialog.
        assertFalse(dialog.isShowing());
    }
}
