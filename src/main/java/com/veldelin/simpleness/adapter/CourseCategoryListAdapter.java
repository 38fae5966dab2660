/*
 * Binds Category rows for a drill-down list. Each row shows showName when it is set and
 * categoryName otherwise, plus an arrow whose visibility depends on both the item's hasChild and
 * the level stored in the adapter. The caller owns the list and the level, and rows pick up a new
 * level only when they are bound again.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.entity.Category;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;

/**
 * 分类列表（一到三级）。categoryLevel 由调用方设定，表示当前显示第几级；
 * 第一、二级有子分类的行显示箭头，第三级点哪行都直接选中，不显示箭头。
 */
public class CourseCategoryListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Category> list;
	private int categoryLevel = 1;

	public CourseCategoryListAdapter(Context context, ArrayList<Category> list) {
		this.context = context;
		this.list = list;
	}

	public int getCategoryLevel() {
		return categoryLevel;
	}

	/**
	 * Changes only the field and does not call notifyDataSetChanged, so visible rows keep their
	 * old arrows until they are redrawn.
	 */
	public void setCategoryLevel(int categoryLevel) {
		this.categoryLevel = categoryLevel;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_course_category_list, parent, false);
			holder = new ViewHolder();
			holder.category_name = (TextView) convertView.findViewById(R.id.category_name);
			holder.img_next = (ImageView) convertView.findViewById(R.id.img_next);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Category category = list.get(position);
		// 第一行“全部”的 showName 是“全部”，categoryName 是上一级的名字
		if (!TextUtils.isEmpty(category.showName)) {
			holder.category_name.setText(category.showName);
		} else {
			holder.category_name.setText(category.categoryName);
		}
		// Example: a row with hasChild shows the arrow at levels 1 and 2 but not at level 3; a row
		// without children never shows it.
		if (category.hasChild && categoryLevel < 3) {
			holder.img_next.setVisibility(View.VISIBLE);
		} else {
			holder.img_next.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView category_name;
		ImageView img_next;
	}
}
