/*
 * Base activity holding a header, a lazily inflated empty view and a helper that stops playback.
 * mTitle, mRequestClickListener and vs_empty are each read at a single point, so later changes to
 * them have no effect there. stopPlayer posts the same stop event that BizService listens for.
 */
package com.xz.ydls.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.xz.base.core.widget.LoadingProgressDialog;
import com.xz.ydls.R;
import com.xz.ydls.domain.event.EventObject;
import com.xz.ydls.domain.event.PlayerEventData;

import de.greenrobot.event.EventBus;

/**
 * Base of the screens whose layout starts with the header (ll_header_left back area and
 * tv_header_title). A subclass sets its content view, fills mTitle, mRequestClickListener and
 * vs_empty in initView, then calls super.initView; init runs initView and then initData.
 */
public class BaseWithHeaderActivity extends Activity {
	protected Context mContext;
	/** 标题文字 */
	protected String mTitle;
	/** Receives the header back clicks and the retry clicks on the empty view. */
	protected View.OnClickListener mRequestClickListener;
	protected LoadingProgressDialog mLoadingProgressDialog;
	/** Empty / error view, inflated the first time showOrHideView has nothing to show. */
	protected ViewStub vs_empty;
	/** 是否为刷新 (a load started by a pull gesture) */
	protected boolean mIsRefresh;
	/** 数据是否已加载 */
	protected boolean mIsLoaded;
	/** 是否可点击重新加载 */
	protected boolean mIsReload;

	private View mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a field so subclasses and their anonymous listeners can use the activity as a
		// Context.
		mContext = this;
	}

	/**
	 * onCreate does not call init. A subclass calls it after setContentView, because initView
	 * looks up views in that content.
	 */
	public void init(Bundle savedInstanceState) {
		initView(savedInstanceState);
		initData(savedInstanceState);
	}

	/** Shows mTitle in the header and sends the header back clicks to mRequestClickListener. */
	public void initView(Bundle savedInstanceState) {
		TextView tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		// mTitle is read only here, so changing it later does not update the header.
		tv_header_title.setText(mTitle);
		View ll_header_left = findViewById(R.id.ll_header_left);
		// The empty view's hint gets the same listener, so one listener handles both back and
		// retry and can tell them apart by the view passed in.
		ll_header_left.setOnClickListener(mRequestClickListener);
	}

	public void initData(Bundle savedInstanceState) {
	}

	/**
	 * count > 0 shows list and hides the empty view; otherwise hides list and shows the empty view
	 * with msgRes in its tv_error_hint, whose clicks go to mRequestClickListener.
	 */
	public void showOrHideView(int count, int msgRes, View list) {
		// Zero and negative counts both show the empty view.
		if (count > 0) {
			list.setVisibility(View.VISIBLE);
			if (mEmptyView != null) {
				mEmptyView.setVisibility(View.GONE);
			}
		} else {
			list.setVisibility(View.GONE);
			// A ViewStub can be inflated only once, so the inflated view is kept and reused.
			// vs_empty must be set by the first empty result, or this line throws.
			if (mEmptyView == null) {
				mEmptyView = vs_empty.inflate();
				// The retry listener is bound only at inflation, so mRequestClickListener must
				// already be set when a list first comes back empty.
				mEmptyView.findViewById(R.id.tv_error_hint).setOnClickListener(mRequestClickListener);
			}
			TextView tv_error_hint = (TextView) mEmptyView.findViewById(R.id.tv_error_hint);
			tv_error_hint.setText(msgRes);
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}

	/** 停止播放 */
	protected void stopPlayer() {
		// The stop runs later, on the main thread in BizService, and a stop with no current player
		// is ignored there.
		EventBus.getDefault().post(new EventObject<PlayerEventData>("player_stop", new PlayerEventData()));
	}
}
