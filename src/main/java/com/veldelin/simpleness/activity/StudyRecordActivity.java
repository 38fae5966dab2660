/*
 * Shows the user's study records as a paged list that loads more rows when scrolled to the bottom.
 * Requests run on a thread pool through getStudyHistory, which posts numbered messages to
 * mHandler. On the main thread, the handler appends rows to the shared list, switches between the
 * list and the no-data view, and turns off auto-loading once a short or empty page arrives. Paging
 * state is the start offset plus a limit of 12; onLoadMore advances the offset and a failed
 * load-more steps it back. Tapping a row opens CourseDetailActivity for that record.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.XuelijiluAdapter;
import com.veldelin.simpleness.entity.Xuelijilu;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学习记录
 *
 */
public class StudyRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView drawable_left;
	private TextView title;
	private XuelijiluAdapter adapter;
	/**
	 * Backing list handed to the adapter by reference. The handler appends each page here and then
	 * notifies the adapter, so the list changes only on the main thread.
	 */
	private List<Xuelijilu> list = new ArrayList<Xuelijilu>();
	// 限制取出的条数
	public int limit = 12;
	// 学历列表的list开始取的条数角标。
	public int start = 0;
	private SingleLayoutListView listView;
	/**
	 * Message code for a loaded page. The other codes the handler knows are 2 (request failed), 3
	 * (no network on load-more), 4 (short last page) and 5 (empty page).
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private RelativeLayout rel_no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.xuexijilu);
		init();
	}

	private void init() {
		initUI();
		initData();
	}

	private void initData() {
		// The dialog is dismissed by whichever handler case the first request ends in: 10, 2, 4 or
		// 5.
		DialogUtils.loading(this, "正在加载");
		DownInfoData();
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("学习记录");
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
		drawable_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (SingleLayoutListView) findViewById(R.id.xuexijilulist);
		listView.setAutoLoadMore(true);// 设置自动加载更多的模式
		listView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// 监听到底部自动加载更多被触发。
				if (UIUtils.isNetworkAvailable()) {
					// 请求下一页的数据
					start += limit;
					// start is bumped on the main thread before the task runs, so this request
					// uses the new offset. The step is limit, e.g. the second page asks for start
					// 12, limit 12.
					ThreadPoolUtil.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							getStudyHistory("" + start, "" + limit, LOAD_DATA_FINISH);
						}
					});
				} else {
					// Without a network the offset is left unchanged and message 3 only shows a
					// toast.
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			}
		});
		listView.setOnItemClickListener(this);
	}

	/**
	 * 请求并解析学习记录
	 */
	public void getStudyHistory(String start, String limit, int type) {
		// Runs on a worker thread: it blocks on the HTTP post and reports back only through
		// mHandler messages. The pt parameter carries the current time in milliseconds with each
		// request.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("limit", limit);
		params.put("start", start);
		params.put("orgId", SpUtils.getInstance(this).get("netschoolId", ""));
		params.put("pt", System.currentTimeMillis() + "");
		String json;
		try {
			json = HttpHelper.doCookiePost(this, UrlHelper.studyRecordUrl, params);
			// Any exception from the post or from reaching result.list goes to the catch and sends
			// message 2. That includes a response that is not JSON of this shape.
			JSONArray jsonArray = new JSONObject(json).getJSONObject("result").getJSONArray("list");

			if (json == null || "".equals(json) || jsonArray.length() == 0) {
				mHandler.sendEmptyMessage(5);
			} else {
				List<Xuelijilu> xuelijilus = JsonParse.getStudyHistory(json);
				// A page shorter than 12 rows means there are no more pages. For example, 7 rows
				// send message 4 first, which stops auto-load, and then message 10 appends the 7
				// rows. Exactly 12 rows leave load-more on. The check uses 12, not the limit
				// argument.
				if (xuelijilus.size() < 12) {
					mHandler.sendEmptyMessage(4);
				}
				Message msg = new Message();
				msg.obj = xuelijilus;
				msg.what = type;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// A failure shows the no-data view only when no earlier pages are listed; otherwise the
			// rows stay and the offset is stepped back so a later load-more retries the page.
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 2;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 加载学习记录,显示到界面
	 */
	public void DownInfoData() {
		// Clears earlier rows before the first request. start is not reset here, so the request
		// uses the current offset.
		list.clear();
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@SuppressWarnings("static-access")
			@Override
			public void run() {

				getStudyHistory("" + start, "" + limit, LOAD_DATA_FINISH);
			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and every case runs on the UI thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOAD_DATA_FINISH:
				@SuppressWarnings("unchecked")
				List<Xuelijilu> xuelijilus = (List<Xuelijilu>) msg.obj;
				list.addAll(xuelijilus);
				if (list != null && list.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					rel_no_data.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					rel_no_data.setVisibility(View.VISIBLE);
				}
				// The first page creates the adapter over list. Later pages only notify it and
				// tell the list view that load-more has finished.
				if (adapter != null) {
					adapter.notifyDataSetChanged();// 刷新adapter
					listView.onLoadMoreComplete();
				} else {
					adapter = new XuelijiluAdapter(StudyRecordActivity.this, list);
					listView.setAdapter(adapter);
				}

				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				break;
			case 2:
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				if (list.size() > 0) {
					start -= limit;
					listView.onLoadMoreComplete();
					break;
				}
				listView.removeFooter();
				listView.onLoadMoreComplete();
				listView.setVisibility(View.GONE);
				rel_no_data.setVisibility(View.VISIBLE);
				break;
			case 3:
				ToastUtils.makeText(StudyRecordActivity.this, "网络异常，请检查网络", 0);
				break;
			case 4:
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				// Turns off automatic loading and drops the footer, so scrolling to the end sends
				// no further requests.
				listView.setAutoLoadMore(false);
				listView.removeFooter();
				listView.onLoadMoreComplete();
				break;
			case 5:
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				// An empty page after earlier pages keeps those rows visible; an empty first page
				// shows the no-data view instead.
				if (list != null && list.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					rel_no_data.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					rel_no_data.setVisibility(View.VISIBLE);
				}
				listView.setAutoLoadMore(false);
				listView.removeFooter();
				listView.onLoadMoreComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (UIUtils.isNetworkAvailable()) {
			Intent intent = new Intent(this, CourseDetailActivity.class);
			// Adapter positions are one ahead of list indexes, so position 1 reads list index 0.
			// Both branches pass itemid as course_id. Records whose coursetype is not "course"
			// also pass the same itemid as snapshot_id.
			if (list.get(position - 1).coursetype.equals("course")) {
				intent.putExtra("course_id", list.get(position - 1).itemid + "");
			} else {
				intent.putExtra("course_id", list.get(position - 1).itemid + "");
				intent.putExtra("snapshot_id", list.get(position - 1).itemid + "");
			}
			startActivity(intent);
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", 0).show();
		}
	}
}
