/*
 * Holds the parameters of a PCM audio stream and maps the raw sample width and channel count onto
 * android.media.AudioFormat constants for playback.
 */
package com.xz.ydls.domain.entity;

import android.media.AudioFormat;

import java.io.Serializable;

public class AudioParam implements Serializable {
    private static final long serialVersionUID = 824177297005127783L;

    /**
     * Kept as a long; nothing here derives it from the other fields.
     */
    private long mBitRate;

    private int mBitsFormat;

    private int mBitsPerSample;

    private int mSampleBit;

    private int mChannel;

    private int mFrameCount = 0;

    private int mFrameSize;

    /**
     * Defaults to one channel until setChannel runs, while getChannel stays 0 until then.
     */
    private int mChannelCount = 1;

    /**
     * Starts at 0 and changes only through setFileHeaderLength.
     */
    private int mFileHeaderLength = 0;

    public void setFileHeaderLength(int fileHeaderLength) {
        mFileHeaderLength = fileHeaderLength;
    }

    public int getFileHeaderLength() {
        return mFileHeaderLength;
    }

    public void setBitrate(long bit) {
        mBitRate = bit;
    }

    public long getBitRate() {
        return mBitRate;
    }

    /**
     * Whatever bitsPerSample is passed, the assignments after the branch leave getFormat at 16-bit
     * PCM and getBitsPerSample at 16.
     */
    public void setBitsPerSample(int bitsPerSample) {

        if (bitsPerSample >= 16) {
            mBitsFormat = AudioFormat.ENCODING_PCM_16BIT;
        } else {
            mBitsFormat = AudioFormat.ENCODING_PCM_8BIT;
        }

        mBitsFormat = AudioFormat.ENCODING_PCM_16BIT;
        mBitsPerSample = 16;

    }

    public int getBitsPerSample() {
        return mBitsPerSample;
    }

    public int getFormat() {
        return mBitsFormat;
    }

    /**
     * Stored as given, separate from the bits-per-sample value above.
     */
    public void setSampleBit(int sample) {
        mSampleBit = sample;
    }

    public int getSampleBit() {
        return mSampleBit;
    }

    /**
     * getChannel returns the stereo configuration for two or more channels and mono otherwise.
     * getChannelCount keeps the raw count that was passed in.
     */
    public void setChannel(int channel) {

        if (channel >= 2) {
            mChannel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        } else {
            mChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        }

        mChannelCount = channel;
    }

    public int getChannelCount() {
        return mChannelCount;
    }

    public int getChannel() {
        return mChannel;
    }

    public void setFrameSize(int frameSize) {
        mFrameSize = frameSize;
    }

    public int getFrameSize() {
        return mFrameSize;
    }

    public void setFrameCount(int frameCount) {
        mFrameCount = frameCount;
    }

    public int getFrameCount() {
        return mFrameCount;
    }
}
