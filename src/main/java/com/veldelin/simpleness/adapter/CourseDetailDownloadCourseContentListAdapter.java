/*
 * Feeds a download-selection list in which each row shows one course content item with a type
 * icon, title, progress and remaining views. Rows that still have views left and are not in
 * downloadedIds also get a checkbox. The constructor counts those selectable rows once. getView
 * records checked rows as position strings in userChoosePosition, and after each row bind it sets
 * the external checkAll box to checked only when every selectable row is chosen. The row click
 * listener, the checkbox listener, the monitorOnchek guard and notifyDataSetChanged together keep
 * checkbox states and checkAll in step with userChoosePosition.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailDownloadCourseContentListAdapter extends BaseAdapter {
	private Context context;
	private List<CourseContent> courseContents;
	/**
	 * Ids of content already downloaded. They are matched against CourseContent.getId() with
	 * contains, so a listed id makes its row unselectable.
	 */
	private List<Integer> downloadedIds;
	/**
	 * Select-all box held by the caller. This adapter only sets its checked state and never
	 * listens to it.
	 */
	private CheckBox checkAll;
	
	// 用户可以选择下载的内容个数
	public int userCanChooseSize = 0;
	// 记录用户选的内容在集合中的位置
	public List<String> userChoosePosition;
	
	// 保证getView()中给选择框设置选择时的监听事件不被调用
	private boolean monitorOnchek = true;
	
	public CourseDetailDownloadCourseContentListAdapter(Context context, List<CourseContent> courseContents, List<Integer> downloadedIds, CheckBox checkAll) {
		this.context = context;
		this.courseContents = courseContents;
		this.downloadedIds = downloadedIds;
		this.checkAll = checkAll;
		
		userChoosePosition = new ArrayList<String>();
		
		// 遍历集合可获取到可供用户选择的内容，即用户有权限且未下载
		for (int i = 0; i < courseContents.size(); i++) {
			// A timesLeft of -1, shown as unlimited, still passes the != 0 test, so unlimited
			// items count as selectable. Example: items with timesLeft 2, 0 and -1, where only the
			// first is downloaded, give userCanChooseSize 1.
			if(courseContents.get(i).getTimesLeft()!=0&&!downloadedIds.contains(courseContents.get(i).getId())){
				userCanChooseSize++;
			}
		}
	}
	
	@Override
	public int getCount() {
		return courseContents.size();
	}

	@Override
	public Object getItem(int position) {
		return courseContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder and row are built on every call and convertView is not reused, so nothing
		// from an earlier row has to be reset.
		final ViewHolder_CourseContent viewHolder_courseContent = new ViewHolder_CourseContent();
		
		View layout_courseContent = LayoutInflater.from(context).inflate(R.layout.layout_item_coursedetail_coursecontent_download, parent,false);
		viewHolder_courseContent.imageView_courseContentType = (ImageView) layout_courseContent.findViewById(R.id.imageView_courseContentType);
		viewHolder_courseContent.textView_courseContentRemainingTimes = (TextView) layout_courseContent.findViewById(R.id.textView_courseContentRemainingTimes);
		viewHolder_courseContent.textView_courseContentTitle = (TextView) layout_courseContent.findViewById(R.id.textView_courseContentTitle);
		viewHolder_courseContent.textView_textView_courseContentProgress = (TextView) layout_courseContent.findViewById(R.id.textView_textView_courseContentProgress);
		viewHolder_courseContent.textView_tips=(TextView) layout_courseContent.findViewById(R.id.tips);
		viewHolder_courseContent.ck_check = (CheckBox) layout_courseContent.findViewById(R.id.ck_check);
		layout_courseContent.setTag(viewHolder_courseContent);
		
		// 1：视频；2：文档；3：音频
		switch (courseContents.get(position).getLessonType()) {
		case 1:
			viewHolder_courseContent.imageView_courseContentType.setImageResource(R.drawable.classdetails_video);
			break;
		case 2:
			// Documents whose content type is not "swf" get the pdf icon. TextUtils.equals also
			// accepts a null content type.
			if (!TextUtils.equals(courseContents.get(position).getContentType(), "swf")) {
				viewHolder_courseContent.imageView_courseContentType.setImageResource(R.drawable.classdetails_pdf);
			} else {
				viewHolder_courseContent.imageView_courseContentType.setImageResource(R.drawable.classdetails_swf);
			}
			// The progress line is hidden for type 2 only; rows of other types keep it.
			viewHolder_courseContent.textView_textView_courseContentProgress.setVisibility(View.GONE);
			break;
		case 3:
			viewHolder_courseContent.imageView_courseContentType.setImageResource(R.drawable.classdetails_voice);
			break;
		default:
			break;
		}
		viewHolder_courseContent.textView_courseContentTitle.setText(courseContents.get(position).getContentTitle());
		viewHolder_courseContent.textView_textView_courseContentProgress.setText("进度："+courseContents.get(position).getStudyProgress()+"%");
		int timesLeft = courseContents.get(position).getTimesLeft();
		// -1 is shown as unlimited. Any other value, including 0, is shown as a number.
		viewHolder_courseContent.textView_courseContentRemainingTimes.setText("可看："+(timesLeft == -1 ? "无限" : timesLeft)+"次");
		
		// This is the constructor's test negated, so rows shown here without a checkbox are
		// exactly those not counted in userCanChooseSize.
		if (courseContents.get(position).getTimesLeft() == 0 || downloadedIds.contains(courseContents.get(position).getId())) {//用户已经下载过此内容或授权用尽，不允许用户下载
			// When an item is both downloaded and out of views, the downloaded tip wins.
			if (downloadedIds.contains(courseContents.get(position).getId())) {
				viewHolder_courseContent.textView_tips.setText("已下载");
			}else{
				viewHolder_courseContent.textView_tips.setText("授权用尽");
			}
			layout_courseContent.setAlpha(0.8f);
			viewHolder_courseContent.textView_tips.setVisibility(View.VISIBLE);
			viewHolder_courseContent.ck_check.setVisibility(View.GONE);
		}else{//用户未下载过此内容，则用户可以下载此内容
			viewHolder_courseContent.textView_tips.setVisibility(View.GONE);
			viewHolder_courseContent.ck_check.setVisibility(View.VISIBLE);
			// A tap anywhere on the row flips the checkbox, and the change then runs through the
			// checked-change listener below.
			layout_courseContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewHolder_courseContent.ck_check.setChecked(!viewHolder_courseContent.ck_check.isChecked());
					
				}
			});
			viewHolder_courseContent.ck_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (monitorOnchek) {
						if (isChecked) {
							// Positions are stored as strings, so remove(Object) below matches by
							// string equality instead of removing by index.
							userChoosePosition.add(position+"");
						}else{
							userChoosePosition.remove(position+"");
						}
						// Redraws every row so that the checkAll state set at the end of getView
						// is worked out again with the new selection.
						notifyDataSetChanged();
					}
				}
			});
		}
		
		// The guard is off while the box is set from userChoosePosition. Without it, the listener
		// would add or remove the position again and call notifyDataSetChanged from inside
		// getView.
		monitorOnchek = false;
		viewHolder_courseContent.ck_check.setChecked(userChoosePosition.contains(position+""));
		monitorOnchek = true;
		
		// Example: with 3 selectable rows, checking the third makes the list size 3 and checks
		// checkAll, and unchecking any row drops the size to 2 and clears it. With no selectable
		// rows, 0 equals 0, so checkAll is checked.
		checkAll.setChecked(userCanChooseSize==userChoosePosition.size());
		
		
		return layout_courseContent;
	}
	
	/**
	 * Holds the views found in one inflated row. It is set as the row's tag, but each getView call
	 * builds its own.
	 */
	class ViewHolder_CourseContent{
		ImageView imageView_courseContentType;
		TextView textView_courseContentTitle;
		TextView textView_textView_courseContentProgress;
		TextView textView_courseContentRemainingTimes;
		TextView textView_tips;
		CheckBox ck_check;
	}

}
