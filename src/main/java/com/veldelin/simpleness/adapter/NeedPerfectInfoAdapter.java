/*
 * Shows plain strings one per row, in the same single-text layout as AddressAdapter; getItem
 * returns the chosen string itself, so the caller gets the option text directly.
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
 * 选择年龄或学位的列表
 */
public class NeedPerfectInfoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> data;

	public NeedPerfectInfoAdapter(Context context, ArrayList<String> data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No holder is kept, so txt_info is found again each time a reused row is bound.
			convertView = mInflater.inflate(R.layout.item_select_info, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txt_info)).setText(data.get(position));
		return convertView;
	}
}
