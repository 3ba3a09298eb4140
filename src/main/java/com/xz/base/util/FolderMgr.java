/*
 * Builds paths from the external storage directory, the save folder name from ClientVersion, a
 * fixed subfolder and a file name, making the subfolder on the way. The singleton holds no fields,
 * so the instance only groups the methods.
 */
package com.xz.base.util;

import android.os.Environment;

import java.io.File;

/**
 * Paths of the app's working files, all under external storage / ClientVersion's save folder.
 * Folders are created when a path inside them is asked for.
 */
public class FolderMgr {

    private static final String CUT_FOLDER = "cut";
    private static final String RECORD_FOLDER = "record";

    private static FolderMgr mInstance = null;

    private FolderMgr() {
    }

    public static FolderMgr getInstance() {
        // Created on first use, without locking.
        if (mInstance == null) {
            mInstance = new FolderMgr();
        }
        return mInstance;
    }

    /**
     * The root folder, read each time so that it follows the current external storage and
     * client_config folder.
     */
    private String getRootPath() {
        File root = new File(Environment.getExternalStorageDirectory(),
                ClientVersion.getInstance().getSaveFolderName());
        return root.getAbsolutePath();
    }

    /**
     * Folder name under the root, created when missing.
     */
    public String getSubFolder(String name) {
        File dir = new File(getRootPath(), name);
        if (!dir.exists()) {
            // mkdirs also makes any missing parents; its result is not checked, and the path is
            // returned either way.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Path of a cut output, e.g. ("cutmp3", ".mp3") gives root/cut/cutmp3.mp3.
     */
    public String getCutFilePath(String name, String ext) {
        // ext must carry its own dot, since it is appended exactly as given.
        return getSubFolder(CUT_FOLDER) + File.separator + name + ext;
    }

    /**
     * Path of a raw PCM file, e.g. "localmusic" gives root/record/localmusic.pcm.
     */
    public String getRecordPcmFilePath(String name) {
        return getSubFolder(RECORD_FOLDER) + File.separator + name + ".pcm";
    }
}
