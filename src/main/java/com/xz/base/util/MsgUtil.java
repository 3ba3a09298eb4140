/*
 * Shows short or long system toasts from a string or a string resource. Each call makes a new
 * Toast, so rapid calls queue one after another, unlike CustomToast.
 */
package com.xz.base.util;

import android.content.Context;
import android.widget.Toast;

public class MsgUtil {

    public static void toastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
