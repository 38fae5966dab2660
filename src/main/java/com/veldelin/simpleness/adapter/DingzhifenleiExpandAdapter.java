/*
 * Backs a two-level expandable category picker. Each group is a CustomerDingzhifeilei, and its
 * children come from getDingzhifenleis() and are cast to Dingzhifenlei. The caller stores the
 * chosen second-level and third-level category ids through the two setters. Each group or child
 * row compares its categoryId with these ids to choose the highlight colour and icons. Group rows
 * also ask the ExpandableListView passed in whether they are expanded, to pick the arrow image.
 * Row views are recycled through convertView with one shared holder class, so each branch sets
 * every visibility it controls.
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

import com.veldelin.simpleness.entity.CustomerDingzhifeilei;
import com.veldelin.simpleness.entity.Dingzhifenlei;
import com.veldelin.tbtifen2016.R;

import java.util.List;

public class DingzhifenleiExpandAdapter extends BaseExpandableListAdapter{
	private List<CustomerDingzhifeilei> list;
	private Context context;
	private LayoutInflater mInflater;
	 // 已选择二级分类的categoryId
    private String selectedSecondCategoryId = "";
    // 已选择三级分类的categoryId
    private String selectedThirdCategoryId = "";
    /**
     * Only read, to get each group's expanded state. The adapter never expands or collapses groups
     * itself.
     */
    private ExpandableListView listView;
	
	public DingzhifenleiExpandAdapter(Context context,List<CustomerDingzhifeilei> list, ExpandableListView listView){
		this.context=context;
        this.mInflater=LayoutInflater.from(context);
        this.list=list;
        this.listView = listView;
	}
	
	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// getDingzhifenleis() must be non-null for every group, since size() is called on it
		// directly.
		return list.get(groupPosition).getDingzhifenleis().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getDingzhifenleis().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions inside their group, so the same id appears in different groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ViewHodler viewHodler;
		// Inflates and caches the views only for a new row. A recycled row reuses the holder
		// stored in its tag.
		if(convertView==null){
			viewHodler=new ViewHodler();
			convertView=mInflater.inflate(R.layout.dingzhi_expand_group_list_item,parent,false);
			
			viewHodler.img_group=(ImageView)convertView.findViewById(R.id.img_group);
			viewHodler.image_checked=(ImageView)convertView.findViewById(R.id.image_checked);
			viewHodler.group_title=(TextView)convertView.findViewById(R.id.group_title);
			convertView.setTag(viewHodler);
		}else{
			viewHodler=(ViewHodler)convertView.getTag();
		}
		viewHodler.group_title.setText(list.get(groupPosition).showName);
		
		// In the selected group the title is blue. A group with children shows the expand arrow in
		// place of the check mark, and a group without children shows the check mark. Example:
		// with selectedSecondCategoryId "12", a group whose categoryId is "12" and that has no
		// children gets the check image visible and the arrow hidden.
		if (list.get(groupPosition).categoryId.equals(selectedSecondCategoryId)) {//当前分类是被选中的分类
			viewHodler.group_title.setTextColor(context.getResources().getColor(R.color.theme_blue));
			if (list.get(groupPosition).hasChildren) {
				viewHodler.image_checked.setVisibility(View.GONE);
				viewHodler.img_group.setVisibility(View.VISIBLE);
				
				 // The arrow follows the list's current state: open when expanded, packup when
				 // collapsed.
				 if (listView.isGroupExpanded(groupPosition)) {
					 viewHodler.img_group.setImageResource(R.drawable.open);
				 }else{
					 viewHodler.img_group.setImageResource(R.drawable.packup);
				 }
				
			}else{
				viewHodler.image_checked.setVisibility(View.VISIBLE);
				viewHodler.img_group.setVisibility(View.GONE);
			}
		}else{//当前分类未被选中
			viewHodler.group_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
			// The check mark is hidden on every unselected group, because a recycled view may come
			// from a selected one.
			viewHodler.image_checked.setVisibility(View.GONE);
			 if (list.get(groupPosition).hasChildren) {
				 viewHodler.img_group.setVisibility(View.VISIBLE);
				 
				 if (listView.isGroupExpanded(groupPosition)) {
					 viewHodler.img_group.setImageResource(R.drawable.open);
				 }else{
					 viewHodler.img_group.setImageResource(R.drawable.packup);
				 }
				 
			 }else{
				 viewHodler.img_group.setVisibility(View.GONE);
			 }
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHodler viewHodler;
		if(convertView==null){
			viewHodler=new ViewHodler();
			convertView=mInflater.inflate(R.layout.dingzhi_expand_list_item,parent,false);
			
			viewHodler.img_child=(ImageView)convertView.findViewById(R.id.img_child);
			viewHodler.child_title=(TextView)convertView.findViewById(R.id.child_title);
			convertView.setTag(viewHodler);
		}else{
			viewHodler=(ViewHodler)convertView.getTag();
		}
		
		// The null check only guards the title. The cast expects every child element to be a
		// Dingzhifenlei.
		if(list.get(groupPosition).getDingzhifenleis()!=null){
			viewHodler.child_title.setText(((Dingzhifenlei) list.get(groupPosition).getDingzhifenleis().get(childPosition)).showName);
		}
		
		// Only the child whose categoryId equals selectedThirdCategoryId shows the check icon and
		// blue text. All other children get both reset, which recycled views need.
		if (list.get(groupPosition).getDingzhifenleis() != null &&
				((Dingzhifenlei) list.get(groupPosition).getDingzhifenleis().get(childPosition)).categoryId
				.equals(selectedThirdCategoryId)) {
			
			viewHodler.img_child.setVisibility(View.VISIBLE);
			viewHodler.child_title.setTextColor(context.getResources().getColor(R.color.theme_blue));
		}else{
			viewHodler.img_child.setVisibility(View.GONE);
			viewHodler.child_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private class ViewHodler{
		TextView group_title;
		ImageView image_checked;
		ImageView img_group;
		ImageView img_child;
		TextView child_title;
	}
	
	/**
	 * Only stores the id and starts no redraw, so rows show the new selection the next time they
	 * are bound.
	 */
	public void setSelectedSecondCategoryId(String selectedSecondCategoryId) {
		this.selectedSecondCategoryId = selectedSecondCategoryId;
	}
	
	/**
	 * Like the setter above, this triggers no redraw.
	 */
	public void setSelectedThirdCategoryId(String selectedThirdCategoryId) {
		this.selectedThirdCategoryId = selectedThirdCategoryId;
	}
}
