/*
 * Builds WebFragment instances for web pages and interprets jump commands that web pages send as
 * URLs. getWebFragment normalizes the address with getHttpUrl and puts it, together with a page
 * type, into the fragment's arguments. fragmentJump decodes a URL and, when it carries the jump
 * prefix, parses the JSON after the prefix. Depending on that JSON it starts a native activity,
 * opens another WebActivity, resets stored login data or opens sharing. Its return value tells the
 * caller what to load next: the original URL, a replacement link, a marker string, or null once
 * the command is consumed or fails.
 */
package com.veldelin.simpleness.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.veldelin.simpleness.activity.AlarmClockActivity;
import com.veldelin.simpleness.activity.CaptureActivity;
import com.veldelin.simpleness.activity.CollectActivity;
import com.veldelin.simpleness.activity.CourseCategoryListActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.CustomizedCoursesActivity;
import com.veldelin.simpleness.activity.ExerciseActivity;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MyClassActivity;
import com.veldelin.simpleness.activity.MySetActivitty;
import com.veldelin.simpleness.activity.PerfectInfoActivity;
import com.veldelin.simpleness.activity.PurchaseCourseActivity;
import com.veldelin.simpleness.activity.RecommendCourseActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.activity.StudyRecordActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.fragment.WebFragment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.tbtifen2016.R;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.net.URLDecoder;

import org.json.JSONObject;

public class WebFragmentUtils {

    /**
     * Creates a new fragment on every call. The page type is stored under "pageType" and the
     * normalized address under "weburl"; these are the same keys fragmentJump puts on its
     * WebActivity intents.
     */
    public static WebFragment getWebFragment(int pageType, String weburl) {
        WebFragment wapFragment = new WebFragment();
        Bundle bundle = new Bundle();

        bundle.putInt("pageType", pageType);
        bundle.putString("weburl", getHttpUrl(weburl));
        wapFragment.setArguments(bundle);
        return wapFragment;
    }


    public static String getHttpUrl(String url) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * Returns what should be loaded next. A URL that is not a jump command comes back unchanged. A
     * 101 command that stays on the current page returns its link. A 117 command with
     * fromStudyCard true returns the marker "CustomizedCoursesActivity". Every other path returns
     * null, including any exception.
     */
    public static String fragmentJump(final Activity activity, String url) {

        // The application object is cast so that case 118 can read and clear the login state.
        // orgId comes from stored preferences, is empty when unset, and is passed into the URLs
        // built by UrlHelper.
        AppContext appContext = (AppContext) activity.getApplication();
        String orgId = SpUtils.getInstance(activity).get("netschoolId", "");
        try {

            //对url进行UTF-8解码
            String urlStrring = URLDecoder.decode(url, "UTF-8");
            //以此前缀开头的链接为页面跳转指令
            if (urlStrring.startsWith("http://ablejump/?")) {
                // Everything in this block works on the decoded string. A URL without the prefix
                // skips the block, so the original, still-encoded argument is what gets returned
                // at the end. A decoding failure falls into the catch and yields null.
                AppLog.d("url", "url=" + urlStrring);
                String dataObject = urlStrring.substring(17);
                JSONObject jsonObject = new JSONObject(dataObject);
                //需要跳转的类型
                int pageIndex = jsonObject.optInt("pageIndex");
                //需要传递的参数
                JSONObject data = null;
                // optJSONObject gives null when "data" is not an object, so data stays null both
                // when the key is missing and when it holds another type. Most cases below check
                // data for null before reading it.
                if (jsonObject.has("data")) {
                    data = jsonObject.optJSONObject("data");
                }
                // finish当前activity
                boolean needFinish = false;
                // needFinish defaults to false, so the current activity is closed only when the
                // command asks for it explicitly.
                if (jsonObject != null && jsonObject.has("needFinish")) {
                    needFinish = jsonObject.optBoolean("needFinish");
                }

                // Without a network, every command except pageIndex 207, which opens the settings
                // screen, is dropped after showing a toast. Null is returned so that nothing
                // further is loaded.
                if (!UIUtils.isNetworkAvailable() && pageIndex != 207) {
                    //网络不可用
                    ToastUtils.makeText(activity, activity.getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
                    url = null;//返回空的url，不再加载此链中的链接
                } else {
                    // Case 101 is handled outside the switch because it is the only command that
                    // can hand a link back to the caller instead of null.
                    if (pageIndex == 101) {
                        boolean newOpen = data.optBoolean("newOpen");
                        String urlLink = data.optString("url");
                        // In-place loading: the activity is finished first if asked, and the raw
                        // link replaces url. For example,
                        // {"pageIndex":101,"data":{"url":"abc","newOpen":false}} returns "abc"
                        // without any http prefix being added.
                        if (!newOpen) {//非新页面打开
                            if (needFinish) {
                                activity.finish();
                            }
                            url = urlLink;//直接加载此url链接
                        } else {//新页面打开
                            // The new WebActivity receives the link as-is with page type OTHER. It
                            // is started before finish is called, so the launch comes from a
                            // still-running activity. Null then tells the caller to load nothing.
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("pageType", OTHER);
                            intent.putExtra("weburl", urlLink);
                            activity.startActivity(intent);

                            if (needFinish) {
                                activity.finish();
                            }
                            url = null;
                        }
                    } else {
                        // Each case either fills intent, which is started after the switch, or
                        // acts on its own and leaves intent null. A pageIndex that matches no case
                        // does nothing, but still honors needFinish and returns null.
                        Intent intent = null;
                        switch (pageIndex) {
                            case 102:
                                //进入扫码页面
                                if (Build.VERSION.SDK_INT >= 23) {
                                    // On API 23 and later, a missing camera permission only
                                    // triggers a request with request code 1, and no screen opens.
                                    // A later 102 command opens the scanner once permission is
                                    // granted. Older versions instead probe the camera through
                                    // CameraUtils and show a toast if it cannot be used.
                                    if(ContextCompat.checkSelfPermission(activity,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                                        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                                    }else{
                                        intent = new Intent(activity, CaptureActivity.class);
                                    }
                                } else {
                                    if(CameraUtils.isCameraCanUse()){
                                        intent = new Intent(activity, CaptureActivity.class);
                                    }else {
                                        Toast.makeText(activity,"请打开相机权限",Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                            case 103:
                                //个人

                                //切换底部主页到个人页面
                                try {
                                    // Switching to the personal tab only applies inside
                                    // MainActivity; from any other activity this case does
                                    // nothing. Errors from the tab switch are caught here so that
                                    // the needFinish handling below still runs.
                                    if (activity instanceof MainActivity) {
                                        MainActivity mainActivity = (MainActivity) activity;
                                        mainActivity.clickMyselfTab();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;
                            case 104:
                                //学习记录
                                intent = new Intent(activity, StudyRecordActivity.class);
                                break;
                            case 105:
                                //闹钟提醒列表
                                intent = new Intent(activity, WebActivity.class);
                                intent.putExtra("pageType", OTHER);
                                // When no netschoolId was stored, orgId is empty, and that empty
                                // value is passed to UrlHelper unchanged.
                                intent.putExtra("weburl", UrlHelper.alarmclocklist(orgId));
                                break;
                            case 106:
                                //课程主页
                                intent = new Intent(activity, WebActivity.class);
                                intent.putExtra("pageType", COURSE_HOMEWAP);
                                intent.putExtra("weburl", UrlHelper.getCourse(orgId));
                                break;
                            case 107:
                                //线上课
                                intent = new Intent(activity, SearchResultActivity.class);
                                intent.putExtra("courseType", "allpackage");
                                break;
                            case 108:
                                //在线测试
                                intent = new Intent(activity, ExerciseActivity.class);
                                break;
                            case 109:
                                //资讯Activity
                                intent = new Intent(activity, WebActivity.class);
                                intent.putExtra("pageType", INFORMATION_WAP);
                                intent.putExtra("weburl", UrlHelper.getInformation(orgId));
                                break;
                            case 110:
                                //课程详情
                                if (data != null) {
                                    // Cases 110 and 112 open the same detail screen with the same
                                    // course_id extra taken from courseId. Without data, no screen
                                    // opens.
                                    intent = new Intent(activity, CourseDetailActivity.class);
                                    intent.putExtra("course_id", data.optString("courseId"));
                                }
                                break;
                            case 111:
                                //分类课程列表
                                intent = new Intent(activity, CourseCategoryListActivity.class);
                                // With data, categoryName is set first and then overwritten by a
                                // non-empty "title". For example, {"categoryName":"A","title":"B"}
                                // shows B. isClass true selects courseType "allpackage", otherwise
                                // "course". Without data, the list opens with empty category
                                // values and courseType "course".
                                if (data != null) {
                                    String categoryId = data.optString("categoryId");
                                    String categoryName = data.optString("categoryName");
                                    boolean isClass = data.optBoolean("isClass");
                                    intent.putExtra("categoryId", categoryId);
                                    intent.putExtra("categoryName", categoryName);
                                    if (isClass) {
                                        intent.putExtra("courseType", "allpackage");
                                    } else {
                                        intent.putExtra("courseType", "course");
                                    }
                                    if (data.has("title") && !TextUtils.isEmpty(data.optString("title"))) {
                                        intent.putExtra("categoryName", data.optString("title"));
                                    }
                                } else {
                                    intent.putExtra("courseType", "course");
                                    intent.putExtra("categoryId", "");
                                    intent.putExtra("categoryName", "");
                                }
                                break;
                            case 112:
                                //直播课详情
                                if (data != null) {
                                    intent = new Intent(activity, CourseDetailActivity.class);
                                    intent.putExtra("course_id", data.optString("courseId"));
                                }
                                break;
                            case 113:
                                //资讯详情
                                if (data != null) {
                                    // The article page opens only when data holds a postId; its
                                    // URL is built by UrlHelper from that id.
                                    if (data.has("postId")) {
                                        intent = new Intent(activity, WebActivity.class);
                                        intent.putExtra("pageType", INFORMATION_DETAIL);
                                        intent.putExtra("weburl", UrlHelper.getInfoDetailUrl(data.optString("postId")));
                                    }
                                }
                                break;
                            case 114:
                                //资讯列表
                                intent = new Intent(activity, WebActivity.class);
                                intent.putExtra("pageType", OTHER);
                                // A missing data object falls back to an empty categoryId in the
                                // same UrlHelper call.
                                if (data != null) {
                                    String categoryId = data.optString("categoryId");
                                    intent.putExtra("weburl", UrlHelper.getInfolist(orgId, categoryId));
                                } else {
                                    intent.putExtra("weburl", UrlHelper.getInfolist(orgId, ""));
                                }
                                break;
                            case 115:
                                //热门课程列表
                                intent = new Intent(activity, RecommendCourseActivity.class);
                                // Cases 115, 116, 209 and 210 all open RecommendCourseActivity.
                                // They differ only in recommendType (2, 1, 3 and 7) and courseType
                                // (only 210 uses "allpackage"). showTitle is added only when data
                                // has a "title" key.
                                intent.putExtra("recommendType", 2);
                                intent.putExtra("courseType", "course");
                                if (data != null && data.has("title")) {
                                    String title = data.optString("title");
                                    intent.putExtra("showTitle", title);
                                }
                                break;
                            case 116:
                                //爆款好课列表
                                intent = new Intent(activity, RecommendCourseActivity.class);
                                intent.putExtra("recommendType", 1);
                                intent.putExtra("courseType", "course");
                                if (data != null && data.has("title")) {
                                    String title = data.optString("title");
                                    intent.putExtra("showTitle", title);
                                }
                                break;
                            // fromStudyCard is read from the top-level object, not from data. When
                            // it is true, a cookie GET runs on a pool thread and the marker string
                            // is returned at once, which skips both the needFinish check and the
                            // url = null below. When it is false or missing, the screen opens like
                            // in the other cases.
                            case 117:
                                //跳转到量身定制页面 如果fromStudyCard为false就只进入页面
                                if (jsonObject.has("fromStudyCard")) {
                                    boolean fromStudyCard = jsonObject.optBoolean("fromStudyCard");
                                    if (fromStudyCard) {
                                        // The request runs off the main thread and its result is
                                        // not used; the marker is returned before the request
                                        // finishes.
                                        ThreadPoolUtil.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                HttpHelper.doCookieGet(activity, UrlHelper.taskTriggerURL);
                                            }
                                        });
                                        url = "CustomizedCoursesActivity";
                                        return url;
                                    } else {
                                        intent = new Intent(activity, CustomizedCoursesActivity.class);
                                    }
                                } else {
                                    intent = new Intent(activity, CustomizedCoursesActivity.class);
                                }
                                break;
                            case 118:
                                //修改密码自动登录
                                if (appContext.isLogin()) {//除去已登录态
                                    // A logged-in session is torn down before new credentials are
                                    // stored. The saved password is emptied, isLogin is set to
                                    // false, and the static cookies and userInfo are dropped, so
                                    // the old account's state does not carry into the login that
                                    // follows.
                                    SpUtils.getInstance(activity).put("password", "");
                                    SpUtils.getInstance(activity).put("isLogin", false);
                                    AppContext.Cookie = null;
                                    AppContext.webCookie = null;
                                    appContext.userInfo = null;
                                    Intent DownloadIntent = new Intent(activity, DownloadService.class);
                                    activity.startService(DownloadIntent);
                                    activity.stopService(new Intent(activity, CheckOnlineService.class));
                                }

                                //拿到手机号
                                if (data != null) {
                                    // The password from data is passed through UIUtils.get32MD5
                                    // before it is saved, and the mobile number is stored as the
                                    // username. LoginActivity is started directly rather than
                                    // through intent, so intent stays null. Without data, only the
                                    // logout part happens.
                                    String mobile = data.optString("mobile");
                                    String password = data.optString("password");
                                    password = UIUtils.get32MD5(password);
                                    SpUtils.getInstance(activity).put("username", mobile);
                                    SpUtils.getInstance(activity).put("password", password);
                                    activity.startActivity(new Intent(activity, LoginActivity.class));
                                }
                                break;

                            case 119:
                                //我的录播点播
                                intent = new Intent(activity, WebActivity.class);
                                intent.putExtra("pageType", OTHER);
                                intent.putExtra("weburl", UrlHelper.myLiveCourse(orgId));
                                break;

                            case 201:
                                //已购买课程
                                intent = new Intent(activity, PurchaseCourseActivity.class);
                                break;
                            case 202:
                                //我的班级
                                intent = new Intent(activity, MyClassActivity.class);
                                break;
                            case 204:
                                //我的收藏
                                intent = new Intent(activity, CollectActivity.class);
                                break;
                            case 205:
                                //分享
                                if (data != null) {
                                    //友盟分享参数
                                    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
                                    // Missing keys come back from optString as empty strings and
                                    // are passed to ShareUtils as they are. No activity is started
                                    // here, and the caller still gets null.
                                    String content = data.optString("desc");
                                    String title = data.optString("title");
                                    String url2 = data.optString("url");
                                    String photoUrl = data.optString("photoUrl");
                                    ShareUtils.openShare(activity, mController, content, title, url2, photoUrl);
                                }
                                break;
                            case 206:
                                //跳转到完善信息
                                intent = new Intent(activity, PerfectInfoActivity.class);
                                intent.putExtra("fromWap", true);
                                break;
                            case 207:
                                //设置
                                intent = new Intent(activity, MySetActivitty.class);
                                break;
                            case 208:
                                //闹钟
                                if (data != null) {
                                    // The alarm screen receives postId, title and time in a
                                    // bundle, with empty strings for absent keys. Without data,
                                    // nothing opens.
                                    intent = new Intent(activity, AlarmClockActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("postId", data.optString("postId"));
                                    bundle.putString("title", data.optString("title"));
                                    bundle.putString("time", data.optString("time"));
                                    intent.putExtras(bundle);
                                }
                                break;
                            case 209:
                                //优惠活动热门课程列表
                                intent = new Intent(activity, RecommendCourseActivity.class);
                                intent.putExtra("recommendType", 3);
                                intent.putExtra("courseType", "course");
                                if (data != null && data.has("title")) {
                                    String title = data.optString("title");
                                    intent.putExtra("showTitle", title);
                                }
                                break;
                            case 210:
                                //优惠活动热门班级列表
                                intent = new Intent(activity, RecommendCourseActivity.class);
                                intent.putExtra("recommendType", 7);
                                intent.putExtra("courseType", "allpackage");
                                if (data != null && data.has("title")) {
                                    String title = data.optString("title");
                                    intent.putExtra("showTitle", title);
                                }
                                break;
                            case 211:
                                //分类列表
                                intent = new Intent(activity, SearchResultActivity.class);
                                // Unlike case 111, the category name goes under "titleName". The
                                // no-data branch sets isSearch true instead of filling empty
                                // category fields.
                                if (data != null) {
                                    String categoryId = data.optString("categoryId");
                                    String categoryName = data.optString("categoryName");
                                    boolean isClass = data.optBoolean("isClass");
                                    intent.putExtra("categoryId", categoryId);
                                    intent.putExtra("titleName", categoryName);
                                    if (isClass) {
                                        intent.putExtra("courseType", "allpackage");
                                    } else {
                                        intent.putExtra("courseType", "course");
                                    }
                                } else {
                                    intent.putExtra("isSearch", true);
                                    intent.putExtra("courseType", "course");
                                }
                                break;

                        }
                        // Starting the intent after the switch lets each case only build it.
                        // needFinish is checked whether or not anything was started, so a command
                        // with no matching screen can still close the current page.
                        if (intent != null) {
                            activity.startActivity(intent);
                        }
                        if (needFinish) {
                            activity.finish();
                        }
                        // Null tells the caller that the command was consumed and there is nothing
                        // to load.
                        url = null;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, whether in decoding, JSON parsing or inside a case, is printed and
            // turns into null. The caller therefore never receives the raw command back.
            e.printStackTrace();
            url = null;
        }
        return url;
    }

    /**
     * Page-type values passed under "pageType". The last three are equal to the pageIndex of the
     * case that uses them, so the target activity receives the same number as the command.
     */
    public final static int HOME = 1;
    public final static int OTHER = 0;
    public final static int COURSE_HOMEWAP = 106;
    public final static int INFORMATION_WAP = 109;
    public final static int INFORMATION_DETAIL = 113;

}
