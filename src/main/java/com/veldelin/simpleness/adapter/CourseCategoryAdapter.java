/*
 * Shows the categoryName of each SubCategory in a grid cell, using a ViewHolder kept in the view
 * tag to avoid repeated lookups. It shares the item_course_category layout with
 * FindClassCategoryAdapter, and getItem returns the SubCategory itself so a click handler can read
 * its fields.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.simpleness.entity.SearchGuessLike.Result.Total.SubCategory;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;

/**
 * 发现课程页的课程分类格子，每格一个分类名。
 */
public class CourseCategoryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SubCategory> list;

	public CourseCategoryAdapter(Context context, ArrayList<SubCategory> list) {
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
		// A new cell and holder are made only when convertView is null; otherwise the tag set by
		// that earlier call is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_course_category, parent, false);
			holder = new ViewHolder();
			holder.category_name = (TextView) convertView.findViewById(R.id.category_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.category_name.setText(list.get(position).categoryName);
		return convertView;
	}

	class ViewHolder {
		TextView category_name;
	}
}
