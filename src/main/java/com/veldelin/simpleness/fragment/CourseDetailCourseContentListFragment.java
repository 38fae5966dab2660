/*
 * Shows the course's content items as a list inside the shared outer scroller and turns a tapped
 * item into work on a background pool thread. A tap first checks the network and the tap position,
 * then shows a loading dialog. A pool thread passes the item's index to PlayUtils.playVideo,
 * stores the result on the host, and posts code 2001 with that index to the host's handler.
 * studyOtherTypesCourseware handles the non-video lesson types: some open WebActivity, and exam
 * types fetch start parameters and post code 111 or 112 to the same handler. Other classes can
 * call notifyDataSetChanged to refresh the list.
 */
package com.veldelin.simpleness.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.adapter.CourseDetailCourseContentListAdapter;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.PlayUtils;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.tbtifen2016.R;
import com.culiu.mhvp.core.InnerListView;
import com.culiu.mhvp.core.InnerScroller;

import org.json.JSONObject;

public class CourseDetailCourseContentListFragment extends BaseMagicFragment {
	private InnerListView listView_courseContent;
	private CourseDetailCourseContentListAdapter courseDetailCourseContentListAdapter;
	/**
	 * Copied from the host in onCreateView. Every background result from this fragment is posted
	 * through it, so it must be set before any tap or exam request runs.
	 */
	private Handler handler;

	@Override
	public InnerScroller getInnerScroller() {
		return listView_courseContent;
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		handler = context.handler;
		// The list view outlives its view hierarchy. On later calls it is detached from its old
		// parent and returned, because Android will not add a view that already has a parent, and
		// initUI and register2Outer are not run again.
		if (listView_courseContent != null) {
			if (listView_courseContent.getParent() != null) {
				((ViewGroup)listView_courseContent.getParent()).removeView(listView_courseContent);
			}
			return listView_courseContent;
		}
		// Inflated with attachToRoot false because the fragment framework attaches the returned
		// view itself.
		listView_courseContent = (InnerListView) inflater.inflate(R.layout.layout_fragment_coursedetail_coursecontentlist, container, false);
		listView_courseContent.setDivider(null);
		listView_courseContent.setSelector(R.color.transparent);
		initUI();
		// Hooks this list into the outer scroller under this fragment's index so scrolling is
		// coordinated. initUI runs first, so the list already has its adapter.
		listView_courseContent.register2Outer(mOuterScroller, mIndex);
		return listView_courseContent;
	}

	/**
	 * 课件其他类型的学习方式
	 * @param position
	 */
	public void studyOtherTypesCourseware(final int position) {
		// Only the exam branch clears this flag, because its own result message arrives later
		// through the handler.
		boolean dismissLoading = true;
		Intent intent;
		// Type 5 or 6 opens the item's url in WebActivity. Types 7 and 8 request exam data, and
		// type 9 opens a task page built from the item id. Any other type opens nothing but still
		// reaches the dismiss and GET step below.
		switch (context.courseInfo.getCourseContentLists().get(position).getLessonType()) {
		case 5:
			intent = new Intent(context, WebActivity.class);
			intent.putExtra("pageType", 0);
			intent.putExtra("weburl", context.courseInfo.getCourseContentLists().get(position).getUrl());
			startActivity(intent);
			break;

		case 6:
			intent = new Intent(context, WebActivity.class);
			intent.putExtra("pageType", 0);
			intent.putExtra("weburl", context.courseInfo.getCourseContentLists().get(position).getUrl());
			startActivity(intent);
			break;

		case 7:
		case 8:
			dismissLoading = false;
			// The type is "nc" when the course has no snapshot id and "sc" otherwise. The same
			// rule is used in every request in this method.
			gotoExamDetail(context.courseInfo.getCourseContentLists().get(position).getId(),
					StringUtils.isEmpty(context.courseInfo.getSnapshotId()) ? "nc": "sc");
			break;

		case 9:
			intent = new Intent(context, WebActivity.class);
			intent.putExtra("pageType", 0);
			// The url argument is the item id, then "&type=" and nc or sc. For example, id 42 with
			// no snapshot gives "42&type=nc".
			intent.putExtra("weburl", UrlHelper.customTask(context.courseInfo.getCourseContentLists().get(position).getId() + "&"+
					"type="+ (StringUtils.isEmpty(context.courseInfo.getSnapshotId()) ? "nc": "sc")));
			startActivity(intent);
			break;
		}
		// Runs for every type except 7 and 8. The GET's return value is ignored, so the request is
		// sent only for its effect on the server.
		if (dismissLoading) {
			DialogUtils.dismissLoading();
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					HttpHelper.doCookieGet(context, UrlHelper.getStudyCourseContentOfTextOrLink(
							context.courseInfo.getCourseContentLists().get(position).getId(),
							StringUtils.isEmpty(context.courseInfo.getSnapshotId()) ? "nc": "sc"));
				}
			});
		}
	}

	/**
	 * 查看练习、测试的具体题目内容
	 * @param id
	 */
	private void gotoExamDetail(final int id, final String type) {
		// Runs on a pool thread and always posts exactly one message. Code 111 carries the parsed
		// JSON when "success" is true. Code 112 carries the server's "message" when it is false. A
		// null response or any exception posts 112 with the default failure text.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				JSONObject joExam;
				String strResult, strMsg = "获取练习/测试参数失败，请重试！";
				try {
					strResult = HttpHelper.doCookieGet(context, UrlHelper.getBeginTestUrl(id, type));
					if (null != strResult) {
						joExam = new JSONObject(strResult);
						if (joExam.optBoolean("success")) {
							msg.what = 111;
							msg.obj = joExam;
							handler.sendMessage(msg);
							return;
						}else{
							strMsg = joExam.optString("message");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.what = 112;
				msg.obj = strMsg;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Does nothing until initUI has created the adapter. After that it hands over the host's
	 * current content list before redrawing.
	 */
	public void notifyDataSetChanged() {
		if(courseDetailCourseContentListAdapter!=null){
			courseDetailCourseContentListAdapter.updateData(context.courseInfo.getCourseContentLists());
			courseDetailCourseContentListAdapter.notifyDataSetChanged();
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void initUI() {
		// The adapter is built only once, and only when the host already has course info.
		// Otherwise the existing adapter, if there is one, is just redrawn.
		if (courseDetailCourseContentListAdapter == null && context.courseInfo != null) {
			courseDetailCourseContentListAdapter = new CourseDetailCourseContentListAdapter(context,
					context.courseInfo.getCourseContentLists());
			listView_courseContent.setAdapter(courseDetailCourseContentListAdapter);

			// With no items the adapter is still set, but no click listener is attached.
			if(context.courseInfo.getCourseContentLists().size() == 0){
				return;
			}

			listView_courseContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

					if (!UIUtils.isNetworkAvailable()) {
						ToastUtils.makeText(context,getResources().getString(R.string.network_not_connected),Toast.LENGTH_SHORT);
						return;
					}
					
					// Rejects taps beyond the last item, allowing one extra row below API 18. For
					// example, with 4 items on API 18 or later, position 5 returns and position 4
					// passes.
					if (context.courseInfo.getCourseContentLists().size()+(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? 1 : 0)
							< position) {
						return;
					}
					
					// Shown on the UI thread before the work starts. Closing it is left to whoever
					// handles code 2001.
					DialogUtils.loading(context);
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							int truePosition;
							// List positions include extra rows before the items: two below API 18
							// and one otherwise. So position 3 on API 18 or later becomes index 2.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
								truePosition  = position - 2;
							}else{
								truePosition  = position - 1;
							}
							//播放视频
							context.courseWareResult = PlayUtils.playVideo(context,context.courseInfo,truePosition);
							// arg1 carries the same adjusted index given to playVideo, so the
							// handler can find the item.
							Message message = Message.obtain();
							message.arg1 = truePosition;
							message.what = 2001;
							handler.sendMessage(message);
						}
					});
				}
			});
		}else{
			if(courseDetailCourseContentListAdapter!=null){
				courseDetailCourseContentListAdapter.notifyDataSetChanged();
			}
		}
	}
}
