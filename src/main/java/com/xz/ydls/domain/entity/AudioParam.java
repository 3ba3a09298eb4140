package com.xz.ydls.domain.entity;

import java.io.Serializable;

/**
 * Holds decoding parameters for one audio stream. Frame count and header length start at 0, and
 * channel count starts at 1.
 */
public class AudioParam implements Serializable {
    private static final long serialVersionUID = 824177297005127783L;

    private long mBitRate;

    private int mBitsFormat;

    private int mBitsPerSample;

    private int mSampleBit;

    private int mChannel;

    private int mFrameCount = 0;

    private int mFrameSize;

    private int mChannelCount = 1;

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

    public void setBitsPerSample(int bitsPerSample) {

        if (bitsPerSample >= 16) {
            mBitsFormat = 2;
        } else {
            mBitsFormat = 3;
        }

        mBitsFormat = 2;
        mBitsPerSample = 16;

    }

    public int getBitsPerSample() {
        return mBitsPerSample;
    }

    public int getFormat() {
        return mBitsFormat;
    }

    public void setSampleBit(int sample) {
        mSampleBit = sample;
    }

    public int getSampleBit() {
        return mSampleBit;
    }

    /**
     * getChannel returns code 3 for two or more channels and code 2 otherwise. getChannelCount
     * keeps the raw count that was passed in.
     */
    public void setChannel(int channel) {

        if (channel >= 2) {
            mChannel = 3; // STEREO
        } else {
            mChannel = 2; // MONO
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
