/*
 * Fills ListView rows of study records with a cover image, title, courseware count, content name,
 * end time, study length and an optional completion percentage. Child views are cached in a static
 * Holder stored as the row tag. One DisplayImageOptions built in the constructor is shared by
 * every row. The ImageLoader singleton is fetched in the constructor and initialised on the first
 * getView if it was not set up already.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.activity.StudyRecordActivity;
import com.veldelin.simpleness.entity.Xuelijilu;
import com.veldelin.tbtifen2016.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

/**
 * 学习记录
 */
public class XuelijiluAdapter extends BaseAdapter {

	Context mContext;
	StudyRecordActivity askb = null;
	LayoutInflater mInflater;
	private List<Xuelijilu> lists;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public XuelijiluAdapter(Context context, List<Xuelijilu> listdata) {
		mInflater = LayoutInflater.from(context);
		askb = new StudyRecordActivity();
		this.mContext = context;
		this.lists = listdata;
		imageLoader = ImageLoader.getInstance();
		// displayer is set twice, and the later RoundedBitmapDisplayer(10) is the one kept, so
		// covers show with corner radius 10. RGB_565 decodes at 2 bytes per pixel instead of the 4
		// used by ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default_load_course) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.img_default_load_course) // 设置图片Uri为空或是错误的时候显示的图片
				.imageScaleType(ImageScaleType.EXACTLY) // 设置图片缩放方式
				.showImageOnFail(R.drawable.img_default_load_course)
				// 设置图片加载/解码过程中错误时候显示的图片
				.displayer(new SimpleBitmapDisplayer())
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.displayer( new RoundedBitmapDisplayer(10)) // 设置成圆角图片
				.build(); // 构建完成
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Initialisation happens at bind time with a default configuration, so the first row
		// rendered sets up the loader if nothing else has.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		Holder holder = null;
		if (convertView == null) {
			// Inflated with a null parent, so root layout params from xuexijilu_item are not
			// resolved against the list.
			convertView = mInflater.inflate(R.layout.xuexijilu_item, null);
			holder = new Holder();
			holder.course_pic = (ImageView) convertView
					.findViewById(R.id.course_pic);
			holder.course_name = (TextView) convertView
					.findViewById(R.id.course_name);
			holder.courseware = (TextView) convertView
					.findViewById(R.id.courseware);
			holder.courseContentName = (TextView) convertView
					.findViewById(R.id.courseContentName);
			holder.time_year = (TextView) convertView
					.findViewById(R.id.time_year);
			holder.time_hour = (TextView) convertView
					.findViewById(R.id.time_hour);
			holder.percent_txt = (TextView) convertView
					.findViewById(R.id.percent_txt);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		imageLoader.displayImage(lists.get(position).largeCoursePhoto,
				holder.course_pic, options);
		holder.course_name.setText(lists.get(position).title);
		holder.courseware.setText(lists.get(position).courseContentCount
				+ "个课件");
		holder.courseContentName.setText(lists.get(position).courseContentName);
        holder.time_year.setText(lists.get(position).endtime);
        holder.time_hour.setText(lists.get(position).studylength);
        // The cast truncates, so a percent of 87.9 shows "完成:87%". The else branch clears the
        // text, so a recycled row does not keep the previous entry's percentage.
        if(lists.get(position).hasPercent){
        	holder.percent_txt.setText("完成:"+(int)lists.get(position).percent+"%");
        } else {
        	holder.percent_txt.setText("");
        }
		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter; it keeps the lookups made once at
	 * inflation.
	 */
	static class Holder {
		ImageView course_pic;
		TextView course_name;
		TextView courseware;
		TextView time_year;
		TextView time_hour;
		TextView courseContentName;
		TextView percent_txt;
	}

	

}
