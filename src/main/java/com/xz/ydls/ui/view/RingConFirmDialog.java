/*
 * Dialog with one button that closes it. show sets the shared AppConstant.IsClipComplete flag
 * before displaying.
 */
package com.xz.ydls.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.xz.ydls.AppConstant;
import com.xz.ydls.R;

/**
 * Tells that the clip has been saved. Showing it marks the clip as complete, so the editor's back
 * button then leaves without asking.
 */
public class RingConFirmDialog extends Dialog {

    public RingConFirmDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ring_confirm);

        Button btn_confirm = (Button) findViewById(R.id.btn_ring_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The flag is set on every show, not on the button press, and this class never clears it.
        AppConstant.IsClipComplete = true;
        super.show();
    }
}
