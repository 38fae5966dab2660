/*
 * Shows net schools as grid cells, each with a logo and a name. Display options are built once in
 * the constructor and reused for every cell, and the ImageLoader is passed in by the caller. An
 * entry whose company name is "scan" becomes a fixed tile with a local scan icon and a fixed
 * label. Every other entry loads its logo from getLogoUrl.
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

import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.tbtifen2016.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class MyNetSchoolAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MyNetSchoolInfo> listData;
	/**
	 * Passed in rather than fetched, so the caller decides how it is configured.
	 */
	private final ImageLoader imageLoader;
	DisplayImageOptions options;

	public MyNetSchoolAdapter(Context context, ImageLoader imageLoader,List<MyNetSchoolInfo> listData) {
		this.listData = listData;
		this.mInflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		// A placeholder shows while loading, for an empty URI and on failure. Images are scaled to
		// fit the view exactly, decoded as RGB_565 to use less memory than ARGB_8888, and cached
		// in memory and on disc.
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.default_load_school_ico)
        .showImageForEmptyUri(R.drawable.default_load_school_ico)
        .imageScaleType(ImageScaleType.EXACTLY)
        .showImageOnFail(R.drawable.default_load_school_ico)
        .displayer(new SimpleBitmapDisplayer())
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheInMemory(true)
        .build();
	}
	public int getCount() {
		return listData.size();
	}
	public Object getItem(int position) {
		return listData.get(position);
	}
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gridview_item, parent, false);
			viewHolder.netschool_logo = (ImageView) convertView.findViewById(R.id.netschool_logo);
			viewHolder.netschool_name = (TextView) convertView.findViewById(R.id.netschool_name);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// The null check comes first, so an entry without a company name goes to the normal branch
		// instead of calling equals on null.
		if(listData.get(position).getCompanyName() != null && listData.size() > 0 && listData.get(position).getCompanyName().equals("scan")) {
			viewHolder.netschool_logo.setImageResource(R.drawable.scan);
		    viewHolder.netschool_name.setText("扫一扫进入网校");
		}else {
		    // The logo loads asynchronously into the image view, and the placeholder icon shows
		    // until it arrives.
		    imageLoader.displayImage(listData.get(position).getLogoUrl(), viewHolder.netschool_logo,options);
		    viewHolder.netschool_name.setText(listData.get(position).getCompanyName());
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView netschool_logo;
		TextView netschool_name;
	}


}
