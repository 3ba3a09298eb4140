/*
 * Drives SetLocalRing's choose-a-kind dialog and its dialog-free collect path. Each test checks
 * the media store record, the system default for each kind of sound, the EventBus events posted
 * and, when a StubServer is up, the operation logs sent to it. The test instance registers itself
 * on the default EventBus in setUp, so onEvent records every posted tag in mEvents. tearDown
 * unregisters it so that this instance is not called during other tests. Sound files are written
 * with FakeMediaProvider, which is installed before each test so that inserts and queries go to
 * it; only one test starts a server, so tearDown stops it only when it exists.
 */
package com.xz.ydls.domain.biz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.xz.ydls.FakeMediaProvider;
import com.xz.ydls.R;
import com.xz.ydls.domain.entity.RingItem;
import com.xz.ydls.domain.enums.EnumHeadType;
import com.xz.ydls.domain.enums.EnumRingtoneType;
import com.xz.ydls.domain.event.EventObject;
import com.xz.ydls.stub.StubServer;
import com.xz.ydls.util.BizUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetLocalRingTest {

    private final List<String> mEvents = new ArrayList<String>();
    private StubServer mServer;
    private Activity mActivity;

    /**
     * EventBus calls this for each posted EventObject. Only the tag is kept, so assertions compare
     * strings such as "[FragUser]".
     */
    public void onEvent(EventObject<?> event) {
        mEvents.add(event.getTag());
    }

    @Before
    public void setUp() {
        FakeMediaProvider.install();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (mServer != null) {
            mServer.stop();
            System.clearProperty("ydls.server");
        }
    }

    private static String clip(String name) throws Exception {
        // Writes a 20-frame mp3 into the clip-ring directory and returns its absolute path, which
        // is the value media store rows are matched on.
        return FakeMediaProvider.writeMp3(new File(BizUtil.getClipRingDir(), name), 20, 0).getAbsolutePath();
    }

    static Uri recordOf(Context context, String path) {
        // Finds the audio row whose DATA column equals the path and turns its _ID into a content
        // URI under the external audio table. When no row matches it returns null, which is how
        // the tests prove nothing was inserted. The try-with-resources closes the cursor in both
        // cases.
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            return c.moveToFirst() ? Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getString(0)) : null;
        }
    }

    static Uri defaultOf(Context context, int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(context, type);
    }

    /** Clicks the row of the dialog shown and checks that it closed. */
    private void click(int rowId) {
        // The call just made must have shown a dialog: it has to be showing before the click and
        // dismissed after it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(rowId).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void clipDialogSetsEachKind() throws Exception {
        String a = clip("a.mp3");
        // Pairs each dialog row with the RingtoneManager type it should set, so one loop covers
        // incoming, alarm and notification.
        int[][] rows = {{R.id.ll_incoming, RingtoneManager.TYPE_RINGTONE}, {R.id.ll_alarm, RingtoneManager.TYPE_ALARM},
                {R.id.ll_note, RingtoneManager.TYPE_NOTIFICATION}};
        for (int[] row : rows) {
            // Cleared on each pass, so every click must post exactly one FragUser event of its
            // own.
            mEvents.clear();
            new SetLocalRing(mActivity).setLocalRing(a, "a");
            click(row[0]);
            assertNotNull(recordOf(mActivity, a));
            // The same file is offered on every pass, and each time the default for that row's
            // kind must point at its record.
            assertEquals(recordOf(mActivity, a), defaultOf(mActivity, row[1]));
            assertEquals("[FragUser]", mEvents.toString());
        }

        mEvents.clear();
        String b = clip("b.mp3");
        new SetLocalRing(mActivity).setLocalRing(b, "b");
        // Quitting must insert no record for b, must leave the ringtone default on a from the loop
        // above, and must post no events.
        click(R.id.btn_quit);
        assertNull(recordOf(mActivity, b));
        assertEquals(recordOf(mActivity, a), defaultOf(mActivity, RingtoneManager.TYPE_RINGTONE));
        assertTrue(mEvents.isEmpty());
    }

    private RingItem downloaded(String id) throws Exception {
        RingItem item = new RingItem();
        item.setId(id);
        item.setName("ring" + id);
        // The column and index set here are checked later in the log as columns_id "c7" and
        // position "3".
        item.setColumns_id("c7");
        item.setIndex("3");
        item.setType(EnumRingtoneType.来电.getValue());
        item.setPlay_url("http://host/rings/" + id + ".mp3");
        // Writing the file at buildLocalFilePath makes the ring count as already downloaded, so
        // SetLocalRing can set it without fetching it.
        FakeMediaProvider.writeMp3(new File(BizUtil.buildLocalFilePath(item)), 20, 0);
        return item;
    }

    private List<JSONObject> waitLogs(int count) throws Exception {
        // Polls up to 250 times at 20 ms, about 5 s, idling the main looper each time so that the
        // upload's callbacks run. The exact-count assert afterwards also fails if extra logs
        // arrived.
        for (int i = 0; i < 250 && mServer.getLogs().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, mServer.getLogs().size());
        return mServer.getLogs();
    }

    @Test
    public void ringItemDialogSetsAndLogs() throws Exception {
        mServer = new StubServer(0);
        mServer.start();
        System.setProperty("ydls.server", mServer.getBaseUrl());

        RingItem item = downloaded("r1");
        new SetLocalRing(mActivity, item).setLocalRing();
        click(R.id.ll_incoming);
        Uri record = recordOf(mActivity, BizUtil.buildLocalFilePath(item));
        assertNotNull(record);
        assertEquals(record, defaultOf(mActivity, RingtoneManager.TYPE_RINGTONE));
        assertEquals("[FragUser]", mEvents.toString());
        // The first log pins the plain record: type 1, operate type 4, the item's column and
        // index, its id, and ring_type 2 for this incoming-type item.
        JSONObject log = waitLogs(1).get(0);
        assertEquals(1, log.getIntValue("type"));
        assertEquals(4, log.getIntValue("ring_operate_type"));
        assertEquals("c7", log.getString("columns_id"));
        assertEquals("3", log.getString("position"));
        assertEquals("r1", log.getString("resource_id"));
        assertEquals(2, log.getIntValue("ring_type"));

        // From the search list: a search record with the keyword and no column.
        RingItem found = downloaded("r2");
        new SetLocalRing(mActivity, found, EnumHeadType.搜索操作.getValue(), "love").setLocalRing();
        click(R.id.ll_note);
        assertEquals(recordOf(mActivity, BizUtil.buildLocalFilePath(found)),
                defaultOf(mActivity, RingtoneManager.TYPE_NOTIFICATION));
        // Logs accumulate on the server, so the search record is the one at index 1. It carries
        // type 2, operate type 6 and the keyword, and has no columns_id.
        log = waitLogs(2).get(1);
        assertEquals(2, log.getIntValue("type"));
        assertEquals(6, log.getIntValue("ring_operate_type"));
        assertEquals("love", log.getString("search_keyword"));
        assertNull(log.getString("columns_id"));
        assertEquals("r2", log.getString("resource_id"));

        // Cancel: nothing set, nothing logged.
        RingItem other = downloaded("r3");
        new SetLocalRing(mActivity, other).setLocalRing();
        click(R.id.btn_quit);
        assertNull(recordOf(mActivity, BizUtil.buildLocalFilePath(other)));
        // The sleep and idle give any stray upload time to arrive before the test asserts that the
        // count is still 2.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, mServer.getLogs().size());
    }

    @Test
    public void collectSetsWithoutDialog() throws Exception {
        RingItem item = downloaded("r4");
        String path = BizUtil.buildLocalFilePath(item);
        // The flag is set beforehand so the test can see the collect path clear it.
        item.setDownloading(true);
        // No dialog may appear: the alarm default is set at once, and the ringtone default stays
        // unset.
        new SetLocalRing(mActivity, item).setLocalRingForCollect(EnumRingtoneType.闹铃.getValue());
        assertEquals(recordOf(mActivity, path), defaultOf(mActivity, RingtoneManager.TYPE_ALARM));
        assertNull(defaultOf(mActivity, RingtoneManager.TYPE_RINGTONE));
        assertFalse(item.isDownloading());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("[FragUser]", mEvents.toString());

        // A type naming no sound (彩铃) sets nothing and keeps the screen, but still asks for a refresh.
        mEvents.clear();
        new SetLocalRing(mActivity, item).setLocalRingForCollect(EnumRingtoneType.彩铃.getValue(), "FragUser");
        assertNull(defaultOf(mActivity, RingtoneManager.TYPE_RINGTONE));
        assertFalse(mActivity.isFinishing());
        assertEquals("[FragUser]", mEvents.toString());

        mEvents.clear();
        // 短信 sets the notification default. This time the events are player_stop and then
        // FragUser, and the activity is finished.
        new SetLocalRing(mActivity, item).setLocalRingForCollect(EnumRingtoneType.短信.getValue(), "FragUser");
        assertEquals(recordOf(mActivity, path), defaultOf(mActivity, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals("[player_stop, FragUser]", mEvents.toString());
        assertTrue(mActivity.isFinishing());
    }
}
