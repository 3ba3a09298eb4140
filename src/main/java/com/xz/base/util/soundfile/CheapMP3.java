/*
 * Indexes an MP3 file by walking its frame headers without decoding the audio. readFile is the
 * only writer: it slides a 4-byte window over the file until a valid header appears, then reads
 * the whole frame into one reusable buffer. It appends each frame's offset, length and gain to
 * three parallel arrays, which double when full and are trimmed to mNumFrames at the end. The
 * getters only read what readFile left, so they hold their initial values until
 * CheapSoundFile.create has run it. getFrameLength and getSeekableFrameOffset give CheapSoundFile
 * the byte ranges it copies.
 */
package com.xz.base.util.soundfile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * MP3 (MPEG 1, 2 and 2.5 layer III) read from its frame headers. A leading ID3v2 tag and any
 * bytes between frames that do not start a valid header are skipped. The gain of a frame is the
 * global_gain of its first granule from the side information (the larger of the two channels
 * for stereo). Sample rate, channels and samples per frame come from the first frame; later
 * headers must have the same MPEG version and sample rate to count as frames.
 */
public class CheapMP3 extends CheapSoundFile {

    // kbit/s by bitrate index; index 0 (free format) and 15 are not valid
    private static final int[] BITRATES_MPEG1_L3 = {
            0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0 };
    /**
     * MPEG 2 and MPEG 2.5 share this table.
     */
    private static final int[] BITRATES_MPEG2_L3 = {
            0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0 };

    // Hz by sample-rate index; index 3 is reserved
    private static final int[] SAMPLERATES_MPEG1 = { 44100, 48000, 32000, 0 };
    private static final int[] SAMPLERATES_MPEG2 = { 22050, 24000, 16000, 0 };
    private static final int[] SAMPLERATES_MPEG25 = { 11025, 12000, 8000, 0 };

    // version bits of the header
    private static final int VERSION_25 = 0;
    /**
     * The version value 1 is reserved, and readFile refuses it.
     */
    private static final int VERSION_2 = 2;
    private static final int VERSION_1 = 3;

    /**
     * Bytes in a frame header; the search window over the stream is this wide.
     */
    private static final int HEADER_SIZE = 4;
    // longest possible frame: 144 * 320000 / 32000 + 1 (MPEG 1) or 72 * 160000 / 8000 + 1
    private static final int MAX_FRAME_SIZE = 1441;

    /**
     * Entry i of each of the three arrays describes frame i, and all three are mNumFrames long
     * once readFile returns.
     */
    private int mNumFrames;
    private int[] mFrameOffsets;
    private int[] mFrameLens;
    private int[] mFrameGains;
    /**
     * Used only to turn the read position into a progress fraction.
     */
    private int mFileSize;
    // offset just after the last frame
    private int mEndOffset;
    /**
     * Mean of the per-frame bitrates in kbit/s, by integer division; e.g. frames at 128 and 160
     * give 144.
     */
    private int mAvgBitRate;
    private int mGlobalSampleRate;
    private int mGlobalChannels;
    /**
     * 1152 for MPEG 1 layer III; 576 for MPEG 2 and 2.5.
     */
    private int mSamplesPerFrame;

    public CheapMP3() {
    }

    @Override
    public int getNumFrames() {
        return mNumFrames;
    }

    @Override
    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }

    @Override
    public int[] getFrameGains() {
        return mFrameGains;
    }

    @Override
    protected int getFrameLength(int frame) {
        return mFrameLens[frame];
    }

    @Override
    public int getAvgBitrateKbps() {
        return mAvgBitRate;
    }

    @Override
    public int getSampleRate() {
        return mGlobalSampleRate;
    }

    @Override
    public int getChannels() {
        return mGlobalChannels;
    }

    @Override
    public String getFiletype() {
        return "MP3";
    }

    @Override
    public int getSeekableFrameOffset(int frame) {
        // Any frame at or past the count, frame == mNumFrames included, maps to the end offset, so
        // a range ending at the last frame needs no special case.
        if (frame >= mNumFrames) {
            return mEndOffset;
        }
        if (frame < 0) {
            frame = 0;
        }
        return mFrameOffsets[frame];
    }

    @Override
    protected void readFile(File inputFile) throws FileNotFoundException, IOException {
        super.readFile(inputFile);
        mNumFrames = 0;
        // Starting size of the frame arrays; they double as needed below.
        int capacity = 1024;
        mFrameOffsets = new int[capacity];
        mFrameLens = new int[capacity];
        mFrameGains = new int[capacity];
        long bitrateSum = 0;
        // -1 means no frame has been accepted yet. The first accepted frame fixes the version and
        // sample-rate index that every later header must match.
        int firstVersion = -1;
        int firstSampleRateIndex = -1;

        mFileSize = (int) mInputFile.length();
        InputStream in = new BufferedInputStream(new FileInputStream(mInputFile), 8192);
        try {
            // Frame offsets count from the start of the file, so the first frame's offset lies
            // after any tag.
            int pos = skipId3v2(in);
            mEndOffset = pos;

            // Sized for the longest legal frame, so any accepted frame fits whole and readGain can
            // read its side information in place.
            byte[] frame = new byte[MAX_FRAME_SIZE];
            // frame[0..3] is a window on the four bytes at pos
            if (!fill(in, frame, 0, HEADER_SIZE)) {
                return;
            }
            while (true) {
                int b1 = frame[1] & 0xFF;
                int b2 = frame[2] & 0xFF;
                int b3 = frame[3] & 0xFF;
                // Version field: 3 is MPEG 1, 2 is MPEG 2, 0 is MPEG 2.5.
                int version = (b1 >> 3) & 0x03;
                int sampleRateIndex = (b2 >> 2) & 0x03;
                int frameLen = 0;
                int bitrate = 0;
                int sampleRate = 0;
                // A header needs all 11 sync bits set, a non-reserved version and layer bits 01
                // (layer III). After the first frame it also needs the same version and
                // sample-rate index. Anything else is treated as stray bytes.
                if ((frame[0] & 0xFF) == 0xFF && (b1 & 0xE0) == 0xE0 && version != 1
                        && ((b1 >> 1) & 0x03) == 1
                        && (firstVersion < 0 || (version == firstVersion && sampleRateIndex == firstSampleRateIndex))) {
                    int bitrateIndex = (b2 >> 4) & 0x0F;
                    // Bitrate indexes 0 and 15, and sample-rate index 3, map to 0 in the tables.
                    // That leaves frameLen at 0 and rejects the header.
                    bitrate = (version == VERSION_1 ? BITRATES_MPEG1_L3 : BITRATES_MPEG2_L3)[bitrateIndex];
                    sampleRate = (version == VERSION_1 ? SAMPLERATES_MPEG1
                            : version == VERSION_2 ? SAMPLERATES_MPEG2 : SAMPLERATES_MPEG25)[sampleRateIndex];
                    if (bitrate > 0 && sampleRate > 0) {
                        int padding = (b2 >> 1) & 0x01;
                        int coefficient = version == VERSION_1 ? 144 : 72;
                        // Frame bytes are 144 (MPEG 1) or 72 (MPEG 2/2.5) × bitrate / sample rate
                        // + padding, truncated. For example, MPEG 1 at 128 kbit/s and 44100 Hz
                        // gives 18432000 / 44100 = 417, or 418 with padding.
                        frameLen = coefficient * bitrate * 1000 / sampleRate + padding;
                    }
                }

                if (frameLen <= 0) {
                    // not a frame header here: move the window on by one byte
                    System.arraycopy(frame, 1, frame, 0, HEADER_SIZE - 1);
                    // Only one new byte is read per step, so the search costs one read for each
                    // byte skipped. Reaching the end of the stream during the search ends the
                    // scan.
                    if (!fill(in, frame, HEADER_SIZE - 1, 1)) {
                        break;
                    }
                    pos++;
                    continue;
                }

                // a frame cut short by the end of the file is not counted
                if (!fill(in, frame, HEADER_SIZE, frameLen - HEADER_SIZE)) {
                    break;
                }

                // Channel mode 3 is single channel; every other mode has two channels.
                boolean mono = ((b3 >> 6) & 0x03) == 3;
                // The first frame found sets the stream-wide values that the getters report.
                if (firstVersion < 0) {
                    firstVersion = version;
                    firstSampleRateIndex = sampleRateIndex;
                    mGlobalSampleRate = sampleRate;
                    mGlobalChannels = mono ? 1 : 2;
                    mSamplesPerFrame = version == VERSION_1 ? 1152 : 576;
                }

                // Doubling keeps appends cheap; the finally block trims the arrays to size.
                if (mNumFrames == capacity) {
                    capacity *= 2;
                    mFrameOffsets = Arrays.copyOf(mFrameOffsets, capacity);
                    mFrameLens = Arrays.copyOf(mFrameLens, capacity);
                    mFrameGains = Arrays.copyOf(mFrameGains, capacity);
                }
                // pos is where this frame's header starts, since it moved on byte by byte during
                // any resync.
                mFrameOffsets[mNumFrames] = pos;
                mFrameLens[mNumFrames] = frameLen;
                mFrameGains[mNumFrames] = readGain(frame, version, mono);
                mNumFrames++;
                bitrateSum += bitrate;
                // pos now points just past this frame, where the next header is expected.
                pos += frameLen;
                mEndOffset = pos;

                // A listener that returns false stops the scan; frames already found are kept.
                if (mProgressListener != null && mFileSize > 0
                        && !mProgressListener.reportProgress(pos * 1.0 / mFileSize)) {
                    break;
                }

                // Reads the next four bytes as the next candidate header; a short read at the end
                // stops the scan.
                if (!fill(in, frame, 0, HEADER_SIZE)) {
                    break;
                }
            }
        } finally {
            // Runs whether the scan ended normally, was stopped or failed with an IOException.
            // Either way the arrays match mNumFrames and the average covers only the frames found.
            in.close();
            mFrameOffsets = Arrays.copyOf(mFrameOffsets, mNumFrames);
            mFrameLens = Arrays.copyOf(mFrameLens, mNumFrames);
            mFrameGains = Arrays.copyOf(mFrameGains, mNumFrames);
            mAvgBitRate = mNumFrames > 0 ? (int) (bitrateSum / mNumFrames) : 0;
        }
    }

    /**
     * Skips an ID3v2 tag at the start of the stream and returns the offset after it (0 when
     * there is none).
     */
    private static int skipId3v2(InputStream in) throws IOException {
        // An ID3v2 header is 10 bytes: "ID3", two version bytes, one flags byte and a four-byte
        // size.
        byte[] header = new byte[10];
        // The mark lets the ten bytes be given back when they are not a tag, so the frame scan
        // still sees them.
        in.mark(header.length);
        if (!fill(in, header, 0, header.length)
                || header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
            in.reset();
            return 0;
        }
        // the size is four 7-bit bytes and leaves out the 10-byte header and the optional footer
        int size = ((header[6] & 0x7F) << 21) | ((header[7] & 0x7F) << 14)
                | ((header[8] & 0x7F) << 7) | (header[9] & 0x7F);
        // The size is syncsafe: bytes 00 00 02 01 give 2 × 128 + 1 = 257, and the method then
        // returns 267. Flag bit 0x10 marks a footer of another 10 bytes.
        if ((header[5] & 0x10) != 0) {
            size += 10;
        }
        int skipped = 0;
        while (skipped < size) {
            // skip may return 0 before the end. One byte is then read to tell that case apart from
            // the end of the stream, which stops the loop with fewer bytes skipped.
            long n = in.skip(size - skipped);
            if (n <= 0) {
                if (in.read() < 0) {
                    break;
                }
                n = 1;
            }
            skipped += n;
        }
        return header.length + skipped;
    }

    /**
     * global_gain of granule 0 from the side information that follows the header (and the CRC
     * when the frame has one); for stereo the larger of the two channels.
     */
    private static int readGain(byte[] frame, int version, boolean mono) {
        // The protection bit is 0 when a 16-bit CRC follows the header, which pushes the side
        // information back 2 bytes.
        boolean hasCrc = (frame[1] & 0x01) == 0;
        // Bit position where the side information starts, e.g. 32 when there is no CRC.
        int bit = (HEADER_SIZE + (hasCrc ? 2 : 0)) * 8;
        int channels = mono ? 1 : 2;
        int granuleInfoBits;
        // Fields before the granule data: MPEG 1 stereo skips 9 + 3 + 4×2 = 20 bits and mono skips
        // 9 + 5 + 4 = 18; MPEG 2 skips 8 + 2 or 8 + 1.
        if (version == VERSION_1) {
            // main_data_begin, private_bits, scfsi for each channel
            bit += 9 + (mono ? 5 : 3) + 4 * channels;
            // Bits in one channel's granule info: 59 in MPEG 1, and 63 in MPEG 2 and 2.5, which
            // have a wider scalefac_compress and no preflag.
            granuleInfoBits = 59;
        } else {
            // main_data_begin, private_bits
            bit += 8 + (mono ? 1 : 2);
            granuleInfoBits = 63;
        }
        int gain = 0;
        for (int ch = 0; ch < channels; ch++) {
            // part2_3_length (12) and big_values (9) come before global_gain
            int g = readBits(frame, bit + ch * granuleInfoBits + 21, 8);
            if (g > gain) {
                gain = g;
            }
        }
        return gain;
    }

    /**
     * Reads count bits, most significant first, starting at a bit position. For example, offset 0
     * and count 3 on a first byte of 0xA0 (1010 0000) give binary 101 = 5.
     */
    private static int readBits(byte[] data, int bitOffset, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int b = bitOffset + i;
            value = (value << 1) | ((data[b >> 3] >> (7 - (b & 7))) & 0x01);
        }
        return value;
    }

    /**
     * Reads exactly len bytes into buffer at offset; false at the end of the stream.
     */
    private static boolean fill(InputStream in, byte[] buffer, int offset, int len) throws IOException {
        // Loops because read may return fewer bytes than asked. Bytes read before the end stay in
        // the buffer, but the result is false.
        int done = 0;
        while (done < len) {
            int n = in.read(buffer, offset + done, len - done);
            if (n < 0) {
                return false;
            }
            done += n;
        }
        return true;
    }
}
