/*
 * Applies a ring's audio file as the phone's incoming-call, alarm or SMS sound, either through a
 * choice dialog or directly from a ringtone type. Each dialog choice calls PhoneUtil.setRingtone,
 * sends a statistics label, writes a usage log through logRecord and posts a refresh event
 * addressed to FragUser, then hides the dialog. The collect methods set the sound without a
 * dialog, statistics or log. Which constructor was used decides which fields are set, so each
 * entry point needs a matching constructor.
 */
package com.xz.ydls.domain.biz;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.xz.base.core.ui.view.CustomAlertDialog;
import com.xz.base.util.PhoneUtil;
import com.xz.ydls.R;
import com.xz.ydls.access.model.req.SaveLogReq;
import com.xz.ydls.domain.entity.RingItem;
import com.xz.ydls.domain.enums.EnumHeadType;
import com.xz.ydls.domain.enums.EnumLogType;
import com.xz.ydls.domain.enums.EnumRingOperateType;
import com.xz.ydls.domain.enums.EnumRingtoneType;
import com.xz.ydls.domain.event.EventObject;
import com.xz.ydls.domain.event.PlayerEventData;
import com.xz.ydls.domain.event.RefreshEventData;
import com.xz.ydls.ui.fragment.FragUser;
import com.xz.ydls.util.BizUtil;

import de.greenrobot.event.EventBus;

public class SetLocalRing {
	
	/**
	 * Set only by the Activity constructor and read only by the two-argument setLocalRing.
	 */
	private Activity mActivity;
	private Context mContext;
	private String mFilePath;
	private RingItem mRingItem;
	
	private CustomAlertDialog mDialog;
	private String mFileName;
	/**
	 * When this equals the search head type, logRecord files a search log with mFocusName as the
	 * keyword instead of a column log.
	 */
	private Integer mType = null;
	private String mFocusName = null;
	
	
	public SetLocalRing(Activity activity) {
		this.mActivity = activity;
	}
	
	public SetLocalRing(Context context,RingItem mRingItem){
		
		this.mContext = context;
		this.mRingItem = mRingItem;
	}
	
	public SetLocalRing(Context context,RingItem mRingItem,Integer type,String FocusName){
		
		this.mContext = context;
		this.mRingItem = mRingItem;
		this.mType = type;
		this.mFocusName = FocusName;
	}
	
	/**
	 * Needs a constructor that supplied a context and a ring item. Each call builds a fresh dialog
	 * and replaces mDialog, which the listeners hide after acting.
	 */
	public void setLocalRing() {
		mFilePath = BizUtil.buildLocalFilePath(mRingItem);
		mDialog = new CustomAlertDialog(mContext, R.layout.pop_set_ring);
		LinearLayout ll_incoming = (LinearLayout) mDialog.getView(R.id.ll_incoming);
		LinearLayout ll_alarm = (LinearLayout) mDialog.getView(R.id.ll_alarm);
		LinearLayout ll_note = (LinearLayout) mDialog.getView(R.id.ll_note);
		Button btn_quit = (Button) mDialog.getView(R.id.btn_quit);
		
		ll_incoming.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The kind code is 1 for the incoming-call choice, 2 for alarm and 3 for SMS.
				// setLocalRingForCollect uses the same mapping for EnumRingtoneType.
				PhoneUtil.setRingtone(mContext, 1, mFilePath, mRingItem.getName());
				BizUtil.statistics(mContext, mRingItem,"set_calling");
				
				logRecord(mRingItem, EnumRingOperateType.设置来电.getValue());
				// Posted after the ringtone is set and logged so that FragUser refreshes. The
				// event is addressed by that class's simple name.
				EventBus.getDefault().post(new EventObject<RefreshEventData>(FragUser.class.getSimpleName(), new RefreshEventData()));
				mDialog.hide();
			}
		});
		
		ll_alarm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				PhoneUtil.setRingtone(mContext, 2, mFilePath, mRingItem.getName());
				BizUtil.statistics(mContext, mRingItem,"set_alarm");
				
				logRecord(mRingItem, EnumRingOperateType.设置闹钟.getValue());
				EventBus.getDefault().post(new EventObject<RefreshEventData>(FragUser.class.getSimpleName(), new RefreshEventData()));
				mDialog.hide();
			}
		});
		
		ll_note.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				PhoneUtil.setRingtone(mContext, 3, mFilePath, mRingItem.getName());
				BizUtil.statistics(mContext, mRingItem,"set_sms");
				
				logRecord(mRingItem, EnumRingOperateType.设置短信.getValue());
				EventBus.getDefault().post(new EventObject<RefreshEventData>(FragUser.class.getSimpleName(), new RefreshEventData()));
				mDialog.hide();
			}
		});
		
		btn_quit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling records only a statistic: no ringtone is set and no log is written.
				BizUtil.statistics(mContext, mRingItem,"cancel_set_ring");
				mDialog.hide();
			}
		});
		mDialog.show();
	}
	
	/**
	 * Uses the Activity from the single-argument constructor plus the caller's path and display
	 * name. With that constructor mRingItem is null, so logRecord returns without saving.
	 */
	public void setLocalRing(String filePath,String fileName){
		this.mFilePath = filePath;
		this.mFileName = fileName;
		mDialog = new CustomAlertDialog(mActivity, R.layout.pop_ringclip_set_ring);
		LinearLayout ll_incoming = (LinearLayout) mDialog.getView(R.id.ll_incoming);
		LinearLayout ll_alarm = (LinearLayout) mDialog.getView(R.id.ll_alarm);
		LinearLayout ll_note = (LinearLayout) mDialog.getView(R.id.ll_note);
		Button btn_quit = (Button) mDialog.getView(R.id.btn_quit);
		
		ll_incoming.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				PhoneUtil.setRingtone(mActivity, 1, mFilePath, mFileName);
				BizUtil.statistics(mActivity, mRingItem,"set_calling");
				logRecord(mRingItem, EnumRingOperateType.设置来电.getValue());
				EventBus.getDefault().post(new EventObject<RefreshEventData>(FragUser.class.getSimpleName(), new RefreshEventData()));
				mDialog.hide();
			}
		});
		
		ll_alarm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				PhoneUtil.setRingtone(mActivity, 2, mFilePath, mFileName);
				BizUtil.statistics(mActivity, mRingItem,"set_alarm");
				logRecord(mRingItem, EnumRingOperateType.设置闹钟.getValue());
				EventBus.getDefault().post(new EventObject<RefreshEventData>(FragUser.class.getSimpleName(), new RefreshEventData()));
				mDialog.hide();
			}
		});
		
		ll_note.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				PhoneUtil.setRingtone(mActivity, 3, mFilePath, mFileName);
				BizUtil.statistics(mActivity, mRingItem,"set_sms");
				logRecord(mRingItem, EnumRingOperateType.设置短信.getValue());
				EventBus.getDefault().post(new EventObject<RefreshEventData>(FragUser.class.getSimpleName(), new RefreshEventData()));
				mDialog.hide();
			}
		});
		
		btn_quit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BizUtil.statistics(mActivity, mRingItem,"cancel_set_ring");
				mDialog.hide();
			}
		});
		mDialog.show();
	}
	
	/**
	 * Sets the sound without a dialog after clearing the item's downloading flag. type is unboxed
	 * and must not be null. A value matching none of the three EnumRingtoneType entries sets
	 * nothing but still posts the refresh.
	 */
	public void setLocalRingForCollect(Integer type){
		mFilePath = BizUtil.buildLocalFilePath(mRingItem);
		mRingItem.setDownloading(false);
		if(type.intValue() == EnumRingtoneType.来电.getValue()){
			PhoneUtil.setRingtone(mContext, 1, mFilePath, mRingItem.getName());
		}else if(type.intValue() == EnumRingtoneType.闹铃.getValue()){
			PhoneUtil.setRingtone(mContext, 2, mFilePath, mRingItem.getName());
		}else if(type.intValue() == EnumRingtoneType.短信.getValue()){
			PhoneUtil.setRingtone(mContext, 3, mFilePath, mRingItem.getName());
		}
		EventBus.getDefault().post(new EventObject<RefreshEventData>(FragUser.class.getSimpleName(), new RefreshEventData()));
	}
	
	/**
	 * Uses the same mapping, but a match also stops the player and finishes the hosting screen.
	 * The constructor's context must therefore be an Activity, or the cast throws
	 * ClassCastException.
	 */
	public void setLocalRingForCollect(Integer type,String from){
		mFilePath = BizUtil.buildLocalFilePath(mRingItem);
		mRingItem.setDownloading(false);
		if(type.intValue() == EnumRingtoneType.来电.getValue()){
			PhoneUtil.setRingtone(mContext, 1, mFilePath, mRingItem.getName());
			stopPlayer();
			((Activity)mContext).finish();
		}else if(type.intValue() == EnumRingtoneType.闹铃.getValue()){
			PhoneUtil.setRingtone(mContext, 2, mFilePath, mRingItem.getName());
			stopPlayer();
			((Activity)mContext).finish();
		}else if(type.intValue() == EnumRingtoneType.短信.getValue()){
			PhoneUtil.setRingtone(mContext, 3, mFilePath, mRingItem.getName());
			stopPlayer();
			((Activity)mContext).finish();
		}
		EventBus.getDefault().post(new EventObject<RefreshEventData>(FragUser.class.getSimpleName(), new RefreshEventData()));
	}
	
	/**
	 * Stops playback without holding a player reference, by posting a PlayerEventData under the
	 * "player_stop" key on the default EventBus.
	 */
	protected void stopPlayer(){
		PlayerEventData playerData = new PlayerEventData();
		EventBus.getDefault().post(new EventObject<PlayerEventData>("player_stop",playerData ));		
	}
	
	/**
	 * Saves one usage log per call, and a null item writes nothing. The request starts as a
	 * column-operation log with the item's column id and position. It becomes a search log, with
	 * no column id and an optional keyword, when mType is the search head type. For example, with
	 * mType unset and operateType equal to 设置闹钟's value, the log carries the column-operation
	 * type, the column id and that operate type.
	 */
	public void logRecord(RingItem itemData,Integer operateType){
		if(itemData != null){
			SaveLogReq req = new SaveLogReq();
			req.setType(EnumLogType.栏目操作.getValue());
			req.setColumns_id(itemData.getColumns_id());
			req.setPosition(itemData.getIndex());
			if(null != mType && mType.equals(EnumHeadType.搜索操作.getValue())){
				req.setType(EnumLogType.搜索操作.getValue());
				req.setColumns_id(null);
				req.setPosition(itemData.getIndex());
				if(null != mFocusName){
					req.setSearch_keyword(mFocusName);
				}
			}
			// Only the six operate types tested here are copied, so any other value leaves
			// ring_operate_type unset. A null operateType throws on equals.
			if(operateType.equals(EnumRingOperateType.试听.getValue())){
				req.setRing_operate_type(EnumRingOperateType.试听.getValue());
			}
			if(operateType.equals(EnumRingOperateType.下载.getValue())){
				req.setRing_operate_type(EnumRingOperateType.下载.getValue());
			}
			if(operateType.equals(EnumRingOperateType.设置彩铃.getValue())){
				req.setRing_operate_type(EnumRingOperateType.设置彩铃.getValue());
			}
			if(operateType.equals(EnumRingOperateType.设置来电.getValue())){
				req.setRing_operate_type(EnumRingOperateType.设置来电.getValue());
			}
			if(operateType.equals(EnumRingOperateType.设置闹钟.getValue())){
				req.setRing_operate_type(EnumRingOperateType.设置闹钟.getValue());
			}
			if(operateType.equals(EnumRingOperateType.设置短信.getValue())){
				req.setRing_operate_type(EnumRingOperateType.设置短信.getValue());
			}
			req.setRing_type(itemData.getType());
			req.setResource_id(itemData.getId());
			SaveLog.save(mContext,req);
		}
	}

}
