/*
 * Registers an audio file in MediaStore's external audio table and makes it the system default of
 * one or more sound kinds. setDefaultRing wraps setRing. setRing finds the file's record with
 * getRingUri, updates its flag columns or inserts a new record, then calls setRingByType to point
 * RingtoneManager at that record's uri. Results come back through one-element arrays that the
 * caller reads after the call. isRingApplyed checks the reverse: whether a kind's current default
 * is the file's record.
 */
package com.xz.base.core.ringtone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.MediaColumns;
import android.webkit.MimeTypeMap;

import com.xz.base.util.LogUtil;

import java.io.File;

/**
 * 标准系统铃声设置管理器。
 * A kind of sound is named by its MediaStore flag column (IS_RINGTONE, IS_ALARM, IS_NOTIFICATION);
 * getRingtoneType(), getAlarmType() and getNotificationType() give it as element [0] of the array
 * that setRing and setRingByType take. Every element of such an array is one kind to set.
 */
public class RingtoneManagerStanderd {

    private static final String TAG = "RMStanderd";

    /** The MediaStore audio table that holds the ring records. */
    protected static final Uri ContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    public String[] getRingtoneType() {
        return new String[]{AudioColumns.IS_RINGTONE};
    }

    public String[] getAlarmType() {
        return new String[]{AudioColumns.IS_ALARM};
    }

    public String[] getNotificationType() {
        return new String[]{AudioColumns.IS_NOTIFICATION};
    }

    /**
     * Sets the file at path as the default sound of the kind (one of the get...Type() arrays) and
     * returns the message that tells the user how it went.
     */
    public String setDefaultRing(Context context, String[] type, String path, String name) {
        // detail receives the record uri or the failure reason; only the log below reads it.
        String[] detail = new String[1];
        String[] title = new String[]{name};
        String[] msg = new String[1];
        // The display name is taken from path, for example music/a.mp3 gives a.mp3.
        boolean result = setRing(context, type, detail, title, msg, path, new File(path).getName());
        // result only chooses the log wording; the caller gets just the message.
        LogUtil.info(TAG, (result ? "设置成功：" : "设置失败：") + path + " " + detail[0]);
        return msg[0];
    }

    /**
     * Makes sure the file has a MediaStore record flagged for every kind in type (inserting the
     * record, or updating the one already there), then sets it as the default of those kinds.
     * title[0] is the record's title (the file name when null), fileName its display name.
     * On return detail[0] holds the record's uri, or the reason of a failure, and msg[0] the
     * message to show.
     */
    protected boolean setRing(Context context, String[] type, String[] detail,
            String[] title, String[] msg, String path, String fileName) {
        // type must have at least one element, or this throws before the try. Messages name only
        // the first kind, even when several are set.
        String kindName = getKindName(type[0]);
        File file = new File(path);
        // Checked before MediaStore is touched, so a missing file writes nothing.
        if (!file.isFile()) {
            detail[0] = "文件不存在";
            msg[0] = "铃音文件不存在，设置" + kindName + "失败";
            return false;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            // Each listed flag is set true. Flags not listed are left as they were on an existing
            // record and are not put on a new one.
            for (String kind : type) {
                values.put(kind, true);
            }
            Uri uri = getRingUri(context, path);
            if (uri == null) {
                String ringTitle = title[0] != null ? title[0] : fileName;
                // The extension is the text after the last dot, lower-cased, so Song.MP3 gives
                // mp3. A name without a dot gives the whole name. When MimeTypeMap knows no type,
                // audio/mpeg is stored.
                String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                values.put(MediaColumns.DATA, path);
                values.put(MediaColumns.TITLE, ringTitle);
                values.put(MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaColumns.SIZE, file.length());
                values.put(MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
                // insert returns null when the provider adds no row; the check below handles that.
                uri = resolver.insert(ContentUri, values);
            } else {
                // The row count of the update is not checked; the existing uri is used either way.
                resolver.update(uri, values, null, null);
            }
            if (uri == null) {
                detail[0] = "无法写入媒体库";
                msg[0] = "设置" + kindName + "失败";
                return false;
            }
            // Runs only once a record exists, because RingtoneManager is given the record's
            // content uri, not the file path.
            setRingByType(context, type, uri);
            detail[0] = uri.toString();
            msg[0] = "已设置为" + kindName;
            return true;
        } catch (Exception e) {
            LogUtil.error(TAG, "设置" + kindName + "出错：" + path, e);
            detail[0] = e.getMessage();
            msg[0] = "设置" + kindName + "失败";
            return false;
        }
    }

    /** Sets newUri as the system default of every kind in type. */
    protected void setRingByType(Context context, String[] type, Uri newUri) {
        for (String kind : type) {
            RingtoneManager.setActualDefaultRingtoneUri(context, getSystemType(kind), newUri);
        }
    }

    /** The uri of the MediaStore record of the file at path, null when there is none. */
    protected Uri getRingUri(Context context, String path) {
        // Matches the DATA column exactly, so the same file written under another path spelling
        // finds no record.
        Cursor cursor = context.getContentResolver().query(ContentUri,
                new String[]{BaseColumns._ID}, MediaColumns.DATA + "=?", new String[]{path}, null);
        // A null cursor is treated as no record.
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first matching row is used; its _id is appended to ContentUri, so id 42
            // gives ContentUri followed by /42.
            return cursor.moveToFirst() ? ContentUris.withAppendedId(ContentUri, cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Whether the default sound of the kind typeName is the file at pickerPath. The standard check
     * goes by the file's record alone; title is for managers that need it.
     */
    protected boolean isRingApplyed(Context context, String typeName,
            String pickerPath, String title) {
        Uri ringUri = getRingUri(context, pickerPath);
        // A file with no record cannot be a default.
        if (ringUri == null) {
            return false;
        }
        Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(context, getSystemType(typeName));
        // Compared as strings, so the default must be exactly the uri form that getRingUri builds.
        return defaultUri != null && ringUri.toString().equals(defaultUri.toString());
    }

    /** The RingtoneManager TYPE_ constant of a kind. */
    private int getSystemType(String kind) {
        if (AudioColumns.IS_ALARM.equals(kind)) {
            return RingtoneManager.TYPE_ALARM;
        } else if (AudioColumns.IS_NOTIFICATION.equals(kind)) {
            return RingtoneManager.TYPE_NOTIFICATION;
        }
        // Any other string, IS_RINGTONE included, maps to TYPE_RINGTONE.
        return RingtoneManager.TYPE_RINGTONE;
    }

    private String getKindName(String kind) {
        if (AudioColumns.IS_ALARM.equals(kind)) {
            return "闹钟铃声";
        } else if (AudioColumns.IS_NOTIFICATION.equals(kind)) {
            return "短信铃声";
        }
        // Uses the same fallback as getSystemType, so an unknown kind is named as a ringtone in
        // messages.
        return "来电铃声";
    }
}
