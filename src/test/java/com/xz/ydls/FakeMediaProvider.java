/*
 * Acts as the media provider for tests and writes test MP3 files. install registers it for the
 * MediaStore authority; from then on, queries, inserts, updates and deletes on MediaStore audio
 * URIs all run on one untyped in-memory SQLite table. URIs ending in a numeric id are narrowed to
 * that row by where and args together, which must stay in step: where adds one placeholder, and
 * args supplies its value last.
 */
package com.xz.ydls;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's MediaStore audio table for tests: Robolectric has no media provider, so this one keeps the rows in an
 * in-memory SQLite table. Also makes MP3 files (MPEG-1 layer III, 128 kbit/s, 44.1 kHz frames of 417 bytes).
 */
public class FakeMediaProvider extends ContentProvider {

    /**
     * Columns are created without types, so SQLite keeps each value as given and unset ones read
     * back as NULL; a column not listed here does not exist in the table.
     */
    public static final String[] COLUMNS = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_MUSIC};

    private SQLiteDatabase mDb;

    /** Registers the provider under the "media" authority. */
    public static FakeMediaProvider install() {
        return Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Adds a song row as the phone's media scanner would. */
    public Uri addSong(String path, String title) {
        // Sets only the path, title, MIME type and IS_MUSIC, leaving the ringtone, notification
        // and alarm flags NULL; the returned URI ends in the new row id.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        return insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Writes frames MP3 frames (zero payload) to file, after an ID3v2 tag of id3Size bytes when it is above 0. */
    public static File writeMp3(File file, int frames, int id3Size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (id3Size > 0) {
                // The size is split into seven bits per byte in the header's last two bytes;
                // id3Size 100 gives 0 and 100, and the first frame then starts at byte 110.
                out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (id3Size >> 7), (byte) (id3Size & 0x7f)});
                out.write(new byte[id3Size]);
            }
            // Only the four header bytes are set; the rest of each 417-byte frame, side
            // information included, is zero, so gains read back as 0 unless a test patches them.
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0x64;
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        StringBuilder sql = new StringBuilder("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : COLUMNS) {
            sql.append(", ").append(column);
        }
        // create(null) opens a database in memory, so the table lives only as long as this
        // provider instance.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL(sql.append(')').toString());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return mDb.query("audio", projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The uri passed in is not consulted: every row goes into the one table, and its URI is
        // built on the external audio URI with the new row id.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mDb.insert("audio", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mDb.update("audio", values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mDb.delete("audio", where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static boolean hasId(Uri uri) {
        String last = uri.getLastPathSegment();
        // Only an all-digit last segment counts as an id, so the plain table URI, which ends in
        // media, reaches every row.
        return last != null && last.matches("\\d+");
    }

    private static String where(Uri uri, String selection) {
        if (!hasId(uri)) {
            return selection;
        }
        // For an audio URI ending in 5 with selection null this gives _id=?; with selection a=? it
        // gives (a=?) AND _id=?, and the parentheses keep an OR in the selection from escaping the
        // id test.
        return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] args(Uri uri, String[] args) {
        if (!hasId(uri)) {
            return args;
        }
        // Copies the caller's args into an array one slot longer and puts the id last, matching
        // the _id=? that where appended last; with args null and id 5 the result is just {"5"}.
        String[] all = args == null ? new String[1] : java.util.Arrays.copyOf(args, args.length + 1);
        all[all.length - 1] = uri.getLastPathSegment();
        return all;
    }
}
