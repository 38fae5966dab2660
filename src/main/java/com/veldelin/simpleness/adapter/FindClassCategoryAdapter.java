/*
 * Shows the categoryName of each SubFindClass in a grid cell, reusing the item_course_category
 * layout that CourseCategoryAdapter also uses. The text view is cached in a ViewHolder held as the
 * view tag, and getItem returns the SubFindClass for click handling.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.simpleness.entity.SearchFindClass.Result.Total.SubFindClass;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;

/**
 * 发现班级页的报班分类格子，每格一个分类名。
 */
public class FindClassCategoryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SubFindClass> list;

	public FindClassCategoryAdapter(Context context, ArrayList<SubFindClass> list) {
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
		// New cells and holders are made only when no recycled view is offered; a recycled cell
		// must come from this method so that its tag is a ViewHolder.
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
