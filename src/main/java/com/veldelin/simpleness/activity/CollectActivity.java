/*
 * Shows the logged-in user's favorite courses in a paged, auto-loading list, with long-press
 * removal and tap-through to course details. getFavorite runs getFavoritelist on a pool thread;
 * that method posts each parsed page back to the main thread, where it is appended to the shared
 * list. mHandler then refreshes the adapter and decides whether more pages remain. Long-press
 * removal calls delectcourseFavorite on a pool thread and reports back through message 9 or 10.
 * Returning from the detail screen resets start to 0 and reloads from the first page.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.FavoriteInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.HttpErrorInfo;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.veldelin.tbtifen2016.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CollectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView title;
	private TextView drawable_left;
	private RelativeLayout no_data_layout;
	private SingleLayoutListView listView;
	private TextView tvFoot;  

	/**
	 * Sizes derived in onCreate from the display width and used by photosize for every thumbnail.
	 * For example, width 1080 gives screenWidth 432, screenHeight 240 and txtscreenWidth 440.
	 */
	double screenWidth,screenHeight,txtscreenWidth, width;
	 public static boolean isCancel = false;
	 /**
	  * List index of the last tapped row: the adapter position minus one.
	  */
	 private int click_postion = -1;
	 public FavoriteAdapter favoriteAdapter;
	 public ArrayList<FavoriteInfo> list = new ArrayList<FavoriteInfo>();
	 private  int courseid;
	 private AppContext appContext;
	 /**
	  * Paging window sent as request parameters. start is advanced by limit in onLoadMore and
	  * reset to 0 on a reload, on an emptied list and in onDestroy.
	  */
	 public int limit = 12 , start = 0;
	 private DisplayImageOptions options;
	 private ImageLoader imageLoader ;
	 /**
	  * List index captured when a removal is confirmed, and removed from list when message 9
	  * arrives.
	  */
	 private int listPosition;
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.shoucangjia);
		appContext = (AppContext) getApplication();
		WindowManager wm = getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		screenWidth = width / 2.5;
		// The cast truncates before the value is stored as a double, so screenHeight is always a
		// whole number.
		screenHeight = (int) (screenWidth / 1.8);
		txtscreenWidth = (width / 2.0 - 100);
		init();
	}
	
	public void init() {
		initUI();
		initData();
	}

	private void initData() {
		 imageLoader = ImageLoader.getInstance();
		 // ImageLoader is a process-wide singleton, so the default configuration is applied only
		 // on its first use.
		 if (!imageLoader.isInited()) {
			 imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		 }
		 // The same drawable is shown while loading, for an empty URI and on failure. RGB_565
		 // stores 2 bytes per pixel and has no alpha.
		 options = new DisplayImageOptions.Builder()
		 .showStubImage(R.drawable.img_default_load_course)
		 .showImageForEmptyUri(R.drawable.img_default_load_course)
		 .imageScaleType(ImageScaleType.EXACTLY)
		 .showImageOnFail(R.drawable.img_default_load_course)
		 .displayer(new SimpleBitmapDisplayer())
		 .cacheOnDisc(true)
		 .bitmapConfig(Bitmap.Config.RGB_565) 
		 .cacheInMemory(true).build();

		 // Without a login no request is made, so neither the loading dialog nor the list contents
		 // change.
		 if(appContext.isLogin()){
			DialogUtils.loading(this, "正在加载");
			// Clearing first makes the first page's addAll start from an empty list.
			list.clear();
			getFavorite();
		 }
	}

	private void initUI() {
		title = (TextView)findViewById(org.xwalk.core.R.id.title);
		title.setText("我的收藏");
		drawable_left = (TextView)findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		no_data_layout = (RelativeLayout)findViewById(R.id.rel_no_data);
		listView = (SingleLayoutListView)findViewById(R.id.shoucangjialist);
		listView.setOnItemClickListener(this);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		tvFoot = new TextView(this);
		tvFoot.setText("正在加载...");
		tvFoot.setTextSize(18);
		tvFoot.setGravity(Gravity.CENTER);
		listView.setOnItemLongClickListener(new  AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final DialogUtils dialogUtils=new DialogUtils(CollectActivity.this,R.style.dialog_user);
                dialogUtils.setDialog_ok("确定");
                dialogUtils.setDialog_cancel("取消");
                dialogUtils.setDialog_text("您确定要取消收藏该课程吗?");
				dialogUtils.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialogUtils.dismiss();
					}
				});
				dialogUtils.setOnCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogUtils.dismiss();
					}
				});
				dialogUtils.setOnOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Adapter positions run one ahead of list indices, so position 1 maps to
						// list.get(0). The index is read when OK is pressed, not when the dialog
						// opens.
						courseid = list.get(position-1).courseId;
						listPosition = position-1;
						if(UIUtils.isNetworkAvailable()){
							if(appContext.isLogin()){
								DialogUtils.loading(CollectActivity.this, "正在加载");
								ThreadPoolUtil.getInstance().execute(new Runnable() {
									public void run() {
										String returns = delectcourseFavorite(courseid);
										// Success is decided only by whether the substring "true"
										// appears anywhere in the body. An empty body, which is
										// what delectcourseFavorite returns after an exception,
										// leads to message 10.
										Pattern pattern = Pattern.compile("true");
										Matcher matcher = pattern.matcher(returns);
										boolean result2 = matcher.find();
										System.out.println(">>>>"+returns);
										if (result2) {
											Message msg = new Message();
											msg.what = 9;
											mHandler.sendMessage(msg);
										} else {
											Message msg = new Message();
											msg.what = 10;
											mHandler.sendMessage(msg);
										}
									}
								});
							}
						}else{
							Toast.makeText(CollectActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
						}						
						// The dialog closes on every path, including when there is no network or
						// no login.
						dialogUtils.dismiss();
					}
				});
				dialogUtils.show();
				return true;
			}
		});
		listView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				Log.e("==onload", "=");
				if(UIUtils.isNetworkAvailable()){
					// The offset advances by limit, so pages neither overlap nor skip items.
					CollectActivity.this.start = CollectActivity.this.start + limit;
					getFavorite();	
				}else{
					ToastUtils.makeText(CollectActivity.this, "网络异常，请检查网络设置", 1);
				}				
			}
		});
	}


	/**
	 * Created without a Looper, so it runs on the main thread that builds the activity. Codes: 1
	 * means a page loaded and more may remain; 2 means an empty response or an exception; 3 means
	 * the last page; 9 and 10 report a removal's success or failure.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(list != null && list.size() > 0){
					listView.setVisibility(View.VISIBLE);
					no_data_layout.setVisibility(View.GONE);
					if (CollectActivity.this.favoriteAdapter != null) {
						CollectActivity.this.favoriteAdapter.notifyDataSetChanged();
					}else{									
						CollectActivity.this.favoriteAdapter = new FavoriteAdapter();
						listView.setAdapter(favoriteAdapter);
					}
				}else{
					no_data_layout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				// Load-more is re-enabled here because case 3 turns it off once the end is
				// reached.
				listView.setAutoLoadMore(true);
				listView.setCanLoadMore(true);
				listView.onLoadMoreComplete();	
				if(!DialogUtils.isDissMissLoading()){
					DialogUtils.dismissLoading();	
				}
				break;
			case 2:
				if(!DialogUtils.isDissMissLoading()){
					DialogUtils.dismissLoading();	
				}
				if(list != null && list.size() > 0){
					listView.setVisibility(View.VISIBLE);
					no_data_layout.setVisibility(View.GONE);
				}else{
					no_data_layout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				listView.onLoadMoreComplete();
				Toast.makeText(CollectActivity.this, "服务器异常,请重试", 0).show();
				break;
			case 3:
			    if(!DialogUtils.isDissMissLoading()){
					DialogUtils.dismissLoading();	
				}
			    if(list.size()!=0){
			    	if (CollectActivity.this.favoriteAdapter != null) {
						CollectActivity.this.favoriteAdapter.notifyDataSetChanged();
					}else{									
						CollectActivity.this.favoriteAdapter = new FavoriteAdapter();
						listView.setAdapter(favoriteAdapter);
					}
			    }else{
			    	listView.setVisibility(View.GONE);
					no_data_layout.setVisibility(View.VISIBLE);
			    }
			    // The end of the data is reached, so automatic loading stops and the loading
			    // footer is removed.
			    listView.setAutoLoadMore(false);
			    listView.removeFooter();   				
			    listView.onLoadMoreComplete();
				break;
			case 4:
				if(!DialogUtils.isDissMissLoading()){
					DialogUtils.dismissLoading();	
				}			    
			    CollectActivity.this.favoriteAdapter.notifyDataSetChanged();
			    listView.setAutoLoadMore(false);
			    listView.removeFooter();   				
			    listView.onLoadMoreComplete();
				break;
			case 9:
                // listPosition was set from the confirmed row before the request started.
                list.remove(listPosition);
			    favoriteAdapter.notifyDataSetChanged();
			    if(list != null && list.size() > 0){
			    	listView.setVisibility(View.VISIBLE);
					no_data_layout.setVisibility(View.GONE);
			    }else{
				 // When the last visible item is removed, paging restarts from offset 0 so that
				 // any remaining server items are fetched.
				 start = 0 ;
				 getFavorite();
			    }
			    // Unlike the other cases, this dismisses the loading dialog without first checking
			    // isDissMissLoading.
			    DialogUtils.dismissLoading();	
				break;
			case 10:
				if(!DialogUtils.isDissMissLoading()){
					DialogUtils.dismissLoading();	
				}
				Toast.makeText(CollectActivity.this, "删除失败,请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * start and limit are read when the pool thread runs the task, not when it is scheduled.
	 */
	public void getFavorite() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				getFavoritelist(CollectActivity.this.start, CollectActivity.this.limit);
			}
		});
	}

	@SuppressLint("NewApi")
	public void getFavoritelist(int start, int limit ) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		params.put("query", "1");
		// The organisation id comes from shared preferences and defaults to an empty string.
		params.put("orgId", SpUtils.getInstance(CollectActivity.this).get("netschoolId",""));
		// Current time in milliseconds, so every request carries a different parameter value.
		params.put("pt", ""+System.currentTimeMillis());
		try {
			String json = HttpHelper.doCookiePost(this, UrlHelper.myCollectUrl,params);
			if (json != null && !"".equals(json)) {
				final ArrayList<FavoriteInfo> miniLst = JsonParse.FavoriteInfoJson(json);
				mHandler.post(new Runnable() {
				@Override
				public void run() {
				list.addAll(miniLst);
			    // The check uses the accumulated list size and a literal 12. Fewer than 12 items
			    // in total means the last page was reached. For example, a first page of 8 gives 8
			    // < 12, so case 3 runs.
			    if (list.size()<12) {
					mHandler.handleMessage(mHandler.obtainMessage(3));
				} else {
					// totalCount is read from the first item. With a total of 30, pages of 12 give
					// sizes 12, 24 and 30. The first two sizes send case 1, and 30 equals the
					// total, so case 3 runs.
					if (list.size() == list.get(0).totalCount) {
						mHandler.handleMessage(mHandler.obtainMessage(3));
					} else {
						// handleMessage is called directly, so the update happens synchronously
						// inside this posted runnable rather than being queued.
						mHandler.handleMessage(mHandler.obtainMessage(1));
					}
				}
				}
				});
			} else {
				// A null or empty body is treated like a failure and handled as code 2.
				mHandler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(2);
		}
	}


	/*
	 * 课程适配器
	 */

	public class FavoriteAdapter extends BaseAdapter {
		int selectItem = -1;
		int setitem = -1;
		private final boolean flag = true;
		LayoutInflater mInflater;
		Holder holder = null;

		public FavoriteAdapter() {
			mInflater = LayoutInflater.from(CollectActivity.this);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and their child views are cached in a Holder stored as the
			// view tag. Recycled views reuse the cached children.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_search_result,null);
				holder = new Holder();
				holder.coursephoto = (ImageView) convertView.findViewById(R.id.img);
				holder.course_name = (TextView) convertView.findViewById(org.xwalk.core.R.id.title);
				holder.course_name.setEllipsize(TextUtils.TruncateAt.END);
				holder.course_name.setMaxLines(3);
				holder.coursePrice = (TextView) convertView.findViewById(R.id.money);
				holder.courseCount = (TextView) convertView.findViewById(R.id.count);
				holder.img_money = (ImageView) convertView.findViewById(R.id.img_money);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			imageLoader.displayImage(list.get(position).coursePhoto,
					holder.coursephoto, options);
			String courseType = list.get(position).serviceType;
			String title = list.get(position).courseName;
			// The name text is set only for these four service types. The first three get a
			// bracketed tag coloured from a resource.
			if ("pk".equals(courseType)) {
				holder.course_name
						.setText(Html
								.fromHtml("<font color =" +getResources().getColor(R.color.net_package_tag)+ ">[网络班]</font><font color = \"##FF000000\">"
										+ title + "</font>"));
			} else if ("ps".equals(courseType)) {
				holder.course_name
						.setText(Html
								.fromHtml("<font color =" +getResources().getColor(R.color.net_package_tag)+ ">[预售班]</font><font color = \"##FF000000\">"
										+title + "</font>"));
			} else if ("ftc".equals(courseType)) {
				holder.course_name
						.setText(Html
								.fromHtml("<font color =" + getResources().getColor(R.color.net_package_tag) + ">[面授班]</font><font color = \"##FF000000\">"
										+ title + "</font>"));
			} else if ("cs".equals(courseType)) {
				holder.course_name.setText(Html
								.fromHtml("<font color = \"##FF000000\">"
										+ title + "</font>"));
			}
			// A price of 0 shows the free label and hides the currency icon.
			if (list.get(position).coursePrice != 0) {
				holder.coursePrice.setText(list.get(position).coursePrice + "");
				holder.img_money.setVisibility(View.VISIBLE);
			} else {
				holder.coursePrice.setText("免费");
				holder.img_money.setVisibility(View.GONE);
			}
			holder.courseCount.setText(list.get(position).courseContentCount+ "课时");
			photosize(holder.coursephoto);
			return convertView;
		}


		/**
		 * Colours only the first name.length() characters of "name body". For example, a name of
		 * length 3 colours indices 0 to 2, and the space and body keep the default colour.
		 */
		public SpannableString parseActiveReply(String name, String body) {
			SpannableString sp = new SpannableString(name + " " + body);
			sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_blue)),0, name.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return sp;
		}

		@Override
		public void notifyDataSetChanged() {
			// Focus is cleared before the list redraws with changed data.
			CollectActivity.this.listView.clearFocus();
			super.notifyDataSetChanged();
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		public void setitem(int i) {
			setitem = i;
		}
	}

	/*
	 * 列表项
	 */

	public class Holder {
		ImageView coursephoto, img_money;
		TextView course_name, coursePrice, courseCount;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(UIUtils.isNetworkAvailable()){
			Intent intent = new Intent(this, CourseDetailActivity.class);
			// The course id is passed as a string extra, with a flag marking that the detail
			// screen was opened from this list.
			intent.putExtra("course_id", list.get(position - 1).courseId + "");
			intent.putExtra("from_collect", true);
			click_postion = position - 1;
			startActivityForResult(intent, ConstantUtils.COLLECT);						
		}else{
			Toast.makeText(this, "网络异常，请检查网络设置",Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Reloads on any result code for this request, because the detail screen may have changed
		// the favorites. The list is cleared and the adapter notified before the first page is
		// fetched again.
		if(requestCode == ConstantUtils.COLLECT) {
			DialogUtils.loading(CollectActivity.this, "正在加载");
			start = 0;
			list.clear();
			favoriteAdapter.notifyDataSetChanged();
			getFavorite(); 
		}
	}
	/**
	 * Sends a GET with the course id and organisation id appended to the delete URL, using the
	 * stored cookie. Returns the body's lines joined without separators. On an exception it sends
	 * mHandler a code chosen by HttpErrorInfo and returns whatever was read before the failure,
	 * usually "".
	 */
	public String delectcourseFavorite(int id){
		String info="";
		String orgId= SpUtils.getInstance(this).get("netschoolId","");
		String delecturl = UrlHelper.deleteCollectUrl+"&id="+id+"&orgId="+orgId;
		HttpURLConnection con = null;
		try {
		   URL url = new URL(delecturl);
		   con = (HttpURLConnection) url.openConnection();
		   // The read timeout is 20,000 ms.
		   con.setReadTimeout(20000);
		   con.setRequestProperty("Cookie", AppContext.Cookie);
		   // only whether a cookie is present is logged, never its value
		   AppLog.d("---------本地读取的Cookie", AppContext.Cookie != null ? "present" : "null");
		   con.setRequestProperty("User-Agent", HttpHelper.getUserAgent(this));
		   // The user-agent string is sent a second time under the asfilter header.
		   con.setRequestProperty("asfilter", HttpHelper.getUserAgent(this));
		   InputStreamReader inStream = new InputStreamReader(con.getInputStream(), "UTF-8");
		   BufferedReader buffer = new BufferedReader(inStream);
		   while (true) {
			String  inputline = buffer.readLine();
			if (inputline != null) {
				info = info + inputline;
			} else {
				break;
			}
		  }
		  buffer.close();
		} catch (Exception e) {
			e.printStackTrace();
			Message m = new Message();
			m.what =HttpErrorInfo.ErrorInfo(e.toString());
			mHandler.sendMessage(m);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return info;		
	}


	/**
	 * Sets the thumbnail size to the values derived in onCreate. For a width of 1080, that is 432
	 * by 240 pixels.
	 */
	private void photosize(ImageView imge) {
		android.view.ViewGroup.LayoutParams layoutParams = imge.getLayoutParams();
		layoutParams.width = (int) screenWidth;
		layoutParams.height = (int) screenHeight;
		imge.setLayoutParams(layoutParams);
	}
	  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the initial paging window of 12 items starting at 0.
		limit = 12;
		start = 0;
	}

}
