/*
 * Orders a ring as CRBT from a confirmation dialog. Confirming reads the stored user from
 * SharePreferenceUtil. When there is none, it opens UserLogin and resumes from that listener by
 * reading the stored user again, because the listener carries no user. setCrbt then calls
 * verifySet and, only when that reply's flag is true, openSet with the same user id, phone,
 * ringtone type and ring id. Both calls run off the UI thread, and the outcome is toasted.
 */
package com.xz.ydls.domain.biz;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.xz.base.core.AsyncUtil;
import com.xz.base.core.ui.listeners.OnRefreshListener;
import com.xz.base.core.ui.view.CustomAlertDialog;
import com.xz.base.util.MsgUtil;
import com.xz.base.util.StringUtil;
import com.xz.ydls.R;
import com.xz.ydls.access.impls.BizInterfaceFactory;
import com.xz.ydls.access.model.resp.SetCrbtResp;
import com.xz.ydls.domain.entity.RingItem;
import com.xz.ydls.domain.entity.User;
import com.xz.ydls.domain.enums.EnumRingtoneType;
import com.xz.ydls.util.SharePreferenceUtil;

/**
 * Orders a ring item as the user's CRBT (彩铃): after the user confirms, verifySet checks the order
 * and openSet makes it, for the stored user; without a stored user UserLogin comes first.
 */
public class SetCrbt {

	private Activity mActivity;
	private RingItem mRingItem;
	private CustomAlertDialog mDialog;

	public SetCrbt(Activity activity, RingItem ringItem) {
		this.mActivity = activity;
		this.mRingItem = ringItem;
	}

	/** Only a ring item with an id can be ordered. */
	public boolean showButton() {
		return StringUtil.isNotBlank(mRingItem.getId());
	}

	/** Asks to confirm; confirming signs in first when needed, then orders the ring. */
	public void showDialog() {
		mDialog = new CustomAlertDialog(mActivity, R.layout.pop_set_crbt, Gravity.CENTER);
		TextView tv_crbt_name = (TextView) mDialog.getView(R.id.tv_crbt_name);
		Button btn_crbt_cancel = (Button) mDialog.getView(R.id.btn_crbt_cancel);
		Button btn_crbt_confirm = (Button) mDialog.getView(R.id.btn_crbt_confirm);
		tv_crbt_name.setText(mRingItem.getName());

		btn_crbt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		btn_crbt_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm dialog closes in both branches before ordering or signing in starts.
				mDialog.dismiss();
				User user = SharePreferenceUtil.getInstance(mActivity).getUser();
				if (user != null) {
					setCrbt(user);
				} else {
					// Ordering goes on once the login has stored a user.
					UserLogin userLogin = new UserLogin(mActivity, mRingItem);
					userLogin.setOnRefreshListener(new OnRefreshListener<Integer, Integer, RingItem>() {

						@Override
						public void onRefresh(Integer type, Integer subType, RingItem ringItem) {
							// UserLogin stores the user before calling this listener, so reading
							// preferences here finds it; the listener's own arguments are ignored.
							User loginUser = SharePreferenceUtil.getInstance(mActivity).getUser();
							if (loginUser != null) {
								setCrbt(loginUser);
							}
						}
					});
					userLogin.showDialog();
				}
			}
		});

		mDialog.show();
	}

	/** verifySet, then openSet when it passes; the last reply's message (or success / failure) is toasted. */
	private void setCrbt(final User user) {
		AsyncUtil.invoke(new AsyncUtil.SyncTask() {
			SetCrbtResp resp = null;

			@Override
			public void work() throws Exception {
				Integer type = EnumRingtoneType.彩铃.getValue();
				resp = BizInterfaceFactory.getBizInterface(mActivity).verifySet(user.getId(), user.getPhone(), type,
						mRingItem.getId());
				// When verifySet fails, openSet is skipped and resp keeps the verify reply, so its
				// message is the one shown.
				if (resp.isFlag()) {
					resp = BizInterfaceFactory.getBizInterface(mActivity).openSet(user.getId(), user.getPhone(), type,
							mRingItem.getId());
				}
			}

			@Override
			public void onTaskComplete() {
				// A non-blank server message wins; the flag picks the success or failure text only
				// when the message is blank.
				if (StringUtil.isNotBlank(resp.getMessage())) {
					MsgUtil.toastShort(mActivity, resp.getMessage());
				} else {
					MsgUtil.toastShort(mActivity, resp.isFlag() ? "彩铃设置成功" : "彩铃设置失败");
				}
			}

			@Override
			public void onError(Exception ex) {
				// An exception from either call ends up here and shows a generic network message.
				MsgUtil.toastShort(mActivity, R.string.net_error);
			}
		});
	}
}
