/*
 * Shows the user's purchased courses in two tabs, studying and finished. Each tab is paged ten at
 * a time and sent to the server as type 1 or 2. Switching tabs through changeType clears the list,
 * resets paging, bumps requestSeq and installs a fresh adapter before fetching the first page.
 * Each request carries its type and sequence number in arg1 and arg2, so mHandler can drop replies
 * issued before the last switch. Accepted replies append the page and switch between the list and
 * the empty view.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.PurchaseCourseAdapter;
import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购课程：学习中 / 已学完 两个列表，点击进入课程详情
 */
public class PurchaseCourseActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAIL = 2;

	/** 学习中 */
	private static final int TYPE_STUDYING = 1;
	/** 已学完（PurchaseCourseAdapter中type为2表示已完成） */
	private static final int TYPE_FINISHED = 2;

	private TextView title;
	private TextView drawable_left;
	private TextView tab_studying;
	private TextView tab_finished;
	private ListView listView;
	private RelativeLayout rel_no_data;

	private PurchaseCourseAdapter adapter;
	private List<Myclass> list = new ArrayList<Myclass>();
	/**
	 * type is both the tab shown and the type sent in the request URL.
	 */
	private int type = TYPE_STUDYING;
	/**
	 * Paging state for the current tab only; changeType resets start and isLoadOver.
	 */
	private int start = 0;
	private int limit = 10;
	private boolean isLoading = false;
	private boolean isLoadOver = false;
	/** 每次切换列表时递增，用于识别切换前发出的请求 */
	private int requestSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_purchasecourse);
		initUI();
		changeType(TYPE_STUDYING);
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("已购课程");
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(this);
		tab_studying = (TextView) findViewById(R.id.tab_studying);
		tab_finished = (TextView) findViewById(R.id.tab_finished);
		tab_studying.setOnClickListener(this);
		tab_finished.setOnClickListener(this);
		rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
		listView = (ListView) findViewById(R.id.listView_purchaseCourse);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停在最后一行时加载下一页
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !isLoading && !isLoadOver) {
					requestData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 切换学习中/已学完，从第一页重新加载
	 */
	private void changeType(int newType) {
		type = newType;
		// Colours the chosen tab theme blue and the other tab in the content colour.
		tab_studying.setTextColor(ApiUtils.getColor(this,
				type == TYPE_STUDYING ? R.color.theme_blue : R.color.font_content_color));
		tab_finished.setTextColor(ApiUtils.getColor(this,
				type == TYPE_FINISHED ? R.color.theme_blue : R.color.font_content_color));
		list.clear();
		start = 0;
		isLoadOver = false;
		// Bumping the sequence invalidates the replies to every earlier request, even one for the
		// same type after switching away and back.
		requestSeq++;
		// 适配器的type在构造时确定，切换时重新创建
		adapter = new PurchaseCourseAdapter(this, list, type);
		listView.setAdapter(adapter);
		DialogUtils.loading(this, "正在加载");
		requestData();
	}

	private void requestData() {
		if (!UIUtils.isNetworkAvailable()) {
			DialogUtils.dismissLoading();
			ToastUtils.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
			return;
		}
		isLoading = true;
		// Copied now, so the reply is tagged with the tab and the switch that issued it rather
		// than whatever is current when it returns.
		final int requestType = type;
		final int seq = requestSeq;
		// The finished tab's second page for school 5, for example, queries
		// type=2&start=10&limit=10&orgId=5.
		final String url = UrlHelper.purchaseCourseUrl + "type=" + requestType + "&start=" + start + "&limit="
				+ limit + "&orgId=" + SpUtils.getInstance(this).get("netschoolId", "");
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String json = HttpHelper.doCookieGet(PurchaseCourseActivity.this, url);
				Message msg = Message.obtain();
				msg.arg1 = requestType;
				msg.arg2 = seq;
				// Starts as a failure, so a null or empty body and a parse exception all report
				// LOAD_FAIL.
				msg.what = LOAD_FAIL;
				try {
					if (json != null && !"".equals(json)) {
						msg.obj = JsonParse.MyclassInfo(json);
						msg.what = LOAD_SUCCESS;
					}
				} catch (Exception e) {
					// 返回内容中没有result时按失败处理
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The dialog and the in-flight flag are cleared before the staleness check, so stale
			// replies release them too.
			DialogUtils.dismissLoading();
			isLoading = false;
			// 请求期间已切换到另一个列表时丢弃这次结果
			if (msg.arg1 != type || msg.arg2 != requestSeq) {
				return;
			}
			switch (msg.what) {
			case LOAD_SUCCESS:
				List<Myclass> data = (List<Myclass>) msg.obj;
				// Pages of 10 and 4 leave 14 courses, start 14 and paging over. A page of exactly
				// 10 keeps paging until an empty page arrives.
				if (data.size() < limit) {
					isLoadOver = true;
				}
				list.addAll(data);
				start = list.size();
				adapter.notifyDataSetChanged();
				break;
			case LOAD_FAIL:
				Toast.makeText(PurchaseCourseActivity.this, "服务器异常,请重试", Toast.LENGTH_SHORT).show();
				break;
			}
			// Reached after both success and failure, so an empty first page or a failed first
			// load shows the no-data view.
			if (list.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				rel_no_data.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				rel_no_data.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			finish();
			break;
		case R.id.tab_studying:
			// Tapping the tab that is already shown does nothing, so it neither reloads nor bumps
			// requestSeq.
			if (type != TYPE_STUDYING) {
				changeType(TYPE_STUDYING);
			}
			break;
		case R.id.tab_finished:
			if (type != TYPE_FINISHED) {
				changeType(TYPE_FINISHED);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (UIUtils.isNetworkAvailable()) {
			Myclass myclass = list.get(position);
			Intent intent = new Intent(this, CourseDetailActivity.class);
			intent.putExtra("course_id", myclass.courseId + "");
			// 购买的是课程快照时带上快照id
			if (myclass.courseSnapshotInfoId > 0) {
				intent.putExtra("snapshot_id", myclass.courseSnapshotInfoId + "");
			}
			startActivity(intent);
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
		}
	}
}
