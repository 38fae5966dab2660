/*
 * Binds a list of organisation news posts into the same two row layouts the home news list
 * inflates, one with a thumbnail and one with text only. getItemViewType chooses the layout, and
 * getView inflates or reuses it with a matching holder. It then sets the title, its red-mark
 * colour and the formatted time. For thumbnail rows it loads the image through the
 * universal-image-loader singleton, first giving the loader defaults if nothing has set it up.
 * Unlike the home list, these rows get no striped background.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.entity.NewsINforList;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.tbtifen2016.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class NewsInforListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<NewsINforList.OrgPostDTOs.Detail> list;

	public NewsInforListAdapter(Context context,
			ArrayList<NewsINforList.OrgPostDTOs.Detail> list) {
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		NewsINforList.OrgPostDTOs.Detail detail = list.get(position);
		boolean hasPhoto = detail.hasPhoto;
		String url = detail.photoUrl;
		int result = 0;
		if (hasPhoto && !StringUtils.isEmpty(url)) {
			result = 0;
		} else {
			result = 1;
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IMGViewHolder holder1 = null;
		NOIMGViewHolder holder2 = null;
		// Computed once so that inflation, holder lookup and binding all use the same layout.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_home_news_type1, parent, false);
				holder1 = new IMGViewHolder(convertView);
				convertView.setTag(holder1);
				break;
			case 1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_home_news_type2, parent, false);
				holder2 = new NOIMGViewHolder(convertView);
				convertView.setTag(holder2);
				break;
			default:
				break;
			}
		} else {
			// A reused view arrives with the same type, so its tag holds that type's holder.
			switch (type) {
			case 0:
				holder1 = (IMGViewHolder) convertView.getTag();
				break;
			case 1:
				holder2 = (NOIMGViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		switch (type) {
		case 0:
			// The title colour is set both ways, because a recycled row may still be red.
			if (list.get(position).markRed) {
				holder1.title.setTextColor(context.getResources().getColor(
						R.color.red_color));
			} else {
				holder1.title.setTextColor(context.getResources().getColor(
						R.color.font_title_color));
			}
			holder1.title.setText(list.get(position).titleName);
			holder1.time.setText(UIUtils.stringToShowTime(list.get(position).publishTime));
			DisplayImageOptions options;
			// A default icon shows while loading, for an empty URI and on failure, and images are
			// cached in memory and on disc.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_load_school_ico)
					.showImageForEmptyUri(R.drawable.default_load_school_ico)
					.showImageOnFail(R.drawable.default_load_school_ico)
					.cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Makes sure the singleton is initialised before displayImage uses it.
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration
						.createDefault(context));
			}
			ImageLoader.getInstance().displayImage(list.get(position).photoUrl,
					holder1.img, options);
			break;
		case 1:
			// Text-only rows get the same colour and text binding, with no image.
			if (list.get(position).markRed) {
				holder2.title.setTextColor(context.getResources().getColor(
						R.color.red_color));
			} else {
				holder2.title.setTextColor(context.getResources().getColor(
						R.color.font_title_color));
			}
			holder2.title.setText(list.get(position).titleName);
			holder2.time.setText(UIUtils.stringToShowTime(list.get(position).publishTime));
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Views of item_home_news_type1; this holder does not look up that layout's root.
	 */
	class IMGViewHolder {
		TextView title;
		TextView time;
		ImageView img;

		public IMGViewHolder(View convertView) {
			title = (TextView) convertView.findViewById(R.id.title);
			img = (ImageView) convertView.findViewById(R.id.img);
			time = (TextView) convertView.findViewById(R.id.time);
		}
	}

	/**
	 * Views of item_home_news_type2, title and time only.
	 */
	class NOIMGViewHolder {
		TextView title;
		TextView time;

		public NOIMGViewHolder(View convertView) {
			title = (TextView) convertView.findViewById(R.id.title);
			time = (TextView) convertView.findViewById(R.id.time);
		}
	}
}
