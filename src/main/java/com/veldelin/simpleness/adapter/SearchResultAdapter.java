/*
 * Binds search-result course entries to ListView rows, reusing each row's child views through a
 * ViewHolder kept in the row's tag. For every row it shows either the price or the literal free
 * label, loads the course photo through the shared Universal Image Loader singleton, and uses the
 * entry's courseType to choose the count suffix and the coloured title prefix.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.entity.SearchResultDetail;
import com.veldelin.tbtifen2016.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * The caller's list is held directly, so getCount and getView read whatever it contains at the
	 * moment they are called.
	 */
	private ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> list;
	
	public SearchResultAdapter(Context context,ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView is a row that this method inflated earlier, so its tag is always
		// the ViewHolder set in the else branch.
		View view = null;
		ViewHolder holder = null;
		if (convertView!=null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}else{
			// Inflated with a null parent, so the row's layout params are not resolved against the
			// list.
			view = LayoutInflater.from(context).inflate(R.layout.item_search_result, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		String coursePrice = list.get(position).price;
		// The price is compared as a string, so only exactly "0" counts as free; a value such as
		// "0.00" is shown as a price with the money icon.
		if ("0".equals(coursePrice)) {
			holder.img_money.setVisibility(View.GONE);
			holder.money.setText("免费");
		}else{
			holder.img_money.setVisibility(View.VISIBLE);
			holder.money.setText(list.get(position).price);
		}
		
		// Built on every call: the same default drawable is shown while loading, for an empty URI
		// and on failure, and loaded images are cached both in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default_load_course)
				.showImageForEmptyUri(R.drawable.img_default_load_course)
				.showImageOnFail(R.drawable.img_default_load_course)
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader imageloader = ImageLoader.getInstance();
		// Initialises the singleton with a default configuration only if no one has done so yet,
		// so the first row rendered may perform the setup.
		if (!imageloader.isInited())
			imageloader.init(ImageLoaderConfiguration.createDefault(context));
		ImageLoader.getInstance().displayImage(list.get(position).coursePhotoUrl, holder.img, options);
		
		String courseType = list.get(position).courseType;
		String titleString = list.get(position).title;
		ForegroundColorSpan colorspan = new ForegroundColorSpan(context.getResources().getColor(R.color.black));
		// "package", "presell_package", "faceteach" and "allpackage" show the count with the "课程"
		// suffix; any other type uses "课时", so contentCount 12 on an unlisted type shows "12课时".
		if ("package".equals(courseType)) {
			holder.count.setText(list.get(position).contentCount+"课程");
			// The first three types put a bracketed tag before the title, each tag coloured from
			// its own color resource; "allpackage" and the default branch show the title alone.
			holder.title.setText(Html.fromHtml("<font color ="+ context.getResources().getColor(R.color.net_package_tag) + ">[网络班]</font><font color = \"##FF000000\">"+titleString+"</font>"));
		}else if ("presell_package".equals(courseType)) {
			holder.count.setText(list.get(position).contentCount+"课程");
			holder.title.setText(Html.fromHtml("<font color = "+ context.getResources().getColor(R.color.presell_package_tag) + ">[预售班]</font><font color = \"##FF000000\">"+titleString+"</font>"));
		}else if ("faceteach".equals(courseType)) {
			holder.count.setText(list.get(position).contentCount+"课程");
			holder.title.setText(Html.fromHtml("<font color ="+ context.getResources().getColor(R.color.faceteach_package_tag) + ">[面授班]</font><font color = \"##FF000000\">"+titleString+"</font>"));
		}else if ("allpackage".equals(courseType)) {
			holder.count.setText(list.get(position).contentCount+"课程");
			holder.title.setText(Html.fromHtml("<font color = \"##FF000000\">"+titleString+"</font>"));
		}else{
			holder.count.setText(list.get(position).contentCount+"课时");
			holder.title.setText(Html.fromHtml("<font color = \"##FF000000\">"+titleString+"</font>"));
		}
		
		return view;
	}
	
	/**
	 * Holds the views looked up once at inflation, so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	class ViewHolder{
		ImageView img;
		TextView title;
		TextView count;
		TextView money;
		ImageView img_money;
		View item_line;
		
		public ViewHolder(View view) {
			img = (ImageView) view.findViewById(R.id.img);
			title = (TextView) view.findViewById(R.id.title);
			count = (TextView) view.findViewById(R.id.count);
			money = (TextView) view.findViewById(R.id.money);
			img_money = (ImageView) view.findViewById(R.id.img_money);
			item_line = (View) view.findViewById(R.id.item_line);
		}
	}

}
