/*
 * Draws a vertical letter index beside a ListView whose adapter is a SectionIndexer. Touching or
 * dragging maps the touch y to one of the equal-height rows of the character table. It then shows
 * that character in the attached TextView, highlights it, and scrolls the list to that section's
 * position. One second after any other touch action, the TextView is hidden. Outside code moves
 * the highlight through the setSelectIndex methods, and after the bar's own setSelection the next
 * setSelectIndexByChar call is skipped once. setListView and setTextView must be called before
 * touch input, because both targets are used unchecked.
 */
package com.xz.base.core.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.xz.base.util.DeviceInformation;
import com.xz.base.util.DisplayUtil;

public class SideBar extends View {

	private char[] mCharTable;

	/**
	 * Baseline y for each character, built lazily in onDraw and sized to mCharTable.
	 */
	private float[] mYPosTable;

	private SectionIndexer mSectionIndexter = null;

	private ListView mListView = null;

	private TextView mDialogText = null;

	/**
	 * View height, which onTouchEvent reads directly if no draw has happened yet.
	 */
	private int mHight = 0;

	/**
	 * Index into mCharTable of the character drawn in the highlight color.
	 */
	private int mSelectIndex = 0;

	/**
	 * A value of -1 means the text size is not yet computed; the first draw sets it.
	 */
	private int mTextSize = -1;

	Paint mPaint = new Paint();

	private Context mContext = null;

	private int mDeaultColor = 0xFFF349A6;

	private Handler mHandler = null;

	private DisapearRunnable mDisRunnable = null;

	// whether the list view selection was just set by this side bar
	private boolean mSetSelect = false;

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setHighLightColor(int color) {
		mDeaultColor = color;
	}

	private void init() {
		mCharTable = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
				'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
				'V', 'W', 'X', 'Y', 'Z', '#' };
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.WHITE);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setAntiAlias(true);
		mHandler = new Handler();
		mDisRunnable = new DisapearRunnable();
	}

	public void setListView(Context context, ListView lv) {
		mContext = context;
		mListView = lv;
		mSectionIndexter = (SectionIndexer) lv.getAdapter();
	}

	public void setTextView(TextView textView) {
		mDialogText = textView;
	}

	public void setSelectIndex(int selectIndex) {
		mSelectIndex = selectIndex;
		invalidate();
	}

	/**
	 * Maps A to Z onto 0 to 25, which matches the default table, and maps any other character to
	 * 0. If the last selection came from this bar, the call only clears the flag.
	 */
	public void setSelectIndexByChar(char ch) {
		if (mSetSelect) {
			mSetSelect = false;
		} else {
			if (ch >= 'A' && ch <= 'Z') {
				mSelectIndex = ch - 'A';
			} else {
				mSelectIndex = 0;
			}
			invalidate();
		}
	}

	/**
	 * Suits tables with extra leading entries: A to Z is shifted by revisePos, which is at least
	 * 1. For example, 'C' with revisePos 2 gives 2 + 2 = 4. Other unmatched characters keep the
	 * current index but still redraw.
	 */
	public void setSelectIndexByChar(char ch, int revisePos) {
		if (mSetSelect) {
			mSetSelect = false;
		} else {
			if (revisePos <= 0) {
				revisePos = 1;
			}

			if (ch >= 'A' && ch <= 'Z') {
				mSelectIndex = ch - 'A' + revisePos;
			} else if (ch == '#') {
				mSelectIndex = 1;
			} else if (ch == '\u2606') {// '☆' 对应首项
				mSelectIndex = 0;
			}

			invalidate();
		}
	}

	public boolean isSetSelect() {
		return mSetSelect;
	}

	public void setSelect(boolean setSelect) {
		mSetSelect = setSelect;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int action = event.getAction();
		int y = (int) event.getY();
		if (mHight <= 0) {
			mHight = getHeight();
		}
		// Each row is mHight / length tall. With 540 px and 27 entries, a touch at y = 100 gives
		// 100 / 20 = 5, the letter F. Touches above or below the bar are clamped to the first or
		// last entry.
		int index = (int) (y / ((float) mHight / mCharTable.length));
		if (index >= mCharTable.length) {
			index = mCharTable.length - 1;
		} else if (index < 0) {
			index = 0;
		}
		if (action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_MOVE) {
			if (mSectionIndexter == null) {
				// Picks up the adapter here if it was not yet set when setListView ran.
				mSectionIndexter = (SectionIndexer) mListView.getAdapter();
			}
			if (mSectionIndexter != null) {
				// The char is widened to its code, so 'A' is passed as section 65.
				int pos = mSectionIndexter.getPositionForSection(mCharTable[index]);
				mDialogText.setText(String.valueOf(mCharTable[index]));
				mDialogText.setVisibility(View.VISIBLE);
				mSelectIndex = index;
				invalidate();
				// A position of -1 leaves the list where it is. The flag records that the coming
				// scroll was caused by this bar.
				if (pos != -1) {
					mSetSelect = true;
					mListView.setSelection(pos);
				}
			}
		} else {
			// Removing first keeps a single pending hide, so the text disappears one second after
			// the last such event.
			mHandler.removeCallbacks(mDisRunnable);
			mHandler.postDelayed(mDisRunnable, 1000);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Uses 13 sp, or 11 sp on screens at most 320 high, scaled by the system font scale.
		// Without a context, the raw 13 is used.
		if (mTextSize < 0) {
			mTextSize = 13;
			if (mContext != null) {
				if (DeviceInformation.getDeviceHeight(mContext) <= 320) { // 小屏手机需要减小字体
					mTextSize = 11;
				}
				// 考虑手机上的字体大小设置(大中小)
				float fontScale = DeviceInformation.getFontScale(mContext);
				mTextSize = DisplayUtil.sp2px(mTextSize, fontScale);
			}
			mPaint.setTextSize(mTextSize);
		}
		
		mHight = this.getHeight();
		float posX = getWidth() >> 1;
		// Computed from the first drawn height, and again after setCharTable. Baselines sit three
		// quarters down each row, for example (540 / 27) * 0.75 = 15 px for the first.
		if (mYPosTable == null) {
			int len = mCharTable.length;
			mYPosTable = new float[len];
			for (int i = 0; i < len; i++) {
				mYPosTable[i] = (float) mHight / len * (i + 0.75f);
			}
		}
		for (int i = 0; i < mCharTable.length; i++) {
			if (i == mSelectIndex) {
				mPaint.setColor(mDeaultColor);
			} else {
				mPaint.setColor(Color.WHITE);
			}
			canvas.drawText(String.valueOf(mCharTable[i]), posX, mYPosTable[i], mPaint);
		}
		super.onDraw(canvas);
	}

	public void setCharTable(char[] data) {
		// Clearing the positions makes the next draw recompute baselines for the new table length.
		mCharTable = data;
		mYPosTable = null;
	}

	private class DisapearRunnable implements Runnable {
		@Override
		public void run() {
			mDialogText.setVisibility(View.INVISIBLE);
		}
	}
}
