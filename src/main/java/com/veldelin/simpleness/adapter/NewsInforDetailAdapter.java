/*
 * Lists the attachments of a news post, one row per file with its name and a save button. Tapping
 * save builds a download URL from the stored net school id and the attachment id, then opens it
 * through an ACTION_VIEW intent.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.simpleness.entity.NewsInforDetail;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;

public class NewsInforDetailAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<NewsInforDetail.Post.AttachmentDtos.Detail> list;

	public NewsInforDetailAdapter(Context context,
			ArrayList<NewsInforDetail.Post.AttachmentDtos.Detail> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_news_infor_detail, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}

		holder.title.setText(list.get(position).filename);

		// The listener is replaced on every bind, so a recycled row always acts for the position
		// it now shows; position is final so the inner class can capture it.
		holder.save.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String attachId = list.get(position).id;
				// The net school id comes from the "netschoolId" preference, or an empty string if
				// it is not set.
				String netSchoolId =  SpUtils.getInstance(context).get("netschoolId", "");
				String downloadUrl = UrlHelper.getNewSInforDownloadUrl(netSchoolId, attachId);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
				// Started from the adapter's context, so whichever activity handles the URL opens
				// it.
				NewsInforDetailAdapter.this.context.startActivity(intent);
			}
			
		});

		return view;
	}

	class ViewHolder {
		TextView title;
		TextView save;

		public ViewHolder(View convertView) {
			title = (TextView) convertView.findViewById(R.id.title);
			save = (TextView) convertView.findViewById(R.id.save);
		}
	}
}
