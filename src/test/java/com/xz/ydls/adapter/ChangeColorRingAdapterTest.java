package com.xz.ydls.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.xz.ydls.FakeMediaProvider;
import com.xz.ydls.GlobalApp;
import com.xz.ydls.R;
import com.xz.ydls.access.impls.BizInterfaceFactory;
import com.xz.ydls.domain.entity.RingItem;
import com.xz.ydls.domain.entity.User;
import com.xz.ydls.domain.enums.EnumPathType;
import com.xz.ydls.domain.enums.EnumRingtoneType;
import com.xz.ydls.stub.StubServer;
import com.xz.ydls.util.BizUtil;
import com.xz.ydls.util.SharePreferenceUtil;

import net.tsz.afinal.http.AjaxCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeColorRingAdapterTest {
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer(0);
        mServer.start();
        System.setProperty("ydls.server", mServer.getBaseUrl());
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(GlobalApp.getBizService());
        mServer.stop();
        System.clearProperty("ydls.server");
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static RingItem item(String id, String url) {
        RingItem item = new RingItem();
        item.setId(id);
        item.setName("ring" + id);
        item.setPlay_url(url);
        return item;
    }

    /** A screen listing items with the adapter of that ring type; gives row 0. */
    private static View show(Activity host, int type, RingItem... items) {
        List<RingItem> list = new ArrayList<RingItem>(java.util.Arrays.asList(items));
        ListView lv = new ListView(host);
        lv.setAdapter(new ChangeColorRingAdapter(host, list, R.layout.item_change_color_ring, "t", type,
                EnumPathType.推荐.getValue()));
        host.setContentView(lv);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        return lv.getChildAt(0);
    }

    private static String defaultPath(Activity a, int type) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(a, type);
        try (Cursor c = a.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
        }
    }

    @Test
    public void callAndAlarmDownloadThenSetTheRing() throws Exception {
        FakeMediaProvider.install();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File mp3 = FakeMediaProvider.writeMp3(new File(host.getCacheDir(), "up.mp3"), 40, 0);
        String[] url = new String[1];
        BizInterfaceFactory.getBizInterface(host).uploadRing(mp3.getPath(), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                url[0] = JSON.parseObject(data).getString("file_url");
            }
        });
        waitFor(() -> url[0] != null);
        RingItem ring = item("1", url[0]);
        String local = BizUtil.buildLocalFilePath(ring);

        View row = show(host, EnumRingtoneType.来电.getValue(), ring);
        row.findViewById(R.id.rl_change_button).performClick();
        assertTrue(ring.isDownloading());
        waitFor(host::isFinishing);
        assertTrue(new File(local).exists());
        assertEquals("100%", ((android.widget.TextView) row.findViewById(R.id.tv_download_progress)).getText());
        assertEquals(local, defaultPath(host, RingtoneManager.TYPE_RINGTONE));

        // the file is there now: set at once, no download
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        show(second, EnumRingtoneType.闹铃.getValue(), item("1", url[0])).findViewById(R.id.rl_change_button)
                .performClick();
        assertTrue(second.isFinishing());
        assertEquals(local, defaultPath(second, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void crbtAsksThenTheServerAnswers() throws Exception {
        User user = new User();
        user.setId("u1");
        user.setPhone("13800000001");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SharePreferenceUtil.getInstance(host).setUser(user);
        ListView lv = (ListView) show(host, EnumRingtoneType.彩铃.getValue(), item("7", "http://x/a.mp3"),
                item(null, "http://x/b.mp3")).getParent();
        assertEquals(View.INVISIBLE, lv.getChildAt(1).findViewById(R.id.rl_change_button).getVisibility());
        View change = lv.getChildAt(0).findViewById(R.id.rl_change_button);

        change.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_crbt_confirm).performClick();
        waitFor(() -> "not subscribed".equals(ShadowToast.getTextOfLatestToast()));

        mServer.markPaid("u1");
        change.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_crbt_confirm).performClick();
        waitFor(() -> "彩铃设置成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
