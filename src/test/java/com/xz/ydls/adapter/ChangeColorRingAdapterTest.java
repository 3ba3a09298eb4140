/*
 * Exercises ChangeColorRingAdapter rows inside a plain Robolectric activity, with a local
 * StubServer behind them. Each test builds one or more lists with show, clicks buttons in rows
 * taken from the statically imported row helper, and then checks item flags, row texts, toasts and
 * the device's default sounds. The stub's base URL reaches the app through the ydls.server system
 * property. setUp must therefore run before any list is built, and tearDown clears the property so
 * no later test points at a stopped server.
 */
package com.xz.ydls.adapter;

import android.app.Activity;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.*;

import com.xz.ydls.*;
import com.xz.ydls.domain.entity.*;
import com.xz.ydls.domain.enums.*;
import com.xz.ydls.stub.StubServer;
import com.xz.ydls.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;


import static com.xz.ydls.ui.activity.MyClipActivityTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ChangeColorRingAdapterTest {
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the stub bind any free port, and getBaseUrl then carries the port it chose.
        mServer = new StubServer(0);
        mServer.start();
        System.setProperty("ydls.server", mServer.getBaseUrl());
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("ydls.server");
    }

    /**
     * Builds a bare item whose name is "ring" plus the id, so id "1" gives "ring1". A null id is
     * passed on as is; the CRBT test uses one for the row whose change button is hidden.
     */
    private static RingItem item(String id, String url) {
        RingItem item = new RingItem();
        item.setId(id);
        item.setName("ring" + id);
        item.setPlay_url(url);
        return item;
    }

    /** A screen listing the items with the adapter for that ring type. */
    private static ListView show(int type, RingItem... items) {
        // Each call starts a new activity, so two calls give two independent screens; the checkbox
        // test relies on this.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView lv = new ListView(host);
        // The items are copied into an ArrayList because Arrays.asList is fixed-size, which gives
        // the adapter a resizable list of the same item objects.
        lv.setAdapter(new ChangeColorRingAdapter(host, new ArrayList<RingItem>(Arrays.asList(items)),
                R.layout.item_change_color_ring, "t", type, EnumPathType.推荐.getValue()));
        host.setContentView(lv);
        return lv;
    }

    @Test
    public void callAndAlarmDownloadThenSetTheRing() throws Exception {
        // The fake provider must be installed before the ring is set, so that the default-sound
        // writes land in it.
        FakeMediaProvider.install();
        // upload puts a file on the stub server, and the ring plays from the URL it returns.
        RingItem ring = item("1", upload(GlobalApp.getInstance()));
        String local = BizUtil.buildLocalFilePath(ring);
        ListView lv = show(EnumRingtoneType.来电.getValue(), ring);
        // The list was created with the host activity, so its context is that activity and can be
        // watched for finishing.
        Activity host = (Activity) lv.getContext();
        View row = row(lv, 0);
        row.findViewById(R.id.rl_change_button).performClick();
        // The click starts a download, so the flag is true right after the click and false again
        // once the host has finished.
        assertTrue(ring.isDownloading());
        waitFor(host::isFinishing);
        assertFalse(ring.isDownloading());
        assertEquals("100%", ((TextView) row.findViewById(R.id.tv_download_progress)).getText().toString());
        // The ringtone default must now name the local path built for this item, which is where
        // the download was saved.
        assertEquals(local, defaultRing(host, RingtoneManager.TYPE_RINGTONE));

        // the file is there now: set at once
        lv = show(EnumRingtoneType.闹铃.getValue(), item("1", ring.getPlay_url()));
        row(lv, 0).findViewById(R.id.rl_change_button).performClick();
        // No waiting is needed here: the file from the first download already exists, so the click
        // sets the alarm and finishes the activity before it returns.
        assertTrue(((Activity) lv.getContext()).isFinishing());
        assertEquals(local, defaultRing(host, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void aRowsCheckboxMarksItsOwnListWhileAnotherListIsShown() {
        RingItem first = item("1", "http://x/a.mp3");
        RingItem other = item("2", "http://x/b.mp3");
        ListView earlier = show(EnumRingtoneType.来电.getValue(), first);
        show(EnumRingtoneType.来电.getValue(), other);
        // The click goes to the earlier list's row while a later list is on screen. Only its own
        // item may become checked, which shows that selection state is not shared between adapter
        // instances.
        row(earlier, 0).findViewById(R.id.ll_select).performClick();
        assertTrue(first.isChecked());
        assertFalse(other.isChecked());
    }

    @Test
    public void crbtAsksThenTheServerAnswers() throws Exception {
        User user = new User();
        user.setId("u1");
        // The stored user u1 is the id that markPaid later flips on the server, which changes the
        // reply to the same request.
        SharePreferenceUtil.getInstance(GlobalApp.getInstance()).setUser(user);
        RingItem described = item("7", "http://x/a.mp3");
        described.setAuthor("me");
        described.setDescription("about");
        ListView lv = show(EnumRingtoneType.彩铃.getValue(), described, item(null, "http://x/b.mp3"));
        assertEquals("me", ((TextView) row(lv, 0).findViewById(R.id.tv_singer_name)).getText().toString());
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.rl_description).getVisibility());
        // The second item has no id and no description, so its description block is GONE and its
        // change button is INVISIBLE, which hides it but keeps its space.
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.rl_description).getVisibility());
        assertEquals(View.INVISIBLE, row(lv, 1).findViewById(R.id.rl_change_button).getVisibility());
        View change = row(lv, 0).findViewById(R.id.rl_change_button);

        change.performClick();
        // The CRBT flow asks for confirmation in a dialog first, and the server's refusal comes
        // back as a toast, so the test polls for that toast text.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_crbt_confirm).performClick();
        waitFor(() -> "not subscribed".equals(ShadowToast.getTextOfLatestToast()));

        mServer.markPaid("u1");
        // Once the same user is marked paid, the same button and dialog end in the success toast.
        change.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_crbt_confirm).performClick();
        waitFor(() -> "彩铃设置成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
