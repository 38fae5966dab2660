/*
 * Lists search history strings one per row, with a ViewHolder cached in each row's tag. It reads
 * the caller's list directly, which is why refresh exists: after the caller edits that list,
 * refresh lets getCount and getView see the new contents.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;

/**
 * 搜索记录列表，一行一个关键字。
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;

	public SearchHistoryAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 列表内容已在外面改过（如清空），刷新显示。
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
			holder = new ViewHolder();
			holder.history_key = (TextView) convertView.findViewById(R.id.history_key);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each row shows the string as stored, so a duplicate entry in the list appears as two
		// rows.
		holder.history_key.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView history_key;
	}
}
