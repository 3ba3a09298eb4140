/*
 * A focusable ImageView that passes its touch, focus, key and draw events to one MarkerListener,
 * which owns the marker's position and moves it. Without a listener, touches and keys fall through
 * to ImageView's default handling. onKeyDown and onKeyUp share the step counter mVelocity: every
 * key down, including auto-repeats, raises it, and any key up resets it to zero.
 */
package com.xz.base.core.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A draggable selection marker of the clip editor. Touches are reported with raw screen x, since
 * the marker itself moves while it is dragged. Left and right keys report a step that grows while
 * the key is held; the centre key reports enter.
 */
public class MarkerView extends ImageView {

    public interface MarkerListener {
        void markerTouchStart(MarkerView marker, float pos);

        void markerTouchMove(MarkerView marker, float pos);

        void markerTouchEnd(MarkerView marker);

        void markerFocus(MarkerView marker);

        void markerLeft(MarkerView marker, int velocity);

        void markerRight(MarkerView marker, int velocity);

        void markerEnter(MarkerView marker);

        void markerKeyUp();

        void markerDraw();
    }

    /**
     * Key repeats since the last key up.
     */
    private int mVelocity;
    /**
     * The single receiver of all events; it stays null until setListener is called.
     */
    private MarkerListener mListener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        mVelocity = 0;
        mListener = null;
    }

    public void setListener(MarkerListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                mListener.markerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.markerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.markerTouchEnd(this);
                break;
        }
        // Once a listener is set, every action is consumed, so the view keeps receiving the move
        // and up events of a gesture it started.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && mListener != null) {
            mListener.markerFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mListener != null) {
            // Runs after the image is drawn, on every redraw of the marker.
            mListener.markerDraw();
        }
    }

    /**
     * The step is 1 on the first press and grows with the square root of the repeats.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The counter rises on every key down, even for keys not handled below and when no
        // listener is set.
        mVelocity++;
        // The integer division happens before the square root. Repeat 1 gives sqrt(1) = 1, repeats
        // 2 and 3 give sqrt(2), cast to 1, repeat 6 gives sqrt(4) = 2, and repeat 16 gives sqrt(9)
        // = 3.
        int velocity = (int) Math.sqrt(1 + mVelocity / 2);
        if (mListener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                mListener.markerLeft(this, velocity);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                mListener.markerRight(this, velocity);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                mListener.markerEnter(this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A key up of any key resets the step, so the next press starts again at 1.
        mVelocity = 0;
        if (mListener != null) {
            mListener.markerKeyUp();
        }
        return super.onKeyUp(keyCode, event);
    }
}
