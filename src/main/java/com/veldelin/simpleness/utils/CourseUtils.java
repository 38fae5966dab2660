/*
 * Course actions shared by screens. changeCollect sends a collect or uncollect request and maps
 * the reply to a result string, with "true" meaning success. downlaodCourse adds a lesson picker
 * to rootView, lets the user choose lessons and hands them to DownloadService as one task with its
 * items. The picker is a view added to the page, so removing it from rootView is what closes it.
 */
package com.veldelin.simpleness.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veldelin.simpleness.activity.MySetActivitty;
import com.veldelin.simpleness.adapter.CourseDetailDownloadCourseContentListAdapter;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseUtils implements DownloadConstant {
	public static String changeCollect(Context context, String courseId, boolean wantToCollect) {
		// This default stays if the request or parsing throws, since the catch only logs.
		String result = (wantToCollect ? "" : "取消") + "收藏失败，请重试";
		if (UIUtils.isNetworkAvailable()) {
			String baseUrl = wantToCollect ? UrlHelper.addCollectUrl : UrlHelper.deleteCollectUrl;
			String url = baseUrl + "&id=" + courseId;
			String json;
			try {
				json = HttpHelper.doCookieGet(context, url);
				JSONObject jsonObject = new JSONObject(json);
				boolean success = jsonObject.optBoolean("success", false);
				// Any result other than "true" is a message for the user, so callers must compare
				// with "true".
				if (success) {
					result = "true";
				} else {
					String msg = jsonObject.optString("message", "服务器异常，请重试");
					switch (msg) {
					case "courseId is not number":
						result = "课件不存在";
						break;
					// Already-collected and already-cancelled replies count as success, since the
					// state the user asked for holds.
					case "您已经收藏了！":
					case "您已经取消过了":
						result = "true";
						break;
					case "notLogin":
						result = "未登录";
						break;
					// Unknown server messages are returned as they are.
					default:
						result = msg;
						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = context.getResources().getString(R.string.network_not_connected);
		}
		return result;
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void downlaodCourse(final Activity context, final RelativeLayout rootView,
			final boolean isNormalAndroidM, final CourseInfo courseInfo, final List<CourseContent> courseContents,
			final int accountid) {
		// The status bar is tinted for the picker here and set back to gray on each path that
		// removes it: cancel, a tap outside, or a confirmed download.
		if (isNormalAndroidM)
			context.getWindow().setStatusBarColor(ApiUtils.getColor(context, R.color.status_color_dialog));
		String courId;
		final String courseId;
		final String type;
		// When a snapshot id exists it replaces the course id for the downloaded-id lookup and the
		// task, and type becomes sc instead of nc.
		if (StringUtils.isEmpty(courseInfo.getSnapshotId())) {
			courId = courseInfo.getId();
			courseId = courId;
			type = "nc"; // 普通课件
		} else {
			courId = courseInfo.getSnapshotId();
			courseId = courId;
			type = "sc"; // 快照课件Id
		}
		/**
		 * 下载对话框的内容，最外层添加一个RelativeLayout，为了能够点击对话框外自动关闭对话框；
		 */
		final RelativeLayout mainLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.downloadpopwindow, null, false);
		// The list is fixed at 60% of screen height; a 2000 px screen gives a 1200 px list.
		int height = (int) (UIUtils.getScreenHeight(context) * 0.6);
		final ListView downloadListView = (ListView) mainLayout.findViewById(R.id.courselist);
		ViewGroup.LayoutParams lp = downloadListView.getLayoutParams();
		lp.height = height;
		downloadListView.setLayoutParams(lp);
		LinearLayout checkAll = (LinearLayout) mainLayout.findViewById(R.id.checkAll);
		final CheckBox ck_checkall = (CheckBox) mainLayout.findViewById(R.id.ck_checkall);
		Button ok = (Button) mainLayout.findViewById(R.id.quedingxiazai);
		Button cancel = (Button) mainLayout.findViewById(R.id.quxiao);
		// 这个是在下载列表中查出已经下载的课件的ID
		DownloadDao downloadDao = new DownloadDao(context);
		// These ids let select-all skip lessons that are already downloaded.
		final List<Integer> downloadedIds = downloadDao.getCoursewareIdIncourseId(accountid + "", courseId);
		// 这个是下载课件的对话框的列表展示的Adapter
		final CourseDetailDownloadCourseContentListAdapter courseDetailDownloadCourseContentListAdapter = new CourseDetailDownloadCourseContentListAdapter(
				context, courseContents, downloadedIds, ck_checkall);
		/**
		 * 关闭对话框弹窗的事件； 1. 不下载时的取消按钮 2. 点击对话框外的主页面以关闭对话框;
		 */
		final View.OnClickListener dissMissListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rootView.removeView(mainLayout);
				if (isNormalAndroidM)
					context.getWindow().setStatusBarColor(ApiUtils.getColor(context, R.color.gray));
			}
		};
		cancel.setOnClickListener(dissMissListener);
		// A tap on the outer layout closes the picker.
		mainLayout.setOnClickListener(dissMissListener);
		checkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select-all toggles. The selection is always cleared first and refilled only when
				// the box is not yet checked. It then adds lessons whose times left are not zero
				// and which are not already downloaded, stored as string positions.
				courseDetailDownloadCourseContentListAdapter.userChoosePosition.clear();
				if (!ck_checkall.isChecked()) {// 全部选择
					for (int i = 0; i < courseContents.size(); i++) {
						if (courseContents.get(i).getTimesLeft() != 0
								&& !downloadedIds.contains(courseContents.get(i).getId()))
							courseDetailDownloadCourseContentListAdapter.userChoosePosition.add("" + i);
					}
				}
				courseDetailDownloadCourseContentListAdapter.notifyDataSetChanged();
			}
		});
		downloadListView.setAdapter(courseDetailDownloadCourseContentListAdapter);
		ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty selection only shows a toast and leaves the picker open.
						if (courseDetailDownloadCourseContentListAdapter.userChoosePosition.size() != 0) {

							// 网络状态为1且未开启netStatus设置时，下载任务先暂停
							boolean needPause = UIUtils.getNetState() == 1
									&& !SpUtils.getInstance(context).get("netStatus", false);
							ArrayList<DownloadTask> downloadTasks = new ArrayList<>();
							ArrayList<DownloadItem> downloadItems = new ArrayList<>();
							int coursewareType;
							for (int i = 0; i < courseDetailDownloadCourseContentListAdapter.userChoosePosition
									.size(); i++) {
								CourseContent cour = courseContents.get(Integer
										.parseInt(courseDetailDownloadCourseContentListAdapter.userChoosePosition.get(i)));
								// Each lesson is saved under the configured download path, by
								// default external storage, in a netschool folder, with a name
								// from get32MD5 of accountid_lessonId.
								String savePath = (String) SpUtils.getInstance(context).get("downloadPath",
										Environment.getExternalStorageDirectory().getPath()) + "/" + "netschool"
										+ "/" + UIUtils.get32MD5(accountid + "_" + cour.getId());
								// Lesson types 1 and 3 become courseware type 0, and type 2
								// becomes 1; any other type passes through unchanged.
								switch (cour.getLessonType()) {
								case 1:// 视频课件
								case 3:
									coursewareType = 0; // 视频课件
									break;
								case 2:// 文档课件
									coursewareType = 1; // 文档课件
									break;
								default:
									coursewareType = cour.getLessonType();
									break;
								}
								// Items start with status 2 when paused for mobile data, else with
								// status 1.
								DownloadItem item = new DownloadItem(accountid,
										Integer.parseInt(courseInfo.getOrganizationId()), cour.getId(),
										cour.getContentTitle(), 0, 0, needPause ? 2 : 1,
										Integer.parseInt(courseId), savePath, System.currentTimeMillis(),
										cour.getTimesLeft(), coursewareType, false);

								downloadItems.add(item);
							}
							// One task groups all chosen items, and its last flag is true when the
							// price is 0. parseInt throws on a non-numeric organization or course
							// id.
							DownloadTask task = new DownloadTask(accountid,
									Integer.parseInt(courseInfo.getOrganizationId()), courseInfo.getCourseTitle(),
									type, Integer.parseInt(courseId), Integer.parseInt(courseInfo.getId()),
									courseInfo.getLargeCoursePhoto(), System.currentTimeMillis(),
									courseInfo.getPrice() == 0);
							downloadTasks.add(task);
							Intent downloadIntent = new Intent(context, DownloadService.class);
							downloadIntent.putExtra("courselist", downloadTasks);
							downloadIntent.putExtra("coursewarelist", downloadItems);
							context.startService(downloadIntent);
							// When paused, the dialog offers staying on Wi-Fi only or opening
							// settings. The picker is removed either way once the service has
							// started.
							if (needPause) {
								final DialogUtils dialogUtils = new DialogUtils(context, R.style.dialog_user);
								dialogUtils.setDialog_ok("只在wifi下载");
								dialogUtils.setDialog_cancel("去\"网络设置\"");
								dialogUtils.setDialog_text(
										context.getResources().getString(R.string.network_mobile_pause_tips));
								dialogUtils.setOnCancelListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogUtils.dismiss();
										context.startActivity(new Intent(context, MySetActivitty.class));
									}
								});
								dialogUtils.setOnOkListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogUtils.dismiss();
									}
								});
								dialogUtils.show();
							} else {
								Toast.makeText(context, "已经缓存到下载列表", Toast.LENGTH_SHORT).show();
							}
							rootView.removeView(mainLayout);
							if (isNormalAndroidM)
								context.getWindow().setStatusBarColor(ApiUtils.getColor(context, R.color.gray));
						} else {
							Toast.makeText(context, "还没有选择课件哦~", Toast.LENGTH_SHORT).show();

						}

					}
				});
		// Nothing shows until this add, and every close listener above removes mainLayout from
		// rootView.
		rootView.addView(mainLayout);
	}

}
