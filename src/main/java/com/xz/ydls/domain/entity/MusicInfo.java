/*
 * Plain container for a track's metadata such as title, artist, album, genre and track number.
 * toString prints these fields under their ID3v2 frame ids, as in "TIT2: title, TPE1: artist". It
 * leaves out the song URL, file size, duration and the picture flag.
 */
package com.xz.ydls.domain.entity;

import java.io.Serializable;

public class MusicInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mTitle;
    public String mAuthor;
    public String mSongUrl;
    public String mAlbum; 
    public String mGenre; 
    public String mCopyRight; 
    public int mTrack; 
    public String mComment;
    public String mFileSize;
    public long mDuration;
    public boolean mHasPic = false;

    /**
     * return a string about music info of id3 information
     */
    @Override
    public String toString() {
        return ("TIT2: " + mTitle) + ", " + ("TPE1: " + mAuthor) + ", "
                + ("TALB: " + mAlbum) + ", " + ("TCON: " + mGenre) + ", "
                + ("TCOP: " + mCopyRight) + ", " + ("TRCK: " + mTrack) + ", "
                + ("COMM: " + mComment);
    }
}
