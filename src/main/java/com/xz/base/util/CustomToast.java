/*
 * Keeps one static Toast, a main-thread Handler and one pending cancel task, all shared by every
 * caller.
 */
package com.xz.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast that stays up for a given number of milliseconds instead of the two fixed lengths. A new
 * call replaces the toast still showing, so repeated calls (e.g. while dragging) do not pile up.
 */
public class CustomToast {

    private static Toast mToast = null;
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static final Runnable mCancel = new Runnable() {
        @Override
        public void run() {
            if (mToast != null) {
                mToast.cancel();
                // Cleared so the next call does not cancel a toast that is already gone.
                mToast = null;
            }
        }
    };

    public static void showToast(Context context, String text, int duration) {
        // Dropping the pending cancel first stops an earlier call's timer from cutting the new
        // toast short.
        mHandler.removeCallbacks(mCancel);
        if (mToast != null) {
            mToast.cancel();
        }
        // The system shows a toast for at most its own length; the posted cancel cuts it to
        // duration ms.
        mToast = Toast.makeText(context, text,
                duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        mToast.show();
        mHandler.postDelayed(mCancel, duration);
    }
}
