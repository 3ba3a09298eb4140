/*
 * Fetches one ring's audio with afinal's FinalHttp and mirrors the progress into the list row.
 * download() reports initialisation, then either stops early when the target file already exists
 * or starts an asynchronous transfer. That transfer's callbacks draw the progress and report the
 * result, and stop() cancels through the saved HttpHandler. mIsDownloading is the shared state: it
 * is set before the transfer starts and cleared on success, failure or stop, and it makes stop do
 * nothing when no transfer runs.
 */
package com.xz.ydls.domain.biz;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xz.base.core.ui.listeners.OnRefreshListener;
import com.xz.base.util.LogUtil;
import com.xz.ydls.R;
import com.xz.ydls.domain.entity.RingItem;
import com.xz.ydls.domain.enums.EnumBizType;
import com.xz.ydls.domain.enums.EnumDownloadRefreshType;
import com.xz.ydls.util.BizUtil;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * Downloads a ring item's play_url to BizUtil.buildLocalFilePath, showing the progress in the
 * row's ll_download. Each step reaches the listener as onRefresh(EnumBizType.下载 value,
 * EnumDownloadRefreshType value, item).
 */
public class DownloadRing {
	public static final String TAG = "DownloadRing";

	private Context mContext;
	private RingItem mRingItem;
	private View mConvertView;
	private OnRefreshListener<Integer, Integer, RingItem> mListener;
	/**
	 * Assigned only when a transfer starts; stop reaches it only while mIsDownloading is true.
	 */
	private HttpHandler<File> mHttpHandler;
	private boolean mIsDownloading;

	public DownloadRing(Context context, RingItem ringItem, View convertView) {
		this.mContext = context;
		this.mRingItem = ringItem;
		this.mConvertView = convertView;
	}

	public void setOnRefreshListener(OnRefreshListener<Integer, Integer, RingItem> listener) {
		this.mListener = listener;
	}

	/** 下载前初始化, then 铃音文件已存在 when the file is there, else 下载成功 or 下载失败 after the download. */
	public void download() {
		fireRefresh(EnumDownloadRefreshType.下载前初始化.getValue());

		final String filePath = BizUtil.buildLocalFilePath(mRingItem);
		if (new File(filePath).exists()) {
			fireRefresh(EnumDownloadRefreshType.铃音文件已存在.getValue());
			return;
		}

		// Set before the call so that stop can cancel even before onStart arrives.
		mIsDownloading = true;
		mHttpHandler = new FinalHttp().download(mRingItem.getPlay_url(), filePath, new AjaxCallBack<File>() {

			@Override
			public void onStart() {
				LogUtil.debug(TAG, "开始下载：" + mRingItem.getPlay_url());
				showProgress(0);
			}

			@Override
			public void onLoading(long count, long current) {
				// When count is zero or negative the bar stays where it is. Example: 30000 of
				// 120000 bytes gives 3000000 / 120000 = 25; the product is a long, so large files
				// do not overflow before the division.
				if (count > 0) {
					showProgress((int) (current * 100 / count));
				}
			}

			@Override
			public void onSuccess(File file) {
				mIsDownloading = false;
				showProgress(100);
				fireRefresh(EnumDownloadRefreshType.下载成功.getValue());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				mIsDownloading = false;
				LogUtil.error(TAG, "下载失败：" + mRingItem.getPlay_url() + ", " + errorNo + ", " + strMsg, t);
				fireRefresh(EnumDownloadRefreshType.下载失败.getValue());
			}
		});
	}

	/** Cancels a running download (取消下载); does nothing when none runs. */
	public void stop() {
		if (mIsDownloading) {
			mIsDownloading = false;
			mHttpHandler.stop();
			fireRefresh(EnumDownloadRefreshType.取消下载.getValue());
		}
	}

	/**
	 * Looks the views up on every call, so the row passed in must contain pb_download and
	 * tv_download_progress.
	 */
	private void showProgress(int percent) {
		ProgressBar pb_download = (ProgressBar) mConvertView.findViewById(R.id.pb_download);
		TextView tv_download_progress = (TextView) mConvertView.findViewById(R.id.tv_download_progress);
		pb_download.setProgress(percent);
		tv_download_progress.setText(percent + "%");
	}

	private void fireRefresh(int subType) {
		if (mListener != null) {
			mListener.onRefresh(EnumBizType.下载.getValue(), subType, mRingItem);
		}
	}
}
