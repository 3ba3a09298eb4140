/*
 * List adapter for ring items. It binds each row's name, author, optional description, download
 * area and play button, and shows either a selection checkbox or a change button depending on the
 * static MyClipActivity.ISEDIT flag. Play clicks post player_play, player_pause or player_resume
 * events on EventBus. The adapter registers itself with the BizService as player listener and
 * drives whichever PlayButton it last stored from those callbacks. The change button either opens
 * the SetCrbt dialog, sets a local clip directly, or starts a DownloadRing with this adapter as
 * its refresh listener; onRefresh then sets the downloaded file as the ring.
 */
package com.xz.ydls.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xz.base.core.adapter.MyBaseAdapter;
import com.xz.base.core.adapter.ViewHolder;
import com.xz.base.core.player.AbsPlayer;
import com.xz.base.core.ui.listeners.OnPlayerListener;
import com.xz.base.core.ui.listeners.OnRefreshListener;
import com.xz.base.core.ui.view.PlayButton;
import com.xz.base.util.MsgUtil;
import com.xz.base.util.NetUtil;
import com.xz.base.util.StringUtil;
import com.xz.ydls.GlobalApp;
import com.xz.ydls.R;
import com.xz.ydls.domain.biz.DownloadRing;
import com.xz.ydls.domain.biz.SetCrbt;
import com.xz.ydls.domain.biz.SetLocalRing;
import com.xz.ydls.domain.entity.RingItem;
import com.xz.ydls.domain.enums.EnumBizType;
import com.xz.ydls.domain.enums.EnumDownloadRefreshType;
import com.xz.ydls.domain.enums.EnumPathType;
import com.xz.ydls.domain.enums.EnumPlayState;
import com.xz.ydls.domain.enums.EnumRingtoneType;
import com.xz.ydls.domain.event.EventObject;
import com.xz.ydls.domain.event.PlayerEventData;
import com.xz.ydls.service.BizService;
import com.xz.ydls.ui.activity.MyClipActivity;
import com.xz.ydls.util.BizUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * listview公用adapter
 * 
 */
public class ChangeColorRingAdapter extends MyBaseAdapter<RingItem> implements
		OnPlayerListener, OnRefreshListener<Integer, Integer, RingItem> {
	/**
	 * This adapter's own list, which click handlers and resetData index.
	 */
	public List<RingItem> mList;
	/**
	 * Row view three parents above the clicked change button, handed to DownloadRing.
	 */
	private View mConvertView;
	private Activity mActivity;
	private String mTag;
	/**
	 * Item last played or whose change button was clicked. initPlayBtn and playMusic compare it by
	 * reference, not by content.
	 */
	private RingItem mCurrentItem;
	/**
	 * Reassigned on every convert call and on every play click, so player callbacks act on
	 * whichever button was assigned last.
	 */
	private PlayButton mPlayButton;
	private BizService mBizService = null;
	private DownloadRing mDownloadRing;
	private SetCrbt mSetCrbt;
	private SetLocalRing mSetLocalRing;
	/**
	 * Set in playMusic. Together with mCurrentItem it decides between resuming and playing from
	 * the start.
	 */
	private boolean mIsPlaying;
	/**
	 * View type from the constructor; statistics compares it with EnumPathType.推荐 to pick the
	 * event name.
	 */
	private Integer mState = null;
	/**
	 * Ringtone type (EnumRingtoneType value) that selects the change-button behaviour and the
	 * statistics event.
	 */
	private Integer mType = null;

	/**
	 * The same list object goes to the base class and into mList, so flags set through mList are
	 * on the items the rows bind.
	 */
	public ChangeColorRingAdapter(Activity context, List<RingItem> list,
			int layoutId, String tag, Integer type, Integer viewType) {
		super(context, list, layoutId);
		mActivity = context;
		mTag = tag;
		mType = type;
		this.mState = viewType;
		mList = list;
		System.out.println(mTag);
	}

	@Override
	public void convert(ViewHolder holder, final RingItem item) {
		LinearLayout ll_all_layout = holder.getView(R.id.ll_all_layout);
		RelativeLayout rl_description = holder.getView(R.id.rl_description);
		RelativeLayout rl_change_button = holder.getView(R.id.rl_change_button);
		TextView tv_change = holder.getView(R.id.tv_change);
		final PlayButton btn_play = holder.getView(R.id.btn_play);
		LinearLayout ll_download = holder.getView(R.id.ll_download);
		final CheckBox cb_select = holder.getView(R.id.cb_select);
		final LinearLayout ll_select = holder.getView(R.id.ll_select);
		if (mType.equals(EnumRingtoneType.剪辑.getValue())) {
			tv_change.setText("设铃声");
		}
		// The edit flag is read only while binding, so a change shows up only after the rows are
		// rebound.
		if (MyClipActivity.ISEDIT) {
			ll_select.setVisibility(View.VISIBLE);
			rl_change_button.setVisibility(View.GONE);
		} else {
			ll_select.setVisibility(View.GONE);
			rl_change_button.setVisibility(View.VISIBLE);
		}
		// Checked state lives on the item, so a recycled row shows the right state after
		// rebinding.
		cb_select.setChecked(item.isChecked());
		// Tapping the surrounding area toggles the box by hand and mirrors the result into the
		// item at the holder's position.
		ll_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (cb_select.isChecked()) {
					cb_select.setChecked(false);
					mList.get(holder.getPosition()).setChecked(false);
				} else {
					cb_select.setChecked(true);
					mList.get(holder.getPosition()).setChecked(true);
				}
			}
		});

		// A direct tap has already toggled the box, so its new state is copied to the item.
		cb_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				mList.get(holder.getPosition()).setChecked(cb.isChecked());
			}
		});
		holder.setText(R.id.tv_music_name, item.getName());
		holder.setText(R.id.tv_singer_name, item.getAuthor());
		if (StringUtil.isBlank(item.getDescription())) {
			rl_description.setVisibility(View.GONE);
		} else {
			rl_description.setVisibility(View.VISIBLE);
			holder.setText(R.id.tv_description, item.getDescription());
		}
		if (!item.isDownloading()) {
			ll_download.setVisibility(View.GONE);
		} else {
			ll_download.setVisibility(View.VISIBLE);
		}

		// Tags carry the bound item so the click handlers can recover it from the clicked view.
		rl_change_button.setTag(item);
		btn_play.setTag(item);
		ll_all_layout.setTag(item);

		btn_play.setPlayStatusIcon(R.drawable.icon_play_start_gray_normal);

		// For ring-back tones, SetCrbt decides whether the change button shows. INVISIBLE keeps
		// its layout space.
		if (mType.intValue() == EnumRingtoneType.彩铃.getValue()) {
			mSetCrbt = new SetCrbt((Activity) this.mContext, item);
			if (mSetCrbt.showButton()) {
				rl_change_button.setVisibility(View.VISIBLE);
			} else {
				rl_change_button.setVisibility(View.INVISIBLE);
			}
		}
		mBizService = GlobalApp.getBizService();
		// Registered again on every bind, so this adapter receives the player callbacks.
		mBizService.setPlayerListener(this);
		mPlayButton = btn_play;
		initPlayBtn(holder, item);

		btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playMusic(v);
			}
		});

		// Tapping the row plays through its play button and stops the most recent download.
		ll_all_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playMusic(v.findViewById(R.id.btn_play));
				resetDownload();
			}
		});
		rl_change_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A clip already on the device is set from its local file; otherwise it is
				// downloaded below.
				if (mType.equals(EnumRingtoneType.剪辑.getValue())
						&& BizUtil.isDownlaodedOrCached((RingItem) v.getTag())) {
					RingItem ringClipItem = (RingItem) v.getTag();
					SetLocalRing mSetLocalRing = new SetLocalRing(mActivity);
					mSetLocalRing.setLocalRing(BizUtil.buildLocalFilePath(ringClipItem),
							ringClipItem.getName());
				} else {
					// Everything below the two checks requires a network connection or a copy
					// already on the device.
					statistics();
					RingItem ringItem = (RingItem) v.getTag();
					mCurrentItem = ringItem;
					if (!(NetUtil.isNetworkConnected(mContext)
							|| BizUtil.isDownlaodedOrCached(ringItem))) {
						MsgUtil.toastLong(mContext, R.string.net_error);
						return;
					}
					// Ring-back tones go through the SetCrbt dialog instead of a download.
					if (mType.intValue() == EnumRingtoneType.彩铃.getValue()) {
						BizUtil.statistics(mContext, item, "change_crbt");
						mSetCrbt = new SetCrbt((Activity) mContext, item);
						mSetCrbt.showDialog();
					} else if (mType.intValue() == EnumRingtoneType.剪辑
							.getValue()) {
						if (!(NetUtil.isNetworkConnected(mContext) || BizUtil
								.isDownlaodedOrCached(ringItem))) {
							MsgUtil.toastShort(mContext, R.string.net_error);
							return;
						}
						// Opened plus downloading makes convert show the download area for this
						// row.
						ringItem.setOpened(true);
						ringItem.setDownloading(true);
						// Relies on the button sitting three levels below the row view; a change
						// to the layout nesting changes which view DownloadRing gets.
						mConvertView = (View) v.getParent().getParent()
								.getParent();
						mDownloadRing = new DownloadRing(mContext, ringItem,
								mConvertView);
						mDownloadRing
								.setOnRefreshListener(ChangeColorRingAdapter.this);
						mDownloadRing.download();
					} else {
						// Outside the clip type, the flags on all rows are cleared first so only
						// this row shows its download area.
						resetData();
						ringItem.setOpened(true);
						ringItem.setDownloading(true);
						mConvertView = (View) v.getParent().getParent()
								.getParent();
						mDownloadRing = new DownloadRing(mContext, ringItem,
								mConvertView);
						mDownloadRing
								.setOnRefreshListener(ChangeColorRingAdapter.this);
						mDownloadRing.download();
					}
				}

			}
		});

	}

	/**
	 * The view must be a PlayButton tagged with its item. If that item is playing and is the
	 * current one, it pauses. Otherwise, after the network check, it resumes when mIsPlaying is
	 * set, the item is the current one and the button has not completed, and plays from the start
	 * in every other case. Example: tap A, it plays; tap A again, it pauses; tap A again, it
	 * resumes; tap B, it plays from the start.
	 */
	private void playMusic(View view) {
		RingItem ringItem = (RingItem) view.getTag();
		// Clears opened and downloading on every row, so any visible download area is hidden after
		// the rebind.
		resetData();

		ringItem.setOpened(true);
		mPlayButton = (PlayButton) view;
		if (mPlayButton.isPlaying() && mCurrentItem == ringItem) {
			// 暂停当前歌曲
			PlayerEventData eventData = new PlayerEventData(ringItem);
			EventBus.getDefault().post(
					new EventObject<PlayerEventData>(
							"player_pause", eventData));
		} else {

			if (!(NetUtil.isNetworkConnected(mContext) || BizUtil
					.isDownlaodedOrCached(ringItem))) {
				MsgUtil.toastLong(mContext, R.string.net_error);
				return;
			}

			PlayerEventData eventData = new PlayerEventData(ringItem);
			if (mIsPlaying && mCurrentItem == ringItem
					&& !mPlayButton.isComplete()) {
				// 歌曲继续播放
				EventBus.getDefault().post(
						new EventObject<PlayerEventData>(
								"player_resume", eventData));
			} else {
				// 歌曲从头开始播放
				EventBus.getDefault().post(
						new EventObject<PlayerEventData>(
								"player_play", eventData));
			}
		}
		// Records the item and rebinds, so initPlayBtn draws the player state on the current row.
		mIsPlaying = true;
		mCurrentItem = ringItem;
		notifyDataSetChanged();
	}

	/**
	 * Sends one event, named from the ringtone type and whether the path is 推荐 (otherwise the
	 * _from_collected variant). The clip type sends nothing, and a null type or state skips it.
	 */
	public void statistics() {
		if (mType == null || mState == null) {
			return;
		}
		if (mType.equals(EnumRingtoneType.彩铃.getValue())) {
			if (mState.equals(EnumPathType.推荐.getValue())) {
				BizUtil.statistics(mContext, null, "visit_mine_change_crbt");
			} else {
				BizUtil.statistics(mContext, null,
						"visit_mine_change_crbt_from_collected");
			}
		}
		if (mType.equals(EnumRingtoneType.来电.getValue())) {
			if (mState.equals(EnumPathType.推荐.getValue())) {
				BizUtil.statistics(mContext, null, "visit_mine_change_calling");
			} else {
				BizUtil.statistics(mContext, null,
						"visit_mine_change_calling_from_collected");
			}
		}
		if (mType.equals(EnumRingtoneType.闹铃.getValue())) {
			if (mState.equals(EnumPathType.推荐.getValue())) {
				BizUtil.statistics(mContext, null, "visit_mine_change_alarm");
			} else {
				BizUtil.statistics(mContext, null,
						"visit_mine_change_alarm_from_collected");
			}
		}
		if (mType.equals(EnumRingtoneType.短信.getValue())) {
			if (mState.equals(EnumPathType.推荐.getValue())) {
				BizUtil.statistics(mContext, null, "visit_mine_change_sms");
			} else {
				BizUtil.statistics(mContext, null,
						"visit_mine_change_sms_from_collected");
			}
		}

	}

	/**
	 * Opened and downloading are cleared on every item in mList.
	 */
	private void resetData() {
		for (int i = 0; i < mList.size(); i++) {
			mList.get(i).setOpened(false);
			mList.get(i).setDownloading(false);
		}
	}

	/**
	 * Only the last DownloadRing started is stopped.
	 */
	private void resetDownload() {
		if (mDownloadRing != null) {
			mDownloadRing.stop();
		}
	}

	// 初始化歌曲播放按钮
	private void initPlayBtn(ViewHolder holder, RingItem ringItem) {
		// Only the current item's button reflects the player: PLAYING starts the progress
		// animation over the duration, PREPARE or OPENING shows loading, and any other state shows
		// the start icon. With no player, the default icon set in convert remains.
		if (ringItem != null && ringItem == mCurrentItem) {
			boolean buffering = false;// 是否正在缓冲

			AbsPlayer player = mBizService.getCurrentPlayer();
			if (player != null) {
				EnumPlayState playState = player.getState();

				buffering = playState == EnumPlayState.PREPARE
						|| playState == EnumPlayState.OPENING;

				if (playState == EnumPlayState.PLAYING) {
					int time = player.getDuration();
					mPlayButton.startProAnim(time);
				} else if (buffering) {
					mPlayButton.showLoading();
				} else {
					mPlayButton
							.setPlayStatusIcon(R.drawable.icon_play_start_gray_normal);
				}
				mPlayButton.setPauseBgImg(R.drawable.icon_play_pause_gray_normal);
			}
		}
	}

	@Override
	public void onStarted(int duration) {
		// A zero duration is ignored. Otherwise the animation is restarted so no earlier animation
		// stays running.
		if (mPlayButton == null || duration == 0)
			return;
		mPlayButton.stopProAnim(); // 清理动画
		mPlayButton.startProAnim(duration);// 开启动画
		notifyDataSetChanged();
	}

	@Override
	public void onPaused() {
		if (null != mPlayButton) {
			mPlayButton.stopProAnim();
		}
	}

	@Override
	public void onResumed(int currentTime) {
		if (null != mPlayButton) {
			mPlayButton.startProAnim(currentTime);
		}
	}

	@Override
	public void onStopped(boolean isCompleted) {
		// A stop or completion switches to the selected start icon and rebinds.
		if (null != mPlayButton) {
			mPlayButton
					.setPlayStatusIcon(R.drawable.icon_play_start_gray_select);
			mPlayButton.stopProAnim();
			notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh(Integer type, Integer sub_type, RingItem ringItem) {

		// Only download events are handled. Cancel, success, failure and file-exists are end
		// states, so they clear downloading to hide the row's download area. Pre-download init
		// only rebinds.
		if (type.intValue() == EnumBizType.下载.getValue()) {

			if (sub_type.intValue() == EnumDownloadRefreshType.取消下载
					.getValue()
					|| sub_type.intValue() == EnumDownloadRefreshType.下载成功
							.getValue()
					|| sub_type.intValue() == EnumDownloadRefreshType.下载失败
							.getValue()
					|| sub_type.intValue() == EnumDownloadRefreshType.铃音文件已存在
							.getValue()) {
				ringItem.setDownloading(false);
				this.notifyDataSetChanged();
			}
			if (sub_type.intValue() == EnumDownloadRefreshType.下载前初始化
					.getValue()) {
				this.notifyDataSetChanged();
			}
			// Success or an existing file sets the ring right away: clips through SetLocalRing
			// with the type, and other types through setLocalRingForCollect.
			if ((sub_type.intValue() == EnumDownloadRefreshType.铃音文件已存在
					.getValue())
					|| (sub_type.intValue() == EnumDownloadRefreshType.下载成功
							.getValue())) {
				// 下载完毕自动设置铃声
				if (mType.intValue() == EnumRingtoneType.剪辑.getValue()) {
					mSetLocalRing = new SetLocalRing(mContext, ringItem,
							mType, null);
					mSetLocalRing.setLocalRing();
				} else {
					mSetLocalRing = new SetLocalRing(mContext, ringItem);
					mSetLocalRing.setLocalRingForCollect(mType, "FragUser");
				}

			}

		}
	}
}
