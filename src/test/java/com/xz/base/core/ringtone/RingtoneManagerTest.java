/*
 * Checks two vendor ringtone managers against FakeMediaProvider's audio table and the system
 * default ringtone settings. setUp installs the provider and writes a real MP3 under external
 * storage. set() wraps setRing with fixed arguments, and records() reads back every table row for
 * that file, so a test can see which URI a default points at and also how many rows, with which
 * flags, exist afterwards.
 */
package com.xz.base.core.ringtone;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.xz.ydls.FakeMediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RingtoneManagerTest {

    private FakeMediaProvider mMedia;
    private Context mContext;
    private String mPath;

    @Before
    public void setUp() throws Exception {
        mMedia = FakeMediaProvider.install();
        mContext = RuntimeEnvironment.getApplication();
        mPath = FakeMediaProvider.writeMp3(new File(Environment.getExternalStorageDirectory(), "ring/a.mp3"), 20, 0)
                .getAbsolutePath();
    }

    /**
     * Passes the same fixed arrays and display name on every call, so tests vary only the manager,
     * the type array and the path.
     */
    private boolean set(RingtoneManagerStanderd manager, String[] type, String path) {
        return manager.setRing(mContext, type, new String[1], new String[]{"a"}, new String[1], path, "a.mp3");
    }

    /** The file's records: "id:is_ringtone:is_alarm" each. */
    private String records() {
        StringBuilder out = new StringBuilder();
        try (Cursor c = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM},
                MediaStore.MediaColumns.DATA + "=?", new String[]{mPath}, null)) {
            while (c.moveToNext()) {
                // A NULL column comes back from getString as null, which the builder appends as
                // the text null; that is how a row with no alarm flag reads as id:1:null.
                out.append(c.getString(0)).append(':').append(c.getString(1)).append(':').append(c.getString(2)).append(' ');
            }
        }
        // Rows are space-separated, so a second row for the file would show up as a longer string
        // and fail the equality checks.
        return out.toString().trim();
    }

    @Test
    public void aliYunReplacesTheOldRecord() {
        Uri old = mMedia.addSong(mPath, "old");
        RingtoneManagerForAliYun manager = new RingtoneManagerForAliYun();
        // A /sdcard path stands for the external storage folder.
        String sdcardPath = mPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "/sdcard");
        // The manager gets the /sdcard form of the path, while records() and isRingApplyed use the
        // real absolute path, so both forms must resolve to the same file.
        assertTrue(set(manager, manager.getRingtoneType(), sdcardPath));

        Uri ring = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE);
        assertNotEquals(old, ring);
        // Exactly one row remains for the file, and it is the new one: the old row is gone,
        // IS_RINGTONE is 1 and IS_ALARM was never written.
        assertEquals(ring.getLastPathSegment() + ":1:null", records());
        assertTrue(manager.isRingApplyed(mContext, manager.getRingtoneType()[0], mPath, "a"));
    }

    @Test
    public void baiduYiSetsThroughTheStandardManager() {
        RingtoneManagerForBaiduYi manager = new RingtoneManagerForBaiduYi();
        // All three types are set for the same file, and the single URI that getRingUri finds for
        // it must be what each default points at.
        assertTrue(set(manager, manager.getRingtoneType(), mPath));
        assertTrue(set(manager, manager.getNotificationType(), mPath));
        assertTrue(set(manager, manager.getAlarmType(), mPath));
        Uri record = manager.getRingUri(mContext, mPath);
        assertEquals(record, RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE));
        assertEquals(record, RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(record, RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM));

        // No SIM API here: call and SMS answer false, the alarm goes by the standard check.
        assertFalse(manager.isRingApplyed(mContext, manager.getRingtoneType()[0], mPath, "a"));
        assertFalse(manager.isRingApplyed(mContext, manager.getNotificationType()[0], mPath, "a"));
        assertTrue(manager.isRingApplyed(mContext, manager.getAlarmType()[0], mPath, "a"));
        // The standard manager answers true for the same call type where the BaiduYi manager
        // answers false.
        assertTrue(new RingtoneManagerStanderd().isRingApplyed(mContext, manager.getRingtoneType()[0], mPath, "a"));
    }
}
