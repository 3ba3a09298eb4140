/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase of the pull-to-refresh library
 * (the served library lacks the project's showLoadCompleteFooterView): what a pull-to-refresh view
 * offers, with the refresh modes and the listener.
 */
package com.handmark.pulltorefresh.library;

import android.view.View;

public interface PullToRefreshBase<T extends View> {

    /** Which pulls start a refresh. */
    enum Mode {
        /**
         * Only two of the library's modes; the library's Mode also has DISABLED, PULL_FROM_END and
         * MANUAL_REFRESH_ONLY.
         */
        PULL_FROM_START, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == BOTH;
        }
    }

    interface OnRefreshListener2<V extends View> {
        /** A drag down while the list was at its top. */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** A drag up while the list was at its end. */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    void setMode(Mode mode);

    void setOnRefreshListener(OnRefreshListener2<T> listener);

    /** Ends the refresh under way, so the next pull can start another. */
    void onRefreshComplete();
}
