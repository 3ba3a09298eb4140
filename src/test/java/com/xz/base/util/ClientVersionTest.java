/*
 * Checks that ClientVersion initialises from the application context, and that FolderMgr then
 * builds paths under external storage from the save folder name, creating the folders on the way.
 */
package com.xz.base.util;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClientVersionTest {

    @Test
    public void initReadsClientConfigAndSetsTheFolderRoot() {
        Context context = RuntimeEnvironment.getApplication();
        // unInit first discards whatever an earlier init left in the singleton, so the init below
        // starts from nothing.
        ClientVersion.getInstance().unInit();
        ClientVersion version = ClientVersion.getInstance();
        version.init(context);
        assertEquals("ydls", version.getSaveFolderName());
        assertFalse(version.isSupportSetRingring());
        assertTrue(version.isSupportLog() && version.isSupportWeiXinFriends() && version.isSupportWeiXinCircle());
        assertEquals(20, version.getMaxInputWords(context));

        File cut = new File(FolderMgr.getInstance().getCutFilePath("cutmp3", ".mp3"));
        // The cut file's name and extension go into the cut folder under ydls, the save folder
        // name asserted above.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ydls/cut/cutmp3.mp3"), cut);
        assertTrue(cut.getParentFile().isDirectory());
    }
}
