/*
 * An ImageView with three states: the state picks the image resource, and onDraw draws a ring over
 * it. startProAnim records an uptime start and a total time; onDraw and isComplete derive progress
 * from the elapsed time rather than from a timer. onDraw keeps redrawing through
 * postInvalidateOnAnimation until the ring is full.
 */
package com.xz.base.core.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Play button of a list row. Not playing it shows the play icon; playing it shows the pause image
 * with a progress ring that fills over the given time; loading it shows the pause image with a
 * turning arc.
 */
public class PlayButton extends ImageView {
	private static final int STATE_IDLE = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_PLAYING = 2;

	/** ms for one turn of the loading arc */
	private static final int LOADING_ROUND = 1000;
	private static final int RING_COLOR = 0xFFF9672B;

	private int mState = STATE_IDLE;
	private int mPlayIconRes;
	private int mPauseImgRes;
	private long mStartTime;// 进度开始的时刻 (uptime)
	private int mTotalTime;// 进度走完所用的毫秒数
	private boolean mIsComplete;// 进度是否走完了
	private final Paint mPaint;
	private final RectF mOval = new RectF();

	public PlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		mPaint.setColor(RING_COLOR);
	}

	/** Sets the play icon and shows the not-playing look; a running progress stops. */
	public void setPlayStatusIcon(int resId) {
		mPlayIconRes = resId;
		// Goes through stopProAnim so the icon is applied at once and any playing ring ends.
		stopProAnim();
	}

	/** Sets the image shown while playing or loading. */
	public void setPauseBgImg(int resId) {
		mPauseImgRes = resId;
		updateImage();
	}

	/** Shows the playing look with a ring that fills from empty over time ms. */
	public void startProAnim(int time) {
		mState = STATE_PLAYING;
		mTotalTime = time;
		mStartTime = SystemClock.uptimeMillis();
		mIsComplete = false;
		updateImage();
		invalidate();
	}

	/**
	 * Stops the progress and shows the play icon. A progress stopped after its time has run out
	 * counts as complete.
	 */
	public void stopProAnim() {
		// Completion is latched here because once the state leaves STATE_PLAYING, isComplete no
		// longer checks the elapsed time. For example, with a total of 3000 ms, stopping at 3200
		// ms stays complete, while stopping at 2500 ms does not.
		if (mState == STATE_PLAYING && getElapsed() >= mTotalTime) {
			mIsComplete = true;
		}
		mState = STATE_IDLE;
		updateImage();
		invalidate();
	}

	/** Shows the loading look until startProAnim or stopProAnim. */
	public void showLoading() {
		mState = STATE_LOADING;
		// A new load clears the latched completion of the previous track.
		mIsComplete = false;
		updateImage();
		invalidate();
	}

	public boolean isPlaying() {
		return mState == STATE_PLAYING;
	}

	/** Whether the last progress ran its whole time. */
	public boolean isComplete() {
		return mIsComplete || (mState == STATE_PLAYING && getElapsed() >= mTotalTime);
	}

	private long getElapsed() {
		return SystemClock.uptimeMillis() - mStartTime;
	}

	private void updateImage() {
		int resId = mState == STATE_IDLE ? mPlayIconRes : mPauseImgRes;
		// A resource id of 0, meaning none has been set, leaves the current image unchanged.
		if (resId != 0) {
			setImageResource(resId);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mState == STATE_IDLE) {
			return;
		}
		// The oval is inset by half the stroke so the ring is not clipped at the padded edges.
		float inset = mPaint.getStrokeWidth() / 2;
		mOval.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset,
				getHeight() - getPaddingBottom() - inset);
		if (mState == STATE_LOADING) {
			// The start angle turns 360 degrees every LOADING_ROUND ms, and the -90 offset puts
			// the 0 ms start at the top. For example, 250 ms into a turn, the quarter arc starts
			// at 3 o'clock.
			float start = (SystemClock.uptimeMillis() % LOADING_ROUND) * 360f / LOADING_ROUND;
			canvas.drawArc(mOval, start - 90, 90, false, mPaint);
			postInvalidateOnAnimation();
		} else {
			// A zero or negative total shows a full ring at once. For example, 1500 ms into a 3000
			// ms total gives 0.5, a half ring from the top.
			float fraction = mTotalTime > 0 ? Math.min(1f, (float) getElapsed() / mTotalTime) : 1f;
			canvas.drawArc(mOval, -90, 360 * fraction, false, mPaint);
			// Redrawing stops once the ring is full.
			if (fraction < 1f) {
				postInvalidateOnAnimation();
			}
		}
	}
}
