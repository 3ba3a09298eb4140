/*
 * Static helpers with no state: two folder lookups under FolderMgr's root, a path builder, and a
 * logging call. BizService depends on buildLocalFilePath returning the same path for the same
 * play_url every time, since both the cache check and the download target use it.
 */
package com.xz.ydls.util;

import android.content.Context;

import com.xz.base.util.FolderMgr;
import com.xz.base.util.LogUtil;
import com.xz.base.util.MD5Util;
import com.xz.ydls.domain.entity.RingItem;

import java.io.File;

/**
 * Business helpers shared by screens: where clips and ring files live, and the analytics call.
 */
public class BizUtil {

    private static final String TAG = "BizUtil";
    private static final String CLIP_FOLDER = "clip";
    private static final String RING_FOLDER = "ring";

    /**
     * Folder of the clips made in the editor, under the FolderMgr root.
     */
    public static String getClipRingDir() {
        return FolderMgr.getInstance().getSubFolder(CLIP_FOLDER);
    }

    /**
     * Where the file of a ring item is kept. An item whose play_url is already a local path is
     * kept there; a remote one is downloaded to the ring folder under the MD5 of its address,
     * keeping the address's extension (".mp3" when it has none), e.g.
     * "http://h/a/b.wav" gives root/ring/&lt;md5&gt;.wav.
     */
    public static String buildLocalFilePath(RingItem item) {
        String url = item.getPlay_url();
        if (!url.contains("://")) {
            return url;
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String ext = (dot >= 0 && dot < name.length() - 1) ? name.substring(dot) : ".mp3";
        return FolderMgr.getInstance().getSubFolder(RING_FOLDER) + File.separator
                + MD5Util.hashKey(url) + ext;
    }

    /**
     * Whether the item's file is already on the device.
     */
    public static boolean isDownlaodedOrCached(RingItem item) {
        // Only existence is checked, so a file of any size counts as downloaded.
        return new File(buildLocalFilePath(item)).exists();
    }

    /**
     * Analytics stand-in: the event and the item id (when there is an item) go to the log.
     */
    public static void statistics(Context context, RingItem item, String event) {
        if (item != null) {
            LogUtil.info(TAG, "statistics event=" + event + " id=" + item.getId());
        } else {
            LogUtil.info(TAG, "statistics event=" + event);
        }
    }
}
