/*
 * Builds a per-column height table from the sound file's frame gains lazily in onDraw, then draws
 * it with the selection colours, the borders and the cursor. The wave spans from a fixed dp margin
 * to the width minus that margin. Every time/pixel conversion scales by that span over the song
 * length, so all conversions change whenever the width does. setSoundFile resets the selection to
 * the whole wave and hides the cursor. setParameters and setPlayback only store values, which show
 * on the next draw.
 */
package com.xz.base.core.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.xz.base.util.DisplayUtil;
import com.xz.base.util.soundfile.CheapSoundFile;

/**
 * Draws the loudness of a CheapSoundFile, one vertical line per pixel column, with the whole song
 * fitted between getWaveStart() and getWaveEnd(). Positions handed in and out are x pixels of this
 * view; lengths (pixelsToSeconds, secondsToPixels, ...) are pixel counts from the wave start. The
 * selection set with setParameters is drawn in the accent colour and the rest dimmed; the playback
 * cursor is a line across the whole height. Touches and flings go to the WaveformListener.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();
    }

    /**
     * Space left free on each side of the wave, so that a marker standing on the first or last
     * position stays inside the view.
     */
    private static final int WAVE_MARGIN_DIP = 16;

    private Paint mSelectedLinePaint;
    private Paint mUnselectedLinePaint;
    private Paint mBorderLinePaint;
    private Paint mPlaybackLinePaint;

    private CheapSoundFile mSoundFile;
    /**
     * Normalised loudness (0..1) of each pixel column of the wave, built for the current width.
     */
    private double[] mHeights;
    /**
     * Selection bounds in view x; when colouring columns, the start is inclusive and the end
     * exclusive.
     */
    private int mSelectionStart;
    private int mSelectionEnd;
    private int mPlaybackPos;
    private WaveformListener mListener;
    private GestureDetector mGestureDetector;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);

        mSelectedLinePaint = new Paint();
        mSelectedLinePaint.setAntiAlias(false);
        mSelectedLinePaint.setColor(0xfff9672b);
        mUnselectedLinePaint = new Paint();
        mUnselectedLinePaint.setAntiAlias(false);
        mUnselectedLinePaint.setColor(0xffcccccc);
        mBorderLinePaint = new Paint();
        mBorderLinePaint.setAntiAlias(true);
        mBorderLinePaint.setStrokeWidth(DisplayUtil.dip2px(1.5f, context));
        mBorderLinePaint.setColor(0xfff9672b);
        mPlaybackLinePaint = new Paint();
        mPlaybackLinePaint.setAntiAlias(false);
        mPlaybackLinePaint.setColor(0xff333333);

        mGestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                        if (mListener != null) {
                            mListener.waveformFling(vx);
                        }
                        // onTouchEvent ignores the detector's return value, so returning false
                        // here changes nothing for the touch callbacks.
                        return false;
                    }
                });

        mSoundFile = null;
        mHeights = null;
        mPlaybackPos = -1;
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    public void setSoundFile(CheapSoundFile soundFile) {
        mSoundFile = soundFile;
        // Clearing the table makes the next onDraw rebuild it from the new file.
        mHeights = null;
        mSelectionStart = getWaveStart();
        mSelectionEnd = getWaveEnd();
        mPlaybackPos = -1;
        invalidate();
    }

    public boolean isInitialized() {
        return mSoundFile != null;
    }

    /**
     * View x of the song's beginning.
     */
    public int getWaveStart() {
        return DisplayUtil.dip2px(WAVE_MARGIN_DIP, getContext());
    }

    /**
     * View x of the song's end. Before the first layout the view is taken to be as wide as the
     * screen, as it is laid out in the editor.
     */
    public int getWaveEnd() {
        int width = getWidth();
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // The max keeps at least one pixel between start and end, so the column count and
        // pixelsPerSecond stay positive on a very narrow view. For example, a 1080 px view at
        // density 3 has a 48 px margin, an end at 1032 and a 984-column span.
        return Math.max(getWaveStart() + 1, width - DisplayUtil.dip2px(WAVE_MARGIN_DIP, getContext()));
    }

    /**
     * The first selection covers the whole song.
     */
    public int getFirstStartPos() {
        return getWaveStart();
    }

    public int getFirstEndPos() {
        return getWaveEnd();
    }

    /**
     * Length of the song in seconds: frames times samples per frame over the sample rate.
     */
    private double getSongSeconds() {
        if (mSoundFile == null || mSoundFile.getSampleRate() <= 0) {
            return 0;
        }
        // For example, 1000 frames of 1152 samples at 44100 Hz give about 26.1 s.
        return (double) mSoundFile.getNumFrames() * mSoundFile.getSamplesPerFrame()
                / mSoundFile.getSampleRate();
    }

    private double pixelsPerSecond() {
        double seconds = getSongSeconds();
        // An unset or empty song gives 0, so pixelsToSeconds returns 0 and secondsToPixels and
        // millisecsToPixels return 0 instead of dividing by zero.
        if (seconds <= 0) {
            return 0;
        }
        // For example, 984 columns over 26.1 s gives about 37.7 pixels per second.
        return (getWaveEnd() - getWaveStart()) / seconds;
    }

    public double pixelsToSeconds(int pixels) {
        double pps = pixelsPerSecond();
        if (pps <= 0) {
            return 0;
        }
        return pixels / pps;
    }

    public int secondsToPixels(double seconds) {
        // Adding 0.5 before the cast rounds non-negative values to the nearest pixel; for example,
        // 10 s at 37.7 px/s gives 377.
        return (int) (seconds * pixelsPerSecond() + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixelsToSeconds(pixels) * 1000.0 + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        return (int) (msecs * 0.001 * pixelsPerSecond() + 0.5);
    }

    /**
     * Frame index at that time, e.g. 1.0 s of a 44.1 kHz MP3 (1152 samples a frame) gives 38.
     */
    public int secondsToFrames(double seconds) {
        // Guards the division below; with no file loaded, every time maps to frame 0.
        if (mSoundFile == null || mSoundFile.getSamplesPerFrame() <= 0) {
            return 0;
        }
        return (int) (seconds * mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame() + 0.5);
    }

    /**
     * The selection, as view x of its start and end.
     */
    public void setParameters(int start, int end) {
        mSelectionStart = start;
        mSelectionEnd = end;
    }

    /**
     * View x of the playback cursor; -1 hides it.
     */
    public void setPlayback(int pos) {
        mPlaybackPos = pos;
    }

    public int getPlayback() {
        return mPlaybackPos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event before the switch, so on a fling, waveformFling reaches the
        // listener before waveformTouchEnd for the same up event.
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.waveformTouchStart(event.getX());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mListener != null) {
                    mListener.waveformTouchMove(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.waveformTouchEnd();
                }
                break;
        }
        // Always consumed, so the view receives the whole gesture even without a listener.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width changes the column count, so the table is dropped and rebuilt on the next
        // draw.
        mHeights = null;
    }

    /**
     * One value per pixel column: the loudest frame gain falling in that column, divided by the
     * loudest gain of the song.
     */
    private void computeHeights() {
        int columns = getWaveEnd() - getWaveStart();
        mHeights = new double[columns];
        int numFrames = mSoundFile.getNumFrames();
        int[] gains = mSoundFile.getFrameGains();
        // With no frames or no gains, the table stays all zeros, and onDraw draws a flat row of
        // one-pixel marks.
        if (numFrames <= 0 || gains == null) {
            return;
        }
        // Frames beyond the end of the gains array are ignored, so indexing never passes it.
        numFrames = Math.min(numFrames, gains.length);
        double maxGain = 0;
        for (int i = 0; i < numFrames; i++) {
            maxGain = Math.max(maxGain, gains[i]);
        }
        // An all-silent song also leaves zeros, and this check avoids dividing by zero below.
        if (maxGain <= 0) {
            return;
        }
        for (int x = 0; x < columns; x++) {
            // Frames map to columns by integer proportion, computed in long so x times numFrames
            // cannot overflow. For example, 1000 frames over 984 columns give column 0 frame 0
            // only, and column 983 frames 998 and 999.
            int first = (int) ((long) x * numFrames / columns);
            int last = (int) ((long) (x + 1) * numFrames / columns);
            // With more columns than frames, a range can be empty; it then takes the single frame
            // at first, so no column is blank. For example, 100 frames over 984 columns: column 5
            // gets first 0 and last 0, and shows frame 0.
            if (last <= first) {
                last = first + 1;
            }
            int peak = 0;
            for (int f = first; f < last && f < numFrames; f++) {
                peak = Math.max(peak, gains[f]);
            }
            mHeights[x] = peak / maxGain;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSoundFile == null) {
            return;
        }
        int waveStart = getWaveStart();
        // The table is rebuilt when it is missing or its length no longer matches the current
        // span.
        if (mHeights == null || mHeights.length != getWaveEnd() - waveStart) {
            computeHeights();
        }

        int height = getMeasuredHeight();
        int center = height / 2;
        // One pixel is kept back so that a full column ends at the bottom edge: height 200 gives
        // center 100 and maxHalf 99, a line from 1 to 200.
        int maxHalf = center - 1;

        for (int i = 0; i < mHeights.length; i++) {
            int x = waveStart + i;
            Paint paint = (x >= mSelectionStart && x < mSelectionEnd)
                    ? mSelectedLinePaint : mUnselectedLinePaint;
            int half = (int) (mHeights[i] * maxHalf);
            canvas.drawLine(x, center - half, x, center + 1 + half, paint);
        }

        // The borders are drawn after the columns so they lie on top of them.
        canvas.drawLine(mSelectionStart, 0, mSelectionStart, height, mBorderLinePaint);
        canvas.drawLine(mSelectionEnd, 0, mSelectionEnd, height, mBorderLinePaint);

        if (mPlaybackPos >= 0) {
            canvas.drawLine(mPlaybackPos, 0, mPlaybackPos, height, mPlaybackLinePaint);
        }

        if (mListener != null) {
            // Runs last on every draw, after the wave, borders and cursor are on the canvas.
            mListener.waveformDraw();
        }
    }
}
