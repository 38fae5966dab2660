/*
 * Turns a list of Category items into rows of a first-level list. Each row shows the category
 * name, an indicator image for categories that have children, and a check mark. One row is
 * highlighted: setFirstListPostion sets its index, and getView compares each position with it to
 * choose the text colour and whether the check mark shows. Rows are recycled through a ViewHolder
 * stored as the row's tag.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.entity.Category;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;

public class FirstFCategoryAdapter extends BaseAdapter {

    private ArrayList<Category> list;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Index of the highlighted row; it starts at the first row.
     */
    private int first_list_postion = 0;
    /**
     * When false, getView never switches the child indicator to visible.
     */
    private boolean showAllF;

    public FirstFCategoryAdapter(Context context, ArrayList<Category> list,boolean showAllF) {
        this.list = list;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.showAllF = showAllF;
    }

    /**
     * Only stores the index; rows change the next time getView runs for them.
     */
    public void setFirstListPostion(int firstListPostion) {
        first_list_postion = firstListPostion;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.first_level_popwindow_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String courseNmae = list.get(position).categoryName;
        // The name is shown with four leading spaces as padding.
        holder.course_name.setText("    "+courseNmae);

        // The first row's indicator is hidden before the child check below runs, so a first row
        // that has children is shown again when showAllF is true.
        if(position == 0){
            holder.imageView.setVisibility(View.GONE);
        }

        if (list.get(position).hasChild) {
            if (showAllF) {
            holder.imageView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        // The highlighted row gets theme-blue text, and its check mark shows only for a leaf
        // category, since a parent shows the indicator instead. Every other row goes back to the
        // normal colour with the check mark hidden, because a recycled view keeps its old state.
        if (position == first_list_postion) {
            holder.course_name.setTextColor(mContext.getResources().getColor(R.color.theme_blue));
            if(list.get(position).hasChild){
                holder.image_checked.setVisibility(View.GONE);
            }else {
                holder.image_checked.setVisibility(View.VISIBLE);
            }
        } else {
            holder.course_name.setTextColor(mContext.getResources().getColor(R.color.font_content_color));
            holder.image_checked.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the three child views, looked up once for each inflated row.
     */
    private class ViewHolder {
        TextView course_name;
        ImageView imageView;
        ImageView image_checked;

        ViewHolder(View view) {
            this.course_name = (TextView) view.findViewById(R.id.tv_fenlei);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.image_checked = (ImageView) view.findViewById(R.id.image_checked);
        }
    }
}
