/*
 * Resolves single audio items from a URI or a MediaStore id, and scans the device's external audio
 * library on background threads. Scan results are reported through OnGetLocalAudioListener. The
 * instance scan runs start() and then run() on a new thread. That thread shares mIsRunning,
 * mCancel, mContext, mListener and mOnlyMp3 with the caller. getAllLocalAudio is static and
 * independent of that state. Every listener callback arrives on the worker thread, not on the
 * caller's thread.
 */
package com.xz.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.xz.ydls.domain.entity.AudioInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AudioInfoHelper implements Runnable {

  /**
   * Called from the scanning thread. The list is null when the instance scan's query fails or
   * finds no rows.
   */
  public interface OnGetLocalAudioListener {
    void onLoadLocalAudioComplete(ArrayList<AudioInfo> list);

  }

  private Thread mThread;
  /**
   * Set by start() and cleared only in run()'s finally block, so a second start() is ignored until
   * the first scan ends.
   */
  private boolean mIsRunning = false;
  /**
   * Checked before each row and before the callback. Once it is set, a scan stops early and its
   * result is dropped.
   */
  private boolean mCancel = false;

  private Context mContext;
  private OnGetLocalAudioListener mListener;
  private boolean mOnlyMp3 = false;

  public static final String[] SELECTIONARGS = {"audio/mpeg"};
  public static final String SELECTION = MediaStore.Audio.Media.MIME_TYPE + "=?";

  /**
   * Does nothing when context is null or a scan is still running. mCancel is cleared so a scan
   * started after cancel() still reports.
   */
  public void start(Context context, OnGetLocalAudioListener listener, boolean onlyMp3) {
    if (!mIsRunning && context != null) {
      mOnlyMp3 = onlyMp3;
      mIsRunning = true;
      mCancel = false;
      mContext = context;
      mListener = listener;
      mThread = new Thread(this);
      mThread.start();
    }
  }

  /**
   * Handles two cases. A "file" URI yields an AudioInfo only if the decoded path exists; its name
   * is the file name without the last extension, e.g. "/sdcard/a.b.mp3" gives "a.b". Any other
   * scheme is queried through the ContentResolver, and only the first row is used. A blank URI, a
   * missing file or an empty cursor returns null.
   */
  public static synchronized AudioInfo getAudioInfo(Context context, String uri) {
    if (!StringUtil.isEmptyOrWhiteBlack(uri)) {
      Uri p = Uri.parse(uri);
      String path = null;
      String name = null;
      ContentResolver resolver = context.getContentResolver();
      Cursor cursor = null;
      // When the file does not exist, cursor stays null, so the check below falls through to
      // return null.
      if ("file".equals(p.getScheme())) {
        //针对保存在本地的文件，使用file协议的，应从path中直接获取
        path = p.getEncodedPath();
        if (!StringUtil.isEmptyOrWhiteBlack(path)) {
          path = Uri.decode(path);
          if (StringUtil.isNotEmpty(path)) {
            File f = new File(path);
            if (f.exists()) {
              AudioInfo info = new AudioInfo();
              info.mPath = path;
              File ff = new File(info.mPath);
              name = ff.getName();
              if (StringUtil.isNotEmpty(name) && name.contains(".")) {
                name = name.substring(0, name.lastIndexOf("."));
              }

              info.mName = name;
              return info;
            }
          }
        }
      } else {
        //针对通过uri查询的，一般会有多个column，id，title，path等
        cursor = resolver.query(p, null, null, null, null);
      }

      // path stays null if the row has no DATA column; the AudioInfo is still returned.
      if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() > 0) {
        int index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        if (index >= 0) {
          path = cursor.getString(index);
        }
        index = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        if (index >= 0) {
          name = cursor.getString(index);
        }
        // Falls back to the display name, e.g. "song.mp3" becomes "song".
        if (name == null || "".equals(name.trim())) {
          //没有title时读取display名称，并去掉扩展名
          index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
          if (index >= 0) {
            name = cursor.getString(index);
          }
          if (StringUtil.isNotEmpty(name) && name.contains(".")) {
            name = name.substring(0, name.lastIndexOf("."));
          }
        }
        AudioInfo info = new AudioInfo();
        info.mPath = path;
        info.mName = name;
        cursor.close();
        return info;
      } else {
        if (cursor != null) {
          //如果不能解析，则返回null，但是要关闭cursor
          cursor.close();
        }
      }
    }
    return null;
  }

  private static final String[] mMusicParams = new String[]{MediaStore.Audio.Media.TITLE,
      MediaStore.Audio.Media.DATA};

  /**
   * Looks up one row of external audio by _id. It returns null unless that row has a DATA path,
   * and any exception also ends in null. A blank title falls back to DISPLAY_NAME without its
   * extension.
   */
  @Deprecated
  public static synchronized AudioInfo getAudioInfo(Context context, long id) {
    if (context == null) {
      return null;
    }

    try {
      Cursor cursor = context.getContentResolver().query(
          MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
          "_id=?", new String[]{String.valueOf(id)}, MediaStore.Audio.Media.TITLE_KEY);
      if (cursor == null) {
        return null;
      }

      String path = null;
      String title = null;

      try {
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
          int index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
          if (index >= 0) {
            path = cursor.getString(index);
          }

          index = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
          if (index >= 0) {
            title = cursor.getString(index);
          }

          if (path != null) {
            AudioInfo info = new AudioInfo();
            if (StringUtil.isEmptyOrWhiteBlack(title)) {
              index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
              if (index >= 0) {
                title = cursor.getString(index);
                if (StringUtil.isNotEmpty(title) && title.contains(".")) {
                  title = title.substring(0, title.lastIndexOf("."));
                }
              }
            }

            info.mPath = path;
            info.setName(title, false);
            cursor.close();
            return info;
          }
        }
        // Reached when there is no row or no path; the cursor is closed before returning null.
        cursor.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;

    } catch (Exception e) {
    }
    return null;
  }

  /**
   * Starts a fresh thread on every call. That thread ignores mIsRunning and mCancel, so it cannot
   * be cancelled. The listener is called only when the DATA column exists and there is at least
   * one row; otherwise no callback happens at all.
   */
  public static void getAllLocalAudio(final Context context, final OnGetLocalAudioListener l) {
    final Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        long time = System.currentTimeMillis();
        if (context != null) {
          ContentResolver resolver = context.getContentResolver();
          Cursor cursor = resolver.query(
              MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mMusicParams,
              null, null, null);
          if (cursor != null) {
            int TitleIndex = cursor.getColumnIndex(mMusicParams[0]);
            int pathIndex = cursor.getColumnIndex(mMusicParams[1]);
            if (pathIndex >= 0 && cursor.getCount() > 0) {
              ArrayList<AudioInfo> list = new ArrayList<AudioInfo>();

              while (cursor.moveToNext()) {
                AudioInfo info = new AudioInfo();
                info.mPath = cursor.getString(pathIndex);

                String title = cursor.getString(TitleIndex);
                if (StringUtil.isEmptyOrWhiteBlack(title)) {
                  // A blank title is taken from the text between the last '/' and the last '.',
                  // e.g. "/music/x.mp3" gives "x". For "/music/.mp3" the two indexes are adjacent,
                  // so the title stays blank.
                  int index1 = info.mPath.lastIndexOf(".");
                  int index2 = info.mPath.lastIndexOf("/");
                  if (index1 >= 0 && index2 >= 0 && index2 < index1 - 1) {
                    title = info.mPath.substring(index2 + 1, index1);
                  }
                }

                info.setName(title, true);
                list.add(info);
              }
              time = System.currentTimeMillis() - time;
              Log.e("获取本地音乐耗时", "时间  = " + time);
              if (l != null) {
                l.onLoadLocalAudioComplete(list);
              }
            }
            cursor.close();
          }
        }
      }
    });
    thread.start();
  }

  /**
   * Only sets the flag. mIsRunning stays true until run() notices the flag and exits.
   */
  public void cancel() {
    mCancel = true;
  }

  @Override
  public void run() {
    ClockHelper clock = new ClockHelper();
    try {
      Cursor cursor = null;
      String selection = null;
      String[] selectionArgs = null;
      try {
        cursor = mContext.getContentResolver().query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mMusicParams,
            selection, selectionArgs, null);
      } catch (SQLiteDiskIOException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
      // A query that throws or returns null still reports null to the listener, unless the scan
      // was cancelled.
      if (cursor == null) {
        if (!mCancel && mListener != null) {
          mListener.onLoadLocalAudioComplete(null);
        }
        return;
      }

      ArrayList<AudioInfo> list = null;

      // With zero rows, list stays null, so the listener receives null rather than an empty list.
      if (cursor.getCount() > 0) {
        list = new ArrayList<AudioInfo>(cursor.getCount());
        int pathIndex = cursor.getColumnIndex(mMusicParams[1]);
        while (!mCancel && cursor.moveToNext()) {
          String path = cursor.getString(pathIndex);
          if (path == null || path.equalsIgnoreCase("")) {
            continue;
          }
          if (mOnlyMp3) {
            //只获取mp3文件
            if (!path.toLowerCase(Locale.getDefault()).endsWith(".mp3")) {
            	Log.e("AUDIO", "NNNNNNNNNNNNNNNNN");
              continue;
            }
          }
          AudioInfo info = new AudioInfo();
          info.mPath = path;
          int index1 = info.mPath.lastIndexOf(".");
          int index2 = info.mPath.lastIndexOf("/");

          //默认取title列，路径中能取出文件名时改用文件名
          String title = cursor.getString(0);
          if (index1 >= 0 && index2 >= 0 && index2 < index1 - 1) {
            title = info.mPath.substring(index2 + 1, index1);
          }

          // Rows that end with neither a title nor a file name are dropped.
          if (title == null || "".equalsIgnoreCase(title.trim())) {
            continue;
          }
          info.setName(title, true);

          // Only files that exist on disk at scan time are kept.
          File f = new File(info.mPath);
          if (f.exists()) {
            list.add(info);
          }
        }
      }
      cursor.close();
      if (!mCancel && mListener != null) {
        mListener.onLoadLocalAudioComplete(list);
      }
    } finally {
      // Runs on every exit, including the early return after a failed query; start() may then
      // scan again.
      mIsRunning = false;
      // Logs the time since run() began, covering the query and the loop.
      clock.printAndReset("扫描耗时：");
    }
  }

}
