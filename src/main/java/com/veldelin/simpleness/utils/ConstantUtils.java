/*
 * Shared constants for the app: broadcast action strings, intent extra keys, Handler message
 * codes, splash display codes and submission state codes.
 */
package com.veldelin.simpleness.utils;

/**
 * 字符串提示实体
 * 
 */
public class ConstantUtils {

    /**
     * The two action strings share a prefix but differ, so a receiver that filters on one does not
     * get the other.
     */
    public static final String SUBMIT_STATE_ACTION = "com.veldelin.simpleness.submitstate";//创建自定义广播 意图

    public static final String PICTURE_SUBMIT_STATE_ACTION = "com.veldelin.simpleness.picture_submitstate";//创建自定义广播 意图

    public  static final  int displaySplashImg = 233;  //显示启动页图片
    public  static final  int displayCustomSplashImg = 244;  //显示自定义启动页图片

    /**
     * These keys are not final, so any code can reassign them while the app runs.
     */
    public static String examPaperType = "examPaperType";

    public static String isfromAnswerResult = "isfromAnswerResult";  //是否从答案的跳转

    public static String isCorrect = "isCorrect"; //答案是正确还是错误

    public static String examItemPosition = "examItemPosition";

    public static final String MSG_UPDATE_FAIL = "msg.update.fail";

    /**
     * Submission states run 0 to 3 in order, and these are also reassignable at runtime.
     */
    public static int unSubmit=0;  //没提交
    public static int submission=1;//阅卷中
    public static int submitSuccess=2;//阅卷中（成功）
    public static int submitFial=3;//阅卷中（失败）

    /**
     * COLLECT is not final, unlike the ORGANIZATION codes below it.
     */
    public static int COLLECT = 234;

    public static final int ORGANIZATION_SUCCESS = 66;


    public static final int ORGANIZATION_FAIL = 67;

    /**
     * Codes for a Handler message's what field; all are distinct, and login failure is the only
     * negative one.
     */
    public static class HandlerConstance{

        // 消息体常量
        public static final int LOGIN_SUCCESS = 1;
        public static final int LOGIN_FAIL = -1;
        public static final int GET_USERINFO_SUCCESS = 2;
        public static final int GET_USERINFO_FAIL = 3;
        public static final int LOAD_NETSCHOOL_LIST_SUCCESS = 4;
        public static final int LOAD_NETSCHOOL_LIST_FAIL = 5;
        public static final int TESTCARD_SUCCESS = 6;			//获取试卷内容
        public static final int TESTNAME_SUCCESS = 7;			//获取试卷名称
        public static final int TESTNAME_FAIL = 8;				//获取试卷名称失败
        public static final int GET_PERFECT_INFO = 9;			//获取完善信息相关信息
    }

    /**
     * 空请求头
     */
    public static final String USER_AGENT = "";
}
