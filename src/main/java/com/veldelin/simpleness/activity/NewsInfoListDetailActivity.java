/*
 * Shows one news post, fetched by the postId extra, with its title, date, HTML body and attachment
 * list. onCreate shows a loading dialog and starts the GET, and initListView parses the response
 * with Gson and fills the views. NetworkImageGetter returns each image in the HTML body at once as
 * an empty LevelListDrawable placeholder. A LoadImage task downloads each bitmap off the UI
 * thread, then on the UI thread fills the placeholder, sizes it to the screen width and sets the
 * text again so the body lays out anew.
 */
package com.veldelin.simpleness.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.adapter.NewsInforDetailAdapter;
import com.veldelin.simpleness.entity.NewsInforDetail;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.view.ListViewInScrollView;
import com.veldelin.tbtifen2016.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewsInfoListDetailActivity extends BaseActivity implements
		View.OnClickListener {
	protected static final String TAG = "NewsInfoListDetailActivity";
	private TextView web_detail;
	private ListViewInScrollView ads_listview;
	private TextView title,time,save_all;
	private String postId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_news_info_list_detail);
		postId = getIntent().getStringExtra("postId");
		// The dialog is dismissed on a successful, parsed response with success set, or when the
		// request or parsing fails.
		DialogUtils.loading(this, "正在加载中");
		initView();
		initData();
	}

	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		ImageView img_share = (ImageView) findViewById(R.id.img_share);
		img_share.setOnClickListener(this);
		web_detail = (TextView) findViewById(R.id.web_detail);
		ads_listview = (ListViewInScrollView) findViewById(R.id.ads_listview);
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		save_all = (TextView) findViewById(R.id.save_all);
		TextView search_key =(TextView) findViewById(R.id.search_key);
		// The header is the stored "newstitle" value, or the default text when none is stored,
		// with the detail suffix added.
		search_key.setText(SpUtils.getInstance(this).get("newstitle", "资讯详情")+"详情");
	}

	private void initData() {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, UrlHelper.getNewSInforDetailUrl(postId),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						AppLog.d(TAG, UrlHelper.getNewSInforDetailUrl(postId));
						initListView(result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						DialogUtils.dismissLoading();
						ToastUtils.makeText(NewsInfoListDetailActivity.this, "加载失败", 0);
					}
				});
	}

	protected void initListView(String result) {
		NewsInforDetail detail;
		try {
			detail = new Gson().fromJson(result, NewsInforDetail.class);
		} catch (Exception e) {
			DialogUtils.dismissLoading();
			ToastUtils.makeText(this, "加载失败", 0);
			return;
		}
		// When success is false, only the server message is shown, and only if it is not empty.
		if(detail.success){
			if(detail.post.markRed){
				title.setTextColor(getResources().getColor(R.color.red_color));
			}else{
				title.setTextColor(getResources().getColor(R.color.font_title_color));
			}
			title.setText(detail.post.title);
			// appShowTime is taken as seconds and multiplied into the milliseconds Date expects,
			// e.g. 60 becomes 60000.
			long timelong = Long.valueOf(detail.post.appShowTime)*1000;
			SimpleDateFormat sdf = new  SimpleDateFormat("yyyy-MM-dd");  
			String format = sdf.format(new Date(timelong));
			time.setText(format);
			
			NetworkImageGetter ing=new NetworkImageGetter();
			// Each img tag in the content calls the getter, which starts one download per image
			// source.
			Spanned spanned=Html.fromHtml(detail.post.content,ing,null);
			web_detail.setText(spanned);
			// 隐藏对话框
			DialogUtils.dismissLoading();
			ArrayList<NewsInforDetail.Post.AttachmentDtos.Detail> list = detail.post.attachmentDtos.list;
			// The "save all" control is shown only when the post has at least one attachment.
			if(list != null && list.size()>0){
				save_all.setVisibility(View.VISIBLE);
				ads_listview.setAdapter(new NewsInforDetailAdapter(this,list));
			}else{
				save_all.setVisibility(View.GONE);
			}
		}else{
			if(!TextUtils.isEmpty(detail.message)){
			ToastUtils.makeText(this, detail.message, 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
	//自定义ImageGetter类
	private final class NetworkImageGetter implements Html.ImageGetter {
			
		@Override
		public Drawable getDrawable(String source) {
			// Level 0 has no drawable, so the placeholder draws nothing until a bitmap is added at
			// level 1.
			LevelListDrawable d=new LevelListDrawable();
			new LoadImage().execute(source,d);
			return d;
		}
		
	}
		
	//自定义异步加载图片类
	private final class LoadImage extends AsyncTask<Object, Void, Bitmap>{
				
		private LevelListDrawable mDrawable;
			
		@Override
		protected Bitmap doInBackground(Object... params) {
			String source=(String)params[0];
			mDrawable=(LevelListDrawable)params[1];
			try {
				InputStream is=new URL(source).openStream();
				try {
					return BitmapFactory.decodeStream(is);
				} finally {
					try {
						is.close();
					} catch (IOException ignored) {
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
					
			// Any download or decode error gives null, and onPostExecute then leaves the
			// placeholder empty.
			return null;
		}
			
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap!=null) {
				BitmapDrawable d=new BitmapDrawable(bitmap);
				mDrawable.addLevel(1, 1, d);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int mScreenWidth = dm.widthPixels;
				// Keeps the aspect ratio at full screen width, e.g. a 400x200 bitmap on a
				// 1080-pixel-wide screen gets height 540.
				int height =(int) (((float)bitmap.getHeight()/bitmap.getWidth())*mScreenWidth);
				mDrawable.setBounds(0, 0, mScreenWidth, height);
				mDrawable.setLevel(1);
						
				//重新将内容显示在Textview上
				CharSequence t = web_detail.getText();
				// Setting the same text again makes the TextView measure the spans anew and pick
				// up the placeholder's new bounds.
				web_detail.setText(t);
			}
		}
	}
}
