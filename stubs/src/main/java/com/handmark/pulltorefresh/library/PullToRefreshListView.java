/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshListView of the pull-to-refresh library
 * (the served library lacks the project's showLoadCompleteFooterView): a ListView that calls its
 * OnRefreshListener2 when dragged down at its top or, in mode BOTH, up at its end.
 * One refresh at a time: the next starts after onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

/**
 * This stub is itself the ListView. In the library, PullToRefreshListView is a layout that wraps a
 * ListView reached through getRefreshableView, and it shows a loading header or footer while
 * refreshing, which this stub never draws.
 */
public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<ListView> mListener;
    private boolean mRefreshing = false;
    private TextView mLoadCompleteFooter;
    private boolean mFooterShown = false;
    /** Least drag, in pixels, that counts as a pull. */
    private final int mPullDistance;
    private float mDownY;
    private boolean mDownAtTop;
    private boolean mDownAtEnd;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
    }

    @Override
    public void setMode(Mode mode) {
        mMode = mode;
        // With pulling from the end allowed there is more to load: the "all loaded" footer goes.
        if (mode.permitsPullFromEnd() && mFooterShown) {
            removeFooterView(mLoadCompleteFooter);
            mFooterShown = false;
        }
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener2<ListView> listener) {
        mListener = listener;
    }

    @Override
    public void onRefreshComplete() {
        // This only clears the flag. In the library it also resets the header or footer layout
        // shown during the refresh.
        mRefreshing = false;
    }

    /** Adds a footer saying that everything is loaded, once. */
    public void showLoadCompleteFooterView() {
        if (mFooterShown) {
            return;
        }
        if (mLoadCompleteFooter == null) {
            mLoadCompleteFooter = new TextView(getContext());
            mLoadCompleteFooter.setText("已全部加载");
            mLoadCompleteFooter.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            mLoadCompleteFooter.setPadding(padding, padding, padding, padding);
        }
        addFooterView(mLoadCompleteFooter, null, false);
        mFooterShown = true;
    }

    /** Watches the gesture here rather than in onTouchEvent, which misses the down on a clickable row. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mDownAtTop = isAtTop();
            mDownAtEnd = isAtEnd();
            break;
        case MotionEvent.ACTION_UP:
            float dy = ev.getY() - mDownY;
            if (mListener != null && !mRefreshing) {
                if (dy >= mPullDistance && mDownAtTop && mMode.permitsPullFromStart()) {
                    mRefreshing = true;
                    mListener.onPullDownToRefresh(this);
                } else if (-dy >= mPullDistance && mDownAtEnd && mMode.permitsPullFromEnd()) {
                    mRefreshing = true;
                    mListener.onPullUpToRefresh(this);
                }
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        if (getChildCount() == 0) {
            return true;
        }
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop();
    }

    private boolean isAtEnd() {
        int count = getCount();
        if (getChildCount() == 0 || count == 0) {
            return true;
        }
        View last = getChildAt(getChildCount() - 1);
        return getLastVisiblePosition() >= count - 1 && last.getBottom() <= getHeight() - getListPaddingBottom();
    }
}
