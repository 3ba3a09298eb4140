/*
 * Presets a ProgressDialog as an endless spinner with a fixed loading message. The caller decides
 * whether the back key cancels it; a touch outside never does.
 */
package com.xz.base.core.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * An indeterminate "loading" spinner dialog. show, hide and dismiss are the Dialog ones; dismiss
 * may be called from any thread.
 */
public class LoadingProgressDialog extends ProgressDialog {

    public LoadingProgressDialog(Context context, boolean cancelable) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setIndeterminate(true);
        setMessage("正在加载...");
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }
}
