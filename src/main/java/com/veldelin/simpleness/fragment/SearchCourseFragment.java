/*
 * Loads a course discovery page for the network-school id saved in SpUtils, fills a category grid
 * and up to four recommended course tiles, and sends taps on to other activities. onCreateView
 * binds the views in initView, then initData fetches the page JSON on an AsyncTask; ParseData
 * shows or hides each section, or shows the no-data panel. Tapping a category stores its id and
 * name in fields, then loadSubcategoryData fetches that category's children, and isHaschild opens
 * either the category list or the search result screen. A broadcast receiver is registered in
 * onCreate and removed in onDestroy; its refresh action re-runs the whole load.
 */
package com.veldelin.simpleness.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.activity.CourseCategoryListActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.adapter.CourseCategoryAdapter;
import com.veldelin.simpleness.entity.OtherFSubCategory;
import com.veldelin.simpleness.entity.SearchGuessLike;
import com.veldelin.simpleness.entity.SearchGuessLike.Result.Total.SubCategory;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.GridViewInScrollView;
import com.veldelin.tbtifen2016.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * 发现课程fram
 */

@SuppressLint("NewApi")
public class SearchCourseFragment extends Fragment implements View.OnClickListener {

	/**
	 * Tag for the debug logs that record each request URL.
	 */
	protected static final String TAG = "SearchCourseFragment";
	private View searchCourseView;
	private GridViewInScrollView gridView_course_category;
	private LinearLayout gridView_guess;
	private TextView expand;
	private boolean isClick = false;
	private CourseCategoryAdapter courseCategoryAdapter;
	private RelativeLayout rel_no_data;
	private LinearLayout layout_category;
	private LinearLayout layout_guess_like;
	private View shadow;
	private View view1;
	private Context context;
	/**
	 * Re-read from SpUtils on every initData call; an empty value stops the load before any
	 * request.
	 */
	private String netschoolId;
	/**
	 * First group of the last parsed response, kept from ParseData.
	 */
	private ArrayList<SubCategory> categorieslist;
	/**
	 * Written by a grid tap just before loadSubcategoryData starts, then read both in the
	 * background request and in isHaschild, so these two fields carry the chosen category through
	 * the whole round trip.
	 */
	private String categoryId;
	private String categoryName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both actions go to the same receiver, which is registered on the host activity and must
		// be removed in onDestroy to keep the pair balanced.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.veldelin.netSchool.expand");
		filter.addAction("com.veldelin.netSchool.refreshOrg");
		getActivity().registerReceiver(receiver, filter);
	}
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		searchCourseView = inflater
				.inflate(R.layout.search_course_fragment, container, false);
		// Set before initData because the request, toasts, dialog and image loader all use this
		// context.
		context = getActivity();
		initView();
		initData(false);
		return searchCourseView;
	}
	/**
	 * isFresh only drops the current adapter reference; a new adapter is built in initCategoryData
	 * once the response has a non-empty category group.
	 */
	private void initData(boolean isFresh) {
		netschoolId = SpUtils.getInstance(context).get(
				"netschoolId", "");
		// With no saved id, no view is changed and no dialog is shown.
		if(TextUtils.isEmpty(netschoolId)){
			return;
		}

		// Offline: a toast plus the no-data panel, and no request is made.
		if(! UIUtils.isNetworkAvailable()){
			ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected),Toast.LENGTH_SHORT);
			hideAllModel();
		}else{

			if(isFresh){
				if(courseCategoryAdapter!=null){
					courseCategoryAdapter = null;
				}
				
			}
			// The loading dialog opened here is closed at the end of ParseData on each of its
			// paths.
			DialogUtils.loading(context);
			new AsyncTask<Void, Void, String>() {
	
				@Override
				protected String doInBackground(Void... params) {
	
					// Runs on a worker thread; the returned string reaches onPostExecute on the UI
					// thread.
					String json = HttpHelper.doCookieGet(context,
							UrlHelper.getSearchCategoryUrl(netschoolId));
					return json;
				}
				@Override
				protected void onPostExecute(String result) {
					ParseData(result);
					AppLog.d(TAG,UrlHelper.getSearchCategoryUrl(netschoolId));
					super.onPostExecute(result);
				}
			}.execute();
		}
	}
	/**
	 * 解析数据
	 */
	protected void ParseData(String result) {

    	// The response must hold at least two groups in result.list: index 0 fills the category
    	// grid and index 1 the recommended tiles.
    	SearchGuessLike searchGuessLike;

    	// Malformed JSON makes Gson throw; the catch shows the no-data panel and closes the
    	// dialog. A null string makes Gson return null, which the check below handles.
    	try{
    	 searchGuessLike = new Gson().fromJson(result, SearchGuessLike.class);
    	}catch(Exception e){
			hideAllModel();
			if (!DialogUtils.isDissMissLoading()) {
				DialogUtils.dismissLoading();
			}
    		return;
    	}

		if (searchGuessLike == null || searchGuessLike.result == null
				|| searchGuessLike.result.list == null || searchGuessLike.result.list.size() < 2) {
			 hideAllModel();
		}else{
			rel_no_data.setVisibility(View.GONE);

	    	// flag stays true only when both groups are empty, and then the no-data panel replaces
	    	// both sections.
	    	boolean flag = true;
			if(searchGuessLike.result.list.get(0).list!=null && searchGuessLike.result.list.get(0).list.size()>0){
				layout_category.setVisibility(View.VISIBLE);
				shadow.setVisibility(View.VISIBLE);
				categorieslist = searchGuessLike.result.list.get(0).list;
				initCategoryData(categorieslist);
				flag = false;
			}else{
				layout_category.setVisibility(View.GONE);
				shadow.setVisibility(View.GONE);
			}
			if(searchGuessLike.result.list.get(1).list!=null && searchGuessLike.result.list.get(1).list.size()>0){
				layout_guess_like.setVisibility(View.VISIBLE);
				view1.setVisibility(View.VISIBLE);
				ArrayList<SubCategory> list = searchGuessLike.result.list.get(1).list;
				initGuessData(list);
				flag = false;
			}else{
				view1.setVisibility(View.GONE);
				layout_guess_like.setVisibility(View.GONE);
			}
			if(flag){
				hideAllModel();
			}
		}
		// Dismissed only while it is still showing.
		if (!DialogUtils.isDissMissLoading()) {
			DialogUtils.dismissLoading();
		}
	}
	/**
	 * Shows the no-data panel and hides both sections with their dividers; used for offline, parse
	 * failure and empty responses.
	 */
	protected void hideAllModel() {
		rel_no_data.setVisibility(View.VISIBLE);
		shadow.setVisibility(View.GONE);
		layout_category.setVisibility(View.GONE);
		view1.setVisibility(View.GONE);
		layout_guess_like.setVisibility(View.GONE);
	}
	/**
	 * Binds a fixed set of four tiles, the last two in layout2. Entries past the fourth are
	 * ignored. Example: 3 items keep layout2 shown but make tile 4 invisible; 1 item hides layout2
	 * and makes tile 2 invisible; 0 items hide the whole block.
	 */
	private void initGuessData(final ArrayList<SubCategory> list) {
		int length=list.size();
		ImageView img1 = (ImageView) searchCourseView.findViewById(R.id.img1);
		TextView title1 = (TextView) searchCourseView.findViewById(R.id.title1);
		LinearLayout iterm1 = (LinearLayout) searchCourseView.findViewById(R.id.iterm1);
		ImageView img2 = (ImageView) searchCourseView.findViewById(R.id.img2);
		TextView title2 = (TextView) searchCourseView.findViewById(R.id.title2);
		LinearLayout iterm2 = (LinearLayout) searchCourseView.findViewById(R.id.iterm2);
		ImageView img3 = (ImageView) searchCourseView.findViewById(R.id.img3);
		TextView title3 = (TextView) searchCourseView.findViewById(R.id.title3);
		LinearLayout iterm3 = (LinearLayout) searchCourseView.findViewById(R.id.iterm3);
		ImageView img4 = (ImageView) searchCourseView.findViewById(R.id.img4);
		TextView title4 = (TextView) searchCourseView.findViewById(R.id.title4);
		LinearLayout iterm4 = (LinearLayout) searchCourseView.findViewById(R.id.iterm4);
		View layout2_margin = searchCourseView.findViewById(R.id.layout2_margin);
		LinearLayout layout2 = (LinearLayout)searchCourseView.findViewById(R.id.layout2);

		// All parts are set visible first, because an earlier call with a shorter list may have
		// hidden them.
		gridView_guess.setVisibility(View.VISIBLE);
		layout2.setVisibility(View.VISIBLE);
		layout2_margin.setVisibility(View.VISIBLE);
		iterm2.setVisibility(View.VISIBLE);
		iterm4.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the empty slot's space, while GONE on layout2 removes the second row
		// entirely.
		if(length==3){
			iterm4.setVisibility(View.INVISIBLE);
		}else if(length==2){
			layout2.setVisibility(View.GONE);
			layout2_margin.setVisibility(View.GONE);
		}else if(length==1){
			layout2.setVisibility(View.GONE);
			layout2_margin.setVisibility(View.GONE);
			iterm2.setVisibility(View.INVISIBLE);
		}else if(length==0){
			gridView_guess.setVisibility(View.GONE);
		}
		
		// Each block below binds tile i to list index i: a click listener, the title and the
		// photo. The listener captures the final list, so it always opens the entry it was bound
		// with.
		if(length>=1){

			iterm1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SubCategory subCategory = list.get(0);
					jumpToCourseDetail(subCategory.serviceId);
				}
			});
			title1.setText(list.get(0).title);
			DisplayImageOptions options;
			ImageLoader imageLoader;
			// The same placeholder drawable appears while loading, for an empty URL and on
			// failure; images are cached in memory and on disk.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course)
					.showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course)
					.cacheInMemory(true).cacheOnDisc(true).build();
			imageLoader = ImageLoader.getInstance();
			// The ImageLoader singleton must be initialized before displayImage, so it is set up
			// here with default settings if nothing else has done so.
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}
			imageLoader.displayImage(list.get(0).photoUrl, img1, options);
		}
		if(length>=2){
			iterm2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					SubCategory subCategory = list.get(1);
					jumpToCourseDetail(subCategory.serviceId);
				}
			});
			title2.setText(list.get(1).title);
			DisplayImageOptions options;
			ImageLoader imageLoader;
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course)
					.showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course)
					.cacheInMemory(true).cacheOnDisc(true).build();
			imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}
			imageLoader.displayImage(list.get(1).photoUrl, img2, options);
		}
		if(length>=3){
			iterm3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SubCategory subCategory = list.get(2);
					jumpToCourseDetail(subCategory.serviceId);
				}
			});
			title3.setText(list.get(2).title);
			DisplayImageOptions options;
			ImageLoader imageLoader;
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course)
					.showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course)
					.cacheInMemory(true).cacheOnDisc(true).build();
			imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}
			imageLoader.displayImage(list.get(2).photoUrl, img3, options);
		}
		if(length>=4){
			iterm4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SubCategory subCategory = list.get(3);
					jumpToCourseDetail(subCategory.serviceId);
				}
			});
			title4.setText(list.get(3).title);
			DisplayImageOptions options;
			ImageLoader imageLoader;
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course)
					.showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course)
					.cacheInMemory(true).cacheOnDisc(true).build();
			imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}
			imageLoader.displayImage(list.get(3).photoUrl, img4, options);
		}
	}

	/**
	 * The course's serviceId is passed to the detail screen under the key "course_id".
	 */
	protected void jumpToCourseDetail(String serviceId) {
		Intent intent = new Intent(context, CourseDetailActivity.class);
		intent.putExtra("course_id", serviceId);
		startActivity(intent);
	}

	/**
	 * The expand control appears only for more than six categories (7 shows it, 6 hides it).
	 * Tapping it opens the full category list rather than growing this grid.
	 */
	private void initCategoryData(final ArrayList<SubCategory> list) {
		if(list.size()<=6){
			expand.setVisibility(View.GONE);
		}else{
			expand.setVisibility(View.VISIBLE);
		}
		courseCategoryAdapter = new CourseCategoryAdapter(context, list);
		gridView_course_category.setAdapter(courseCategoryAdapter);
		gridView_course_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same list the adapter was built from.
				SubCategory subCategory = list.get(position);
				categoryId = subCategory.categoryId;
				categoryName = subCategory.categoryName;
				// The fields are set before the request so both the background call and the
				// callback use this tapped category.
				loadSubcategoryData();
			}
			
		});
	}
	
	  /**
     * 加载二级分类数据
     */
    protected void loadSubcategoryData() {
    	if(!UIUtils.isNetworkAvailable()){
			ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected),Toast.LENGTH_SHORT);
    	}else{
			DialogUtils.loading(context, "加载中");
			new AsyncTask<Void, Void, String>() {
	
				@Override
				protected String doInBackground(Void... params) {

					String json = HttpHelper.doCookieGet(context,
							UrlHelper.getOtherFCategoryUrl(categoryId));

					return json;
				}

				@Override
				protected void onPostExecute(String result) {
					// Captured only for the log line below.
					final String categoryId2 = categoryId;
					if (!DialogUtils.isDissMissLoading())
						DialogUtils.dismissLoading();
					AppLog.d(TAG,UrlHelper.getOtherFCategoryUrl(categoryId));
					// Chooses the next screen from the child categories in the response.
					isHaschild(result);
					AppLog.d("test",categoryId2+"    "+result);
					super.onPostExecute(result);
				}
	
			}.execute();
    	}
    }

    /**
     * 是否有子categore
     */
	protected void isHaschild(String result) {
		// A non-empty dtos.list means the category has children, so the category list opens for
		// it; otherwise search results open with hasChild false. On a parse exception nothing
		// opens.
		OtherFSubCategory subdata;
		try {
			subdata = new Gson().fromJson(result,OtherFSubCategory.class);
		} catch (Exception e) {
			return;
		}
		if (subdata != null && subdata.dtos != null
				&& subdata.dtos.list != null && subdata.dtos.list.size() > 0) {
			jumpToListCategory(categoryId, categoryName);
		}else if(isAdded()){
			Intent intent = new Intent(context, SearchResultActivity.class);
			intent.putExtra("categoryId", categoryId);
			intent.putExtra("titleName", categoryName);
			intent.putExtra("courseType", "course");
			intent.putExtra("hasChild", false);
			startActivity(intent);
		}
	}

    
	/**
	 * Must run after inflation and before initData, since ParseData and hideAllModel use every
	 * field set here.
	 */
	private void initView() {
		gridView_course_category = (GridViewInScrollView) searchCourseView
				.findViewById(R.id.gridView_course_category);
		gridView_guess = (LinearLayout) searchCourseView
				.findViewById(R.id.gridView_guess);
		expand = (TextView) searchCourseView.findViewById(R.id.expand);
		expand.setOnClickListener(this);
		// Keeps the grid from taking focus inside its scrolling parent.
		gridView_course_category.setFocusable(false);
		layout_category = (LinearLayout) searchCourseView.findViewById(R.id.layout_category);
		layout_guess_like = (LinearLayout) searchCourseView.findViewById(R.id.layout_guess_like);
		shadow = searchCourseView.findViewById(R.id.shadow);
		view1 = searchCourseView.findViewById(R.id.view1);
		rel_no_data = (RelativeLayout) searchCourseView
				.findViewById(R.id.rel_no_data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expand:
			// Empty id and name open the category list without a preselected category.
			jumpToListCategory("","");
			break;

		default:
			break;
		}
	}
	private void goToEexpand() {
		if(courseCategoryAdapter!=null && categorieslist.size()>6){
			isClick = !isClick;
			
		}
	}
	private void receiveEexpand() {
		if(courseCategoryAdapter!=null && courseCategoryAdapter.getCount()<=6){
			return;
		}
		
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The refresh action re-reads the saved id and fetches the page again with isFresh
			// set.
			if("com.veldelin.netSchool.expand".equals(action)){
				receiveEexpand();
			}else if("com.veldelin.netSchool.refreshOrg".equals(action)){
				initData(true);
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// Balances the registration made in onCreate on the same activity.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

    /**
     * 跳到具体的二级分类页面
     */
    private void jumpToListCategory(String categoryId, String categoryName) {
		// Guarded like isHaschild, because the call can come from an async callback after the
		// fragment is detached.
		if(isAdded()){
	        Intent intent = new Intent(context, CourseCategoryListActivity.class);
	        intent.putExtra("courseType", "course");
	        intent.putExtra("categoryId", categoryId);
	        intent.putExtra("categoryName", categoryName);
	        startActivity(intent);
		}
    }
}
