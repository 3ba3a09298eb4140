/*
 * Hides the soft keyboard for the window that holds a given view, looking up the input method
 * service through the view's context.
 */
package com.xz.base.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewUtil {

    /**
     * Hides the soft keyboard shown for the window that holds the view.
     */
    public static void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token ties the request to the view's window; flag 0 sets none of the hide
            // restrictions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
