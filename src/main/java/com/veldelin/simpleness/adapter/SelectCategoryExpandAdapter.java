/*
 * Feeds an ExpandableListView in which each ThirdF is a group, and its children.list entries are
 * that group's children only when hasChild is true. The selection is held as two indices, group
 * and child, and both start at -1. A group title turns theme blue when its index matches the
 * selected group, and it shows a check mark only if that group has no children. A child row is
 * highlighted only when both indices match. The adapter keeps the ListView itself, so it can read
 * each group's expansion state for the arrow icon and expand or collapse other groups when one
 * opens.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.entity.ThirdF;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;

public class SelectCategoryExpandAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<ThirdF> list;
	private ExpandableListView listView;
	/**
	 * -1 means nothing is selected, because it matches no position, and positions start at 0.
	 */
	private int expand_group_postion = -1;
	private int expand_child_postion = -1;

	public SelectCategoryExpandAdapter(Context context,
			ArrayList<ThirdF> list, ExpandableListView listView) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.listView = listView;
	}

	/**
	 * Only stores the index; rows show the new highlight the next time they are bound.
	 */
	public void setExpand_group_postion(int expand_group_postion) {
		this.expand_group_postion = expand_group_postion;
	}

	/**
	 * Only a child index is stored. It is highlighted only in the group set by setExpand_group_postion.
	 */
	public void setExpand_child_postion(int expand_child_postion) {
		this.expand_child_postion = expand_child_postion;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	/**
	 * Swaps the reference without notifying the view, and keeps the selection indices, which then
	 * refer to positions in the new list.
	 */
	public void update(ArrayList<ThirdF> list) {
		this.list = list;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children are counted only when hasChild is true, so a group with a populated children
		// list but hasChild false shows as a leaf.
		boolean hasChild = list.get(groupPosition).hasChild;
		if (hasChild) {
			return list.get(groupPosition).children.list.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return list.get(groupPosition).children.list.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are the positions themselves, so child ids repeat across groups: the first child of
		// every group has id 0.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Shared by group and child rows; each row type fills only the fields that its own layout
	 * contains.
	 */
	private class ViewHodler {
		ImageView img_group;
		ImageView img_child;
		TextView group_title;
		TextView child_title;
		ImageView image_checked;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHodler viewHodler = null;
		if (convertView == null) {
			viewHodler = new ViewHodler();
			convertView = mInflater.inflate(R.layout.expand_group_list_item,
					parent, false);
			viewHodler.img_group = (ImageView) convertView
					.findViewById(R.id.img_group);
			viewHodler.image_checked = (ImageView) convertView
					.findViewById(R.id.image_checked);
			viewHodler.group_title = (TextView) convertView
					.findViewById(R.id.group_title);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}

		viewHodler.group_title.setText(list.get(groupPosition).categoryName);

		// Group 0 is made visible first, but the hasChild branch just below always sets the final
		// visibility of the arrow.
		if (groupPosition == 0) {
			viewHodler.img_group.setVisibility(View.VISIBLE);
		}
		if (list.get(groupPosition).hasChild) {
			viewHodler.img_group.setVisibility(View.VISIBLE);
			// The arrow image follows the expansion state read from the ListView at bind time.
			if (listView.isGroupExpanded(groupPosition)) {
				viewHodler.img_group
						.setImageResource(R.drawable.expand_list_expand_down);
			} else {
				viewHodler.img_group.setImageResource(R.drawable.packup);
			}

		} else {
			viewHodler.img_group.setVisibility(View.GONE);

		}
		// Example: with the selected group set to 2, group 2's title turns blue; if group 2 has
		// children, its check stays hidden, because the selection is shown on the child row.
		if (groupPosition == expand_group_postion) {
			viewHodler.group_title.setTextColor(context.getResources().getColor(R.color.theme_blue));
			if (list.get(groupPosition).hasChild) {

				viewHodler.image_checked.setVisibility(View.GONE);
			} else {
				viewHodler.image_checked.setVisibility(View.VISIBLE);
			}
		} else {
			viewHodler.group_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
			viewHodler.image_checked.setVisibility(View.GONE);
		}

		return convertView;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHodler viewHodler = null;
		if (convertView == null) {
			viewHodler = new ViewHodler();
			convertView = mInflater.inflate(R.layout.expand_child_list_item,
					parent, false);
			viewHodler.img_child = (ImageView) convertView
					.findViewById(R.id.img_child);
			viewHodler.child_title = (TextView) convertView
					.findViewById(R.id.child_title);
			viewHodler.image_checked = (ImageView) convertView
					.findViewById(R.id.image_checked);
			convertView.setTag(viewHodler);

		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		viewHodler.child_title.setText(list.get(groupPosition).children.list
				.get(childPosition).categoryName);
		// Only the first child of each group shows the img_child icon.
		if (childPosition == 0) {
			viewHodler.img_child.setVisibility(View.VISIBLE);
			if (list.get(groupPosition).hasChild
					&& "全部".equals(list.get(groupPosition).children.list.get(
							childPosition).categoryName)) {
			}
		} else {
			viewHodler.img_child.setVisibility(View.GONE);

		}
		// Compares both childPosition and the group it belongs to.
		if (groupPosition == expand_group_postion && childPosition == expand_child_postion) {
			// Example: with group 1 and child 3 selected, child 3 of group 1 is blue and checked,
			// while child 3 of group 2 stays plain.
			viewHodler.child_title.setTextColor(context.getResources().getColor(R.color.theme_blue));
			viewHodler.image_checked.setVisibility(View.VISIBLE);
		} else {
			viewHodler.child_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
			viewHodler.image_checked.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {

		super.onGroupExpanded(groupPosition);
		// Group 0 and childless groups skip the loop, and the loop starts at 1, so group 0 is
		// never expanded or collapsed here.
		if (groupPosition != 0) {
			if (list.get(groupPosition).hasChild) {
				for (int i = 1; i < getGroupCount(); i++) {
					// If the opened group g reads as expanded, every other group from index 1 up
					// is collapsed and g gets expandGroup again; if it does not read as expanded,
					// every group from 1 up is expanded.
					if (groupPosition != i && listView.isGroupExpanded(groupPosition)) {
						listView.collapseGroup(i);
					} else {
						listView.expandGroup(i);
					}
				}
			}

		}

	}
}
