/*
 * Base type for sound files indexed frame by frame, plus the factory that reads one. create picks
 * a subclass by file name, attaches the listener and calls readFile. readFile stores mInputFile
 * before the subclass scans. Every later method reopens mInputFile and walks it using the
 * subclass's frame offsets and lengths. WriteFile and computeMd5OfFirst10Frames both go through
 * copyFrames, which reads frames in order from a fresh stream, so they depend on offsets that rise
 * with the frame index.
 */
package com.xz.base.util.soundfile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * A compressed sound file read frame by frame without decoding the audio: it keeps where each
 * frame lies in the file and one gain value a frame, which is enough to draw a waveform and to
 * cut whole frames out of the file.
 */
public abstract class CheapSoundFile {

    /**
     * Reports reading progress, a fraction from 0 to 1. Returning false stops reading; the frames
     * read so far are kept.
     */
    public interface ProgressListener {
        /**
         * Called from within readFile, on the thread that called create.
         */
        boolean reportProgress(double fractionComplete);
    }

    /**
     * Set by create before readFile, which reads it.
     */
    protected ProgressListener mProgressListener = null;
    /**
     * Set by readFile; WriteFile and computeMd5OfFirst10Frames reopen this file.
     */
    protected File mInputFile = null;

    /**
     * Reads the file at path: a CheapMP3 for a ".mp3" name (any case), null for any other type.
     * The listener may be null. Throws FileNotFoundException when the file is missing.
     */
    public static CheapSoundFile create(String path, ProgressListener progressListener)
            throws FileNotFoundException, IOException {
        File f = new File(path);
        // Checked before the name, so a missing file throws even when its type would give null.
        if (!f.exists()) {
            throw new FileNotFoundException(path);
        }
        // "SONG.MP3" passes, as does a name that is just ".mp3"; ".mp3" in the middle of a name
        // does not.
        String name = f.getName().toLowerCase(Locale.getDefault());
        if (!name.endsWith(".mp3")) {
            return null;
        }
        CheapSoundFile soundFile = new CheapMP3();
        soundFile.mProgressListener = progressListener;
        // The whole scan runs here on the calling thread and may take a while on a long file.
        soundFile.readFile(f);
        return soundFile;
    }

    /**
     * Parses the file; subclasses record the frames.
     */
    protected void readFile(File inputFile) throws FileNotFoundException, IOException {
        // Subclasses call this first so that mInputFile is set before they read.
        mInputFile = inputFile;
    }

    public abstract int getNumFrames();

    public abstract int getSamplesPerFrame();

    /**
     * One loudness value a frame, numFrames long.
     */
    public abstract int[] getFrameGains();

    /**
     * Length in bytes of the frame.
     */
    protected abstract int getFrameLength(int frame);

    /**
     * In kbit/s.
     */
    public abstract int getAvgBitrateKbps();

    /**
     * 0 when no frame was found.
     */
    public abstract int getSampleRate();

    public abstract int getChannels();

    public abstract String getFiletype();

    /**
     * Byte offset in the file of the frame. A frame at or past the end gives the offset just
     * after the last frame, so getSeekableFrameOffset(a)..getSeekableFrameOffset(b) spans frames
     * a to b - 1. A negative frame counts as frame 0.
     */
    public abstract int getSeekableFrameOffset(int frame);

    /**
     * Writes the bytes of numFrames frames from startFrame on into outputFile, nothing else. The
     * range is clipped to the frames of the file.
     */
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        // With 12 frames, startFrame 5 and numFrames 10 copy frames 5 to 11. A range wholly
        // outside the file still creates outputFile, but empty.
        int first = Math.max(startFrame, 0);
        int end = Math.min(startFrame + numFrames, getNumFrames());
        // Opens a new stream on every call, so the file must still be where it was when it was
        // read.
        InputStream in = new BufferedInputStream(new FileInputStream(mInputFile));
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
            try {
                copyFrames(in, first, end, out);
                out.flush();
            } finally {
                // Closing out releases the output even when copying fails; the outer finally then
                // closes in.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Copies the bytes of frames first..end-1 from in, which stands at the start of the file.
     */
    private void copyFrames(InputStream in, int first, int end, OutputStream out) throws IOException {
        // Starts at 4 KB and grows to the longest frame seen, so each frame is copied in one read
        // without a new buffer per frame.
        byte[] buffer = new byte[4096];
        long pos = 0;
        for (int i = first; i < end; i++) {
            // pos tracks the stream position; skipTo moves it forward to the frame's start,
            // passing over any bytes between frames.
            pos = skipTo(in, pos, getSeekableFrameOffset(i));
            int len = getFrameLength(i);
            if (buffer.length < len) {
                buffer = new byte[len];
            }
            readFully(in, buffer, len);
            pos += len;
            out.write(buffer, 0, len);
        }
    }

    /**
     * Hex MD5 of the bytes of the first 10 frames (fewer when the file has fewer).
     */
    public String computeMd5OfFirst10Frames() throws FileNotFoundException, IOException,
            NoSuchAlgorithmException {
        // A file with fewer than 10 frames has all of them digested; with no frames nothing is
        // fed, giving the MD5 of empty input.
        int count = Math.min(10, getNumFrames());
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new BufferedInputStream(new FileInputStream(mInputFile));
        try {
            // The digest sees every byte written; the byte-array stream only soaks up the output.
            copyFrames(in, 0, count, new DigestOutputStream(new ByteArrayOutputStream(), digest));
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Two lowercase hex digits per byte, 32 characters in all.
            sb.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Skips forward from pos to target and returns target.
     */
    private static long skipTo(InputStream in, long pos, long target) throws IOException {
        // skip may move less than asked or return 0 before the end; a one-byte read then tells end
        // of file apart and throws. When target is not ahead of pos, nothing moves and pos comes
        // back unchanged.
        while (pos < target) {
            long skipped = in.skip(target - pos);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new IOException("Unexpected end of file");
                }
                skipped = 1;
            }
            pos += skipped;
        }
        return pos;
    }

    /**
     * Throws at the end of the stream rather than returning a short count, so copyFrames never
     * writes part of a frame.
     */
    private static void readFully(InputStream in, byte[] buffer, int len) throws IOException {
        int done = 0;
        while (done < len) {
            int n = in.read(buffer, done, len - done);
            if (n < 0) {
                throw new IOException("Unexpected end of file");
            }
            done += n;
        }
    }
}
