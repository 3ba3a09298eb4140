/*
 * Shows the audio files found on the device, lets the user narrow them by typed text or jump by
 * first letter with a side index, and opens a tapped file in LocalMusicEditActivity after decoding
 * it on a worker thread. The scan result reaches onLoadLocalAudioComplete, which sorts it and
 * fills both mTotalAudioInfos, the full set, and mAudioInfos, the set the list shows. Typed text
 * goes to LocalMusicFilter, whose matches come back through onFilterResult. Blank text restores
 * the full set. Every change to the lists and views is made on the thread that owns mHandler,
 * through its messages or posted runnables.
 */
package com.xz.ydls.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.xz.base.core.ui.view.SideBar;
import com.xz.base.core.widget.LoadingProgressDialog;
import com.xz.base.util.AudioInfoHelper;
import com.xz.base.util.LocalMusicFilter;
import com.xz.base.util.MsgUtil;
import com.xz.base.util.PingYinUtil;
import com.xz.base.util.StringUtil;
import com.xz.base.util.ViewUtil;
import com.xz.base.util.soundfile.CheapSoundFile;
import com.xz.ydls.GlobalApp;
import com.xz.ydls.R;
import com.xz.ydls.adapter.LocalAudioAdapter;
import com.xz.ydls.domain.entity.AudioInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalMusicActivity extends Activity implements AudioInfoHelper.OnGetLocalAudioListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener, LocalMusicFilter.OnContextFilterResult {

	/**
	 * Message codes handled by mHandler. They share a numeric range with QUERY_MAX_ID, so none may
	 * equal it.
	 */
	private static final int SEARCH_FLITER_END = 100001;
	private static final int CREATE_MUSICFILE_ERROR = 100002;
	private static final int CREATE_MUSICFILE_SUCCESS = 100003;
	private static final int SERACH_NO_TEXT_OPERATE = 100004;

	private AudioInfoHelper mLocalSearchEngine = null;

	/**
	 * Full sorted scan result. It is only changed in place and never reassigned, so the reference
	 * given to LocalMusicFilter in onCreate stays the one that later scans fill.
	 */
	private ArrayList<AudioInfo> mTotalAudioInfos = new ArrayList<AudioInfo>();

	public static final int QUERY_MAX_ID = 100000;

	/**
	 * Rows the adapter shows. The adapter holds this instance, so filtering and restoring must
	 * clear and refill it rather than replace it.
	 */
	private ArrayList<AudioInfo> mAudioInfos = new ArrayList<AudioInfo>();

	private LoadingProgressDialog mProgressDialog;

	private LocalAudioAdapter mAdapter;

	private ListView mListView;

	private EditText mSearchEditText;

	private TextView tv_notice_number;

	private View mClearEditView, mReScanBtn;

	private SideBar mIndexBar;
	private TextView mTxtOverlay;// 弹出的松开后隐藏的提示信息

	private ImageView iv_back;

	private int mScrollState;// 滚动状态

	private DisapearRunnable mDisapearThread;// 松开后滚动停止时运行的Runnable
	private LocalMusicFilter mLocalMusicFilter;

	private CheapSoundFile mSoundFile;
	public static final String AUDIOINFO = "audioinfo";
	private boolean mLoadingKeepGoing;
	/**
	 * Item last tapped. The success message reads it after the worker thread finishes, so a second
	 * tap before then changes which item is sent to the edit screen.
	 */
	private AudioInfo mCurItem;

	/**
	 * Runs the messages from the text watcher, the filter callback and the decode thread on the
	 * thread that created the activity. That lets them touch views safely.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_FLITER_END:
				onFliteSuccess(msg);
				break;

			case CREATE_MUSICFILE_ERROR:
				Toast.makeText(getBaseContext(), "裁剪出错了", Toast.LENGTH_SHORT).show();
				break;
			
			case CREATE_MUSICFILE_SUCCESS:
				// The decoded file reaches the edit screen through GlobalApp, not the Intent.
				if (mLoadingKeepGoing) {
					GlobalApp.getInstance().setCheapSoundFile(mSoundFile);
					final Intent mIntent = new Intent(getBaseContext(), LocalMusicEditActivity.class);
					mIntent.putExtra(AUDIOINFO, mCurItem);
					startActivity(mIntent);
				}
				break;

			case SERACH_NO_TEXT_OPERATE:
				reInitList();
				mListView.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			final String content = s.toString();

			// With blank text the full list comes back and the keyboard and cursor are hidden. Any
			// other text is sent to the filter, whose answer arrives later through onFilterResult.
			if (StringUtil.isEmptyOrWhiteBlack(content)) {
				mClearEditView.setVisibility(View.INVISIBLE);
				ViewUtil.hideInputMethod(mClearEditView);
				mHandler.sendEmptyMessage(SERACH_NO_TEXT_OPERATE);
				mSearchEditText.setCursorVisible(false);
			} else {
				mClearEditView.setVisibility(View.VISIBLE);

				// 根据输入的内容即时的showViewbySearchText
				mLocalMusicFilter.filterRealTime(content);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_audio);

		mProgressDialog = new LoadingProgressDialog(this, true);
		mProgressDialog.show();

		mClearEditView = findViewById(R.id.clear_edit);
		mSearchEditText = ((EditText) findViewById(R.id.edit));
		mSearchEditText.setOnClickListener(this);
		mClearEditView.setOnClickListener(this);
		mSearchEditText.addTextChangedListener(mTextWatcher);

		tv_notice_number = (TextView) findViewById(R.id.tv_notice_number);
		mListView = (ListView) findViewById(R.id.local_audio_list);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		mIndexBar = (SideBar) findViewById(R.id.sideBar);
		mIndexBar.setHighLightColor(getResources().getColor(R.color.color_f9672b));
		mIndexBar.setListView(getBaseContext(), mListView);
		mTxtOverlay = (TextView) findViewById(R.id.index_char);
		mIndexBar.setTextView(mTxtOverlay);
		mReScanBtn = findViewById(R.id.restart_scan);
		mReScanBtn.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		mDisapearThread = new DisapearRunnable();

		startScan();
		// The lists are only filled inside a runnable posted to mHandler, which cannot run before
		// onCreate returns. This means the filter exists by the time they hold data.
		mLocalMusicFilter = new LocalMusicFilter(mTotalAudioInfos, this);
	}

	private void startScan() {

		// 启动目录扫描
		mLocalSearchEngine = new AudioInfoHelper();
		mLocalSearchEngine.start(getBaseContext(), this, true);
	}

	private void reInitList() {
		// Before any scan has found files there is nothing to restore, and the shown list is left
		// as it is.
		if (mTotalAudioInfos == null || mTotalAudioInfos.isEmpty()) {
			return;
		}

		mAudioInfos.clear();
		mAudioInfos.addAll(mTotalAudioInfos);
		tv_notice_number.setText("" + mTotalAudioInfos.size());
		// mAdapter stays null until the first scan that finds files reaches updateView.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(0);
		}
	}

	/**
	 * Builds a fresh adapter over mAudioInfos on each successful scan, rebinds the side index to
	 * the list and hides the loading dialog.
	 */
	private void updateView() {
		tv_notice_number.setText("" + mAudioInfos.size());
		mAdapter = new LocalAudioAdapter(getBaseContext(), mAudioInfos, -1);
		mListView.setAdapter(mAdapter);
		mIndexBar.setListView(getBaseContext(), mListView);
		mProgressDialog.hide();
	}

	public void onLoadLocalAudioComplete(final ArrayList<AudioInfo> l) {
		// This system property makes Arrays and Collections sorting use the older merge sort. That
		// sort does not throw when the compareTo of AudioInfo is inconsistent. The setting is
		// process-wide.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		if (l != null && l.size() > 0) {
			Collections.sort(l);
		}
		// The sort runs on the calling thread and only the list swap is posted to mHandler. A null
		// or empty result empties both lists, hides the list and shows a toast.
		mHandler.post(new Runnable() {

			public void run() {
				if (l != null && l.size() > 0) {
					mAudioInfos.clear();
					mAudioInfos.addAll(l);
					mTotalAudioInfos.clear();
					mTotalAudioInfos.addAll(l);
					mListView.setVisibility(View.VISIBLE);
					updateView();
				} else {
					mAudioInfos.clear();
					mTotalAudioInfos.clear();
					mListView.setVisibility(View.GONE);
					mProgressDialog.hide();
					MsgUtil.toastShort(getBaseContext(), "没有扫描到本地音频文件");
				}
			}
		});
	}

	/**
	 * Hides the letter overlay only if scrolling is still idle when it runs. It runs 500 ms after
	 * the list stops, so if a scroll started in between, the overlay stays visible.
	 */
	private class DisapearRunnable implements Runnable {
		public void run() {
			if (mScrollState == SCROLL_STATE_IDLE) {
				mTxtOverlay.setVisibility(View.GONE);
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores positions outside mAudioInfos and then starts decoding the chosen file.
		if (position > -1 && position < mAudioInfos.size()) {
			mCurItem = mAudioInfos.get(position);
			operateMusicFile();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;

		case R.id.clear_edit:
			// Clearing the text fires the TextWatcher, which restores the full list.
			mSearchEditText.setText("");
			mClearEditView.setVisibility(View.INVISIBLE);
			break;

		case R.id.edit:
			mSearchEditText.setCursorVisible(true);
			break;

		case R.id.restart_scan:
			// Clears the search and scans again. The new result replaces both lists in
			// onLoadLocalAudioComplete.
			mSearchEditText.setText("");
			mClearEditView.setVisibility(View.INVISIBLE);
			startScan();
			break;

		default:
			break;
		}
	}

	public void onFilterResult(List<AudioInfo> list) {
		// Drops any filter result still waiting in the queue, so only the newest one is applied
		// when several arrive before the handler runs.
		mHandler.removeMessages(SEARCH_FLITER_END);
		mHandler.sendMessage(mHandler.obtainMessage(SEARCH_FLITER_END, list));
	}

	@SuppressWarnings("all")
	private void operateMusicFile() {
		if (mCurItem != null) {
			mLoadingKeepGoing = true;
			final String path = mCurItem.mPath;
			final File f = new File(path);
			// A missing or zero-length file is refused before any thread is started. The decode
			// then counts as failed if it throws, returns null or reports a sample rate of 0.
			if (!(f.exists() && f.length() > 0)) {
				Toast.makeText(getBaseContext(), "文件不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			Thread mLoadSoundFileThread = new Thread() {
				public void run() {
					try {
						mSoundFile = CheapSoundFile.create(path, null);
						if (mSoundFile == null || mSoundFile.getSampleRate() == 0) {
							mHandler.sendEmptyMessage(CREATE_MUSICFILE_ERROR);
							return;
						}
					} catch (final Exception e) {
						mHandler.sendEmptyMessage(CREATE_MUSICFILE_ERROR);
						return;
					}
					mHandler.sendEmptyMessage(CREATE_MUSICFILE_SUCCESS);
				}
			};
			mLoadSoundFileThread.start();
		}
	}

	private void onFliteSuccess(Message msg) {
		@SuppressWarnings("unchecked")
		final ArrayList<AudioInfo> list = (ArrayList<AudioInfo>) msg.obj;

		if (list.isEmpty()) {
			mListView.setVisibility(View.GONE);
			tv_notice_number.setText("0");
		} else {
			mListView.setVisibility(View.VISIBLE);
			mAudioInfos.clear();
			mAudioInfos.addAll(list);

			tv_notice_number.setText("" + list.size());
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(0);
		}
	}

	private void finishOpeningSoundFile() {

		final Intent i = new Intent();
		i.putExtra(AUDIOINFO, mCurItem);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * The overlay is shown while the list moves. On idle, any pending hide is removed before a new
	 * one is posted, so only one timer is ever queued.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollState == SCROLL_STATE_IDLE) {
			mHandler.removeCallbacks(mDisapearThread);// 去除之前的
			mHandler.postDelayed(mDisapearThread, 500);
		} else {
			mTxtOverlay.setVisibility(View.VISIBLE);
		}

	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// When the side bar set the position itself, its flag is cleared and the overlay and index
		// are left alone for that callback. Otherwise the first character of the first visible
		// item drives both. For example, "B" shows "B", while "3" shows "#".
		if (mIndexBar != null && mIndexBar.isSetSelect()) {
			mIndexBar.setSelect(false);
		} else if (mAudioInfos != null && mAudioInfos.size() > 0) {
			final String firstSpell = mAudioInfos.get(firstVisibleItem).getFirstChar();

			// An empty first character shows "#" and returns before the side bar index is updated.
			if (firstSpell.length() <= 0) {
				mTxtOverlay.setText("#");
				return;
			}

			final char c = firstSpell.charAt(0);
			if (PingYinUtil.isLetter(c)) {
				mTxtOverlay.setText(String.valueOf(c));
			} else {
				mTxtOverlay.setText("#");
			}
			mIndexBar.setSelectIndexByChar(c);// 设置选中的index(根据首字母确定listview首项)
		}
	}
}
