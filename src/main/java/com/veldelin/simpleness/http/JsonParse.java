/*
 * Turns server JSON replies into the app's entity objects. Five methods (login, loginTestCard,
 * checkName, getUserInfo, getOrganizationInfo) make the HTTP request themselves through HttpHelper
 * and UrlHelper and report the outcome to the caller's Handler as a Message whose what code tells
 * success from failure. All the other methods are pure parsers that take a JSON string and return
 * entities, mostly read from a {"result":{"list":[...]}} shape with org.json. Failure handling
 * differs per method: some return an empty or partial list, some null, some rethrow. No state is
 * kept between calls.
 */
package com.veldelin.simpleness.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.veldelin.simpleness.entity.Address;
import com.veldelin.simpleness.entity.AnswerResult;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.BigQuestions;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.entity.ChildQuestion;
import com.veldelin.simpleness.entity.ChildrenCourse;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.CustomerCourseInfo;
import com.veldelin.simpleness.entity.CustomerDingzhifeilei;
import com.veldelin.simpleness.entity.Dingzhifenlei;
import com.veldelin.simpleness.entity.ExamPaper;
import com.veldelin.simpleness.entity.FaceClassInfo;
import com.veldelin.simpleness.entity.FavoriteInfo;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.entity.IDCParams;
import com.veldelin.simpleness.entity.LoginCardResult;
import com.veldelin.simpleness.entity.LoginResult;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.simpleness.entity.Option;
import com.veldelin.simpleness.entity.OrganizationInfo;
import com.veldelin.simpleness.entity.PerfectInfo;
import com.veldelin.simpleness.entity.QuestionTypeStatistics;
import com.veldelin.simpleness.entity.SecondLayerComment;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.entity.Teacher;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.entity.VideoMarqueeAnalysis;
import com.veldelin.simpleness.entity.Xuelijilu;
import com.veldelin.simpleness.exercise.ExercisesContent;
import com.veldelin.simpleness.exercise.ExercisesName;
import com.veldelin.simpleness.exercise.JudgeExercisesContent;
import com.veldelin.simpleness.exercise.MultipleExercisesContent;
import com.veldelin.simpleness.exercise.SingleExercisesContent;
import com.veldelin.simpleness.exercise.TestPaper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.StringUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Only static methods and no fields, so the methods can be called in any order and do not depend
 * on each other.
 */
public class JsonParse {

	/**
	 * Posts the credentials with HttpHelper.doLoginPost and lets fastjson map the reply onto
	 * LoginResult. A non-null result goes to the handler as what 1 with the object in obj. A null
	 * result sends what -1 with no obj. A fastjson parse exception is not caught here, unlike in
	 * loginTestCard, so it reaches the caller instead of the handler.
	 */
	public static void login(Context context, String strUsername, String md5Pwd, Handler mHandler) {

		String result = HttpHelper.doLoginPost(context, UrlHelper.loginUrl, strUsername, md5Pwd);
		// Fields are matched by name onto LoginResult, so reply keys that have no matching
		// property are ignored.
		LoginResult loginResult = JSONObject.parseObject(result, LoginResult.class);
		if (loginResult != null) {

			Message msg = new Message();

			msg.obj = loginResult;
			// The receiving handler has to tell 1 (obj is a LoginResult) apart from -1 (obj is
			// null).
			msg.what = 1;
			mHandler.sendMessage(msg);
		} else {
			Message m = new Message();
			m.what = -1; // 登陆失败
			mHandler.sendMessage(m);
		}

	}

	/**
	 * Builds a GET URL that carries the username and password, fetches it, and parses the reply
	 * into LoginCardResult. Success is sent as what 6. Failure reuses login's what -1, so one
	 * handler can serve both login paths.
	 */
	public static void loginTestCard(Context context, String username, String pwd, Handler mHandler) {
		String strUrl = UrlHelper.loginTestCardUrl(username, pwd);
		String result = HttpHelper.doTestCardGet(context, strUrl);
		// String.valueOf turns a null reply into the text "null" here, so the log call cannot
		// fail.
		Log.e("==loginTestCard=", String.valueOf(result));
		LoginCardResult loginCardResult = null;
		try {
			// A malformed body is caught and leaves loginCardResult null, so it takes the what -1
			// branch instead of throwing.
			loginCardResult = JSONObject.parseObject(result, LoginCardResult.class);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (loginCardResult != null) {
			Message m = new Message();
			m.obj = loginCardResult;
			m.what = 6;
			mHandler.sendMessage(m);
		} else {
			Message m = new Message();
			m.what = -1; // 登陆失败
			mHandler.sendMessage(m);
		}
	}

	/**
	 * Does no parsing. The raw reply string is passed as obj with what 7, and only a null reply
	 * counts as failure, which is what 8. An error body from the server still arrives as what 7,
	 * so the handler must read the string itself.
	 */
	public static void checkName(Context context, String username, Handler mHandler) {

		String strUrl = UrlHelper.checkUsernameUrl(username);

		String result = HttpHelper.doTestCardGet(context, strUrl);

		if (result != null) {
			Message m = new Message();
			// obj is a String here, not an entity, unlike the other handler-based methods.
			m.obj = result;
			m.what = 7;
			mHandler.sendMessage(m);
		} else {
			Message m = new Message();
			m.what = 8; // 查询失败
			mHandler.sendMessage(m);
		}
	}

	/**
	 * Uses the cookie-carrying GET, so the session from an earlier login is expected. Sends what 2
	 * with a UserInfo or what 3 with no obj.
	 */
	public static void getUserInfo(Context context, Handler mHandler) {

		String result = HttpHelper.doCookieGet(context, UrlHelper.getUserInfoUrl);

		// A null or empty reply reaches fastjson here directly, with no null check first as
		// getOrganizationInfo has.
		UserInfo tempUserInfo = JSONObject.parseObject(result, UserInfo.class);
		if (tempUserInfo != null) {

			Message msg = new Message();

			msg.obj = tempUserInfo;
			msg.what = 2;
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 3;
			mHandler.sendMessage(msg);
		}

	}

	/* 网校主界面信息 */
	public static void getOrganizationInfo(Context context, Handler handler, String url) {

		// Fetches the caller-supplied url with cookies. A null reply and an unparseable-to-null
		// entity both end as what 67; only a parsed OrganizationInfo sends what 66 with the
		// object.
		String result = HttpHelper.doCookieGet(context, url);

		// The null check keeps fastjson from ever seeing a missing reply; this path skips the log
		// line below.
		if (result == null) {
			Message msg = new Message();
			msg.what = 67;
			handler.sendMessage(msg);
		} else {

			// The entity's toString is logged right after parsing, with the result still possibly
			// null.
			OrganizationInfo organizationInfo = JSONObject.parseObject(result, OrganizationInfo.class);
			Log.e("=机构=", "organizationInfo ==" + organizationInfo);
			if (organizationInfo != null) {

				Message msg = new Message();

				msg.obj = organizationInfo;
				msg.what = 66;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 67;
				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * 我的网校
	 * 
	 * @param json
	 * @return
	 */
	public static List<MyNetSchoolInfo> getNetSchoolList(String json) {
		// Starts empty and is returned as is when isRecommend is true or when parsing fails before
		// the first item, so callers never get null.
		List<MyNetSchoolInfo> myNetSchoolInfos = new ArrayList<>();
		try {
			// The string is parsed twice, once for the flag and once for the list. A missing
			// isRecommend key reads as false, so the list is then parsed.
			boolean isRecommend = new org.json.JSONObject(json).optBoolean("isRecommend");
			if (!isRecommend) {
				// optJSONObject gives null when "result" is missing, and the chained call then
				// throws. The broad catch below turns that into an empty list.
				JSONArray jsonArray = new org.json.JSONObject(json).optJSONObject("result").optJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					org.json.JSONObject mySchoolInfo = jsonArray.getJSONObject(i);
					MyNetSchoolInfo mySchool = new MyNetSchoolInfo();
					// id is required: a missing or non-numeric id throws, and the catch returns
					// only the schools added so far, without the trailing "scan" entry.
					mySchool.setId(mySchoolInfo.getInt("id"));
					mySchool.setLogoUrl(mySchoolInfo.optString("logoUrl"));
					mySchool.setCompanyName(mySchoolInfo.optString("companyName"));
					myNetSchoolInfos.add(mySchool);
					// After the last real school, one extra entry named "scan" with no id or logo
					// is appended. Two schools give a list of three whose last item is "scan". An
					// empty array adds no such entry, because the loop body never runs.
					if (i == jsonArray.length() - 1) {
						MyNetSchoolInfo mySchool1 = new MyNetSchoolInfo();
						mySchool1.setCompanyName("scan");
						myNetSchoolInfos.add(mySchool1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myNetSchoolInfos;
	}

	/**
	 * Only wraps the raw reply in an org.json object for the caller to read. Malformed JSON gives
	 * null after the stack trace is printed, so callers must null-check.
	 */
	public static org.json.JSONObject getRegisterResult(String json) {
		org.json.JSONObject jsonObject = null;
		try {
			jsonObject = new org.json.JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Reads result.list into CustomerCourseInfo items. Any JSONException, including a missing
	 * studyProgress or courseId, discards the whole list and returns null rather than a partial
	 * list.
	 */
	public static List<CustomerCourseInfo> getCustomerCourseInfos(String json) {
		List<CustomerCourseInfo> courseInfos = new ArrayList<CustomerCourseInfo>();
		try {
			org.json.JSONObject jsonobject1 = new org.json.JSONObject(json).getJSONObject("result");
			JSONArray jsonarray = jsonobject1.getJSONArray("list");
			for (int i = 0; i < jsonarray.length(); i++) {
				org.json.JSONObject jsonobject2 = (org.json.JSONObject) jsonarray.opt(i);
				CustomerCourseInfo ccd = new CustomerCourseInfo();
				ccd.courseTitle = jsonobject2.optString("courseTitle");
				// getInt is strict: the key must be present and numeric (a numeric string such as
				// "40" is coerced), or the whole parse fails.
				ccd.studyProgress = jsonobject2.getInt("studyProgress");
				ccd.courseType = jsonobject2.optString("courseType");
				ccd.courseId = jsonobject2.getInt("courseId");
				ccd.coursePhoto = jsonobject2.optString("coursePhoto");
				courseInfos.add(ccd);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			courseInfos = null;
		}
		return courseInfos;
	}

	/**
	 * Builds a category list from result.list, then puts a synthetic entry at the front. Each real
	 * entry's showName copies its categoryName. Any exception returns null, not a partial list.
	 */
	public static List<Dingzhifenlei> getFenlei2(String json, String categoryId, String categoryName) {
		List<Dingzhifenlei> list = new ArrayList<Dingzhifenlei>();
		try {
			org.json.JSONObject jsonobject1 = new org.json.JSONObject(json).getJSONObject("result");
			JSONArray jsonarray = jsonobject1.getJSONArray("list");
			for (int i = 0; i < jsonarray.length(); i++) {
				org.json.JSONObject jsonobject2 = (org.json.JSONObject) jsonarray.opt(i);
				Dingzhifenlei df = new Dingzhifenlei();
				df.categoryId = jsonobject2.optString("categoryId");
				df.categoryName = jsonobject2.optString("categoryName");
				df.showName = jsonobject2.optString("categoryName");
				// hasChildren must be present and boolean-like for every entry; one bad entry
				// makes the whole method return null.
				df.hasChildren = jsonobject2.getBoolean("hasChildren");
				list.add(df);
			}
			// The synthetic entry carries the caller's own categoryId and categoryName but shows
			// the label "全部", and never reports children.
			Dingzhifenlei df = new Dingzhifenlei();
			df.setCategoryId(categoryId);
			df.setCategoryName(categoryName);
			// 设置一级分类全部
			df.setShowName("全部");
			df.setHasChildren(false);
			// Inserting at index 0 after the loop shifts the real entries by one. Three children
			// from the server give four items, with the children at indexes 1 to 3.
			list.add(0, df);
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Same parsing and front entry as getFenlei2, but each item is a CustomerDingzhifeilei. Any
	 * exception likewise returns null.
	 */
	public static List<CustomerDingzhifeilei> getFenlei(String json, String categoryId, String categoryName) {
		List<CustomerDingzhifeilei> list = new ArrayList<CustomerDingzhifeilei>();
		try {
			org.json.JSONObject jsonobject1 = new org.json.JSONObject(json).getJSONObject("result");
			JSONArray jsonarray = jsonobject1.getJSONArray("list");
			for (int i = 0; i < jsonarray.length(); i++) {
				org.json.JSONObject jsonobject2 = (org.json.JSONObject) jsonarray.opt(i);
				CustomerDingzhifeilei df = new CustomerDingzhifeilei();
				df.categoryId = jsonobject2.optString("categoryId");
				df.categoryName = jsonobject2.optString("categoryName");
				df.showName = jsonobject2.optString("categoryName");
				df.hasChildren = jsonobject2.getBoolean("hasChildren");
				// Each real entry gets its own empty, non-null sub-list, so later code can add to
				// it without a null check and entries never share a list.
				ArrayList<Dingzhifenlei> dzlist = new ArrayList<>();
				df.dingzhifenleis = dzlist;
				list.add(df);
			}
			CustomerDingzhifeilei df = new CustomerDingzhifeilei();
			df.setCategoryId(categoryId);
			df.setCategoryName(categoryName);
			df.setShowName("全部");
			df.setHasChildren(false);
			df.setDingzhifenleis(null);
			// The front entry also ends with its own empty, non-null sub-list, matching the real
			// entries.
			ArrayList<Dingzhifenlei> dzlist = new ArrayList<>();
			df.setDingzhifenleis(dzlist);
			list.add(0, df);
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Declared to throw. A missing result or list, or a malformed string, is rethrown to the
	 * caller instead of being swallowed. Every item field is read with an opt getter, so items
	 * themselves never fail: absent strings become "", absent booleans false.
	 */
	public static List<Xuelijilu> getStudyHistory(String json) throws Exception {
		// 课程信息
		try {
			List<Xuelijilu> list = new ArrayList<Xuelijilu>();
			org.json.JSONObject jsonobject1 = new org.json.JSONObject(json).getJSONObject("result");
			JSONArray jsonarray = jsonobject1.getJSONArray("list");
			for (int i = 0; i < jsonarray.length(); i++) {
				org.json.JSONObject jsonobject2 = (org.json.JSONObject) jsonarray.opt(i);
				Xuelijilu cc = new Xuelijilu();
				cc.title = jsonobject2.optString("title");
				cc.coursetype = jsonobject2.optString("courseType");
				cc.itemid = jsonobject2.optString("itemId");
				cc.endtime = jsonobject2.optString("endTime");
				cc.studylength = jsonobject2.optString("studyTimeLength");
				cc.courseContentName = jsonobject2.optString("courseContentName");
				// optDouble yields NaN when percent is absent, so consumers comparing or
				// formatting it must allow for NaN.
				cc.percent = jsonobject2.optDouble("percent");
				cc.largeCoursePhoto = jsonobject2.optString("largeCoursePhoto");
				cc.courseContentCount = jsonobject2.optString("courseContentCount");
				cc.hasPercent = jsonobject2.optBoolean("hasPercent");
				list.add(cc);
			}
			return list;

		} catch (JSONException e) {
			// Rethrowing keeps the caller's own error handling in charge of malformed replies.
			throw e;
		}

	}

	/**
	 * Has no try block, so any JSON problem, such as a missing result, list, courseId or id,
	 * propagates to the caller. The top-level totalCount is copied into every FavoriteInfo, so the
	 * total can be read from any element.
	 */
	public static ArrayList<FavoriteInfo> FavoriteInfoJson(String json) throws Exception {
		// optInt gives 0 when totalCount is absent. The string is parsed again on the next line
		// for the result object.
		int total = new org.json.JSONObject(json).optInt("totalCount");
		org.json.JSONObject jsonobject1 = new org.json.JSONObject(json).getJSONObject("result");
		JSONArray jsonarray = jsonobject1.getJSONArray("list");
		ArrayList<FavoriteInfo> favoriteInfos = new ArrayList<>();
		for (int i = 0; i < jsonarray.length(); i++) {
			org.json.JSONObject jsonobject2 = (org.json.JSONObject) jsonarray.opt(i);
			FavoriteInfo fi = new FavoriteInfo();
			fi.organizationName = jsonobject2.optString("organizationName");
			fi.courseName = jsonobject2.optString("courseName");
			fi.providerName = jsonobject2.optString("providerName");
			fi.courseDescription = jsonobject2.optString("courseDescription");
			fi.coursePhoto = jsonobject2.optString("coursePhoto");
			fi.courseId = jsonobject2.getInt("courseId");
			fi.serviceType = jsonobject2.optString("serviceType");
			fi.id = jsonobject2.getInt("id");
			fi.coursePrice = jsonobject2.optDouble("coursePrice");
			fi.courseContentCount = jsonobject2.optInt("courseContentCount");
			// Every item holds the same total. For a page of 10 items with totalCount 57, each
			// item's totalCount is 57.
			fi.totalCount = total;
			favoriteInfos.add(fi);
		}
		return favoriteInfos;
	}

	/**
	 * Reads result.list into Myclass items using only opt getters, so missing item fields become
	 * 0, "", or NaN (coursePrice). A missing list yields a JSONException, and the list parsed so
	 * far (empty) is returned.
	 */
	public static List<Myclass> MyclassInfo(String json) {
		List<Myclass> myclassList = new ArrayList<>();
		try {
			// optJSONObject returns null when "result" is absent. The next call on it then throws
			// a NullPointerException, which the JSONException handler does not catch.
			org.json.JSONObject jsonobject1 = new org.json.JSONObject(json).optJSONObject("result");
			JSONArray jsonarray = jsonobject1.getJSONArray("list");
			for (int i = 0; i < jsonarray.length(); i++) {
				org.json.JSONObject jsonobject2 = (org.json.JSONObject) jsonarray.opt(i);
				Myclass myclass = new Myclass();
				myclass.courseId = jsonobject2.optInt("courseId");
				myclass.courseTitle = jsonobject2.optString("courseTitle");
				myclass.coursePhotoUrl = jsonobject2.optString("coursePhotoUrl");
				myclass.courseContentCount = jsonobject2.optInt("courseContentCount");
				myclass.watchCourseContentCount = jsonobject2.optInt("watchCourseContentCount");
				myclass.coursePrice = jsonobject2.optDouble("coursePrice");
				myclass.courseSnapshotInfoId = jsonobject2.optInt("courseSnapshotInfoId");
				// studyProgress is kept as a string here, whereas getCustomerCourseInfos reads it
				// as an int.
				myclass.studyProgress = jsonobject2.optString("studyProgress");
				myclass.courseType = jsonobject2.optString("courseType");
				myclass.dateLastStudy = jsonobject2.optString("dateLastStudy");
				myclassList.add(myclass);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return myclassList;
	}

	/**
	 * 获得评论
	 * 
	 * @param json
	 * @return
	 */
	public static List<FirstLayerComment> parserComment(String json) {
		// Parses first-level comments with their nested replies. Any failure, including an
		// explicit success of false, returns an empty list, so the caller cannot tell "no
		// comments" from "request failed".
		List<FirstLayerComment> list = new ArrayList<FirstLayerComment>();
		try {
			org.json.JSONObject jsonobject = new org.json.JSONObject(json);
			// The default of true treats a reply without a success key as successful; only an
			// explicit false aborts. The thrown Exception exists only to jump to the catch.
			if (!jsonobject.optBoolean("success", true)) {
				throw new Exception();
			}

			// A missing result or list makes the length call below throw, and that too ends in the
			// empty list.
			JSONArray allComment = jsonobject.optJSONObject("result").optJSONArray("list");

			for (int i = 0; i < allComment.length(); i++) {
				org.json.JSONObject firstLayerComment = (org.json.JSONObject) allComment.opt(i);
				FirstLayerComment flc = new FirstLayerComment();
				flc.setOnlineQAUserName(firstLayerComment.optString("onlineQAUserName"));
				flc.setOnlineQAUserScreenName(firstLayerComment.optString("onlineQAUserScreenName"));
				flc.setItemType(firstLayerComment.optString("itemType"));
				flc.setContent(firstLayerComment.optString("content"));
				flc.setSource(firstLayerComment.optString("source"));
				flc.setCourseTitle(firstLayerComment.optString("courseTitle"));
				flc.setPhotoUrl(firstLayerComment.optString("photoUrl"));
				flc.setCourseType(firstLayerComment.optString("courseType"));
				flc.setPostTime(firstLayerComment.optString("postTime"));
				flc.setCanDelete(firstLayerComment.optBoolean("canDelete"));
				flc.setCanResponse(firstLayerComment.optBoolean("canResponse"));
				flc.setCourseId(firstLayerComment.optInt("courseId"));
				flc.setItemId(firstLayerComment.optInt("itemId"));
				flc.setId(firstLayerComment.optInt("id"));
				flc.setOnlineQAUserId(firstLayerComment.optInt("onlineQAUserId"));

				// Replies sit under responseDTOList.list. A comment without that object throws,
				// and the whole method returns an empty list, not just that comment's replies.
				JSONArray secondLayerCommentsArray = firstLayerComment.optJSONObject("responseDTOList").optJSONArray(
						"list");
				List<SecondLayerComment> secondLayerComments = new ArrayList<SecondLayerComment>();
				for (int j = 0; j < secondLayerCommentsArray.length(); j++) {
					org.json.JSONObject secondLayerComment = (org.json.JSONObject) secondLayerCommentsArray.opt(j);
					SecondLayerComment slc = new SecondLayerComment();
					slc.setContent(secondLayerComment.optString("content"));
					slc.setScreenName(secondLayerComment.optString("screenName"));
					slc.setUserName(secondLayerComment.optString("userName"));
					slc.setPhotoUrl(secondLayerComment.optString("photoUrl"));
					slc.setPostTime(secondLayerComment.optString("postTime"));
					slc.setId(secondLayerComment.optInt("id"));
					slc.setRespondentId(secondLayerComment.optInt("respondentId"));
					slc.setCanDelete(secondLayerComment.optBoolean("canDelete"));

					secondLayerComments.add(slc);
				}
				flc.setSecondLayerComments(secondLayerComments);

				list.add(flc);
			}

		} catch (Exception e) {
			// The list is replaced rather than kept, so comments parsed before the failure are
			// never returned partially.
			list = new ArrayList<FirstLayerComment>();
		}
		return list;
	}

	/**
	 * Produces exercise.ExercisesName entries, the one imported at the top, not the entity class
	 * of the same simple name used by getExerciseList. Any exception returns the items parsed so
	 * far.
	 */
	public static LinkedList<ExercisesName> getExerciseInfos(String json) {
		LinkedList<ExercisesName> exerciseInfoList = new LinkedList<ExercisesName>();
		try {
			org.json.JSONObject jsonobject1 = new org.json.JSONObject(json).optJSONObject("result");
			JSONArray jsonarray = jsonobject1.getJSONArray("list");
			for (int i = 0; i < jsonarray.length(); i++) {
				org.json.JSONObject jsonobject2 = (org.json.JSONObject) jsonarray.opt(i);
				ExercisesName exerciseInfo = new ExercisesName();
				// The numeric paper id is turned into a string; a missing id becomes "0" and 123
				// becomes "123".
				exerciseInfo.setPaperid(jsonobject2.optInt("examPaperId") + "");
				exerciseInfo.setPapername(jsonobject2.optString("examPaperName"));
				exerciseInfoList.add(exerciseInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exerciseInfoList;
	}

	// 获取专项练习试卷集合
	public static List<com.veldelin.simpleness.entity.ExercisesName> getExerciseList(String json) {

		// The fully qualified name is needed because the exercise package's ExercisesName is
		// already imported under the same simple name. On JSONException the items parsed so far
		// are returned.
		List<com.veldelin.simpleness.entity.ExercisesName> exerciseList = new ArrayList<com.veldelin.simpleness.entity.ExercisesName>();
		try {
			org.json.JSONObject jsonObject = new org.json.JSONObject(json).getJSONObject("result");
			JSONArray jsonarray = jsonObject.getJSONArray("list");
			for (int i = 0; i < jsonarray.length(); i++) {

				org.json.JSONObject jsonobject2 = (org.json.JSONObject) jsonarray.opt(i);
				com.veldelin.simpleness.entity.ExercisesName exerciseInfo = new com.veldelin.simpleness.entity.ExercisesName();
				exerciseInfo.examPaperId = jsonobject2.optString("examPaperId");
				exerciseInfo.examPaperName = jsonobject2.optString("examPaperName");
				exerciseInfo.isNew = jsonobject2.optString("isNew");
				// examRecordId becomes 0 when absent, while examPaperId stays a string here.
				exerciseInfo.examRecordId = jsonobject2.optInt("examRecordId");
				exerciseInfo.submitTime = jsonobject2.optString("submitTime");
				exerciseInfo.openTime = jsonobject2.optString("openTime");
				exerciseInfo.examStatus = jsonobject2.optString("examStatus");
				exerciseInfo.orgName = jsonobject2.optString("orgName");
				exerciseInfo.distTime = jsonobject2.optString("distTime");
				exerciseInfo.fromType = jsonobject2.optString("fromType");
				exerciseInfo.pictureUrl = jsonobject2.optString("pictureUrl");
				exerciseList.add(exerciseInfo);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return exerciseList;
	}

	/**
	 * Flattens an exam paper into sections (BigQuestions) plus one flat Subject list, where each
	 * Subject is one answerable unit. Type 1 to 5 sections give one Subject per question, type 6
	 * one per answer slot, and type 7 one per child question. It returns the paper with a message
	 * when success is false, null when result.list is empty, and the paper with success false on a
	 * JSONException.
	 */
	public static ExamPaper getExamPaper(String json) {

		ExamPaper examPaper = new ExamPaper();

		try {
			org.json.JSONObject examJson = new org.json.JSONObject(json);

			// A missing success key reads as false and takes the message branch.
			examPaper.setSuccess(examJson.optBoolean("success"));
			if (examPaper.isSuccess()) {
				// Marquee and play-logo settings come from top-level keys and are bundled onto the
				// paper before the question sections are read.
				VideoMarqueeAnalysis videoMarqueeAnalysis = new VideoMarqueeAnalysis();
				examPaper.setStartTime(examJson.optString("startTime"));
				examPaper.setId(examJson.optString("id"));
				examPaper.setAutoSubmit(examJson.optBoolean("autoSubmit"));
				examPaper.setExamPaperNamId(examJson.optString("examPaperNamId"));
				examPaper.setAccountId(examJson.optString("accountId"));
				examPaper.setExamLength(examJson.optInt("examLength"));
				examPaper.setExamPaperName(examJson.optString("examPaperName"));
				videoMarqueeAnalysis.setMarqueeColor(examJson.optString("marqueeColor"));
				videoMarqueeAnalysis.setPlayLogoLocation(examJson.optInt("playLogoLocation"));
				videoMarqueeAnalysis.setMarqueeFontSize(examJson.optInt("marqueeFontSize"));
				videoMarqueeAnalysis.setShowPlayLogo(examJson.optBoolean("showPlayLogo"));
				videoMarqueeAnalysis.setPlayLogoPath(examJson.optString("playLogoPath"));
				videoMarqueeAnalysis.setShowMarquee(examJson.optBoolean("showMarquee"));
				examPaper.setVieoAnalysis(videoMarqueeAnalysis);

				// getJSONObject and getJSONArray throw when result or list is missing. Reaching
				// the check below means both exist, and only an empty list leads to the null
				// return.
				org.json.JSONObject result = examJson.getJSONObject("result");

				JSONArray bigQuestionsListArray = result.getJSONArray("list");

				if (result != null && bigQuestionsListArray.length() != 0) {

					AppLog.d("------------------试卷大题数", bigQuestionsListArray.length() + "个");
					// subjectList is shared by all sections, so its order is the global question
					// order. A section of 3 questions followed by a type 6 question with 4 slots
					// gives subjects 0 to 2, then 3 to 6.
					List<BigQuestions> bigQuestionList = new ArrayList<BigQuestions>();
					List<Subject> subjectList = new ArrayList<Subject>();

					for (int i = 0; i < bigQuestionsListArray.length(); i++) {
						BigQuestions bigQuestions = new BigQuestions();
						org.json.JSONObject bigquestionsObject = bigQuestionsListArray.getJSONObject(i);
						bigQuestions.setId(bigquestionsObject.optString("id"));
						// optDouble gives NaN for an absent score, and that NaN is what reaches
						// cleanDecimalZero.
						bigQuestions.setTotalScore(StringUtils.cleanDecimalZero(bigquestionsObject
								.optDouble("totalScore")));
						bigQuestions.setRank(bigquestionsObject.optInt("rank"));
						bigQuestions.setQuesitonCount(bigquestionsObject.optInt("quesitonCount"));
						bigQuestions.setLessChooseScore(StringUtils.cleanDecimalZero(bigquestionsObject
								.optDouble("lessChooseScore")));
						bigQuestions.setDescription(bigquestionsObject.optString("description"));
						bigQuestions.setName(bigquestionsObject.optString("name"));
						bigQuestions.setType(bigquestionsObject.optString("type") + "");

						// questionList and its list are required. If either is missing, the
						// JSONException aborts the whole paper and success is set to false.
						org.json.JSONObject questionListObject = bigquestionsObject.getJSONObject("questionList");

						JSONArray questionListArray = questionListObject.getJSONArray("list");

						// A section with an empty question list is never added to bigQuestionList,
						// because the add at the end of this block is inside this check.
						if (questionListObject != null && questionListArray.length() != 0) {

							String questionType = bigquestionsObject.optString("type");

							AppLog.d("------------------试卷大题型", questionType + "");

							// Types 1 to 5 share one layout: a question object with its own answer
							// slots, each holding options.
							if (questionType.equals("1") || questionType.equals("2") || questionType.equals("3")
									|| questionType.equals("4") || questionType.equals("5")) {

								for (int j = 0; j < questionListArray.length(); j++) {
									Subject subject = new Subject();
									org.json.JSONObject questionsObject = questionListArray.getJSONObject(j);
									subject.setId(questionsObject.optInt("id"));
									subject.setContent(questionsObject.optString("content"));
									subject.setAudioUrl(questionsObject.optString("audioUrl"));
									subject.setRank(questionsObject.optInt("rank"));
									subject.setExamTopicId(questionsObject.optInt("examTopicId"));
									subject.setCollected(questionsObject.optBoolean("collected"));
									subject.setScore(StringUtils.cleanDecimalZero(questionsObject.optDouble("score")));
									subject.setType(questionsObject.optString("type"));
									subject.setExamTopicQuestionId(questionsObject.optInt("examTopicQuestionId"));
									subject.setRight(questionsObject.optBoolean("isRight"));
									subject.setAnalysis(questionsObject.optString("analysis"));
									subject.setVideoUrl(questionsObject.optString("videoUrl"));

									// answerSlotList is required per question. When its list is
									// empty, setAnswerSlotList is skipped and the Subject keeps
									// its default.
									org.json.JSONObject answerSlotListObject = questionsObject.getJSONObject("answerSlotList");

									JSONArray answerSlotArray = answerSlotListObject.getJSONArray("list");

									// Options are nested one level deeper, under each answer
									// slot's optionList.list.
									if (answerSlotArray.length() > 0) {

										List<AnswerSlot> answerSlotList = new ArrayList<AnswerSlot>();

										for (int k = 0; k < answerSlotArray.length(); k++) {
											AnswerSlot answerSlot = new AnswerSlot();
											org.json.JSONObject answerObject = answerSlotArray.getJSONObject(k);
											answerSlot.setId(answerObject.optString("id"));
											answerSlot.setRank(answerObject.optInt("rank"));
											answerSlot.setObjectiveAnswer(answerObject.optString("objectiveAnswer"));
											answerSlot.setStuObjectiveAnswer(answerObject
													.optString("stuObjectiveAnswer"));
											answerSlot.setRight(answerObject.optBoolean("isRight"));
											answerSlot.setQuestionId(answerObject.optInt("questionId"));
											answerSlot.setSubjectiveAnswer(answerObject.optString("subjectiveAnswer"));
											answerSlot.setStuSubjectiveAnswer(answerObject
													.optString("stuSubjectiveAnswer"));
											answerSlot.setQuestionType(answerObject.optInt("questionType"));

											org.json.JSONObject optionListObject = answerObject.getJSONObject("optionList");

											JSONArray optionArray = optionListObject.getJSONArray("list");

											List<Option> optionList = new ArrayList<Option>();

											// An empty option array is stored as null, not as an
											// empty list, so consumers of these slots must
											// null-check; the type 6 branch stores an empty list
											// instead.
											if (optionArray.length() == 0) {
												optionList = null;
											} else {
												for (int n = 0; n < optionArray.length(); n++) {
													Option option = new Option();
													org.json.JSONObject optionObject = optionArray.getJSONObject(n);
													option.setId(optionObject.optString("id"));
													option.setContent(optionObject.optString("content"));
													option.setRank(optionObject.optInt("rank"));
													option.setAnswerSoltId(optionObject.optInt("answerSoltId"));
													optionList.add(option);
												}
											}
											answerSlot.setOptionList(optionList);

											answerSlotList.add(answerSlot);
										}

										subject.setAnswerSlotList(answerSlotList);
									}
									subjectList.add(subject);
								}

							} else if (questionType.equals("6")) {
								// Type 6: each answer slot of a question becomes its own Subject.
								// The parent question's fields are copied into every copy, and the
								// single slot is attached with setAnswerSlot rather than a list.
								for (int j = 0; j < questionListArray.length(); j++) {
									org.json.JSONObject questionsObject = questionListArray.getJSONObject(j);

									org.json.JSONObject answerSlotListObject = questionsObject.getJSONObject("answerSlotList");
									JSONArray answerSlotArray = answerSlotListObject.getJSONArray("list");

									if (answerSlotArray.length() > 0) {
										// The count is overwritten for each question, so it ends
										// as the last question's slot count. Two questions with 3
										// and 5 slots leave 5 here but add 8 subjects.
										bigQuestions.setChildQuesitonCount(answerSlotArray.length());
										for (int k = 0; k < answerSlotArray.length(); k++) {
											Subject subject = new Subject();
											subject.setId(questionsObject.optInt("id"));
											subject.setContent(questionsObject.optString("content"));
											subject.setAudioUrl(questionsObject.optString("audioUrl"));
											subject.setRank(questionsObject.optInt("rank"));
											subject.setExamTopicId(questionsObject.optInt("examTopicId"));
											subject.setCollected(questionsObject.optBoolean("collected"));
											subject.setScore(StringUtils.cleanDecimalZero(questionsObject
													.optDouble("score")));
											subject.setType(questionsObject.optString("type"));
											subject.setExamTopicQuestionId(questionsObject.optInt("examTopicQuestionId"));
											subject.setRight(questionsObject.optBoolean("isRight"));
											subject.setAnalysis(questionsObject.optString("analysis"));
											subject.setVideoUrl(questionsObject.optString("videoUrl"));

											AnswerSlot answerSlot = new AnswerSlot();
											org.json.JSONObject answerObject = answerSlotArray.getJSONObject(k);
											answerSlot.setId(answerObject.optString("id"));
											answerSlot.setRank(answerObject.optInt("rank"));
											answerSlot.setObjectiveAnswer(answerObject.optString("objectiveAnswer"));
											answerSlot.setStuObjectiveAnswer(answerObject
													.optString("stuObjectiveAnswer"));
											answerSlot.setQuestionId(answerObject.optInt("questionId"));
											answerSlot.setRight(answerObject.optBoolean("isRight"));
											answerSlot.setSubjectiveAnswer(answerObject.optString("subjectiveAnswer"));
											answerSlot.setStuSubjectiveAnswer(answerObject
													.optString("stuSubjectiveAnswer"));
											answerSlot.setQuestionType(answerObject.optInt("questionType"));
											// Only this branch copies each slot's analysis onto
											// the AnswerSlot.
											answerSlot.setAnalysis(answerObject.optString("analysis"));

											org.json.JSONObject optionListObject = answerObject.getJSONObject("optionList");

											JSONArray optionArray = optionListObject.getJSONArray("list");

											List<Option> optionList = new ArrayList<Option>();

											// Options are always a list here, empty when the
											// server sends none.
											for (int n = 0; n < optionArray.length(); n++) {
												Option option = new Option();
												org.json.JSONObject optionObject = optionArray.getJSONObject(n);
												option.setId(optionObject.optString("id"));
												option.setContent(optionObject.optString("content"));
												option.setRank(optionObject.optInt("rank"));
												option.setAnswerSoltId(optionObject.optInt("answerSoltId"));
												optionList.add(option);
											}
											answerSlot.setOptionList(optionList);
											subject.setAnswerSlot(answerSlot);

											// Marks group boundaries. Three slots give first,
											// neither, last. A single slot matches k equal to 0
											// first, so it is marked first but not last.
											if (k == 0) {
												subject.setFrist(true);
												subject.setLast(false);
											} else if (k == (answerSlotArray.length() - 1)) {
												subject.setLast(true);
												subject.setFrist(false);
											} else {
												subject.setLast(false);
												subject.setFrist(false);
											}

											subjectList.add(subject);
										}
									}
								}

							} else if (questionType.equals("7")) {

								// Type 7: each child question becomes one Subject. The parent
								// question's fields are duplicated onto it, and the child's own
								// data and slots go into a ChildQuestion.
								for (int j = 0; j < questionListArray.length(); j++) {

									org.json.JSONObject questionsObject = questionListArray.getJSONObject(j);

									org.json.JSONObject childQuestionListObject = questionsObject.getJSONObject("childQuestionList");
									JSONArray childQuestionArray = childQuestionListObject.getJSONArray("list");

									if (childQuestionArray.length() > 0) {
										// As in type 6, this ends as the last parent question's
										// child count, while every child of every parent is added
										// as a subject.
										bigQuestions.setChildQuesitonCount(childQuestionArray.length());
										for (int m = 0; m < childQuestionArray.length(); m++) {
											Subject subject = new Subject();
											subject.setId(questionsObject.optInt("id"));
											subject.setContent(questionsObject.optString("content"));
											subject.setAudioUrl(questionsObject.optString("audioUrl"));
											subject.setRank(questionsObject.optInt("rank"));
											subject.setExamTopicId(questionsObject.optInt("examTopicId"));
											subject.setCollected(questionsObject.optBoolean("collected"));
											subject.setScore(StringUtils.cleanDecimalZero(questionsObject
													.optDouble("score")));
											subject.setType(questionsObject.optString("type"));
											subject.setExamTopicQuestionId(questionsObject.optInt("examTopicQuestionId"));
											subject.setRight(questionsObject.optBoolean("isRight"));
											subject.setAnalysis(questionsObject.optString("analysis"));
											subject.setVideoUrl(questionsObject.optString("videoUrl"));

											ChildQuestion childQuestion = new ChildQuestion();
											org.json.JSONObject childQuestionObject = childQuestionArray.getJSONObject(m);
											childQuestion.setParentQuestionId(childQuestionObject
													.optInt("parentQuestionId"));
											childQuestion.setCollected(childQuestionObject.optBoolean("collected"));
											childQuestion.setScore(StringUtils.cleanDecimalZero(childQuestionObject
													.optDouble("score")));
											childQuestion.setAnalysis(childQuestionObject.optString("analysis"));
											childQuestion.setVideoUrl(childQuestionObject.optString("videoUrl"));
											childQuestion.setType(childQuestionObject.optString("type"));
											childQuestion.setContent(childQuestionObject.optString("content"));
											childQuestion.setId(childQuestionObject.optInt("id"));
											childQuestion.setAudioUrl(childQuestionObject.optString("audioUrl"));
											childQuestion.setExamTopicId(childQuestionObject.optInt("examTopicId"));
											childQuestion.setRank(childQuestionObject.optInt("rank"));
											childQuestion.setExamTopicQuestionId(childQuestionObject
													.optInt("examTopicQuestionId"));
											childQuestion.setRight(childQuestionObject.optBoolean("isRight"));

											org.json.JSONObject answerSlotListObject = childQuestionObject
													.getJSONObject("answerSlotList");

											JSONArray answerSlotArray = answerSlotListObject.getJSONArray("list");

											// A child with no answer slots is never attached:
											// setChildQuestion is skipped, so the fields just read
											// for it are dropped and the Subject has no child
											// question.
											if (answerSlotArray.length() > 0) {

												List<AnswerSlot> answerSlotList = new ArrayList<AnswerSlot>();

												for (int k = 0; k < answerSlotArray.length(); k++) {
													AnswerSlot answerSlot = new AnswerSlot();
													org.json.JSONObject answerObject = answerSlotArray.getJSONObject(k);
													answerSlot.setId(answerObject.optString("id"));
													answerSlot.setRank(answerObject.optInt("rank"));
													answerSlot.setObjectiveAnswer(answerObject
															.optString("objectiveAnswer"));
													answerSlot.setStuObjectiveAnswer(answerObject
															.optString("stuObjectiveAnswer"));
													answerSlot.setQuestionId(answerObject.optInt("questionId"));
													answerSlot.setRight(answerObject.optBoolean("isRight"));
													answerSlot.setSubjectiveAnswer(answerObject
															.optString("subjectiveAnswer"));
													answerSlot.setStuSubjectiveAnswer(answerObject
															.optString("stuSubjectiveAnswer"));
													answerSlot.setQuestionType(answerObject.optInt("questionType"));

													org.json.JSONObject optionListObject = answerObject
															.getJSONObject("optionList");

													JSONArray optionArray = optionListObject.getJSONArray("list");

													List<Option> optionList = new ArrayList<Option>();

													// Empty options are stored as null here too, as in
													// the type 1 to 5 branch.
													if (optionArray.length() == 0) {
														optionList = null;
													} else {
														for (int n = 0; n < optionArray.length(); n++) {
															Option option = new Option();
															org.json.JSONObject optionObject = optionArray.getJSONObject(n);
															option.setId(optionObject.optString("id"));
															option.setContent(optionObject.optString("content"));
															option.setRank(optionObject.optInt("rank"));
															option.setAnswerSoltId(optionObject
																	.optInt("answerSoltId"));
															optionList.add(option);
														}
													}
													answerSlot.setOptionList(optionList);

													answerSlotList.add(answerSlot);

												}

												childQuestion.setAnswerList(answerSlotList);
												subject.setChildQuestion(childQuestion);
											}

											// Same first and last marking as type 6, counted per
											// parent question; a parent with one child is marked
											// first only.
											if (m == 0) {
												subject.setFrist(true);
												subject.setLast(false);
											} else if (m == (childQuestionArray.length() - 1)) {
												subject.setLast(true);
												subject.setFrist(false);
											} else {
												subject.setLast(false);
												subject.setFrist(false);
											}

											subjectList.add(subject);

										}
									}

								}
							}

							// Sections with a type outside 1 to 7 are still added here but
							// contribute no subjects.
							bigQuestionList.add(bigQuestions);
						}

					}

					// The section list is always set once the list is non-empty. The subject list
					// and count are set only when at least one subject was built, so otherwise
					// they keep ExamPaper's defaults.
					examPaper.setBigQuestionList(bigQuestionList);
					int allQuestionCount = subjectList.size();
					if (allQuestionCount > 0) {
						examPaper.setAllQuestionCount(allQuestionCount);
						examPaper.setSubjectList(subjectList);
					}

				} else {
					// Returning null on an empty paper means callers must null-check before
					// calling isSuccess.
					examPaper = null;
				}

			} else {
				// The server message is stored only when the server itself reported failure.
				examPaper.setMessage(examJson.optString("message"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Fields filled before the failing key stay on the returned object, but success false
			// tells the caller not to use them.
			examPaper.setSuccess(false);
		}

		return examPaper;
	}

	/**
	 * Builds a TestPaper from result.topicQuestions.list, keeping only topics of type 1 (single),
	 * 2 (multiple) and 3 (judge). A question is kept only if it has no audio and every fragment of
	 * its stem, analysis and options is text, and it has an analysis, answer slots and options.
	 * Other questions are dropped silently. Missing required objects throw to the caller.
	 */
	public static TestPaper CourseTestInfoJson(final String json) throws Exception {

		org.json.JSONObject Object = new org.json.JSONObject(json).getJSONObject("result");

		if (Object == null) {
			return null;
		}

		String resultId = Object.optString("id");
		// topicQuestions and its list are required; without them the method throws before any
		// paper is built.
		org.json.JSONObject topicQuestions = Object.getJSONObject("topicQuestions");
		JSONArray topicListJsonArray = topicQuestions.getJSONArray("list");
		TestPaper testPaper = new TestPaper();// 试卷
		testPaper.setResultId(resultId);
		// The three holders and their lists are created once, outside the topic loop. Two topics
		// of the same type therefore pour questions into one list, and the later topic's name
		// wins.
		SingleExercisesContent singleExercisesContent = new SingleExercisesContent();// 单选
		MultipleExercisesContent multipleExercisesContent = new MultipleExercisesContent();// 多选
		JudgeExercisesContent judgeExercisesContent = new JudgeExercisesContent();// 判断

		LinkedList<ExercisesContent> singleExercisesContentlist = new LinkedList<ExercisesContent>();// 单选集合
		LinkedList<ExercisesContent> multipleExercisesContentlist = new LinkedList<ExercisesContent>();// 多选集合
		LinkedList<ExercisesContent> judgeExercisesContentlist = new LinkedList<ExercisesContent>();// 判断集合
		for (int i = 0; i < topicListJsonArray.length(); i++) {
			System.out.println("-------------------->" + i);
			org.json.JSONObject tiXing = topicListJsonArray.getJSONObject(i);
			String type = tiXing.optString("type");
			System.out.println("asdasdasdasd======" + type);
			// Topics of any other type are skipped entirely and leave no holder on the paper.
			if (type.equals("1") || type.equals("2") || type.equals("3")) {// 1 ：单选 2：多选 3:判断
				String tiXingName = tiXing.optString("name");
				org.json.JSONObject questionList = tiXing.getJSONObject("questionList");
				JSONArray questionListArray = questionList.getJSONArray("list");
				for (int j = 0; j < questionListArray.length(); j++) {
					// flag records whether the question can be shown as plain text. Audio, or any
					// non-text fragment, clears it and the question is not stored.
					Boolean flag = true;
					StringBuffer sbQuestionContent = new StringBuffer();
					StringBuffer sbAnalysisContent = new StringBuffer();
					ExercisesContent exerciseContent = new ExercisesContent();
					org.json.JSONObject ti = questionListArray.getJSONObject(j);
					String score = ti.optString("score");
					System.out.println("------------" + ti.optString("audioName"));
					// optString reads a JSON null as the text "null", and an absent key as an
					// empty string. Only an explicit null keeps the flag; an absent key yields ""
					// and also clears it.
					if (ti.optString("audioName") != null && !ti.optString("audioName").equals("null")) {
						flag = false;
						System.out.println("asdasdasdasdasd");
					}
					org.json.JSONObject questionContentList = ti.getJSONObject("content");
					JSONArray questionContentArray = questionContentList.getJSONArray("list");
					// Text fragments are joined with newlines and the last one gets none; "A" and
					// "B" give "A\nB". A non-text fragment anywhere clears the flag.
					for (int tiGanContent = 0; tiGanContent < questionContentArray.length(); tiGanContent++) {
						org.json.JSONObject questionContentObject = questionContentArray.getJSONObject(tiGanContent);
						String questionType = questionContentObject.optString("type");
						if (questionType.equals("text")) {
							String tiGan = questionContentObject.optString("content");
							// For a one-fragment stem the only index is also the last, so it is
							// appended once through this branch.
							if (questionContentArray.length() - 1 == tiGanContent) {
								sbQuestionContent.append(tiGan);
							} else {
								if (questionContentArray.length() == 1) {
									sbQuestionContent.append(tiGan);
								}
								sbQuestionContent.append(tiGan + "\n");
							}
						} else {
							flag = false;
						}
					}
					// A question without an analysis object is skipped through continue before its
					// answer is read; the exception from getJSONObject is what signals absence.
					org.json.JSONObject analysis;
					try {
						analysis = ti.getJSONObject("analysis");
					} catch (Exception e) {
						continue;
					}
					if (analysis == null) {
						continue;
					}
					JSONArray analysisArray = analysis.getJSONArray("list");
					// An empty analysis list is stored as a single space rather than an empty
					// string.
					if (analysisArray == null || analysisArray.length() == 0) {
						sbAnalysisContent.append(" ");
					} else {
						for (int jieXiContent = 0; jieXiContent < analysisArray.length(); jieXiContent++) {
							org.json.JSONObject analysisContent = analysisArray.getJSONObject(jieXiContent);
							String analysistype = analysisContent.optString("type");
							if (analysistype.equals("text")) {
								String content = analysisContent.optString("content");
								if (analysisArray.length() - 1 == jieXiContent) {
									sbAnalysisContent.append(content);
								} else {
									if (analysisArray.length() == 1) {
										sbAnalysisContent.append(content);
									}
									sbAnalysisContent.append(content + "\n");
								}
							} else {
								flag = false;
							}
						}
					}
					// Unlike analysis, a missing answerSlotList or list is not caught and throws
					// out of the whole method.
					org.json.JSONObject answerSlotList = ti.getJSONObject("answerSlotList");
					JSONArray answerSlotListArray = answerSlotList.getJSONArray("list");
					String objectiveAnswer = null;
					LinkedHashMap<String, String> map = null;
					// A question with no answer slots is skipped; setting flag first has no
					// further effect because continue follows.
					if (answerSlotListArray == null || answerSlotListArray.length() == 0) {
						flag = false;
						continue;
					}
					System.out.println("_________~~~~" + sbQuestionContent);
					System.out.println("_________~~~~" + answerSlotListArray);
					// Only the first answer slot is used: its objectiveAnswer becomes the answer
					// and its options become the choices.
					org.json.JSONObject answerListItem = answerSlotListArray.getJSONObject(0);
					objectiveAnswer = answerListItem.optString("objectiveAnswer");
					org.json.JSONObject optionList = answerListItem.getJSONObject("optionList");
					JSONArray optionListArray = optionList.getJSONArray("list");

					// LinkedHashMap keeps options in server order, keyed by rank; two options with
					// the same rank leave only the later text.
					map = new LinkedHashMap<String, String>();

					if (optionListArray == null || optionListArray.length() == 0) {
						flag = false;
						continue;
					}
					int optionListArrayLength = optionListArray.length();
					// Each option's text fragments are joined like the stem. An option without any
					// text fragment is left out of the map, though a non-text fragment still
					// clears the flag.
					for (int optionListItem = 0; optionListItem < optionListArrayLength; optionListItem++) {
						org.json.JSONObject optionItemContent = optionListArray.getJSONObject(optionListItem);
						org.json.JSONObject optionContent = optionItemContent.getJSONObject("content");
						String rank = optionItemContent.optString("rank");
						JSONArray contentArray = optionContent.getJSONArray("list");
						StringBuffer optionlistItemContent = new StringBuffer();

						for (int optionContentItem = 0; optionContentItem < contentArray.length(); optionContentItem++) {
							org.json.JSONObject contentArrayItem = contentArray.getJSONObject(optionContentItem);
							String optionContentType = contentArrayItem.optString("type");
							if (optionContentType.equals("text")) {
								String strOption = contentArrayItem.optString("content");
								if (contentArray.length() - 1 == optionContentItem) {
									optionlistItemContent.append(strOption);
								} else {
									if (contentArray.length() == 1) {
										optionlistItemContent.append(strOption);
									}
									optionlistItemContent.append(strOption + "\n");
								}
								optionlistItemContent.toString();
								// The put runs once per text fragment with the text built so far,
								// so the last put wins. Fragments "x" and "y" under rank "1" store
								// "x\n" and then "x\ny".
								map.put(rank, optionlistItemContent.toString());
								System.out.println("_______________________" + optionlistItemContent.toString());
							} else {
								flag = false;
							}

						}

					}

					// The three branches store the same fields and differ only in which type's
					// list receives the question.
					if (flag) {
						if (type.equals("1")) {
							exerciseContent.setScore(score);
							exerciseContent.setQuestionContent(sbQuestionContent.toString());
							exerciseContent.setAnalysis(sbAnalysisContent.toString());
							exerciseContent.setOptionContent(map);
							exerciseContent.setAnswer(objectiveAnswer);
							singleExercisesContentlist.add(exerciseContent);

						} else if (type.equals("2")) {

							exerciseContent.setScore(score);
							exerciseContent.setQuestionContent(sbQuestionContent.toString());
							exerciseContent.setAnalysis(sbAnalysisContent.toString());
							exerciseContent.setOptionContent(map);
							exerciseContent.setAnswer(objectiveAnswer);
							multipleExercisesContentlist.add(exerciseContent);
						} else if (type.equals("3")) {
							exerciseContent.setScore(score);
							exerciseContent.setQuestionContent(sbQuestionContent.toString());
							exerciseContent.setAnalysis(sbAnalysisContent.toString());
							exerciseContent.setOptionContent(map);
							exerciseContent.setAnswer(objectiveAnswer);
							judgeExercisesContentlist.add(exerciseContent);
						}
					}

				}
				// Runs once per topic, even when every question in it was dropped, so a topic of a
				// given type always sets that holder, possibly with an empty list.
				if (type.equals("1")) {
					singleExercisesContent.setExercisesContentList(singleExercisesContentlist);
					singleExercisesContent.setName(tiXingName);
					testPaper.setSingleList(singleExercisesContent);
				} else if (type.equals("2")) {
					multipleExercisesContent.setExercisesContentList(multipleExercisesContentlist);
					multipleExercisesContent.setName(tiXingName);
					testPaper.setMultipleList(multipleExercisesContent);
				} else if (type.equals("3")) {
					judgeExercisesContent.setExercisesContentList(judgeExercisesContentlist);
					judgeExercisesContent.setName(tiXingName);
					testPaper.setJudgeList(judgeExercisesContent);
				}
			}
		}
		return testPaper;
	}

	/**
	 * Reads total and scored marks plus per-question-type statistics. Any exception is swallowed
	 * and the partly filled object is returned, never null.
	 */
	public static AnswerResult answerResult(final String json) {

		AnswerResult answerResult = new AnswerResult();

		try {
			org.json.JSONObject jsonObject = new org.json.JSONObject(json);
			answerResult.totalScore = StringUtils.cleanDecimalZero(jsonObject.optDouble("totalScore"));
			answerResult.scored = StringUtils.cleanDecimalZero(jsonObject.optDouble("scored"));
			answerResult.isMarked = jsonObject.optBoolean("isMarked");
			answerResult.recordId = jsonObject.optInt("recordId");
			// A missing questionTypeStatistics or list throws here, after the score fields are
			// already set, so the statistics list stays unset.
			JSONArray jsonArray = jsonObject.getJSONObject("questionTypeStatistics").getJSONArray("list");
			List<QuestionTypeStatistics> list = new ArrayList<QuestionTypeStatistics>();
			for (int i = 0; i < jsonArray.length(); i++) {
				org.json.JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				QuestionTypeStatistics questionTypeStatistics = new QuestionTypeStatistics();
				questionTypeStatistics.questionTypeName = jsonObject2.optString("questionTypeName");
				questionTypeStatistics.totalQuestionNum = jsonObject2.optInt("totalQuestionNum");
				questionTypeStatistics.questionTypeId = jsonObject2.optInt("questionTypeId");
				questionTypeStatistics.sumCorrectScore = StringUtils.cleanDecimalZero(jsonObject2.optDouble("sumCorrectScore"));
				questionTypeStatistics.sumScore = StringUtils.cleanDecimalZero(jsonObject2.optDouble("sumScore"));
				questionTypeStatistics.correctQuestionNum = jsonObject2.optInt("correctQuestionNum");
				list.add(questionTypeStatistics);
			}
			// The statistics list is attached only after every entry parsed; a mid-loop failure
			// leaves the field at its default rather than partial.
			answerResult.questionTypeStatisticses = list;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return answerResult;
	}

	/**
	 * Builds CourseInfo from overviewInfo, descriptionInfo and several optional top-level
	 * sections. Throws when a required value is missing: overviewInfo, descriptionInfo,
	 * createTime, canRead, price, currentPrice, courseCount, isExternalLink, isFree or
	 * downloadEnabled. Teachers, tags, child courses, content items and face-class data are read
	 * only when present.
	 */
	public static CourseInfo CourseInfoJson(final String json) throws Exception {

		AppLog.d("json", json);

		org.json.JSONObject jsonObject = new org.json.JSONObject(json);

		// overviewInfo holds most course fields; organization data, collected and courseCount come
		// from the top level instead.
		org.json.JSONObject overviewInfo = jsonObject.getJSONObject("overviewInfo");

		CourseInfo courseInfo = new CourseInfo();
		courseInfo.setId(overviewInfo.optString("id"));
		// 网校机构id
		try {
			String organizationId = jsonObject.optString("organizationId");
			courseInfo.setOrganizationId(organizationId);

		} catch (Exception e) {

			courseInfo.setOrganizationId("");
		}

		courseInfo.setOrganizationName(jsonObject.optString("organizationName"));
		courseInfo.setOrganizationLogo(jsonObject.optString("organizationLogo"));
		courseInfo.setCourseTitle(overviewInfo.optString("courseTitle"));
		courseInfo.setOrganizationName(jsonObject.optString("organizationName"));
		courseInfo.setOwner(overviewInfo.optString("owner"));
		courseInfo.setPhotoUrl(overviewInfo.optString("photoUrl"));
		courseInfo.setCoursePhoto(overviewInfo.optString("coursePhotoUrl"));
		courseInfo.setLargeCoursePhoto(overviewInfo.optString("largeCoursePhoto"));
		// getLong, getBoolean and getDouble below are strict: absent or non-convertible values
		// throw to the caller.
		courseInfo.setCreateTime(overviewInfo.getLong("createTime"));
		courseInfo.setCourseType(overviewInfo.optString("courseType"));
		courseInfo.setTotalLength(overviewInfo.optString("totalLength"));
		courseInfo.setStudyTimes(overviewInfo.optString("studyTimes"));
		courseInfo.setCommentCnt(overviewInfo.optString("commentCnt"));
		courseInfo.setCanRead(overviewInfo.getBoolean("canRead"));

		// collected is optional: absent or non-boolean falls back to false instead of failing the
		// whole course.
		try {

			courseInfo.setCollected(jsonObject.getBoolean("collected"));

		} catch (Exception e) {

			courseInfo.setCollected(false);
		}
		courseInfo.setPrice(overviewInfo.getDouble("price"));
		courseInfo.setCurrentPrice(overviewInfo.getDouble("currentPrice"));
		// The content count is read from the top-level courseCount, not from overviewInfo.
		courseInfo.setCourseContentCount(jsonObject.getInt("courseCount"));
		courseInfo.setExternalLink(overviewInfo.getBoolean("isExternalLink"));
		courseInfo.setFree(overviewInfo.getBoolean("isFree"));
		courseInfo.setDownload(overviewInfo.getBoolean("downloadEnabled"));
		// These two are set only when the key exists, otherwise CourseInfo keeps its defaults; a
		// JSON null still counts as present and stores "null".
		if (overviewInfo.has("snapshotId"))
			courseInfo.setSnapshotId(overviewInfo.optString("snapshotId"));
		if (overviewInfo.has("threewinType"))
			courseInfo.setThreewinType(overviewInfo.optString("threewinType"));
		// 课程简介的相关信息
		org.json.JSONObject descriptionInfo = jsonObject.getJSONObject("descriptionInfo");
		courseInfo.setFTopicTitle(descriptionInfo.optString("FTopicTitle"));
		courseInfo.setTTopicTitle(descriptionInfo.optString("TTopicTitle"));
		courseInfo.setSTopicTitle(descriptionInfo.optString("STopicTitle"));
		courseInfo.setDescription(descriptionInfo.optString("description"));

		// Teachers are set only when teacherList is an object whose list is non-null; otherwise
		// the teachers field is left untouched.
		if (jsonObject.has("teacherList")) {

			org.json.JSONObject teacherList = jsonObject.optJSONObject("teacherList");
			if (teacherList == null || teacherList.isNull("list")) {

			} else {
				JSONArray jsonArray = teacherList.optJSONArray("list");
				List<Teacher> teachers = new ArrayList<Teacher>();
				for (int i = 0; i < jsonArray.length(); i++) {
					org.json.JSONObject teacherObject = (org.json.JSONObject) jsonArray.opt(i);
					Teacher teacher = new Teacher();
					teacher.setTeacherPhotoPath(teacherObject.optString("teacherPhotoPath"));
					teacher.setName(teacherObject.optString("name"));
					teacher.setDescription(teacherObject.optString("description"));
					teachers.add(teacher);
				}
				courseInfo.setTeachers(teachers);
			}
		}
		if (jsonObject.has("tags")) {
			org.json.JSONObject tagList = jsonObject.optJSONObject("tags");
			if (tagList == null || tagList.isNull("list")) {
			} else {

				JSONArray jsonArray = tagList.optJSONArray("list");
				List<String> tags = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// Tags are expected to be plain strings in the array.
					String tag = (String) jsonArray.opt(i);
					tags.add(tag);
				}
				courseInfo.setTags(tags);
			}
		}
		if (jsonObject.has("childrenCourseList")) {
			org.json.JSONObject childrenCourseList = jsonObject.optJSONObject("childrenCourseList");
			if (childrenCourseList == null || childrenCourseList.isNull("list")) {
			} else {

				JSONArray jsonArray = childrenCourseList.getJSONArray("list");
				List<ChildrenCourse> childrenCourses = new ArrayList<ChildrenCourse>();
				for (int i = 0; i < jsonArray.length(); i++) {
					org.json.JSONObject childrenCourse = (org.json.JSONObject) jsonArray.opt(i);
					ChildrenCourse childrencourse = new ChildrenCourse();
					childrencourse.setId(childrenCourse.optString("id"));
					childrencourse.setCourseTitle(childrenCourse.optString("courseTitle"));
					childrencourse.setDescription(childrenCourse.optString("description"));
					childrencourse.setPhotoUrl(childrenCourse.optString("photoUrl"));
					childrencourse.setSnapShotId(childrenCourse.optString("snapShotId"));
					// courseContentCount defaults to 0 when absent.
					childrencourse.setCourseCount(childrenCourse.optInt("courseContentCount", 0));
					childrenCourses.add(childrencourse);
				}
				courseInfo.setChildrenCourseLists(childrenCourses);
			}
		}
		// Content items are parsed only when courseContentList exists and is neither JSON null nor
		// an empty string. When it is an object whose list is null, nothing is set at all; every
		// other case gets an empty LinkedList.
		if (jsonObject.has("courseContentList")
				&& (!jsonObject.optString("courseContentList").equals("null") && !jsonObject.optString(
						"courseContentList").equals(""))) {

			org.json.JSONObject courseContentList = jsonObject.getJSONObject("courseContentList");
			if (courseContentList.isNull("list")) {
			} else {
				JSONArray jsonArray = courseContentList.getJSONArray("list");
				LinkedList<CourseContent> courseContents = new LinkedList<CourseContent>();
				for (int i = 0; i < jsonArray.length(); i++) {
					org.json.JSONObject childrenCourse = (org.json.JSONObject) jsonArray.opt(i);
					CourseContent coursecontent = new CourseContent();
					coursecontent.setUrl(childrenCourse.optString("url"));
					coursecontent.setExamRecordId(childrenCourse.optInt("examRecordId"));
					coursecontent.setExamStatus(childrenCourse.optString("examStatus"));
					coursecontent.setContentTitle(childrenCourse.optString("contentTitle"));
					coursecontent.setStudyProgress(childrenCourse.optInt("studyProgress"));
					coursecontent.setLevel(childrenCourse.optInt("level"));
					coursecontent.setIslesson(childrenCourse.optBoolean("lesson"));
					coursecontent.setPaperId(childrenCourse.optString("paperId"));
					coursecontent.setCanSkipTest(childrenCourse.optBoolean("canSkipTest"));
					coursecontent.setPaperName(childrenCourse.optString("paperName"));
					coursecontent.setFalg(childrenCourse.optString("paperHasQuestion"));
					coursecontent.setThreewinType(childrenCourse.optString("threewinType"));
					// courseTestRecordId and timesLeft default to -1 when absent, so absence can
					// be told apart from a real 0.
					coursecontent.setCourseTestRecordId(childrenCourse.optInt("courseTestRecordId", -1));
					coursecontent.setContentType(childrenCourse.optString("contentType"));
					// Each content item must have a numeric id, or the whole course parse throws.
					coursecontent.setId(childrenCourse.getInt("id"));
					coursecontent.setTimesLeft(childrenCourse.optInt("timesLeft", -1));
					coursecontent.setLessonType(childrenCourse.optInt("lessonType"));

					// A JSON null parent reads as "null" and maps to 0; "15" maps to 15. An absent
					// key reads as "" and Integer.parseInt then throws a NumberFormatException to
					// the caller.
					String parentId = childrenCourse.optString("parentId");
					int id;
					if (parentId.equals("null")) {
						id = 0;
					} else {
						id = Integer.parseInt(parentId);

					}
					coursecontent.setParentId(id);

					// convertStatus is set only when present, leaving the item's default
					// otherwise.
					if (childrenCourse.has("convertStatus")) {
						coursecontent.setConvertStatus(childrenCourse.optString("convertStatus"));
					}
					courseContents.add(coursecontent);
				}
				courseInfo.setCourseContentLists(courseContents);
			}

		} else {
			// Callers therefore get a non-null content list whenever courseContentList is absent
			// or null.
			courseInfo.setCourseContentLists(new LinkedList<CourseContent>());
		}

		// 面授课程的相关信息
		if (jsonObject.has("faceClassInfo")) {
			org.json.JSONObject faceObj = jsonObject.getJSONObject("faceClassInfo");
			if (faceObj != null) {
				FaceClassInfo faceClassInfo = new FaceClassInfo();
				faceClassInfo.setClassStartTime(faceObj.optString("classStartTime"));
				faceClassInfo.setClassEndTime(faceObj.optString("classEndTime"));
				faceClassInfo.setClassStartAddress(faceObj.optString("classStartAddress"));
				faceClassInfo.setCourseNumber(faceObj.optString("courseNumber"));
				faceClassInfo.setClassNumber(faceObj.optString("classNumber"));
				faceClassInfo.setClassPeopleNum(faceObj.optString("classPeopleNum"));
				courseInfo.setFaceClassInfo(faceClassInfo);
			}
		}

		return courseInfo;
	}

	/**
	 * 解析完善相关资料
	 * 
	 * @param result
	 * @return
	 */
	public static ArrayList<PerfectInfo> getPerfectInfo(String result, boolean isFromWap) {

		// Collects the profile fields still to fill in, keeping only entries whose status is "1"
		// or "2". A parse failure returns the entries collected so far.
		ArrayList<PerfectInfo> perfectInfoList = new ArrayList<PerfectInfo>();

		try {
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			boolean hasInfo = false;
			// For a wap caller hasInfo is never consulted and infos is always parsed; otherwise
			// hasInfo true returns an empty list.
			if (!isFromWap) {
				hasInfo = jsonObject.optBoolean("hasInfo");
			}
			if (!hasInfo) {
				JSONArray jsonArray = jsonObject.optJSONObject("infos").optJSONArray("list");

				for (int i = 0; i < jsonArray.length(); i++) {
					org.json.JSONObject jsonObject1 = jsonArray.optJSONObject(i);
					String status = jsonObject1.optString("status");
					// Entries with any other status, including a missing one (""), are skipped.
					if ("1".equals(status) || "2".equals(status)) {
						PerfectInfo perfectInfo = new PerfectInfo();
						perfectInfo.status = status;
						perfectInfo.name = jsonObject1.optString("name");

						String value = jsonObject1.optString("value");
						// An empty value or the text "null" (a JSON null) becomes ""; imageUrl
						// below is normalized the same way, so neither ever holds "null".
						if (TextUtils.isEmpty(value) || "null".equals(value)) {
							perfectInfo.value = "";
						} else {
							perfectInfo.value = jsonObject1.optString("value");
						}

						perfectInfo.key = jsonObject1.optString("key");
						perfectInfo.imageType = jsonObject1.optBoolean("imageType");

						if (TextUtils.isEmpty(jsonObject1.optString("imageUrl"))
								|| "null".equals(jsonObject1.optString("imageUrl"))) {
							perfectInfo.imageUrl = "";
						} else {
							perfectInfo.imageUrl = jsonObject1.optString("imageUrl");
						}
						perfectInfoList.add(perfectInfo);

					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return perfectInfoList;
	}

	/**
	 * flag true reads the degree list and false the age list. Each element is stored as its
	 * toString, so numbers arrive as strings such as "18". A missing key returns an empty list.
	 */
	public static ArrayList<String> getDegreeOrAge(String result, boolean flag) {

		ArrayList<String> list = new ArrayList<String>();

		try {
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			org.json.JSONObject jsonObject1;
			// getJSONObject throws for a missing key, and the catch below then returns the empty
			// list.
			if (flag) {
				jsonObject1 = jsonObject.getJSONObject("degree");
			} else {
				jsonObject1 = jsonObject.getJSONObject("age");
			}

			if (jsonObject1 != null) {

				JSONArray jsonArray = jsonObject1.optJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					// get(i) followed by toString turns a JSON null element into the text "null".
					list.add(jsonArray.get(i).toString());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * flag 1 reads the province list and any other value the city list, so 2 and 0 both read city.
	 * A failure returns the addresses parsed so far.
	 */
	public static ArrayList<Address> getAddress(String result, int flag) {

		ArrayList<Address> list = new ArrayList<Address>();

		try {
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			org.json.JSONObject jsonObject1;
			// The comparison covers only 1, so no flag value leads to an error here.
			if (1 == flag) {
				jsonObject1 = jsonObject.getJSONObject("province");
			} else {
				jsonObject1 = jsonObject.getJSONObject("city");
			}

			if (jsonObject1 != null) {

				JSONArray jsonArray = jsonObject1.optJSONArray("list");

				for (int i = 0; i < jsonArray.length(); i++) {

					org.json.JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					Address address = new Address();
					address.id = jsonObject2.optString("id");
					address.createTime = jsonObject2.optString("createTime");
					address.parentId = jsonObject2.optString("parentId");
					address.name = jsonObject2.optString("name");
					list.add(address);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Keeps only categories whose isOnLine is true, then puts a "全部" entry with the caller's id
	 * and name at the front. If parsing fails, the online categories parsed so far are returned
	 * without that front entry, unlike getFenlei, which returns null.
	 */
	public static ArrayList<Category> getCategory(String result, String categoryId, String categoryName) {
		ArrayList<Category> categoryList = new ArrayList<Category>();
		try {
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			JSONArray jsonArray = jsonObject.optJSONObject("category").optJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				org.json.JSONObject jsonObject1 = jsonArray.optJSONObject(i);
				// The key is "isOnLine" and a missing value counts as false, so such categories
				// are left out.
				boolean isOnline = jsonObject1.optBoolean("isOnLine");
				if (isOnline) {
					Category category = new Category();
					category.setId(jsonObject1.optString("id"));
					category.setCategoryName(jsonObject1.optString("categoryName"));
					category.setShowName(jsonObject1.optString("categoryName"));
					category.setHasChild(jsonObject1.optBoolean("hasChild"));
					category.setOnline(isOnline);
					categoryList.add(category);
				}

			}
			// Added after the loop, so it is skipped when the loop or the lookup above throws.
			Category category = new Category();
			category.setId(categoryId);
			category.setCategoryName(categoryName);
			category.setShowName("全部");
			category.setHasChild(false);
			categoryList.add(0, category);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return categoryList;
	}

	/**
	 * Reads recIdcUrl, success and id from the top level, then the result.list of IDC entries.
	 */
	public static IDCParams parseAllIDCParams(String json) {
		IDCParams idcParams = new IDCParams();
		try {
			org.json.JSONObject jsonObject = new org.json.JSONObject(json);
			idcParams.setRecIdcUrl(jsonObject.optString("recIdcUrl"));
			idcParams.setSuccess(jsonObject.optBoolean("success"));
			idcParams.setId(jsonObject.optInt("id"));
			// result and list are required; if either is missing, the whole object becomes null
			// even though the top-level fields were already read.
			org.json.JSONObject resultJsonObject = jsonObject.getJSONObject("result");
			JSONArray jsonArray = resultJsonObject.getJSONArray("list");

			List<IDCParams.IDCBean> list = new ArrayList<IDCParams.IDCBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				org.json.JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				IDCParams.IDCBean idcBean = new IDCParams.IDCBean();
				idcBean.setIdcFullname(jsonObject2.optString("idcFullname"));
				idcBean.setIdcUrl(jsonObject2.optString("idcUrl"));
				idcBean.setIdc(jsonObject2.optString("idc"));
				list.add(idcBean);
			}
			idcParams.setIdcBeanList(list);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null rather than a partly filled object, so callers must
			// null-check.
			idcParams = null;
		}
		return idcParams;
	}

}
