/*
 * Shows a paged list of courses for the recommend type passed in the launching intent's extras.
 * onCreate picks a title, a sort field and a direction from recommendType. loadSearchData then
 * fetches one page on a background task and hands the JSON to one of three parsers: one for the
 * first load, one for pull-to-refresh and one for load-more. The first-load parser builds the
 * adapter and attaches the refresh and load-more listeners. These listeners share the start offset
 * and resultDetailList with the parsers, and tapping a row opens the course detail screen with
 * that row's serviceId.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.simpleness.adapter.SearchResultAdapter;
import com.veldelin.simpleness.entity.SearchResultDetail;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.veldelin.tbtifen2016.R;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 热门，推荐课程的列表
 */
public class RecommendCourseActivity extends BaseActivity {
	
	protected static final String TAG = "SearchResultActivity";
	
	private SingleLayoutListView search_result_list;
	private ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> resultDetailList;
	private SearchResultAdapter resultAdapter;
	private RelativeLayout no_data_layout;
	private TextView back;
	private RelativeLayout rel_search;
	private LinearLayout lne_sort_menu;
	private TextView txt_title;
	/**
	 * search_key and categoryId stay empty and are passed unchanged to every request; start is the
	 * row offset of the next page and limit is the page size.
	 */
	private String search_key = "";
	private String orgId;
	private int start = 0;
	private final int limit = 10;
	private String categoryId = "";
	private String sortType = "";
	private String dir = "asc";
	
	private String courseType = "course";//查询课程类型
	/**
	 * Values 1, 2, 3, 6, 7 and 8 each pick a sort and a default title in onCreate; any other value
	 * keeps sortType empty and dir asc and sets no default title.
	 */
	private int recommendType = 1;//查询类型 
	private String showTitle = "";//传入的标题title
	private String searchResultUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_search_reasult);
		Intent intent = getIntent();
		// orgId is null rather than empty when no school id is stored.
		orgId = getSchoolId();
		// initView must run before the extras are applied, because it looks up the title view
		// written just below.
		initView();
		if(intent.getExtras() !=null){
			// Missing keys fall back to the course type, recommend type 1 and no custom title.
			courseType = intent.getExtras().getString("courseType","course");
			recommendType = intent.getExtras().getInt("recommendType",1);
			showTitle = intent.getExtras().getString("showTitle","");
		}
		
		// A non-empty showTitle wins; each branch below sets its default title only when showTitle
		// is empty.
		if(!TextUtils.isEmpty(showTitle)){
			txt_title.setText(showTitle);
		}
	
		// Types 1 and 6 sort by play descending, 2 and 7 use no sort field ascending, and 3 and 8
		// sort by time ascending.
		if(1==recommendType){
			if(TextUtils.isEmpty(showTitle)){
				txt_title.setText("热门课程");
			}
			sortType = "play";
			dir = "desc";
		}else if(2==recommendType){
			 sortType = "";
			 dir = "asc";
			 if(TextUtils.isEmpty(showTitle)){
             	txt_title.setText("推荐课程");
             }
		}else if(3==recommendType){
			 sortType = "time";
			 dir = "asc";
			 if(TextUtils.isEmpty(showTitle)){
             	txt_title.setText("最新课程");
             }
		}else if(6==recommendType){
			 sortType = "play";
			 dir = "desc";
			 if(TextUtils.isEmpty(showTitle)){
             	txt_title.setText("热门报班");
             }
		}else if(7==recommendType){
			 sortType = "";
			 dir = "asc";
			 if(TextUtils.isEmpty(showTitle)){
             	txt_title.setText("推荐报班");
             }
		}else if(8==recommendType){
			 sortType = "time";
			 dir = "asc";
			 if(TextUtils.isEmpty(showTitle)){
             	txt_title.setText("最新报班");
            }
		}
		// First load: both flags are false, so the result goes to parseSearchData, which builds
		// the list.
		loadSearchData(false, search_key, categoryId , orgId, start,
				limit, sortType,courseType, dir, false,false);
	}
	/**
	 * Returns the stored school id, turning an empty value into null.
	 */
	private String getSchoolId(){
		String netschoolId =  SpUtils.getInstance(this).get("netschoolId", "");
		if(TextUtils.isEmpty(netschoolId)){
			netschoolId = null;
		}
		return netschoolId;
	}
	private void loadSearchData(final boolean isFree,String search_key,String categoryId,String orgId,int start, final int limit,String sortType,String courseType,String dir, final boolean pullrefresh, final boolean loadMore) {
		// The stored id is read again; with none stored, the method returns before any dialog or
		// request, so no parser ever runs.
		String netschoolId =  SpUtils.getInstance(this).get("netschoolId", "");
		if(TextUtils.isEmpty(netschoolId)){
			return;
		}
		
		if(!UIUtils.isNetworkAvailable())
		{
			ToastUtils.makeText(this, getResources().getString(R.string.network_not_connected), 0);
			return;
		}
		
		DialogUtils.loading(RecommendCourseActivity.this, "加载中");
		// The URL is kept in a field so the background task can read it; each later call
		// overwrites it.
		searchResultUrl = UrlHelper.getSearchResultUrl(search_key,categoryId,courseType,sortType,dir,orgId,start,
				limit);
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				return HttpHelper.doCookieGet(RecommendCourseActivity.this, searchResultUrl);
			}
			@Override
			protected void onPostExecute(String result) {
				// Dismisses the loading dialog only if it is still showing.
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				AppLog.d(TAG, "pullrefresh=" + pullrefresh+"loadMore="+loadMore);
				// loadMore is checked first, so if both flags were true the result would be parsed
				// as a further page.
				if(loadMore){
					parseSearchMoreData(result);
				}else if (pullrefresh){
					parseSearchPullData(result);
				}else{
					parseSearchData(result);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * Parses the first page; on a parse failure it returns without building the adapter, so the
	 * refresh and load-more listeners stay unattached.
	 */
	protected void parseSearchData(String result) {
		SearchResultDetail resultDetailData;
		try {
			resultDetailData = new Gson().fromJson(result, SearchResultDetail.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if(resultDetailData !=null && resultDetailData.asServiceCategoryDTOs !=null){
			// resultDetailList becomes the parsed list object itself, which initListView then
			// hands to the adapter.
			resultDetailList = resultDetailData.asServiceCategoryDTOs.list;
			showOrHideNodata();
			initListView();
		}
	}
	/**
	 * Shows the empty-data layout when the list has no rows and the list otherwise;
	 * resultDetailList must already be non-null.
	 */
	private void showOrHideNodata() {
		if (resultDetailList.size() <= 0) {
			no_data_layout.setVisibility(View.VISIBLE);
			search_result_list.setVisibility(View.GONE);
		} else {
			no_data_layout.setVisibility(View.GONE);
			search_result_list.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Replaces the rows after a pull-to-refresh, clearing and refilling the existing list in place
	 * so the object handed to the adapter stays the same.
	 */
	protected void parseSearchPullData(String result) {
		resultDetailList.clear();
		SearchResultDetail resultDetailData;
		try {
			resultDetailData =new Gson().fromJson(result, SearchResultDetail.class);
		} catch (Exception e) {
			// On a parse failure the list stays empty and the empty view is shown, but the refresh
			// indicator is still ended.
			showOrHideNodata();
			resultAdapter.notifyDataSetChanged();
			search_result_list.onRefreshComplete();
			return;
		}
		ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> list = null;
		if(resultDetailData !=null && resultDetailData.asServiceCategoryDTOs !=null){
			list = resultDetailData.asServiceCategoryDTOs.list;
			resultDetailList.addAll(list);
		}
		
		// Clearing the parsed list after addAll leaves the elements already added to
		// resultDetailList in place.
		if (list != null) {
			list.clear();
		}
		showOrHideNodata();
		resultAdapter.notifyDataSetChanged();
		search_result_list.onRefreshComplete();
		// With limit 10 the threshold is 6, so a refresh that returns 0 to 5 rows drops the
		// footer.
		if(resultDetailList.size()<limit-4){
			search_result_list.removeFooter();
		}
	}
	
	/**
	 * Appends a further page; an empty page ends paging by removing the footer and showing a done
	 * toast.
	 */
	protected void parseSearchMoreData(String result) {
		SearchResultDetail  resultDetailData;
		try {
			resultDetailData =new Gson().fromJson(result, SearchResultDetail.class);
		} catch (Exception e) {
			// A parse failure only stops the load-more indicator; the rows already shown are kept.
			search_result_list.onLoadMoreComplete();
			return;
		}
		ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> list = null;
		if(resultDetailData !=null && resultDetailData.asServiceCategoryDTOs !=null){
				list = resultDetailData.asServiceCategoryDTOs.list;
				resultDetailList.addAll(list);
		}
		// A null list, from a payload without asServiceCategoryDTOs, takes the else branch and
		// just refreshes the adapter.
		if (list != null && list.size() == 0) {
			search_result_list.removeFooter();
			search_result_list.onLoadMoreComplete();
			ToastUtils.makeText(this, "加载完成",0);
		} else {
			resultAdapter.notifyDataSetChanged();
			search_result_list.onLoadMoreComplete();
			// This uses the same threshold of 6 as the other checks, measured on the total rows
			// held rather than on the new page.
			if(resultDetailList.size()<limit-4){
				search_result_list.removeFooter();
			}
			if (list != null) {
				list.clear();
			}
		}
	}
	
	private final SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			if(!UIUtils.isNetworkAvailable())
			{
				ToastUtils.makeText(RecommendCourseActivity.this, getResources().getString(R.string.network_not_connected), 0);
				// When offline, auto load-more is switched off; a later refresh turns it back on.
				search_result_list.setAutoLoadMore(false);
			}else{
				// The offset is the number of rows already held; for example, after a first page
				// of 10 rows, the next request starts at row 10.
				start = resultDetailList.size();
				loadSearchData(false, search_key, categoryId , orgId, start,
						limit, sortType,courseType, dir, false,true);
			}
		}
	};
	private final SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			if(!UIUtils.isNetworkAvailable())
			{
				ToastUtils.makeText(RecommendCourseActivity.this, getResources().getString(R.string.network_not_connected), 0);
				search_result_list.onRefreshComplete();
			}else{
				// resultDetailList is null until the first page has parsed, so a refresh before
				// that does nothing.
				if (resultDetailList != null) {
					start = 0;
					// Re-enables auto load-more, which onLoadMore may have disabled while offline,
					// and registers the load listener again.
					search_result_list.setAutoLoadMore(true);
					search_result_list.setOnLoadListener(mOnLoad);
					loadSearchData(false, search_key, categoryId , orgId, start,
							limit, sortType,courseType, dir, true,false);
				}
			}
		}

	};
	
	/**
	 * Runs on each first-page parse, binding the adapter to resultDetailList and attaching the
	 * listeners.
	 */
	private void initListView() {
		resultAdapter = new SearchResultAdapter(this, resultDetailList);
		search_result_list.setAdapter(resultAdapter);
		search_result_list.setAutoLoadMore(true);
		search_result_list.setOnLoadListener(mOnLoad);
		search_result_list.setOnRefreshListener(mOnRefresh);
		search_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Positions are shifted by one, so list position 1 maps to index 0 of
				// resultDetailList.
				jumpToCourseDetail(resultDetailList.get(position - 1).serviceId);
			}
		});
		// A first page with fewer than 6 rows (limit minus 4) keeps no footer.
		if(resultDetailList.size()<limit-4){
			search_result_list.removeFooter();
		}
	}
	protected void jumpToCourseDetail(String id) {
		Intent intent = new Intent(this, CourseDetailActivity.class);
		intent.putExtra("course_id", id);
		startActivity(intent);
	}
	/**
	 * The search box and sort menu of the shared layout are hidden, so this screen shows only the
	 * result list.
	 */
	private void initView() {
		search_result_list = (SingleLayoutListView) findViewById(R.id.search_result_list);
		back = (TextView) findViewById(R.id.drawable_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_title = (TextView) findViewById(R.id.title);
		no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);
		rel_search = (RelativeLayout) findViewById(R.id.rel_search);
		rel_search.setVisibility(View.GONE);
		lne_sort_menu = (LinearLayout) findViewById(R.id.lne_sort_menu);
		lne_sort_menu.setVisibility(View.GONE);
	}
	
}
