/*
 * Wraps a plain Dialog whose window holds one layout with no title bar; placement and size come
 * from window attributes set once in the constructor. Callers look up views with getView and wire
 * them, then call show, hide or dismiss, which all forward to the same Dialog instance.
 */
package com.xz.base.core.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A dialog without title whose whole content is the given layout. It sits at the bottom of the
 * screen at full width unless another gravity is given. The views are inflated at construction,
 * so getView works before show().
 */
public class CustomAlertDialog {

    private Dialog mDialog;
    private View mContentView;

    public CustomAlertDialog(Context context, int layoutId) {
        this(context, layoutId, Gravity.BOTTOM);
    }

    public CustomAlertDialog(Context context, int layoutId, int gravity) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated against a parent so the layout root keeps the width it declares.
        mContentView = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
        // Passing the inflated root's own layout params keeps the size the layout declares when it
        // becomes the dialog's content.
        mDialog.setContentView(mContentView, mContentView.getLayoutParams());

        Window window = mDialog.getWindow();
        // The layout draws its own background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(gravity);
        WindowManager.LayoutParams params = window.getAttributes();
        // Only bottom gravity spans the full width; any other gravity, such as Gravity.CENTER,
        // wraps the content horizontally. The height always wraps.
        params.width = gravity == Gravity.BOTTOM ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * A view of the layout by id, null when the layout has none.
     */
    public View getView(int id) {
        return mContentView.findViewById(id);
    }

    public void show() {
        mDialog.show();
    }

    public void hide() {
        // hide only hides the window, so a later show brings back the same views; dismiss ends the
        // dialog.
        mDialog.hide();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
