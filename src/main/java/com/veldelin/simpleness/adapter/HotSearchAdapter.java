/*
 * Fills a grid with hot search keywords, showing the keywords text of one Keyword per cell and
 * keeping the text view in a ViewHolder on the cell's tag. The list passed in is read on every
 * call, so the caller can change it and notify the adapter to refresh.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.simpleness.entity.SearchHotKey;
import com.veldelin.tbtifen2016.R;

import java.util.List;

/**
 * 热门搜索关键字格子，每格一个关键字。
 */
public class HotSearchAdapter extends BaseAdapter {
	private Context context;
	private List<SearchHotKey.KeywordList.Keyword> list;

	public HotSearchAdapter(Context context, List<SearchHotKey.KeywordList.Keyword> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_search, parent, false);
			holder = new ViewHolder();
			holder.hot_key = (TextView) convertView.findViewById(R.id.hot_key);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem returns the whole Keyword object, while the cell shows only its keywords string.
		holder.hot_key.setText(list.get(position).keywords);
		return convertView;
	}

	class ViewHolder {
		TextView hot_key;
	}
}
