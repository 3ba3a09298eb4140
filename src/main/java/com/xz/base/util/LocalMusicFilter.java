/*
 * Each filterRealTime call takes a snapshot of the source list and starts a new thread that
 * collects the matching items. A shared volatile request counter lets each newer call silence
 * older threads still running. Results arrive on those background threads, so the listener must
 * move them to the UI thread itself before touching views.
 */
package com.xz.base.util;

import com.xz.ydls.domain.entity.AudioInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters the local audio list by a search text on a background thread.
 */
public class LocalMusicFilter {

    public interface OnContextFilterResult {
        void onFilterResult(List<AudioInfo> list);
    }

    private final List<AudioInfo> mSource;
    private final OnContextFilterResult mListener;

    // number of the newest request; an older request that finishes later is not delivered
    private volatile int mRequestNo = 0;

    /**
     * The source list is held, not copied, so later changes to it are seen by later filters.
     */
    public LocalMusicFilter(List<AudioInfo> source, OnContextFilterResult l) {
        mSource = source;
        mListener = l;
    }

    /**
     * Matches every item with AudioInfo.isMatch against the upper-cased text, in list order, and
     * hands the matches to the listener as an ArrayList on the filtering thread. The source is
     * copied on the calling thread before the filter thread starts. Only the newest request
     * reports.
     */
    public void filterRealTime(String text) {
        final String key = text == null ? "" : text.toUpperCase(Locale.getDefault());
        final List<AudioInfo> items = new ArrayList<AudioInfo>(mSource);
        // Incremented before the thread starts, and the worker reads it through volatile. For
        // example, calls 1, 2 and 3 in quick succession leave only request 3 reporting.
        final int requestNo = ++mRequestNo;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AudioInfo> result = new ArrayList<AudioInfo>();
                for (AudioInfo info : items) {
                    // Checked before each item, so a superseded search stops early instead of
                    // scanning the rest of the list.
                    if (requestNo != mRequestNo) {
                        return;
                    }
                    if (info != null && info.isMatch(key)) {
                        result.add(info);
                    }
                }
                // Checked again so a request overtaken after its loop ended still stays silent.
                if (requestNo == mRequestNo && mListener != null) {
                    mListener.onFilterResult(result);
                }
            }
        }).start();
    }
}
