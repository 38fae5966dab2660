/*
 * Shows a list of purchased courses, one row per Myclass entry, with a cover image, a title that
 * may start with a colored course-type tag, and two lines of study information. Rows are recycled
 * through a ViewHolder kept in the view tag. The type passed to the constructor switches every row
 * between a finished form, which shows the last study date and a completion note, and an
 * in-progress form, which shows lessons watched and percent progress. Face-to-face courses hide
 * both information lines.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.tbtifen2016.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

/**
 * 购买课程列表的adapter
 *
 */

public class PurchaseCourseAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	/**课程的item列表*/
	private List<Myclass> listData;
	
	//从加载图片的基类获取图片
	private final ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int type;	// =2 表示已完成
	
	public PurchaseCourseAdapter(Context context,List<Myclass> listData,int type)
	{
		this.context=context;
		this.mInflater=LayoutInflater.from(context);
		this.listData=listData;
		this.type = type;
		
		//初始化图片
		imageLoader = ImageLoader.getInstance();
		// The shared ImageLoader is initialised only once, and the display options are built a
		// single time here and reused for every row, with the course placeholder shown while
		// loading, for an empty URI and when loading fails.
		if(!imageLoader.isInited()){
	        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default_load_course)
				.showImageForEmptyUri(R.drawable.img_default_load_course)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.img_default_load_course)
				.displayer(new SimpleBitmapDisplayer()) // default
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.build();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null)
		{
			convertView=mInflater.inflate(R.layout.customer_course_list_item, parent,false);
			holder=new ViewHolder();
			holder.img_course_picture=(ImageView) convertView.findViewById(R.id.img_course_picture);
			holder.txt_course_title =(TextView) convertView.findViewById(R.id.txt_course_title);
			holder.txt_class_hour=(TextView)convertView.findViewById(R.id.txt_class_hour);
			holder.txt_progress=(TextView)convertView.findViewById(R.id.txt_progress);
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		}else{
			// ViewHolder避免每次都重新创建View的方法
			holder = (ViewHolder) convertView.getTag();
		}
		
		//添加显示图片
		imageLoader.displayImage(listData.get(position).coursePhotoUrl,holder.img_course_picture,options);

		String courseType  = listData.get(position).courseType;
		String title = listData.get(position).courseTitle;

		// Both "presell_package" and "presellPackage" get the presale tag. Any other type shows
		// the plain title.
		if("package".equals(courseType)){
			// Four type strings get a tag, each colored from its own resource: package shows 网络班,
			// presell_package or presellPackage shows 预售班, and faceteach shows 面授班; normal and
			// every other type show only the title.
			holder.txt_course_title.setText(Html.fromHtml("<font color ="
					+ context.getResources().getColor(R.color.net_package_tag) + ">[网络班]</font>" + "<font color = \"##FF000000\">"
					+ title + "</font>"));
		}else if("presell_package".equals(courseType) || "presellPackage".equals(courseType)){
			holder.txt_course_title.setText(Html.fromHtml("<font color ="
					+ context.getResources().getColor(R.color.presell_package_tag) + ">[预售班]</font>" + "<font color = \"##FF000000\">"
					+ title + "</font>"));
		}else if("faceteach".equals(courseType)){
			holder.txt_course_title.setText(Html.fromHtml("<font color ="
					+ context.getResources().getColor(R.color.faceteach_package_tag) + ">[面授班]</font>" + "<font color = \"##FF000000\">"
					+ title + "</font>"));
			// The visibility block at the end repeats this hiding, and it also makes both lines
			// visible again for other types on a recycled row.
			holder.txt_progress.setVisibility(View.GONE);
			holder.txt_class_hour.setVisibility(View.GONE);
		}else if("normal".equals(courseType)){
			holder.txt_course_title.setText(Html.fromHtml( "<font color = \"##FF000000\">"
					+ title + "</font>"));
		}else{
			holder.txt_course_title.setText(Html.fromHtml( "<font color = \"##FF000000\">"
					+ title + "</font>"));
		}

		// With type 2 the date line shows the first ten characters of dateLastStudy, so a value
		// shaped like yyyy-MM-dd HH:mm:ss is cut to its yyyy-MM-dd part.
		if(type == 2){
			if(listData.get(position).dateLastStudy!=null&&!listData.get(position).dateLastStudy.equals(""))
			{
				String time = listData.get(position).dateLastStudy.substring(0, 10);
				holder.txt_progress.setText(time);
			}
			holder.txt_class_hour.setText("已学完全部课程");
		} else{
			// Example: 3 lessons watched of 12, with studyProgress 25, shows 已学习3/12课 and
			// 学习进度:25%.
			holder.txt_class_hour.setText("已学习"+listData.get(position).watchCourseContentCount+"/"+listData.get(position).courseContentCount+"课");
			holder.txt_progress.setText("学习进度"+":"+listData.get(position).studyProgress+"%");
		}

		// Visibility is set on every call, so a recycled row that last showed a face-to-face
		// course gets both lines back.
		if("faceteach".equals(courseType)){
			holder.txt_progress.setVisibility(View.GONE);
			holder.txt_class_hour.setVisibility(View.GONE);
		}else{
			holder.txt_progress.setVisibility(View.VISIBLE);
			holder.txt_class_hour.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	private class ViewHolder {
		ImageView img_course_picture;
		TextView txt_course_title;
		TextView txt_class_hour;
		TextView txt_progress;
	}
}
