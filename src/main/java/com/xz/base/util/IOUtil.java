/*
 * Two file helpers: one deletes a file if it is present, and one reads a whole file into memory,
 * logging failures through LogUtil and returning null for them.
 */
package com.xz.base.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {
    private static final String TAG = IOUtil.class.getSimpleName();

    /**
     * Deletes the file; a null path or a missing file is ignored.
     */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Reads the whole file. Returns null when it cannot be read.
     */
    public static byte[] readBytesFromFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies 8 KB at a time into a growing buffer; the whole file ends up in memory.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LogUtil.error(TAG, "读取文件出错：" + path, e);
            return null;
        } finally {
            // The finally block closes the stream on both the return and the error path; a close
            // failure is only logged and does not change the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtil.error(TAG, "关闭文件出错：" + path, e);
                }
            }
        }
    }
}
