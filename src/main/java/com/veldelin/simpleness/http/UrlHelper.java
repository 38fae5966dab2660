/*
 * Builds the server addresses used by the app's HTTP layer. Four base headers (main site, mobile,
 * passport and exam) are fixed once when the class loads, and every URL constant and builder
 * method appends a path and query to one of them. getEnvironment supplies the subdomain prefix
 * baked into the domain-based headers, and the IP switch in each getXxxHttpHeader getter chooses
 * between those and fixed-address headers. Static fields are computed once, in declaration order,
 * so the timestamps inside loginUrl and bindingInformationUrl stay the same for as long as the
 * class stays loaded. Builder methods add caller values at call time, and only some of those
 * values go through URLEncoder.
 */
package com.veldelin.simpleness.http;

import com.veldelin.simpleness.utils.AppLog;

import java.net.URLEncoder;

public class UrlHelper {

    public static final String ENVIRONMENT = "";

    /**
     * getEnvironment tests the five prefix constants in the order WWW, ALPHA, BETA, GAMMA, OMEGA.
     * The first one equal to the empty string marks the active environment.
     */
    private static final String WWW = "";
    private static final String ALPHA = "alpha.";
    private static final String BETA = "beta.";
    private static final String GAMMA = "gamma.";
    private static final String OMEGA = "omega.";
    /**
     * These fixed-address bases are returned only when IP is the empty string. Each ends with a
     * slash so that paths can be appended directly.
     */
    public static final String HTTP_HEADER_IP = "http://192.168.3.254:8080/";
    public static final String MOBILE_HTTP_HEADER_IP = "http://192.168.3.254:8080/as-mobile/";
    public static final String PASSPORT_HTTP_HEADER_IP = "http://192.168.3.254:8080/as-passport/";
    public static final String EXAM_HTTP_HEADER_IP = "http://192.168.3.254:8080/as-examsystem/";

    /**
     * All four header getters read this switch. A non-empty value, as here, makes them return the
     * domain-based headers, while the empty string would select the fixed-address ones.
     */
    private static final String IP = "IP";

    // 域名中的环境前缀，正式环境为空
    public static String getEnvironment() {
        // The first empty constant wins and its matching literal prefix is returned, so only one
        // environment is chosen even if several constants were emptied. If none is empty, the
        // result falls back to the empty string, which gives unprefixed host names.
        if ("".equals(WWW)) {
            return "";
        }
        if ("".equals(ALPHA)) {
            return "alpha.";
        }
        if ("".equals(BETA)) {
            return "beta.";
        }
        if ("".equals(GAMMA)) {
            return "gamma.";
        }
        if ("".equals(OMEGA)) {
            return "omega.";
        }
        return "";
    }

    /**
     * This returns HTTP_HEADER, a static field declared further down. The URL constants below call
     * this getter from their initializers, and HTTP_HEADER is already set by then because static
     * initializers run in declaration order. An initializer placed above the header fields would
     * get null here and build URLs starting with "null".
     */
    public static String getHttpHeader() {
        if ("".equals(IP)) {
            return HTTP_HEADER_IP;
        }
        return HTTP_HEADER;

    }

    /**
     * This uses the same IP switch as getHttpHeader, choosing between the mobile fixed-address
     * header and MOBILE_HTTP_HEADER. The same declaration-order rule applies.
     */
    public static String getMobileHttpHeader() {
        if ("".equals(IP)) {
            return MOBILE_HTTP_HEADER_IP;
        }
        return MOBILE_HTTP_HEADER;

    }

    /**
     * Passport counterpart of the switch. Only the passport-based URLs, such as the login and
     * login-check addresses, go through it.
     */
    public static String getPassportHttpHeader() {
        if ("".equals(IP)) {
            return PASSPORT_HTTP_HEADER_IP;
        }
        return PASSPORT_HTTP_HEADER;

    }

    /**
     * Exam counterpart of the switch. It returns EXAM_HTTP_HEADER unless IP is emptied.
     */
    public static String getExamHttpHeader() {
        if ("".equals(IP)) {
            return EXAM_HTTP_HEADER_IP;
        }
        return EXAM_HTTP_HEADER;

    }

    public static final String PASSPORT_HTTP_HEADER = "http://passport." + getEnvironment() + "edu-platform.example/";

    public static final String MOBILE_HTTP_HEADER = "http://mobile." + getEnvironment() + "edu-platform.example/";

    /**
     * The exam base is the www host with an exam/ path rather than a separate subdomain, so it
     * always carries the same environment prefix as HTTP_HEADER.
     */
    public static final String EXAM_HTTP_HEADER = "http://www." + getEnvironment() + "edu-platform.example/exam/";
    public static final String HTTP_HEADER = "http://www." + getEnvironment() + "edu-platform.example/";

    /**
     * This absolute address is not built from any header, so neither the environment prefix nor
     * the IP switch affects it. The same holds for REGISTERREF, REF and formulaConversionPicture.
     */
    public static final String updateUrl = "http://stat.edu-platform.example/client/android/customApps/customer-school/update.xml";

    public static final String REGISTERREF = "http://www.customer-school.example/";

    public static final String REF = "http://www.edu-platform.example/login.do";

    /**
     * The address ends with '?', so it is only complete once a query string is appended.
     */
    public static final String formulaConversionPicture = "http://latex.edu-platform.example/latex/math?";

    /**
     * This field is not final, so its value can be reassigned at run time, unlike the URL
     * constants around it.
     */
    public static int netSchoolId = 11532;// 大网校的id

    /**************************** 获取个人中心首页统计数 **************************************/
    public static String getUserInfoUrl = getMobileHttpHeader() + "studyCenter.do?action=getStudyCenterTotalCount";

    /**************************** 大网校列表 ****************************/
    public static final String netSchoolListUrl = getHttpHeader() + "mobile/listMyOrganization?";

    /**************************** 注册登录url ****************************/
    public static final String registerUrl = getHttpHeader() + "register.do?";

    // 获取定制课程
    public static final String customerCourseUrl = getHttpHeader() + "ajax/account/course/customCourseList";
    // 获取定制课程分类
    public static final String customerCourseScreenUrl = getMobileHttpHeader() + "studyCenter.do?action=getAllCustomCourseCategoryInfo";

    // 反馈
    public static final String feedBack = getHttpHeader() + "seekFeedback.do?action=postFeedback&pageUrl=android";
    // 学习记录
    public static final String studyRecordUrl = getMobileHttpHeader() + "studyHistory.do?action=getStudyHistory";
    // 我的收藏
    public static final String myCollectUrl = getMobileHttpHeader() + "myFavorite.do?action=listFavoritesOfOrganization";
    // 删除我的收藏
    public static final String deleteCollectUrl = getMobileHttpHeader() + "changeFavorite.do?action=deleteCourseFromFavourite";
    // 收藏
    public static final String addCollectUrl = getMobileHttpHeader() + "changeFavorite.do?action=addCourseToFavourite";

    /**************************** 班级课程的获得 ****************************/
    public static final String myClassListUrl = getHttpHeader() + "ajax/account/course/optionalClassList?";

    /**************************** 已购课程的获得 ****************************/
    public static final String purchaseCourseUrl = getHttpHeader() + "ajax/account/course/optionalCourseList?";

    /**************************** 在线练习 ******************************/
    public static final String exerciseUrl = getExamHttpHeader() + "appExamPaper.do?action=getExamRecordList";

    /**
     * findPaperForApp is served by examPaper.do, while the neighbouring record and paper calls go
     * to appExamPaper.do. Both are on the exam header.
     */
    public static final String exerciseTestUrl = getExamHttpHeader() + "examPaper.do?action=findPaperForApp";
    public static final String getExamPaperUrl = getExamHttpHeader() + "appExamPaper.do?action=getExamPaper";

    /**************************** 支付 ******************************/
    // allPay
    public static final String payUrl = getHttpHeader() + "mobilepay/pay?goodsType=course";
    // 第三方支付成功后回调,更新服务器
    public static final String thirdPayUrl = getHttpHeader() + "mobilepay/payInfo?goodsType=course";

    /**************************** 播放记录 ******************************/
    public static final String videoUrl = getHttpHeader() + "course.do?action=videoUrlForAsApp";
    /**
     * The offline-download variant goes to the same course.do handler as videoUrl, differing only
     * in its action value.
     */
    public static final String videoUrlForOfflineDownload = getHttpHeader() + "course.do?action=getVideoUrlForOfflineDownload";

    public static final String statistic = getHttpHeader() + "course.do?action=statistic";

    /**************************** 问答讨论 ******************************/
    public static final String replyUrl = getHttpHeader() + "question.do?action=reply";

    public static final String saveQuestionUrl = getHttpHeader() + "question.do?action=saveQuestion";

    public static final String deleteQuestionUrl = getHttpHeader() + "question.do?action=deleteQuestion";

    public static final String deleteReplyUrl = getHttpHeader() + "question.do?action=deleteReply";

    public static final String getQuestionAndCourseCommentListUrl = getHttpHeader() + "onlineQA.do?action=getQuestionAndCourseCommentList";

    // 课程详情（web端详情页）
    public static final String getWEBCourseDetailUrl = getHttpHeader() + "kecheng/detail_";

    // 课程详情
    public static final String getCourseDetailUrl = getMobileHttpHeader() + "course.do?action=getCourseDetail";

    // 审核课程列表（已审核通过的课程）
    public static final String showCustomCourseListUrl = getHttpHeader() + "studyCenter.do?action=showCustomCourseList";

    // 检查课程有没有分享内容
    public static final String checkIfExistShareContentUrl = getHttpHeader() + "course.do?action=checkIfExistShareContent";

    // 查询余额
    public static final String getBalanceUrl = getHttpHeader() + "mobilepay/balance?";

    // 查询订单
    public static final String getCheckOrderUrl = getHttpHeader() + "mobilepay/checkOrder?invoiceId=";

    /**
     * This is on the main site header, while findQuestionsWithOutAuthUrl below goes through the
     * exam header.
     */
    public static final String getTestDuringCourseUrl = getHttpHeader() + "course.do?action=getTestDuringCourse";

    public static final String findQuestionsWithOutAuthUrl = getExamHttpHeader() + "examPaper.do?action=findQuestionsWithOutAuth";

    // 上传头像
    public static final String uploadHeadUrl = getHttpHeader() + "account.do?action=uploadPhoto";

    // 公共接口的URL
    public static final String loginUrl = getPassportHttpHeader() + "login/" + System.currentTimeMillis();
    // 绑定信息
    public static final String bindingInformationUrl = getHttpHeader() + "register.do?ref=www.beta.edu-platform.example&jsonp=veldelin_" + System.currentTimeMillis();
    // 检查服务器上是否一处登陆的URL
    public static final String checkLoginURL = getPassportHttpHeader() + "check.do?action=checkIfOut";
    // 确认学习权限的URL
    public static final String batchDeductCourseAuthorityURL = getMobileHttpHeader() + "course.do?action=batchDeductCourseAuthority";
    // 客户端批量触发器提交接口
    public static final String taskTriggerURL = getHttpHeader() + "taskTrigger.do";
    // 客户端学习进度记录接口
    public static final String studyProgressForClientURL = getHttpHeader() + "studyProgressForClient.do";
    // 获取验证码
    public static final String getverifyCodeUrl = getHttpHeader() + "account.do?action=getMobileVerificationCode";

    // 确认解析（提交问题）接口更改
    public static final String getSubmitQuestionURL = getExamHttpHeader() + "appExamPaper.do?action=analyseQuestion";

    // 提交试卷
    public static final String getSubmitExampaperURL = getExamHttpHeader() + "appExamPaper.do?action=submitPaper";

    // 获取试卷详情URL
    public static final String getAppExamPaperURL = getExamHttpHeader() + "appExamPaper.do?action=updateInfoForAppTest";

    // 获取试卷结果分析的URL地址
    public static final String getResultAnalysisURL = getExamHttpHeader() + "appExamPaper.do?action=getResultAnalysis";

    // 试卷解析
    public static final String getPaperAnalysis = getExamHttpHeader() + "appExamPaper.do?action=getPaperAnalysis";

    // 上传答疑图片
    public static final String uploadAnswerPictureURL = getExamHttpHeader() + "communityapi.do?action=uploadAnswerPicture";

    // 试卷详情链接
    public static final String examDetailsUrl = getExamHttpHeader() + "appExamPaper.do?action=getExamPaperDetail&recordId=";

    // 保存注册信息
    public static final String saveRegisterInfoUrl = getMobileHttpHeader() + "orgWebSchool.do?action=saveRegisterInfo";
    // 获取最高学历
    public static final String getDegreeUrl = getMobileHttpHeader() + "orgWebSchool.do?action=getDegree";
    // 获取年龄
    public static final String getAgeUrl = getMobileHttpHeader() + "orgWebSchool.do?action=getAge";
    // 获取省份
    public static final String getProvinceUrl = getHttpHeader() + "wap/getProvince";

    // 去我的机构wap个人信息页面
    public static final String mySelfWap = getHttpHeader() + "wap/wangxiao/topersonal?organizationId=";

    // 扫码二维码进入网校展示页
    public static final String QRcodeNetSchool = getHttpHeader() + "orgWebSchool.do?action=getOrganizationByTwodimensional&organizationId=";

    // 找回密码
    public static final String recoverPassword = getHttpHeader() + "wap/wangxiao/altPass";

    // 上传注册信息时候的图片
    public static final String uploadRegisterPic = getHttpHeader() + "wap/wangxiao/uploadRegisterPic";

    /**************************** 学校首页 ****************************/
    /* 首页信息url */
    public static String getHomeUrl(String organizationId) {
        // organizationId is concatenated without encoding. Its text is used exactly as given, and
        // a null argument becomes the literal text "null".
        return getMobileHttpHeader() + "orgWebSchool.do?action=getOrgHomePageInfo&orgId=" + organizationId;
    }

    /* 首页WAPurl */
    public static String getHomeWAPUrl(String organizationId) {
        // This WAP page is on the main site host, so it follows getHttpHeader's switch rather than
        // the mobile one used by getHomeUrl.
        return getHttpHeader() + "wap/wangxiao/index?orgId=" + organizationId;
    }

    /* 个人headerwap */
    public static String getPersonalListWAPUrl() {
        return getHttpHeader() + "wap/wangxiao/topersonal";
    }

    /* 猜你喜欢信息url */
    public static String getSearchCategoryUrl(String organizationId) {
        return getMobileHttpHeader() + "orgWebSchool.do?action=guessLikeOfCourse&orgId=" + organizationId;
    }

    /* 推荐班级信息 */
    public static String getFindclassUrl(String organizationId) {
        return getMobileHttpHeader() + "orgWebSchool.do?action=getPackageOfLike&orgId=" + organizationId;
    }

    /**************************** 课程搜索页面 ****************************/
    /* 搜索热门关键字url */
    public static String getSearchHotKeyUrl(String orgId) {
        // The fixed app=app flag follows the id. For example, orgId "42" yields the header plus
        // org/app/course/getKeyWords?orgId=42&app=app.
        return getHttpHeader() + "org/app/course/getKeyWords?orgId=" + orgId + "&app=app";
    }

    /* 搜索结果url getSearchResultUrl */
    public static String getSearchResultUrl(String search, String categoryId, String serviceType, String sort, String dir, String orgId, int start, int limit) {
        // This initial value is always replaced further down.
        String url = "";
        String encoderWord = search;
        // Only the search term is encoded. If encode throws, the stack trace is printed and the
        // raw term is kept, so the URL is still built. Spaces become '+', so "java basics" turns
        // into "java+basics".
        try {
            encoderWord = URLEncoder.encode(search, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();

        }

        // pt carries the current time, so each call produces a distinct URL. categoryId,
        // serviceType, sort and orgId are inserted unencoded. dir is left out here and appended
        // afterwards, because its value depends on sort.
        url = getHttpHeader() + "org/app/course/list?search=" + encoderWord + "&categoryId=" + categoryId + "&serviceType=" + serviceType + "&sort=" + sort + "&orgId=" + orgId + "&start=" + start + "&limit=" + limit + "&pt=" + System.currentTimeMillis();
        // A sort of "free" also adds a charge-type filter of 3 while keeping sort=free in the
        // query.
        if ("free".equals(sort)) {
            url += "&chargeType=3";
        }
        // Time sorting ignores the dir argument and forces descending order. For example, sort
        // "time" with dir "asc" ends in &dir=desc, whereas sort "free" with dir "asc" ends in
        // &chargeType=3&dir=asc.
        if ("time".equals(sort)) {
            url += "&dir=desc";
        } else {
            url += "&dir=" + dir;
        }
        AppLog.d("搜索结果urlgetSearchResultUrl", url);
        return url;
    }

    /**************************** 新资讯列表信息 ****************************/
    /* 新资讯列表信息URL */
    public static String getNewSInforListUrl(String orgId, int start, int limit) {
        // start and limit are ints written in decimal, so start 20 and limit 10 give
        // &start=20&limit=10. No range check is made on them.
        return getMobileHttpHeader() + "orgWebSchool.do?action=searchForApp&orgId=" + orgId + "&start=" + start + "&limit=" + limit;
    }

    /**************************** 新资讯详情信息 ****************************/
    /* 新资讯详情信息 */
    public static String getNewSInforDetailUrl(String postId) {

        return getMobileHttpHeader() + "orgWebSchool.do?action=getDetailForApp&postId=" + postId;
    }

    /* 新资讯详情附件下载 接口 */
    public static String getNewSInforDownloadUrl(String orgId, String postId) {

        // The post id is sent under the name contentId and the organization id under
        // organizationId, not as postId and orgId like the other news calls.
        return getHttpHeader() + "organizationRedirect.do?action=downloadHelpCenterAttachment&organizationId=" + orgId + "&contentId=" + postId;
    }

    /**************************** 课程首页私有 ****************************/
    /* 课程首页一级分类url */
    public static String getFirstFCategoryUrl(String orgId) {

        // The query flags are fixed to service categories with no default entry, so only the
        // organization id varies between calls.
        return getHttpHeader() + "org/app/course/getTopCategoryList?orgInnerCateType=service&showDefault=false&organizationId=" + orgId;
    }

    /* 课程首页二级或三级分类url */
    public static String getOtherFCategoryUrl(String categoryId) {

        // The same child-category call serves the second and third levels. Only the categoryId
        // passed in differs.
        return getHttpHeader() + "org/app/course/getChildCategory?app=app&categoryId=" + categoryId;
    }

    /**************************** 搜索TAB显示开关 ************************************/
    public static String getSearchTabUrl(String orgId) {
        return getMobileHttpHeader() + "orgWebSchool.do?action=getClassAndCourseControlInfo&orgId=" + orgId;
    }

    /**
     * 绑定体验卡url
     *
     * @param userName
     * @param password
     * @return
     */
    public static final String loginTestCardUrl(String userName, String password) {
        // The _ parameter takes the current time on each call, so repeated calls with the same
        // card produce different URLs.
        String url = getHttpHeader() + "useCard.do?action=checkAuditionCardForBinding&cardNo=" + userName + "&cardPwd=" + password + "&_=" + System.currentTimeMillis();
        return url;
    }

    /**
     * 检查用户是否存在url
     *
     * @param userName
     * @return
     */
    public static final String checkUsernameUrl(String userName) {
        // currentTimeMillis is read twice, so the jsonp callback suffix and the _ value can differ
        // by a millisecond. Only the username passes through encodeParam.
        String url = getHttpHeader() + "newAccountChecker.do?action=checkIfUserNameDuplicated&jsonp=veldelin_" + System.currentTimeMillis() + "&username=" + encodeParam(userName) + "&_=" + System.currentTimeMillis();
        return url;
    }

    /**
     * 开始考试或者测验的Url
     *
     * @param coursecontentId
     * @param type
     * @return
     */
    public static final String getBeginTestUrl(int coursecontentId, String type) {
        // coursecontentId is an int, so it is written in decimal and needs no encoding. type is
        // appended as given.
        String url = getHttpHeader() + "myExamAndTest.do?action=beginTest&coursecontentId=" + coursecontentId + "&type=" + type;
        return url;
    }

    /**
     * 获取文本和连接的url
     *
     * @param coursecontentId
     * @param type
     * @return
     */
    public static final String getStudyCourseContentOfTextOrLink(int coursecontentId, String type) {
        // The content id is sent under the name id here, whereas getBeginTestUrl sends it as
        // coursecontentId.
        String url = getHttpHeader() + "ajax/course/study/studyCourseContentOfTextOrLink?id=" + coursecontentId + "&type=" + type;
        return url;
    }

    /**
     * 进入完善信息页面
     *
     * @param userId
     * @param organizationId
     * @return
     */
    public static final String getPerfectInfo(String userId, String organizationId) {
        String url = getMobileHttpHeader() + "orgWebSchool.do?action=toRegisterInfo&userId=" + userId + "&organizationId=" + organizationId;
        return url;
    }

    /**
     * 个人信息获取城市的接口
     *
     * @return
     */
    public static final String getCityUrl(String parentId) {
        String url = getHttpHeader() + "wap/getCity?parentId=" + parentId;
        return url;
    }

    /**
     * 个人信息页获取职业
     *
     * @param search
     * @param organizationId
     * @param categoryId
     * @param isCourse
     * @return
     */
    public static final String getCategory(String search, String organizationId, String categoryId, boolean isCourse) {
        // Only search is encoded. The boolean is written as true or false, so isCourse false ends
        // the URL with &isCourse=false.
        String url = getHttpHeader() + "org/app/course/getCategory?search=" + encodeParam(search) + "&organizationId=" + organizationId + "&categoryId=" + categoryId + "&isCourse=" + isCourse;
        return url;
    }

    /**
     * 资讯页二级标题接口
     */
    public static String getInformation(String orgId) {
        String url = getHttpHeader() + "wap/wangxiao/information?orgId=" + orgId;
        return url;
    }

    /**
     * 资讯页详情接口
     *
     * @param postId
     * @return
     */
    public static String getInfoDetailUrl(String postId) {
        String url = getHttpHeader() + "wap/wangxiao/infoDetail?postId=" + postId;
        return url;
    }

    /**
     * 信息列表接口
     *
     * @param orgId
     * @param titleId
     * @return
     */
    public static String getInfolist(String orgId, String titleId) {
        // Like getInformation and getInfoDetailUrl, this sits under wap/wangxiao/ on the main site
        // header. titleId picks the column to list.
        return getHttpHeader() + "wap/wangxiao/infolist?orgId=" + orgId + "&titleId=" + titleId;
    }

    /**
     * 学霸闹钟列表
     *
     * @param orgId
     * @return
     */
    public static String alarmclocklist(String orgId) {
        return getHttpHeader() + "wap/wangxiao/alarmclocklist?orgId=" + orgId;
    }

    /**
     * 我的直播课程
     *
     * @param orgId
     * @return
     */
    public static String myLiveCourse(String orgId) {
        // This path sits directly under wap/, not under wap/wangxiao/ like the neighbouring pages.
        return getHttpHeader() + "wap/myLiveCourse?orgId=" + orgId;
    }

    /**
     * 工具页面的接口
     *
     * @param orgId
     * @return
     */
    public static String getCourse(String orgId) {
        return getHttpHeader() + "wap/wangxiao/courseindex?orgId=" + orgId;
    }

    /**
     * 信息标题栏目接口
     *
     * @param orgId
     * @return
     */
    public static String getHelpCenterTitleTop(String orgId) {
        return getHttpHeader() + "orgpost/getHelpCenterTitleTop?orgId=" + orgId;
    }

    /**
     * 信息列表接口
     *
     * @param orgId
     * @param titleId
     * @return
     */
    public static String getHelpCenterTitleList(String orgId, String titleId) {
        // This uses the orgpost path with an added titleId, pairing with getHelpCenterTitleTop,
        // which returns the columns for the same orgId.
        return getHttpHeader() + "orgpost/getHelpCenterTitleList?orgId=" + orgId + "&titleId=" + titleId;
    }

    public static final String customTask(String courseContentId) {
        // courseContentId is a String here, unlike the int ids in getBeginTestUrl, so any text,
        // including null, is appended verbatim.
        return getHttpHeader() + "wap/wangxiao/customTask?courseContentId=" + courseContentId;
    }

    // 获取所有的idc列表
    public static String getAllIdcParams() {
        // This reads HTTP_HEADER directly instead of calling getHttpHeader, so the IP switch has
        // no effect and the domain-based main header is always used.
        return HTTP_HEADER + "idcParams.do?action=getAllIdcParams";
    }

    // 检查so库是否需要更新
    public static String checkSoVersion() {
        // Like getAllIdcParams, this bypasses the IP switch by reading HTTP_HEADER directly.
        return HTTP_HEADER + "clientVersion.do?action=checkSoVersion";
    }

    /**
     * checkUsernameUrl and getCategory share this helper. It encodes in form style with UTF-8, so
     * "a b&c" becomes "a+b%26c". If encoding throws, the value is returned unchanged instead of
     * failing the URL build.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            return value;
        }
    }
}
