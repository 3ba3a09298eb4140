/*
 * List adapter for local audio with a letter index. The constructor scans the items once and
 * builds a map from first letter to the first position that has it; getPositionForSection reads
 * that map by character code. getView inflates a new row on every call and numbers the rows from
 * 1. It hides the letter header when the previous item has the same first character.
 */
package com.xz.ydls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.xz.base.util.PingYinUtil;
import com.xz.base.util.StringUtil;
import com.xz.ydls.R;
import com.xz.ydls.domain.entity.AudioInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalAudioAdapter extends BaseAdapter implements SectionIndexer {
	private List<AudioInfo> mItems;
	private Context mContext;
	private int mSelectPos = -1;
	/**
	 * Uppercase letter or "#" mapped to the first item index under it.
	 */
	private Map<String, Integer> mPosMap;

	public LocalAudioAdapter(Context context, List<AudioInfo> items, int selectPos) {
		mItems = items;
		mContext = context;
		mSelectPos = selectPos;
		initPosMap();
	}
	

	/**
	 * 生成首字快速索引位置Map
	 */
	private void initPosMap() {
		// Example: names converting to "ab", "ac", "b" and "1x" give A→0 and B→2; "1" is not a
		// letter, so it goes under "#"→3. Names with a blank conversion are skipped, and only the
		// first index per key is kept.
		mPosMap = new HashMap<String, Integer>();
		for (int i = 0; i < mItems.size(); i++) {
			String hanziConvertSpell = PingYinUtil.converterToFirstSpell(mItems.get(i).mName);
			if (StringUtil.isEmptyOrWhiteBlack(hanziConvertSpell)) {
				continue;
			}
			String firstChar = hanziConvertSpell.substring(0, 1).toUpperCase();
			if (PingYinUtil.isLetter(firstChar.charAt(0))) {
				if (!mPosMap.containsKey(firstChar)) {
					mPosMap.put(firstChar, i);
				}
			} else if (!mPosMap.containsKey("#")) {
				mPosMap.put("#", i);//其他字符
			}
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		// 每次都重新生成条目视图，不复用convertView
		if (true) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sound_item_a, null);
			vh = new ViewHolder();
			vh.mLayout = convertView.findViewById(R.id.sound_item_bg);
			vh.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
			vh.mTextView = (TextView) convertView.findViewById(R.id.sound_item_name);
			vh.rl_key = (RelativeLayout) convertView.findViewById(R.id.rl_key);
			vh.tv_key = (TextView) convertView.findViewById(R.id.tv_key);
			vh.view = convertView.findViewById(R.id.view);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		AudioInfo item = mItems.get(position);
		if (item != null) {
			// Only the first row of a run of items with equal first characters keeps its header.
			if (position > 0 && mItems.get(position-1).getFirstChar().equals(mItems.get(position).getFirstChar())) {
				vh.rl_key.setVisibility(View.GONE);
			}

			vh.tv_key.setText(item.getFirstChar());
			vh.mTextView.setText(item.mName);
			// Row numbers are one-based.
			vh.tv_no.setText((position+1)+"");
		}
		return convertView;
	}
	
	public void setSelected(int pos){
		mSelectPos = pos;
		this.notifyDataSetChanged();
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// The section is read as a character code: 65 gives key "A" and 35 gives "#". A letter
		// with no items returns -1.
		String key = String.valueOf((char) section);
		return mPosMap.containsKey(key) ? mPosMap.get(key) : -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	private static final class ViewHolder {
		View mLayout;
		TextView mTextView;
		RelativeLayout rl_key;
		TextView tv_key;
		TextView tv_no;
		View view;
	}

}
