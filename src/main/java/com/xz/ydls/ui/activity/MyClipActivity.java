/*
 * Shows the user's clipped ringtones, fetched page by page from the server. Pulling down reloads
 * page 1 and pulling up asks for the next page. An edit mode adds select-all and batch delete, and
 * the DIY button leads to LocalMusicActivity to make a new clip. Each load goes through AsyncUtil:
 * work() calls the business interface and onTaskComplete or onError applies the result. Together
 * mCurrPage, mType (1 reload, 2 next page) and mIsRefresh (a pull gesture, which skips the loading
 * dialog) decide whether rows are replaced or appended, and whether a failed load steps the page
 * back.
 */
package com.xz.ydls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xz.base.core.AsyncUtil;
import com.xz.base.core.ui.view.CustomAlertDialog;
import com.xz.base.core.widget.LoadingProgressDialog;
import com.xz.base.model.net.resp.BaseResp;
import com.xz.base.util.MsgUtil;
import com.xz.ydls.R;
import com.xz.ydls.access.impls.BizInterfaceFactory;
import com.xz.ydls.access.interfaces.IBizInterface;
import com.xz.ydls.access.model.resp.QueryWorkListResp;
import com.xz.ydls.adapter.ChangeColorRingAdapter;
import com.xz.ydls.domain.entity.RingItem;
import com.xz.ydls.domain.enums.EnumRingtoneType;
import com.xz.ydls.ui.fragment.FragUserRecommend;
import com.xz.ydls.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class MyClipActivity extends BaseWithHeaderActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView> {
	// 属性
	private PullToRefreshListView lv_list; //刷新的ListView
	private LinearLayout ll_edit;
	private TextView tv_allSelect,tv_delete,tv_diy;
	private TextView tv_nullDataShow;
	private ChangeColorRingAdapter mAdapter = null; //适配器
	private List<RingItem> mList = null; //列表数据源
	/**
	 * Static, so it is shared by every instance and readable outside this class. onDestroy resets
	 * it, so a later screen does not start in edit mode.
	 */
	public static boolean ISEDIT = false;
	private TextView tv_singer_name;
	private final String mTag = FragUserRecommend.class.getSimpleName()+"_"; //打印时标志
    private Integer type;
    private int mType = 1; //类型 1为下拉刷新,2为上拉刷新

    private int mCurrPage = 1; //当前页|为多请求数据所用
    private CustomAlertDialog mDialogRingEdit = null; //删除确认框
    private Button bt_user_quit_cancel,bt_user_quit_confirm;
    private IBizInterface mBizInterface;
    protected boolean mIsFirstLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myclip);
        this.init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	ISEDIT = false;
    }
    
    /** 实始化View */
	public void initView(Bundle savedInstanceState) {
        mTitle = this.getString(R.string.myclip); //设置标题文字
        // The ringtone type passed to the adapter, so rows are handled as clips.
        type = EnumRingtoneType.剪辑.getValue(); //设置铃音类型
        mList = new ArrayList<RingItem>();
        mRequestClickListener = this;
	    mLoadingProgressDialog = new LoadingProgressDialog(this,true);
        mBizInterface = BizInterfaceFactory.getBizInterface(this);
		// The adapter holds this mList instance, so refreshList and the edit actions change the
		// list in place.
		mAdapter = new ChangeColorRingAdapter(MyClipActivity.this,mList,R.layout.item_change_color_ring, mTag,type,1); //数据适配器
		lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);
		vs_empty = (ViewStub) findViewById(R.id.vs_empty);
		tv_diy = (TextView) findViewById(R.id.tv_diy);
        tv_diy.setOnClickListener(this);
		lv_list.setOnRefreshListener(this); //设置刷新时监听
        lv_list.setAdapter(mAdapter);
        // Starts with pull-down only. refreshList turns on pull-up once the server reports more
        // pages.
        lv_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START); //设置刷新方式只有下拉刷新
		tv_allSelect = (TextView) findViewById(R.id.tv_allSelect);
		tv_allSelect.setOnClickListener(this);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_delete.setOnClickListener(this);
		ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
		tv_singer_name = (TextView) findViewById(R.id.tv_singer_name);
		tv_singer_name.setOnClickListener(this);
		tv_singer_name.setText("编辑");
		tv_nullDataShow = (TextView) findViewById(R.id.tv_nullDataShow);
		super.initView(savedInstanceState);
	}

	/** 数据加载 */
	@Override
	public void initData(Bundle savedInstanceState) {
		onLoadData();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	    // Goes back to page 1 and stops playback before the rows are replaced.
	    mIsRefresh = true;
	    mCurrPage = 1;
		mType = 1;
        stopPlayer();
        onLoadData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	    mIsRefresh = true;
	    // Moves to the next page first. If the load fails, listAllNull steps mCurrPage back, so
	    // the same page is asked for again.
	    mCurrPage++;
		mType = 2;
        onLoadData();
	}

	public void onLoadData() {
	    // The dialog is shown only for loads that do not come from a pull gesture, and
	    // onTaskComplete and onError dismiss it under the same condition.
	    if (!mIsRefresh) {
	        mLoadingProgressDialog.show();
        }

        AsyncUtil.invoke(new AsyncUtil.SyncTask() {
            QueryWorkListResp resp = null;
            @Override
            public void work() throws Exception {
                resp = mBizInterface.queryWorkList(SharePreferenceUtil.getInstance(MyClipActivity.this).getUser().getId(), mCurrPage);
            }

            @Override
            public void onTaskComplete() {
                if(!mIsRefresh) {
                    mLoadingProgressDialog.dismiss();
                }
                if (resp.isFlag()) {
                    // A successful cached response replaces the rows only for pull-triggered
                    // loads. Both cached branches return before mIsLoaded is set. An uncached
                    // success refreshes the rows and lets showOrHideView react to the record
                    // count.
                    if (resp.has_cache()) {
                        if (mIsRefresh) {
                            refreshList(resp);
                        }
                        lv_list.onRefreshComplete();
                        return;
                    } else {
                        refreshList(resp);
                        showOrHideView(resp.getRecord_count(), R.string.no_data, lv_list);
                    }

                } else {
                    if (resp.has_cache()) {
                        lv_list.onRefreshComplete();
                        return;
                    } else {
                        //后台异常
                        listAllNull();
                    }
                }
                mIsLoaded = true;
                lv_list.onRefreshComplete();
            }

            @Override
            public void onError(Exception ex) {
                if(!mIsRefresh) {
                    mLoadingProgressDialog.dismiss();
                }
                // A thrown error is handled like a failed response without cache.
                listAllNull();
                lv_list.onRefreshComplete();
            }
        });
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_header_left: //返回
			stopPlayer();
			finish();
		    break;
		case R.id.tv_error_hint:
            // mIsReload is set only when listAllNull found the list empty. The retry then runs
            // once as a first-page load with the dialog shown.
            if(mIsReload) {
                mIsRefresh = false;
                mCurrPage = 1;
                onLoadData();
                mIsReload = false;
            }
            break;
		case R.id.tv_diy:
			// Opens the local music screen to make a new clip and closes this one.
			Intent mIntent = new Intent(getBaseContext(), LocalMusicActivity.class);
			startActivity(mIntent);
			finish();
			break;
		case R.id.tv_singer_name:
			stopPlayer();
			// The label text holds the mode. Leaving edit mode unchecks every item, so no
			// selection carries over into the next edit.
			if (tv_singer_name.getText().toString().equals("编辑")) {
				ll_edit.setVisibility(View.VISIBLE);
				ISEDIT = true;
				tv_singer_name.setText("完成");
				mAdapter.notifyDataSetChanged();
			}else {
				ll_edit.setVisibility(View.GONE);
				ISEDIT = false;
				tv_singer_name.setText("编辑");
				int k = mList.size();
				for(int i=0;i<k;i++){
					mList.get(i).setChecked(false);
				}
				mAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_allSelect:
			// Checks or unchecks every row depending on the label, then flips the label.
			if (tv_allSelect.getText().equals("全选")) {
				int k = mList.size();
				for(int i=0;i<k;i++){
					mList.get(i).setChecked(true);
				}
				tv_allSelect.setText("全不选");
			}else {
				int k = mList.size();
				for(int i=0;i<k;i++){
					mList.get(i).setChecked(false);
				}
				tv_allSelect.setText("全选");
			}
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.tv_delete:
			userDelete();
			break;
		default:
			break;
		}
	}
	
	// 展示提示获取
    private void listAllNull() {
        // A failed pull-up asks for the same page again next time.
        if (mType == 2) {
            mCurrPage--;
        }
        // With no rows loaded, the error view with a retry is shown. With rows already loaded,
        // they stay and only a toast appears.
        if (mList.isEmpty()) {
            mIsReload = true;
            showOrHideView(0, R.string.net_error, lv_list);
        } else {
            MsgUtil.toastLong(MyClipActivity.this, R.string.net_error);
        }
    }

    private void refreshList(QueryWorkListResp resp) {
        // A reload (mType 1) clears the rows before adding the new ones, while a next page is
        // appended. An empty or missing page hides the list, the edit toggle and the edit bar, and
        // shows tv_nullDataShow.
        if(resp.getList()!=null && !resp.getList().isEmpty()) {
            if (mType == 1 || mIsFirstLoad) {
                mIsFirstLoad = false;
                mList.clear();
            }
            // More pages enable pull-up. On the last page only pull-down remains, and the end
            // footer appears when the server reports records.
            if (resp.has_more()) {
                lv_list.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                lv_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                if (resp.getRecord_count() > 0) {
                    lv_list.showLoadCompleteFooterView();
                }
            }
            mList.addAll(resp.getList());
            mAdapter.notifyDataSetChanged();
        }else{
        	tv_nullDataShow.setVisibility(View.VISIBLE);
        	lv_list.setVisibility(View.GONE);
        	tv_singer_name.setVisibility(View.GONE);
        	ll_edit.setVisibility(View.GONE);
        }

    }
	
    /**
     * Stops playback and tells the adapter so its play state matches.
     */
    public void resetPlayButton() {
        stopPlayer();
        mAdapter.onStopped(true);
    }

    @SuppressWarnings("all")
    public void deleteDiyRingWork(final String ids) {
        AsyncUtil.invoke(new AsyncUtil.SyncTask() {
            BaseResp resp = null;
            @Override
            public void work() throws Exception {
                resp = mBizInterface.deleteWork(SharePreferenceUtil.getInstance(MyClipActivity.this).getUser().getId(), ids);
            }

            @Override
            public void onTaskComplete() {
                if (!resp.isFlag()) {
                    MsgUtil.toastShort(MyClipActivity.this, "铃音删除失败");
                    return;
                }
                // The list is reloaded from the server, from its first page, rather than trimmed
                // locally.
                MsgUtil.toastShort(mContext, "删除成功");
                // mType 1 makes refreshList clear the rows before page 1 is added.
                mCurrPage = 1;
                mType = 1;
                onLoadData();
            }

            public void onError(Exception e) {
                MsgUtil.toastShort(MyClipActivity.this, "铃音删除失败");
            }
        });

    }

    // 删除确认框
    public void userDelete() {
        // A new dialog is built on each delete tap, and its two buttons are wired each time.
        mDialogRingEdit = new CustomAlertDialog(this, R.layout.pop_delete_cancel, Gravity.CENTER);
        mDialogRingEdit.show();
        bt_user_quit_cancel = (Button) mDialogRingEdit.getView(R.id.bt_user_quit_cancel);
        bt_user_quit_confirm = (Button) mDialogRingEdit.getView(R.id.bt_user_quit_confirm);

        bt_user_quit_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialogRingEdit.hide();
            }
        });

        bt_user_quit_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Joins the checked ids with commas and strips the trailing one. For example,
                // checked ids "a" and "b" build "a,b," and send "a,b". When nothing is checked,
                // only a toast is shown and no request is made.
                String s = "";
                ArrayList<String> removeList = new ArrayList<String>();
                for (RingItem ringItem : mList) { //从编辑页面点击删除按钮,以当前列表为基础进行遍历
                    if (ringItem.isChecked()) { //判断当前项是否已选中
                        s = s + ringItem.getId() + ",";
                        removeList.add(ringItem.getId());
                    }
                }
                if (s.equals("")) {
                    MsgUtil.toastShort(mContext, "未选择删除项");
                } else {
                    deleteDiyRingWork(s.substring(0, s.length() - 1));
                }
                mDialogRingEdit.hide();
            }
        });

    }
}
