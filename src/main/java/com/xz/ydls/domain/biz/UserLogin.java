/*
 * Runs a two-step sign-in dialog: one button asks the server to send a code to the entered phone,
 * and the other submits the phone and code. Both requests go through the IBizInterface taken once
 * in the constructor and run as AsyncUtil tasks, with results toasted on completion. On a
 * successful login the user is written to SharePreferenceUtil before the listener fires, which
 * lets callers such as SetCrbt read it back. The dialog closes only on success or cancel, so
 * failed attempts can be retried in place.
 */
package com.xz.ydls.domain.biz;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.xz.base.core.AsyncUtil;
import com.xz.base.core.ui.listeners.OnRefreshListener;
import com.xz.base.core.ui.view.CustomAlertDialog;
import com.xz.base.model.net.resp.BaseResp;
import com.xz.base.util.LogUtil;
import com.xz.base.util.MsgUtil;
import com.xz.base.util.StringUtil;
import com.xz.ydls.R;
import com.xz.ydls.access.impls.BizInterfaceFactory;
import com.xz.ydls.access.interfaces.IBizInterface;
import com.xz.ydls.access.model.resp.LoginResp;
import com.xz.ydls.domain.entity.RingItem;
import com.xz.ydls.domain.entity.User;
import com.xz.ydls.util.SharePreferenceUtil;

/**
 * Sign-in by phone number and SMS code. After a successful login the user is stored and the
 * listener is called with (null, null, the ring item given here), so the caller can go on with
 * what needed the user.
 */
public class UserLogin {

    private static final String TAG = "UserLogin";

    private Activity mActivity;
    private RingItem mRingItem;
    private IBizInterface mBizInterface;
    private OnRefreshListener<Integer, Integer, RingItem> mOnRefreshListener;
    private CustomAlertDialog mDialog;
    /**
     * Kept as fields because the click handlers read the text when tapped, not when the dialog is
     * built.
     */
    private EditText et_phone;
    private EditText et_code;

    public UserLogin(Activity activity, RingItem ringItem) {
        mActivity = activity;
        mRingItem = ringItem;
        mBizInterface = BizInterfaceFactory.getBizInterface(activity);
    }

    public void setOnRefreshListener(OnRefreshListener<Integer, Integer, RingItem> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Each call creates a fresh dialog and replaces mDialog, so a successful login dismisses only
     * the latest one.
     */
    public void showDialog() {
        mDialog = new CustomAlertDialog(mActivity, R.layout.dialog_user_login, Gravity.CENTER);
        et_phone = (EditText) mDialog.getView(R.id.et_login_phone);
        et_code = (EditText) mDialog.getView(R.id.et_login_code);
        Button btn_get_code = (Button) mDialog.getView(R.id.btn_login_get_code);
        Button btn_login = (Button) mDialog.getView(R.id.btn_login);
        Button btn_cancel = (Button) mDialog.getView(R.id.btn_login_cancel);

        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a phone made only of spaces is rejected here without sending a
                // request.
                String phone = et_phone.getText().toString().trim();
                if (StringUtil.isBlank(phone)) {
                    MsgUtil.toastShort(mActivity, "请输入手机号码");
                    return;
                }
                sendLoginCode(phone);
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_phone.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                if (StringUtil.isBlank(phone)) {
                    MsgUtil.toastShort(mActivity, "请输入手机号码");
                    return;
                }
                // The phone is checked before the code, so when both are empty only the phone
                // prompt appears.
                if (StringUtil.isBlank(code)) {
                    MsgUtil.toastShort(mActivity, "请输入验证码");
                    return;
                }
                login(phone, code);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    private void sendLoginCode(final String phone) {
        AsyncUtil.invoke(new AsyncUtil.SyncTask() {
            BaseResp resp = null;

            @Override
            public void work() throws Exception {
                resp = mBizInterface.sendLoginCode(phone);
            }

            @Override
            public void onTaskComplete() {
                // A false flag shows the server's message instead; the dialog stays open either
                // way.
                if (resp.isFlag()) {
                    MsgUtil.toastShort(mActivity, "验证码已发送");
                } else {
                    MsgUtil.toastShort(mActivity, resp.getMessage());
                }
            }

            @Override
            public void onError(Exception ex) {
                LogUtil.error(TAG, "发送验证码失败", ex);
                MsgUtil.toastShort(mActivity, "验证码发送失败，请检查网络");
            }
        });
    }

    private void login(final String phone, final String code) {
        AsyncUtil.invoke(new AsyncUtil.SyncTask() {
            LoginResp resp = null;

            @Override
            public void work() throws Exception {
                resp = mBizInterface.login(phone, code);
            }

            @Override
            public void onTaskComplete() {
                // Success needs both a true flag and a user; a true flag with no user is treated
                // as failure and shows the message.
                if (resp.isFlag() && resp.getUser() != null) {
                    User user = resp.getUser();
                    // When the reply's user has no phone, the number typed in is filled in, so
                    // later calls such as verifySet in SetCrbt get a phone.
                    if (StringUtil.isBlank(user.getPhone())) {
                        user.setPhone(phone);
                    }
                    // Stored before the listener runs, since listeners read the user from
                    // preferences rather than from the call.
                    SharePreferenceUtil.getInstance(mActivity).setUser(user);
                    mDialog.dismiss();
                    MsgUtil.toastShort(mActivity, "登录成功");
                    if (mOnRefreshListener != null) {
                        // Type and subType are null here, so listeners must not unbox them to int.
                        mOnRefreshListener.onRefresh(null, null, mRingItem);
                    }
                } else {
                    MsgUtil.toastShort(mActivity, resp.getMessage());
                }
            }

            @Override
            public void onError(Exception ex) {
                // Network and other exceptions are logged and toasted, and the dialog stays open
                // for another try.
                LogUtil.error(TAG, "登录失败", ex);
                MsgUtil.toastShort(mActivity, "登录失败，请检查网络");
            }
        });
    }
}
