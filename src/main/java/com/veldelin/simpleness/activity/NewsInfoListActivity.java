/*
 * Shows a paged list of news posts for the netschool id kept in preferences, fetched by HTTP GET
 * in pages of `limit` items. initData sends the request and uses its two flags to pick one of
 * three parsers: the first load builds the adapter and listeners, pull-to-refresh replaces the
 * list contents, and load-more appends to them. resultDetailsList is the list the adapter is built
 * from; refresh and load-more change that same object in place and then notify the adapter.
 * Tapping a row opens the detail screen with that post's id.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.simpleness.adapter.NewsInforListAdapter;
import com.veldelin.simpleness.entity.NewsINforList;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.veldelin.tbtifen2016.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class NewsInfoListActivity extends BaseActivity implements View.OnClickListener{
	protected static final String TAG = "NewsInfoListActivity";
	private RelativeLayout no_data_layout;
	private SingleLayoutListView newsListView;
	private NewsInforListAdapter newsInforListAdapter;
	/**
	 * Set only by parseSearchData from the parsed response; the refresh and load-more parsers add
	 * to it and clear it but never replace it.
	 */
	private ArrayList<NewsINforList.OrgPostDTOs.Detail> resultDetailsList;
	/**
	 * Offset of the next page; load-more sets it to the count already shown, and refresh sets it
	 * back to 0.
	 */
	private int start = 0;
	private int limit = 10;
	private String showName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_news_info_list);
		showName = getIntent().getStringExtra("showName");
		initView();
		initData(start, limit, false, false);
	}

	private void initView() {
		View img_back = findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		newsListView = (SingleLayoutListView) findViewById(R.id.news);
		no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);
		TextView title =(TextView) findViewById(R.id.search_key);
		if(TextUtils.isEmpty(showName)){
		title.setText("资讯列表");
		}else{
			title.setText(showName);
		}
	}

	/**
	 * The start and limit parameters shadow the fields and are the values the callback logs. If no
	 * netschoolId is stored, no request is sent, no dialog is shown and neither completion method
	 * of the list view is called.
	 */
	private void initData(int start, int limit, final boolean pullrefresh,final boolean loadMore) {
		final String netschoolId = SpUtils.getInstance(this).get("netschoolId", "");
		if(!TextUtils.isEmpty(netschoolId)){
		DialogUtils.loading(this, "加载中");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				UrlHelper.getNewSInforListUrl(netschoolId,start,limit),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Dismisses only when the dialog is still showing, so a dialog closed
						// elsewhere is not dismissed twice.
						if (!DialogUtils.isDissMissLoading()) {
							DialogUtils.dismissLoading();
						}
						AppLog.d(TAG,
								UrlHelper.getNewSInforListUrl(netschoolId,start,limit));
						// loadMore is checked before pullrefresh, so if both were true the
						// response would be appended, not used to replace the list.
						if (loadMore) {
							parseSearchMoreData(result);
						} else if(pullrefresh){
							parseSearchPullData(result);
						}else{
							parseSearchData(result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (!DialogUtils.isDissMissLoading()) {
							DialogUtils.dismissLoading();
						}
						AppLog.d(TAG,"onFailure  ...." + UrlHelper.getNewSInforListUrl(netschoolId,start,limit));
						// On the first load neither flag is set, so a failure leaves the list
						// unbuilt and resultDetailsList unassigned.
						if (loadMore) {
							newsListView.onLoadMoreComplete();
						} else if (pullrefresh) {
							newsListView.onRefreshComplete();
						}
					}
				});
	}
	}

	//加载更多
	protected void parseSearchMoreData(String result) {
		NewsINforList inforList;
		try {
			inforList = new Gson().fromJson(result, NewsINforList.class);
		} catch (Exception e) {
			newsListView.onLoadMoreComplete();
			return;
		}
		if (inforList == null || inforList.orgPostDTOs == null
				|| inforList.orgPostDTOs.list == null) {
			newsListView.onLoadMoreComplete();
			return;
		}
		ArrayList<NewsINforList.OrgPostDTOs.Detail> arrayList = inforList.orgPostDTOs.list;
		// Items are appended to the list the adapter was built with, so notifyDataSetChanged below
		// is enough to show them.
		resultDetailsList.addAll(arrayList);
		// An empty page means the server has nothing past the current offset, so the footer is
		// removed and load-more stops being offered.
		if (arrayList != null && arrayList.size() == 0) {//加载完全部数据之后
			newsListView.removeFooter();
			newsListView.onLoadMoreComplete();
			ToastUtils.makeText(NewsInfoListActivity.this, "加载完成", 0);
		}else{
		newsInforListAdapter.notifyDataSetChanged();
		newsListView.onLoadMoreComplete();
		// The footer is removed while fewer than 15 items are shown in total, e.g. after a first
		// page of 10 and a second page of 3 the total is 13 and the footer goes.
		if (resultDetailsList.size() < 15) {
			newsListView.removeFooter();
		}
		// Clears only the freshly parsed list; addAll has already copied its elements into
		// resultDetailsList, so the displayed rows stay.
		arrayList.clear();
		}
	}

	//下拉刷新
	protected void parseSearchPullData(String result) {
		// Cleared before parsing, so a response that fails to parse leaves an empty list and the
		// no-data layout shown.
		resultDetailsList.clear();
		NewsINforList inforList;
		try {
			inforList = new Gson().fromJson(result, NewsINforList.class);
		} catch (Exception e) {
			showOrHideNodata();
			newsInforListAdapter.notifyDataSetChanged();
			newsListView.onRefreshComplete();
			return;
		}
		ArrayList<NewsINforList.OrgPostDTOs.Detail> arrayList = inforList.orgPostDTOs.list;
		resultDetailsList.addAll(arrayList);
		arrayList.clear();
		showOrHideNodata();
		newsInforListAdapter.notifyDataSetChanged();
		newsListView.onRefreshComplete();
		// A refresh that returns fewer than `limit` items, e.g. 7 of 10, means there is no next
		// page, so the footer is removed.
		if (resultDetailsList.size() < limit) {
			newsListView.removeFooter();
		}
	}

	protected void parseSearchData(String result) {
		NewsINforList inforList;
		try {
			inforList = new Gson().fromJson(result, NewsINforList.class);
		} catch (Exception e) {
			return;
		}
		if(inforList == null || inforList.orgPostDTOs == null 
    			|| inforList.orgPostDTOs.list == null){
			return;
		}else{
			// The parsed list itself becomes the backing list; a parse error or a missing list
			// returns early and builds nothing.
			resultDetailsList = inforList.orgPostDTOs.list;
			showOrHideNodata();
			initListView();
		}
	}

	private void showOrHideNodata() {
		// Switches between the list and the no-data layout, so only one of them is visible at a
		// time.
		if (resultDetailsList.size() <= 0) {
			no_data_layout.setVisibility(View.VISIBLE);
			newsListView.setVisibility(View.GONE);
		} else {
			no_data_layout.setVisibility(View.GONE);
			newsListView.setVisibility(View.VISIBLE);
		}
	}

	protected void initListView() {
		newsInforListAdapter = new NewsInforListAdapter(this, resultDetailsList);
		newsListView.setAdapter(newsInforListAdapter);
		newsListView.setAutoLoadMore(true);
		newsListView.setOnLoadListener(mOnLoad);
		newsListView.setOnRefreshListener(mOnRefresh);
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewsInfoListActivity.this,
						NewsInfoListDetailActivity.class);
				// Tapping position 3 opens the post at index 2 of resultDetailsList.
				String postId = resultDetailsList.get(position - 1).id;//索引从1开始
				intent.putExtra("postId", postId);
				startActivity(intent);
			}
		});
		// Same rule as after a refresh: a first page shorter than `limit` has no next page.
		if (resultDetailsList.size() < limit) {
			newsListView.removeFooter();
		}
	}

	private SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {
		public void onLoadMore() {
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(NewsInfoListActivity.this,
						getResources()
								.getString(R.string.network_not_connected),
						0);
				// Turns auto load-more off while offline; a successful pull-to-refresh turns it
				// back on.
				newsListView.setAutoLoadMore(false);
			} else {
				   // 设置从加载的下标
				start = resultDetailsList.size();
				initData(start, limit, false, true);
			}
		}
	};

	private SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {
		public void onRefresh() {
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(NewsInfoListActivity.this,
						getResources()
								.getString(R.string.network_not_connected),
						0);
			} else {
				// Skipped when the first load never assigned the list, because the refresh parser
				// would clear a null list.
				if (resultDetailsList != null) {
					start = 0;
					newsListView.setAutoLoadMore(true);
					newsListView.setOnLoadListener(mOnLoad);
					initData(start, limit, true,false);
				}
			}
		}
	};
	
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
}
