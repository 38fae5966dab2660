/*
 * Lists course items for download, one row per course entry. Each row takes its checkbox state and
 * a flag for being already handled from two parallel Boolean lists at the same index. Flagged rows
 * show a status label, and their title and checkbox are dimmed.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.tbtifen2016.R;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class CourseDownloadAdapter extends BaseAdapter {
	private final ArrayList<CourseContent> mcourseDownList;
	private final LayoutInflater mInflater;
	private final ArrayList<Boolean> downloadCheckStatus;
	/**
	 * Both checkStatus and downloadCheckStatus are read with get(position), so each must be at
	 * least as long as the course list.
	 */
	private final ArrayList<Boolean> checkStatus;
	
	public CourseDownloadAdapter(
			Context context,
			ArrayList<CourseContent> courseDownList,
			ArrayList<Boolean> checkStatus,
			ArrayList<Boolean> downloadCheckStatus
		) 
	{
        mInflater = LayoutInflater.from(context);
        this.mcourseDownList = courseDownList;
        this.downloadCheckStatus = downloadCheckStatus;
        this.checkStatus = checkStatus;
    }
    
    public int getCount() {
        // A null course list gives zero rows here instead of an exception.
        return mcourseDownList == null ? 0 : mcourseDownList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // A fresh row is inflated on every call, so unflagged rows keep the layout's default
        // status visibility and full opacity without any reset.
        view = mInflater.inflate(R.layout.coursedetail_download_item, parent,false);
        ViewHolder viewHolder = new ViewHolder();
		viewHolder.checkbox = (CheckBox)view.findViewById(R.id.checkbox);
		viewHolder.downLoadStatus = (TextView)view.findViewById(R.id.downLoadStatus);
		viewHolder.courseTitle = (TextView)view.findViewById(R.id.courseTitle);
		
		viewHolder.checkbox.setChecked(checkStatus.get(position));
		
		viewHolder.courseTitle.setText(mcourseDownList.get(position).getContentTitle());
		if (downloadCheckStatus.get(position)) {
			viewHolder.downLoadStatus.setVisibility(View.VISIBLE);
			// Zero remaining views is shown as authorization used up. Any other flagged row is
			// shown as downloaded.
			if (mcourseDownList.get(position).getTimesLeft() == 0) 
				viewHolder.downLoadStatus.setText("授权用尽");
			else 
				viewHolder.downLoadStatus.setText("已下载");
			
			// Title and checkbox are dimmed to half opacity through the NineOldAndroids ViewHelper
			// compatibility call.
			ViewHelper.setAlpha(viewHolder.courseTitle, 0.5f);
			ViewHelper.setAlpha(viewHolder.checkbox, 0.5f);
		}
        return view;
    }
    
    static class ViewHolder {
		public TextView courseTitle;
		public CheckBox checkbox;
		public TextView downLoadStatus;
    }

}
