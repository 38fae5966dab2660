/*
 * Shows the current school's classes ten per page through PurchaseCourseAdapter in mode 1, and
 * loads the next page when the list stops at its last row. Each page is fetched on a
 * ThreadPoolUtil thread and returned to mHandler. The handler appends the page, advances start and
 * switches between the list and the empty view. A tap opens CourseDetailActivity for that class.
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
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的班级：已报名的班级列表，点击进入班级详情
 */
public class MyClassActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAIL = 2;

	private TextView title;
	private TextView drawable_left;
	private ListView listView;
	private RelativeLayout rel_no_data;

	private PurchaseCourseAdapter adapter;
	private List<Myclass> list = new ArrayList<Myclass>();
	/**
	 * start is the next offset and equals the loaded count after each success. isLoading blocks
	 * overlapping scroll requests, and isLoadOver stops paging after a short page.
	 */
	private int start = 0;
	private int limit = 10;
	private boolean isLoading = false;
	private boolean isLoadOver = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_myclass);
		initUI();
		DialogUtils.loading(this, "正在加载");
		requestData();
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("我的班级");
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
		listView = (ListView) findViewById(R.id.listView_myClass);
		// 班级列表显示学习进度
		adapter = new PurchaseCourseAdapter(this, list, 1);
		listView.setAdapter(adapter);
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

	private void requestData() {
		// When offline nothing is requested and isLoading is left false, so a later scroll can try
		// again.
		if (!UIUtils.isNetworkAvailable()) {
			DialogUtils.dismissLoading();
			ToastUtils.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
			return;
		}
		isLoading = true;
		// With start 10 and school 5, for example, myClassListUrl is followed by
		// start=10&limit=10&orgId=5.
		final String url = UrlHelper.myClassListUrl + "start=" + start + "&limit=" + limit + "&orgId="
				+ SpUtils.getInstance(this).get("netschoolId", "");
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String json = HttpHelper.doCookieGet(MyClassActivity.this, url);
				Message msg = Message.obtain();
				// Failure is the default, so an empty or null body and a parse exception all reach
				// the handler as LOAD_FAIL.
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
			// Every reply, success or failure, closes the loading dialog and clears the in-flight
			// flag.
			DialogUtils.dismissLoading();
			isLoading = false;
			switch (msg.what) {
			case LOAD_SUCCESS:
				List<Myclass> data = (List<Myclass>) msg.obj;
				// Pages of 10 and then 3 give 13 classes, start 13 and isLoadOver true. A full
				// last page needs one more, empty, fetch before paging stops.
				if (data.size() < limit) {
					isLoadOver = true;
				}
				list.addAll(data);
				start = list.size();
				adapter.notifyDataSetChanged();
				break;
			case LOAD_FAIL:
				Toast.makeText(MyClassActivity.this, "服务器异常,请重试", Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs after both outcomes, so a failed first load shows the empty view.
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (UIUtils.isNetworkAvailable()) {
			Myclass myclass = list.get(position);
			Intent intent = new Intent(this, CourseDetailActivity.class);
			// The course id and the snapshot id are both passed as strings.
			intent.putExtra("course_id", myclass.courseId + "");
			// 报名的是班级快照时带上快照id
			if (myclass.courseSnapshotInfoId > 0) {
				intent.putExtra("snapshot_id", myclass.courseSnapshotInfoId + "");
			}
			startActivity(intent);
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
		}
	}
}
