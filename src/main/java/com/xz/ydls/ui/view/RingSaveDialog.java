/*
 * Dialog that collects a clip's title, author and description and hands them back through a
 * Message prepared by the caller. The title field is prefilled with the given name and limited to
 * ClientVersion's maximum input length. Author and description are trimmed but may be empty.
 * KindToName is a static lookup that needs no dialog instance.
 */
package com.xz.ydls.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.xz.base.util.ClientVersion;
import com.xz.base.util.MsgUtil;
import com.xz.ydls.R;

/**
 * Asks for the title, author and description of a clip before it is saved. Save hands
 * String[]{title, author, description} to the caller through the given message; an empty title is
 * refused. Cancel only closes.
 */
public class RingSaveDialog extends Dialog {

    private Activity mActivity;
    private String mOriginalName;
    /**
     * Its obj is overwritten on save before it goes to its target Handler. Cancel never sends it,
     * so the caller gets no reply then.
     */
    private Message mResponse;
    private EditText et_title;
    private EditText et_author;
    private EditText et_description;

    /**
     * Name of a file kind as stored in the MediaStore flags: 0 music, 1 alarm, 2 notification,
     * 3 ringtone.
     */
    public static String KindToName(int kind) {
        // Any code outside 0 to 3, e.g. -1 or 4, falls to the default label.
        switch (kind) {
            case 0:
                return "音乐";
            case 1:
                return "闹铃";
            case 2:
                return "通知";
            case 3:
                return "铃声";
            default:
                return "未知";
        }
    }

    public RingSaveDialog(Activity activity, Resources resources, String title, Message response) {
        super(activity);
        mActivity = activity;
        // Kept until onCreate, which fills the title field with it. A null name leaves the field
        // empty.
        mOriginalName = title;
        mResponse = response;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ring_save);

        et_title = (EditText) findViewById(R.id.et_ring_title);
        et_author = (EditText) findViewById(R.id.et_ring_author);
        et_description = (EditText) findViewById(R.id.et_ring_description);
        Button btn_save = (Button) findViewById(R.id.btn_ring_save);
        Button btn_cancel = (Button) findViewById(R.id.btn_ring_cancel);

        // The filter also cuts the pre-filled name to the allowed length.
        int maxWords = ClientVersion.getInstance().getMaxInputWords(mActivity);
        // LengthFilter counts characters and is set only on the title field, e.g. with a limit of
        // 20 a 30-character name keeps its first 20. Author and description have no limit.
        et_title.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxWords)});
        if (mOriginalName != null) {
            et_title.setText(mOriginalName);
            // The cursor uses the field's actual length rather than mOriginalName's, because the
            // filter may have cut the text, and selecting past its end would throw.
            et_title.setSelection(et_title.getText().length());
        }

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes a title of only spaces count as empty, so "   " is refused
                // like "".
                String title = et_title.getText().toString().trim();
                if (title.length() == 0) {
                    MsgUtil.toastShort(mActivity, "请输入铃声名称");
                    return;
                }
                // The order is fixed: index 0 is the title, 1 the author, 2 the description.
                // Author and description may be empty strings but are never null.
                mResponse.obj = new String[]{title,
                        et_author.getText().toString().trim(),
                        et_description.getText().toString().trim()};
                mResponse.sendToTarget();
                dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
