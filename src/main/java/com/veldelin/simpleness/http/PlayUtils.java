/*
 * Decides whether a course lesson may be played and returns a VideoResult that holds a status code
 * and a Video with either a playable URI or a message for the user. The course-level playVideo
 * checks login, payment, lesson index, lesson type and conversion state, then hands plain lessons
 * to the string-argument playVideo. That overload posts to the statistics URL, reads logo, marquee
 * and uuid settings, and then either uses a locally downloaded item or asks the server for the
 * stream path. openPDF downloads a file on a pool thread and reports the outcome through Handler
 * messages.
 */
package com.veldelin.simpleness.http;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.Video;
import com.veldelin.simpleness.entity.VideoResult;
import com.veldelin.simpleness.utils.DownFile;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PlayUtils implements DownloadConstant{
	
	/**
	 * The 1000–1004 codes are what callers read from VideoResult.getStatus; 1005 and 1006 are sent
	 * only as Handler message codes by openPDF.
	 */
	public static final int VIDEO_STATUS_NEEDLOGIN = 1001;  // 需要重新登录
	public static final int VIDEO_STATUS_NEEDBUY = 1002;  // 需要重新购买
	public static final int VIDEO_STATUS_ERROR_OTHER = 1003;  // 其他原因
	public static final int VIDEO_STATUS_ERROR_TYPE = 1004;  // 类型错误
	public static final int VIDEO_STATUS_NORMAL = 1000; // 提供播放
	
	public static final int LOAD_PDF_SUCCESS = 1005; // 加载PDF成功
	public static final int LOAD_PDF_FAIL = 1006; // 加载PDF失败
	
	/**
	 * 播放视频
	 * @param activity
	 * @param courseInfo
	 * @param index
	 * @return VideoResult
	 */
	public static VideoResult playVideo(Activity activity,
			CourseInfo courseInfo, int index) {
		AppContext appContext = (AppContext) activity.getApplication();
		Video video = new Video();
		VideoResult videoResult = new VideoResult();// 结果
		// The default buy message stays in place for the not-logged-in, not-paid and wrong-type
		// outcomes, because those branches set only the status.
		int status = VIDEO_STATUS_ERROR_OTHER; // 1002 需要重新购买 1001 needlogin 1003 其他原因
												// 1000 提供播放
		String message = "购买后才可以观看哦~";

		// login判断
		if (appContext.isLogin()) {
			// 判断是否付费
			if (courseInfo.getPrice() == 0d || courseInfo.getCanRead()) {
				// 判断index索引
				if ((courseInfo.getCourseContentLists().size() - 1) >= index) {
					// 判断类型
					int lessontype = courseInfo.getCourseContentLists()
							.get(index).getLessonType();
					// Only lesson types 1 to 4 go on; any other type gives
					// VIDEO_STATUS_ERROR_TYPE.
					if (lessontype == 3 || lessontype == 1 || lessontype == 4
							|| lessontype == 2) {
						// 三分屏
						String threewinType = courseInfo
								.getCourseContentLists().get(index)
								.getThreewinType();
						// A lesson continues only if the course has no threewin type, the lesson's
						// threewin type is neither document nor doubleVideo, and its type is not
						// 4; anything else gets the special-type message.
						if (StringUtils.isEmpty(courseInfo.getThreewinType())
								&& !TextUtils.equals(threewinType, "document")
								&& !TextUtils.equals(threewinType, "doubleVideo")
								&& lessontype != 4) {
							// 判断转换状态
							if (TextUtils.equals(courseInfo
									.getCourseContentLists().get(index)
									.getConvertStatus(), "doing")) {
								status = VIDEO_STATUS_ERROR_OTHER;
								message = "该课件目前正在转换中，暂时不能播放!";
							} else if (TextUtils.equals(courseInfo
									.getCourseContentLists().get(index)
									.getConvertStatus(), "done_fail")) {
								status = VIDEO_STATUS_ERROR_OTHER;
								message = "该课件转换失败，暂时不能播放!";
							} else {
								// Lessons whose content type is swf are refused even when
								// conversion has finished.
								if (TextUtils.equals(courseInfo
										.getCourseContentLists().get(index)
										.getContentType(), "swf")) {
									status = VIDEO_STATUS_ERROR_OTHER;
									message = "由于该课时类型特殊，请使用电脑登录网校学习！";
								} else {
									// 播放视频
									videoResult = playVideo(
											activity,
											courseInfo.getCourseContentLists()
													.get(index)
													.getContentTitle(),
											"" + courseInfo
													.getCourseContentLists()
													.get(index).getId(),
											StringUtils.isEmpty(courseInfo
													.getSnapshotId()) ? courseInfo
													.getId() : courseInfo
													.getSnapshotId(),
											StringUtils.isEmpty(courseInfo
													.getSnapshotId()) ? "nc"
													: "sc", courseInfo
													.getCourseContentLists()
													.get(index).getTimesLeft());
									// The delegated result is returned unchanged, so its own
									// status and message replace the defaults above. The course id
									// passed is the snapshot id with type "sc" when one exists,
									// and otherwise the course id with type "nc".
									return videoResult;

								}

							}
						} else {
							// 特殊课时类型
							status = VIDEO_STATUS_ERROR_OTHER;
							message = "由于该课时类型特殊，请使用电脑登录网校学习！";
						}

					} else {
						// 类型错误
						status = VIDEO_STATUS_ERROR_TYPE;
					}

				} else {
					// index索引
					status = VIDEO_STATUS_ERROR_OTHER;
					message = "此课件不存在";
				}

			} else {
				// 未付费提示
				status = VIDEO_STATUS_NEEDBUY;
			}

		} else {
			// 未登录提示
			status = VIDEO_STATUS_NEEDLOGIN;
		}
		// Every rejection path ends here, wrapping the chosen message in a new Video.
		video.setMessage(message);
		videoResult.setVideo(video);
		videoResult.setStatus(status);
		return videoResult;
	}

	/**
	 * 普通视频播放
	 * @param activity
	 * @param courseWareId
	 * @return VideoResult
	 */
	public static VideoResult playVideo(Activity activity, String title,
            String courseWareId,  String courseId , String type, int timesLeft) {
	    AppContext appContext = (AppContext) activity.getApplication();
		Video video = new Video();
		video.setVideo_title(title);
		VideoResult videoResult = new VideoResult();
		int status = VIDEO_STATUS_ERROR_OTHER;
		// This message is kept when an exception is caught or when no later branch sets its own
		// message.
		String message = "服务器异常，请重试";// 默认信息
		// 获得验证信息
		String path = UrlHelper.statistic + "&src=android&id=" + courseWareId
				+ "&courseId=" + courseId  + "&type=" + type;
		// Any failure inside the try, whether network, JSON parsing or a missing marquee field, is
		// printed and leaves ERROR_OTHER with the default message.
		try {
			String results = HttpHelper
					.doCookiePost(appContext, path, null);
			JSONObject jsonObject = new JSONObject(results);
			boolean success = jsonObject.optBoolean("success", false);
			// success 为 true 数据顺利请求回来
			if (success) {

				// 校征logo
				boolean showPlayLogo = jsonObject.optBoolean("showPlayLogo",
						false);
				// The logo URI is set only when the flag is on and playLogoPath is present and not
				// null. The location defaults to 1.
				if (showPlayLogo && !jsonObject.isNull("playLogoPath")) {
					video.setOrgLogoUri(jsonObject.optString("playLogoPath", ""));
					// 1 正常模式 2 切换到全屏随之切换
					video.setOrgLogoLocation(jsonObject.optInt(
							"playLogoLocation", 1));
				}
				video.setShowOrgLogo(showPlayLogo);

				// 跑马灯
				boolean showMarquee = jsonObject
						.optBoolean("showMarquee", false);
				// getInt and getString throw if marqueeFontSize or marqueeColor are missing, which
				// sends control to the catch block.
				if (showMarquee) {
					video.getVideoMarqueeAnalysis().setMarqueeFontSize(
							jsonObject.getInt("marqueeFontSize"));
					video.getVideoMarqueeAnalysis().setMarqueeColor(
							jsonObject.getString("marqueeColor"));
				}
				video.getVideoMarqueeAnalysis().setShowMarquee(showMarquee);

				// 防伪验证的uuid
				video.setUuid(jsonObject.optString("uuid", ""));

				// A download record for this account and courseware with type "4" makes the method
				// play the local file without asking the server for a path.
				DownloadDao downloadDao = new DownloadDao(activity);
				DownloadItem downloadItem = downloadDao.getDownLoadItem(
						appContext.userInfo.accountid + "", courseWareId,
						"4");
				if (downloadItem == null) {
					String url = UrlHelper.videoUrl + "&id="
							+ jsonObject.optString("path", "") + "&" // path
							+ "courseId=" + courseWareId + "&src=android&type="
							+ type + "&isOutSide=false" + "&uuid="
							+ jsonObject.optString("uuid", "");
					String resultString = HttpHelper
							.doCookieGetVideoPath(appContext, url);
					// A null response means the request failed. A response containing "error" is
					// either exactly "error404", which gives the syncing message, or a code shown
					// with "error" stripped: "error500" becomes "(错误码500)".
					if (resultString != null) {
						if (!resultString.contains("error")) {
							JSONObject succObject = new JSONObject(resultString);
							if (succObject.optBoolean("success", false)) {
								String uri = succObject.optString("path");
								// The video check runs before the PDF check, so a URI that matches
								// both is treated as a video.
								if (isNormalVideo(uri)) {
									// 普通视频
									status = VIDEO_STATUS_NORMAL;
									video.setUri(uri);
									videoResult.setVideo(video);
									videoResult.setStatus(status);
									return videoResult;

								} else if (isPDF(uri)) {
									// PDF类型
									status = VIDEO_STATUS_NORMAL;
									video.setPdf(true);
									video.setUri(uri);
									videoResult.setVideo(video);
									videoResult.setStatus(status);
									return videoResult;

								} else {
									message = "该课程已从服务器删除";
								}
							} else {
								message = succObject.optString("message",
										"服务器未知异常,请重试");
							}

						} else if (resultString.equals("error404")) {
							message = "此课程正在同步中";
						} else {
							message = "获取视频失败(错误码"
									+ resultString.replace("error", "") + ")";
						}

					} else {
						message = "请求失败，请检查网络设置";
					}

				} else {
					status = VIDEO_STATUS_NORMAL;
					video.setUri(downloadItem.getFilePath());
					// A courseware type of 1 marks the local file as a PDF.
					video.setPdf(downloadItem.getCoursewareType() == 1);
					video.setAccountid(downloadItem.getAccountid());
					video.setCoursewareId(downloadItem.getCoursewareId());
					videoResult.setVideo(video);
					videoResult.setStatus(status);
					return videoResult;
				}

			} else {
				// 失败。。。
				message = jsonObject.optString("message", message);
				// An expired-course message or zero remaining authorisations both become NEEDBUY.
				// Any other server message is passed on with ERROR_OTHER.
				if (TextUtils.equals(message, "已过课程有效期！")) {
					status = VIDEO_STATUS_NEEDBUY;
					message = "课程已过期，请重新购买";
				} else if (timesLeft == 0) {
					status = VIDEO_STATUS_NEEDBUY;
					message = "授权数已用完，请重新购买";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		video.setMessage(message);
		videoResult.setVideo(video);
		videoResult.setStatus(status);
		return videoResult;
	}

	/**
	 * 打开PDF
	 * @param url
	 * @param handler
	 */
	public static void openPDF(final String url, final Handler handler) {
		// Each call writes to this same fixed path, so a new download replaces the previous file.
		final String filePath = Environment.getExternalStorageDirectory()
				.getPath() + "/netschool/temp/temp";
		String fileFolderPath = Environment.getExternalStorageDirectory()
				.getPath() + "/netschool/temp";
		DownFile.CreateSdCardPath(fileFolderPath);
		// The download runs off the calling thread. The handler receives LOAD_PDF_SUCCESS or
		// LOAD_PDF_FAIL and must be non-null, since it is used inside the task.
		ThreadPoolUtil.getInstance().execute((new Runnable() {

			@Override
			public void run() {
				try {
					DownFile.iniDownload(url, filePath);
					handler.sendEmptyMessage(LOAD_PDF_SUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(LOAD_PDF_FAIL);
					e.printStackTrace();
				}
			}
		}));

	}

	private static boolean isPDF(String url) {
		boolean booPDF;
		// This is a regex in which '.' matches any character, and find searches the whole string,
		// so "a.pdf?x=1" and "xpdf" both match.
		Pattern pattern03 = Pattern.compile(".pdf");
		Matcher matcher03 = pattern03.matcher(url);
		booPDF = matcher03.find();
		return booPDF;
	}
    /**
     * Returns true when the URL contains any of the four extension patterns anywhere. The same
     * regex rules apply, so '.' matches any character.
     */
    private static boolean isNormalVideo(String url) {
        boolean booAsa, booFlv, booAsi, booAka;
        Pattern pattern = Pattern.compile(".asa");
        Matcher matcher = pattern.matcher(url);
        booAsa = matcher.find();
        Pattern pattern01 = Pattern.compile(".flv");
        Matcher matcher01 = pattern01.matcher(url);
        booFlv = matcher01.find();
        Pattern pattern02 = Pattern.compile(".asi");
        Matcher matcher02 = pattern02.matcher(url);
        booAsi = matcher02.find();
        Pattern pattern03 = Pattern.compile(".aka");
        Matcher matcher03 = pattern03.matcher(url);
        booAka = matcher03.find();
        return booAsa || booAsi || booFlv || booAka;
    }
 
}
