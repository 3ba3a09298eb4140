/*
 * Checks how PhoneUtil.setRingtone picks the default to change: type 1 sets the call ringtone, 2
 * the alarm and 3 the notification, and the ro.yunos.version system property switches it to the
 * AliYun manager. All steps share one file and one FakeMediaProvider. The toast checks read only
 * the latest toast, so the order of the calls matters.
 */
package com.xz.base.util;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.xz.ydls.FakeMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilTest {

    private static Uri defaultOf(Context context, int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(context, type);
    }

    @Test
    public void typeAndSystemChooseWhatIsSet() throws Exception {
        FakeMediaProvider media = FakeMediaProvider.install();
        Context context = RuntimeEnvironment.getApplication();
        String path = FakeMediaProvider.writeMp3(new File(Environment.getExternalStorageDirectory(), "a.mp3"), 20, 0)
                .getAbsolutePath();

        // A type other than 1, 2, 3 does nothing; a missing file is told and sets nothing.
        PhoneUtil.setRingtone(context, 4, path, "a");
        PhoneUtil.setRingtone(context, 0, path, "a");
        // Neither type 4 nor type 0 showed a toast or changed anything, so no toast exists yet.
        assertNull(ShadowToast.getTextOfLatestToast());
        PhoneUtil.setRingtone(context, 2, path + ".gone", "a");
        // For the alarm type a missing file only raises the failure toast; the alarm default stays
        // unset.
        assertEquals("铃音文件不存在，设置闹钟铃声失败", ShadowToast.getTextOfLatestToast());
        assertNull(defaultOf(context, RingtoneManager.TYPE_ALARM));

        // The standard manager flags the record the scanner made, keeping its other flags.
        Uri scanned = media.addSong(path, "a");
        PhoneUtil.setRingtone(context, 1, path, "a");
        PhoneUtil.setRingtone(context, 3, path, "a");
        assertEquals("已设置为短信铃声", ShadowToast.getTextOfLatestToast());
        assertEquals(scanned, defaultOf(context, RingtoneManager.TYPE_RINGTONE));
        assertEquals(scanned, defaultOf(context, RingtoneManager.TYPE_NOTIFICATION));
        try (Cursor c = context.getContentResolver().query(scanned, new String[]{MediaStore.Audio.Media.IS_MUSIC,
                MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION}, null, null, null)) {
            c.moveToFirst();
            // IS_MUSIC still holds the 1 that addSong wrote, so the manager updated the existing
            // row rather than replacing it.
            assertEquals("1 1 1", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        }

        // On YunOS the AliYun manager replaces the record with a new one.
        ShadowSystemProperties.override("ro.yunos.version", "3.0");
        PhoneUtil.setRingtone(context, 2, path, "a");
        assertNotEquals(scanned, defaultOf(context, RingtoneManager.TYPE_ALARM));
        try (Cursor c = context.getContentResolver().query(scanned, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
