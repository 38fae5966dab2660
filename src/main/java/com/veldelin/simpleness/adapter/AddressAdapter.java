/*
 * Lists Address names, one per row, in a single-text layout for a region picker. The flag field is
 * only stored and returned for the caller, and getView ignores it. The adapter reads the caller's
 * list directly, so changes to that list show after the adapter is notified.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.simpleness.entity.Address;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;

/**
 * 选择地区的列表，flag 表示当前列出的级别：1 省，2 市，3 区
 */
public class AddressAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Address> data;
	private int flag = 1;

	public AddressAdapter(Context context, ArrayList<Address> data) {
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
			// Rows are reused without a holder, so the text view is looked up again on every bind.
			convertView = mInflater.inflate(R.layout.item_select_info, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txt_info)).setText(data.get(position).name);
		return convertView;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}
}
