/*
 * Holds app-wide state, such as the logged-in user, exam answer maps and a shared context. It also
 * offers helpers that build request URLs, fetch them with the stored cookie through HttpHelper and
 * parse the replies with JsonParse. onCreate installs the crash handler and records the
 * application context, the main thread id and a Handler, so the getters return null or zero before
 * it runs. judgeDownloadService reads the network state and the pending downloads for the
 * logged-in account and saved organization id. From these it starts DownloadService, asks through
 * a shared static dialog whether to continue, or sets statuFlag.
 */
package com.veldelin.simpleness.app;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.Answer;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.PictureInfo;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.tbtifen2016.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AppContext extends Application implements DownloadConstant {

	/**
	 * Set in onCreate, so static callers see null until the application has been created.
	 */
	public static Context mContext = null;
	// 登录用户信息
	public UserInfo userInfo = null;
	public static String Cookie;
	public static ArrayList<HashMap<String , String>> webCookie = new ArrayList<HashMap<String,String>>(); 
	public int netSchooltotalNumber;
	public int errorCode;
	/**
	 * Starts at -1. judgeDownloadService resets it to -1 for a logged-in user and sets it to 6
	 * only in its disconnected-network branch.
	 */
	public int statuFlag = -1;
	public ArrayList<DownloadItem> deleteQueue = new ArrayList<DownloadItem>();
	public StringBuilder answer = new StringBuilder("");
	// 该变量为true时，表示进入考试答案解析状态，false表示非答案解析状态
	public boolean isShowAnalysis = false;

	private int mainTid;
	private Handler handler;
	private AppContext application;
	/**
	 * Static and shared across calls. It is built with the context of whichever call finds it
	 * null, and every branch that finishes with it sets it back to null, so the next call builds a
	 * fresh dialog with its own context.
	 */
	private static DialogUtils dialogUtils;
	public HashMap<String, Answer> answerQuestion = new HashMap<String, Answer>();
	public HashMap<String, PictureInfo> pictureQuestion = new HashMap<String, PictureInfo>();
	public boolean isSubmiting=false;
	public int currentPager=0;
	private DownloadDao dao;
	
	@Override
	public void onCreate() {
		super.onCreate();

		CustomCrashHandler mCustomCrashHandler = CustomCrashHandler
				.getInstance();
		mCustomCrashHandler.setCustomCrashHanler(getApplicationContext());

		mContext = getApplicationContext();
		application = this;
		// onCreate runs on the main thread, so this id and the Handler created next belong to the
		// UI thread.
		mainTid = android.os.Process.myTid();
		handler = new Handler();
		statuFlag = -1;

	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}


	public AppContext getApplication() {
		return application;
	}

	public int getMainTid() {
		return mainTid;
	}

	public Handler getHandler() {
		return handler;
	}

	// 判断是否登录
	public boolean isLogin() {
		// Login state depends only on userInfo being set; nothing in this class clears it.
		if (userInfo == null)
			return false;
		else
			return true;
	}

	// 我的网校中判断当前学校列表中是否存在网校
	public static boolean isExistNetSchool(Context context, List<MyNetSchoolInfo> myNetSchoolInfos) {
		boolean isExist = false;
		// The loop does not break, so if several entries share the saved id, the logo and name of
		// the last one stay in preferences. An empty list returns false without writing anything,
		// and a null list throws.
		String netschoolId = SpUtils.getInstance(context).get("netschoolId", "");
		if (myNetSchoolInfos.size() > 0) {
			for (Iterator<MyNetSchoolInfo> iter = myNetSchoolInfos.iterator(); iter.hasNext();) {
				MyNetSchoolInfo currentOrg = iter.next();
				String id = String.valueOf(currentOrg.getId());
				if (id.equals(netschoolId)) {
					isExist = true;
					SpUtils.getInstance(context).put("logoUrl", currentOrg.getLogoUrl());
					SpUtils.getInstance(context).put("companyName", currentOrg.getCompanyName());
				}
			}
		}
		return isExist;
	}

	// 获取课程评价列表
	public List<FirstLayerComment> getCourseComment(String courseId,String orgid, int start, int limit) {
		// The base URL already carries a query, so each parameter is appended with "&". The ids
		// are not encoded, and start and limit page the results, e.g. start=20, limit=10 for the
		// third page of ten.
		String url = UrlHelper.getQuestionAndCourseCommentListUrl
				+ "&organizationId=" + orgid + "&courseId=" + courseId
				+ "&start=" + start + "&limit=" + limit;
		List<FirstLayerComment> list = JsonParse
				.parserComment(HttpHelper.doCookieGet(this, url));
		return list;
	}

	// 课程内容提问保存
	public String saveQuestion(String content, String courseId) throws Exception {
		// Only the content is URL-encoded as UTF-8, so a space becomes "+". courseId is appended
		// as given.
		String url = UrlHelper.saveQuestionUrl + "&content="
				+ URLEncoder.encode(content, "utf-8") + "&courseId="
				+ courseId;
		return HttpHelper.doCookieGet(this, url);
	}

	// 课程内容回复保存
	public String saveReply(String content, int questionId) throws Exception {
		String url = UrlHelper.replyUrl + "&questionId=" + questionId
				+ "&answer=" + URLEncoder.encode(content, "utf-8");
		return HttpHelper.doCookieGet(this, url);
	}
	
	public CourseInfo getCourseInfo(String courseId,String snapshotId,String orgid,String itemid){
		String url;
		// A null itemid selects the plain detail URL with courseId and snapshotId. Otherwise
		// courseId is sent as ccgId with orgId and itemType=buyPresell, and snapshotId is not
		// used.
		if (itemid== null) {
			url=UrlHelper.getCourseDetailUrl+"&courseId="+courseId+"&snapshotId="+snapshotId;
		} else {
			url=UrlHelper.showCustomCourseListUrl+"&ccgId="+courseId+"&orgId="+orgid+"&itemType=buyPresell&itemId="+itemid;
		}
		CourseInfo info;
		AppLog.e("==coursedetail-url", url);
		// Any failure in the request or the parsing is printed and turned into a null result, so
		// callers must check for null.
		try {
			info = JsonParse.CourseInfoJson(HttpHelper.doCookieGet(this, url));
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}
	
	/**
	 * Unlike the overload above, this one passes every exception on to the caller.
	 */
	public CourseInfo getCourseInfo(String url) throws Exception{
		return JsonParse.CourseInfoJson(HttpHelper.doCookieGet(this, url));
	}
	
	/**
	 * 判断是否需要暂停下载，如果是，则提示用户
	 * 
	 * @param context
	 */
	public void judgeDownloadService(final Context context) {

		// "-1" is used when no id is saved. A stored value that is not an integer throws
		// NumberFormatException before any download handling.
		final int orgId = Integer.parseInt(SpUtils.getInstance(context).get("netschoolId", "-1"));
		if (dialogUtils == null) {
			dialogUtils = new DialogUtils(context, R.style.dialog_user);
		}
		if (userInfo != null) {
			statuFlag = -1;
			AppLog.d("judgeDownload", "getNetState = " + UIUtils.getNetState());
			// A new DAO is made on each call and kept in a field, because the dialog listeners
			// below read it later when they fire.
			dao = new DownloadDao(this);
			// 移动网络下，未允许使用流量时提示用户是否继续下载
			if (UIUtils.getNetState() == 1) {
				// The prompt is considered only when this account and organization have at least
				// one item in status 0 or status 1.
				if (dao.hasCoursewareInStatus("" + userInfo.accountid, ""
						+ orgId, "" + 0) > 0
						|| dao.hasCoursewareInStatus("" + userInfo.accountid,
								"" + orgId, "" + 1) > 0) {
					// If "netStatus" is true, the prompt is skipped and the service is started
					// without extras.
					if (!SpUtils.getInstance(context).get(
							"netStatus", false)) {
						dialogUtils.setDialog_ok("继续下载");
						dialogUtils.setDialog_cancel("停止下载");
						dialogUtils.setCanceledOnTouchOutside(false);
						dialogUtils.setDialog_text("您有下载任务未完成，当前为2G/3G/4G网络，继续下载将消耗手机流量");
						// The back key pauses everything in the database and tells the service
						// "allPause". It returns false, so the key event is not consumed.
						dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dao.updateAllStatus(userInfo.accountid
											+ "", "" + orgId);
									Intent intentDownload = new Intent(
											context, DownloadService.class);
									intentDownload.putExtra("allPause", true);
									context.startService(intentDownload);
									dialogUtils.dismiss();
									dialogUtils = null;
								}
								return false;
							}
						});
						// Stopping does the same as the back key: it marks all items through
						// updateAllStatus, then sends "allPause".
						dialogUtils.setOnCancelListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dao.updateAllStatus("" + userInfo.accountid,"" + orgId);
										Intent intentDownload = new Intent(context, DownloadService.class);
										intentDownload.putExtra("allPause", true);
										context.startService(intentDownload);
										dialogUtils.dismiss();
										dialogUtils = null;
									}
								});
						// Continuing sends "forcedDown" and leaves the stored statuses as they
						// are.
						dialogUtils
								.setOnOkListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intentDownload = new Intent(
												context, DownloadService.class);
										intentDownload.putExtra("forcedDown",
												true);
										context.startService(intentDownload);
										dialogUtils.dismiss();
										dialogUtils = null;
									}
								});
						// The window type must be set before show so the dialog can appear from a
						// non-activity context.
						dialogUtils.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
						dialogUtils.show();
					} else {
						if (dialogUtils != null && dialogUtils.isShowing()) {
							dialogUtils.dismiss();
						}
						dialogUtils = null;
						Intent intentDownload = new Intent(
								context, DownloadService.class);
						context.startService(intentDownload);
					}
				}
			}
			// 自动继续下载任务
			else if (UIUtils.getNetState() == 2) {
				// Any dialog still open from an earlier mobile-network call is closed before
				// downloads resume.
				if (dialogUtils != null && dialogUtils.isShowing()) {
					dialogUtils.dismiss();
				}
				dialogUtils = null;
				if (dao.hasCoursewareInStatus("" + userInfo.accountid, ""
						+ orgId, "" + 0) > 0
						|| dao.hasCoursewareInStatus("" + userInfo.accountid,
								"" + orgId, "" + 1) > 0) {
					Intent intentDownload = new Intent(context,
							DownloadService.class);
					context.startService(intentDownload);
				}
			}
			// 网络断开
			else if (UIUtils.getNetState() == 0) {
				if (dialogUtils != null && dialogUtils.isShowing()) {
					dialogUtils.dismiss();
				}
				dialogUtils = null;
				Intent intentDownload = new Intent(
						context, DownloadService.class);
				// Status 0 is checked first. If any such item exists, only statuFlag is set to 6
				// and the service is not started. Only when there are none do status-1 items start
				// it.
				if (dao.hasCoursewareInStatus("" + userInfo.accountid, ""
						+ orgId, "" + 0) > 0) {
					statuFlag = 6;
				} else if (dao.hasCoursewareInStatus("" + userInfo.accountid,
						"" + orgId, "" + 1) > 0) {
					context.startService(intentDownload);
				}
			}
		} else {
			// With no logged-in user, any open dialog is closed and the service is started with no
			// extras.
			if (dialogUtils != null && dialogUtils.isShowing()) {
				dialogUtils.dismiss();
			}
			dialogUtils = null;
			Intent intentDownload = new Intent(context,
					DownloadService.class);
			context.startService(intentDownload);
		}
	}
	
}
