/*
 * Lists exercise papers, each row showing the paper name and a picture. The picture is loaded
 * through the shared Universal Image Loader instance, with a default placeholder for loading, an
 * empty URL and failure. The type passed to the constructor decides whether the view-analysis
 * entry is shown: 1 hides it on every row, and 2 hides it only for papers whose examStatus is
 * "unsubmit". If nothing has initialised the loader yet, it is set up with a default configuration
 * on the first row bind.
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

import com.veldelin.simpleness.entity.ExercisesName;
import com.veldelin.tbtifen2016.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class ExerciseAdapter extends BaseAdapter {

	/**
	 * The process-wide singleton from ImageLoader.getInstance(), shared with any other code that
	 * uses the loader.
	 */
	private final ImageLoader imageLoader;
	private DisplayImageOptions options;
	private List<ExercisesName> listData;
	private LayoutInflater mInflater;
	private Context context;
	// 1：不显示解析入口；2：未提交的试卷不显示解析入口
	private int type;
	
	public ExerciseAdapter(Context context,List<ExercisesName> data, int type) {
		this.context = context;
		listData = data;
		mInflater = LayoutInflater.from(context);
		this.type = type;
		imageLoader = ImageLoader.getInstance();
		// The options cache images in memory and on disc and decode to RGB_565, which takes two
		// bytes per pixel where ARGB_8888 takes four.
		options = new DisplayImageOptions.Builder()	
		.showStubImage(R.drawable.img_default_load_course)
		.showImageForEmptyUri(R.drawable.img_default_load_course)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageOnFail(R.drawable.img_default_load_course)
		.displayer(new SimpleBitmapDisplayer()) 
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
		// init is skipped when the singleton is already configured, so an existing configuration
		// comes first and the default one is only a fallback.
		if(!imageLoader.isInited()){
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		ViewHodler viewHodler;
		// Views are looked up only for a newly inflated row. Recycled rows reuse the holder from
		// their tag, so every field below is set again on each bind.
		if (convertView == null) {
			viewHodler = new ViewHodler();
			convertView = mInflater.inflate(R.layout.exercise_list_item,parent, false);
			viewHodler.txt_exercise_title = (TextView) convertView
					.findViewById(R.id.txt_exercise_title);
			viewHodler.txt_see_analysis = (TextView) convertView
					.findViewById(R.id.txt_see_analysis);
			viewHodler.img_picture = (ImageView) convertView
					.findViewById(R.id.img_picture);
			convertView.setTag(viewHodler);
		}else{
			viewHodler = (ViewHodler) convertView.getTag();
		}
		viewHodler.txt_exercise_title.setText(listData.get(position).examPaperName);
		imageLoader.displayImage(listData.get(position).pictureUrl, viewHodler.img_picture, options);
		
		// Any type other than 1 or 2 leaves the entry's visibility as the layout or a recycled row
		// left it.
		if (1 == type) {
			viewHodler.txt_see_analysis.setVisibility(View.GONE);
		}else if (2 == type) {
			// examStatus is dereferenced directly, so with type 2 each item needs a non-null
			// status.
			if (listData.get(position).examStatus.equals("unsubmit")) {
				viewHodler.txt_see_analysis.setVisibility(View.GONE);
			}else{
				viewHodler.txt_see_analysis.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
	private class ViewHodler{
		TextView txt_exercise_title;
		TextView txt_see_analysis;
		ImageView img_picture;
	}
}
