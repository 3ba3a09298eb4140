package com.xz.ydls.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alibaba.fastjson.JSON;
import com.xz.base.core.player.LocalPlayer;
import com.xz.base.core.player.NetPlayer;
import com.xz.base.core.ui.view.PlayButton;
import com.xz.ydls.FakeMediaProvider;
import com.xz.ydls.GlobalApp;
import com.xz.ydls.R;
import com.xz.ydls.access.impls.BizInterfaceFactory;
import com.xz.ydls.access.interfaces.IBizInterface;
import com.xz.ydls.domain.entity.RingItem;
import com.xz.ydls.domain.entity.User;
import com.xz.ydls.domain.enums.EnumPlayState;
import com.xz.ydls.service.BizService;
import com.xz.ydls.util.BizUtil;
import com.xz.ydls.stub.StubServer;
import com.xz.ydls.util.SharePreferenceUtil;

import net.tsz.afinal.http.AjaxCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyClipActivityTest {
    private StubServer mServer;
    private IBizInterface mBiz;
    private User mUser;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer(0);
        mServer.start();
        System.setProperty("ydls.server", mServer.getBaseUrl());
        mContext = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        mBiz = BizInterfaceFactory.getBizInterface(mContext);
        assertTrue(mBiz.sendLoginCode("13800000000").isFlag());
        mUser = mBiz.login("13800000000", mServer.getLoginCode("13800000000")).getUser();
        SharePreferenceUtil.getInstance(mContext).setUser(mUser);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(GlobalApp.getBizService());
        mServer.stop();
        System.clearProperty("ydls.server");
    }

    private void save(String name, String url) {
        assertTrue(mBiz.saveWork(mUser.getId(), name, name, url, url).isFlag());
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Starts the screen and waits for its first load to end. */
    private MyClipActivity start() throws Exception {
        MyClipActivity a = Robolectric.buildActivity(MyClipActivity.class).setup().get();
        waitFor(() -> !a.mLoadingProgressDialog.isShowing());
        return a;
    }

    private static ListView list(MyClipActivity a) {
        return a.findViewById(R.id.lv_list);
    }

    private static View row(MyClipActivity a, int i) {
        ListView lv = list(a);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        return lv.getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersWorksOrEmptyOrErrorWithRetry() throws Exception {
        save("first", "http://x/a.mp3");
        save("second", "http://x/b.mp3");
        MyClipActivity a = start();
        assertEquals(2, list(a).getCount() - list(a).getFooterViewsCount());
        assertEquals("second", text(row(a, 0), R.id.tv_music_name));
        assertEquals("first", text(row(a, 1), R.id.tv_music_name));
        assertEquals(View.GONE, a.findViewById(R.id.tv_nullDataShow).getVisibility());
        assertEquals("我的剪辑", ((TextView) a.findViewById(R.id.tv_header_title)).getText().toString());

        User nobody = new User();
        nobody.setId("no-works");
        SharePreferenceUtil.getInstance(mContext).setUser(nobody);
        a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_nullDataShow).getVisibility());
        assertEquals(View.GONE, list(a).getVisibility());

        SharePreferenceUtil.getInstance(mContext).setUser(mUser);
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("ydls.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        a = start();
        TextView hint = a.findViewById(R.id.tv_error_hint);
        assertEquals(a.getString(R.string.net_error), hint.getText().toString());
        System.setProperty("ydls.server", mServer.getBaseUrl());
        hint.performClick();
        MyClipActivity b = a;
        waitFor(() -> list(b).getVisibility() == View.VISIBLE);
        assertEquals("second", text(row(a, 0), R.id.tv_music_name));
        assertEquals(View.GONE, ((View) hint.getParent()).getVisibility());
    }

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static int rows(MyClipActivity a) {
        return list(a).getCount() - list(a).getFooterViewsCount();
    }

    @Test
    public void pullDownReloadsAndAllLoadedFooterShowsOnce() throws Exception {
        save("first", "http://x/a.mp3");
        MyClipActivity a = start();
        assertEquals(1, rows(a));
        save("second", "http://x/b.mp3");
        drag(list(a), 20, 400);
        waitFor(() -> rows(a) == 2);
        assertFalse(a.mLoadingProgressDialog.isShowing());
        assertEquals("second", text(row(a, 0), R.id.tv_music_name));
        assertEquals(1, list(a).getFooterViewsCount());
        assertEquals("已全部加载", ((TextView) row(a, 2)).getText().toString());
    }

    @Test
    public void editSelectAllDeleteAndDone() throws Exception {
        save("first", "http://x/a.mp3");
        save("second", "http://x/b.mp3");
        save("third", "http://x/c.mp3");
        MyClipActivity a = start();
        TextView edit = a.findViewById(R.id.tv_singer_name);
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.ll_select).getVisibility());
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_edit).getVisibility());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, row(a, i).findViewById(R.id.ll_select).getVisibility());
            assertEquals(View.GONE, row(a, i).findViewById(R.id.rl_change_button).getVisibility());
        }
        a.findViewById(R.id.tv_allSelect).performClick();
        assertTrue(((CheckBox) row(a, 2).findViewById(R.id.cb_select)).isChecked());
        row(a, 1).findViewById(R.id.ll_select).performClick(); // uncheck "second"

        a.findViewById(R.id.tv_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.bt_user_quit_confirm).performClick();
        waitFor(() -> rows(a) == 1);
        assertEquals("second", text(row(a, 0), R.id.tv_music_name));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_user_quit_confirm).performClick();
        assertEquals("未选择删除项", ShadowToast.getTextOfLatestToast());

        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ll_edit).getVisibility());
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.ll_select).getVisibility());
    }

    @Test
    public void diyOpensLocalMusicAndCloses() throws Exception {
        MyClipActivity a = start();
        a.findViewById(R.id.tv_diy).performClick();
        assertEquals(LocalMusicActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private static PlayButton button(MyClipActivity a, int i) {
        return row(a, i).findViewById(R.id.btn_play);
    }

    @Test
    public void playPauseResumeNetThenLocal() throws Exception {
        File mp3 = FakeMediaProvider.writeMp3(new File(mContext.getCacheDir(), "clip.mp3"), 40, 0);
        String[] url = new String[1];
        mBiz.uploadRing(mp3.getPath(), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                url[0] = JSON.parseObject(data).getString("file_url");
            }
        });
        waitFor(() -> url[0] != null);
        save("local", mp3.getPath());
        save("net", url[0]);
        MyClipActivity a = start();
        BizService biz = GlobalApp.getBizService();
        button(a, 0).performClick();
        waitFor(() -> biz.getCurrentPlayer().getState() == EnumPlayState.PLAYING);
        assertTrue(biz.getCurrentPlayer() instanceof NetPlayer);
        assertTrue(BizUtil.isDownlaodedOrCached((RingItem) list(a).getItemAtPosition(0)));
        assertTrue(button(a, 0).isPlaying());

        button(a, 0).performClick();
        waitFor(() -> !button(a, 0).isPlaying());
        assertEquals(EnumPlayState.PAUSED, biz.getCurrentPlayer().getState());
        button(a, 0).performClick();
        waitFor(() -> button(a, 0).isPlaying());
        assertEquals(EnumPlayState.PLAYING, biz.getCurrentPlayer().getState());

        button(a, 1).performClick();
        waitFor(() -> button(a, 1).isPlaying());
        assertTrue(biz.getCurrentPlayer() instanceof LocalPlayer);
        assertFalse(button(a, 0).isPlaying());
    }

    @Test
    public void setRingOpensTheDialogForTheRowsFile() throws Exception {
        FakeMediaProvider.install();
        File mp3 = FakeMediaProvider.writeMp3(new File(mContext.getCacheDir(), "ring.mp3"), 40, 0);
        save("ring", mp3.getPath());
        MyClipActivity a = start();
        View change = row(a, 0).findViewById(R.id.rl_change_button);
        assertEquals("设铃声", text(change, R.id.tv_change));
        change.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ll_incoming).performClick();
        Uri ring = RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ring);
        try (Cursor c = a.getContentResolver().query(ring, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(mp3.getPath(), c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));
        }
        assertFalse(dialog.isShowing());
    }
}
