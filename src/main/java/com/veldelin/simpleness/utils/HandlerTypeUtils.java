/*
 * Holds public static final int codes for asynchronous data loads, login, chat, user info, course,
 * comment, update and exam results; the class has no methods. These are compile-time constants, so
 * callers get the values copied in and must be rebuilt after any value changes.
 */
package com.veldelin.simpleness.utils;

public class HandlerTypeUtils {
	/**异步获取数据成功**/
	public static final int HZ_HANDLER_TYPE_LOAD_DATA = 0;
	/**
	 * Load outcome codes run from 0 to 4, just below LOGIN_SUCCESS at 5 and the chat codes at 6
	 * and 7.
	 */
	public static final int HZ_HANDLER_TYPE_LOAD_DATA_FAIL = 1;
	public static final int HZ_HANDLER_TYPE_REFRESH = 2;
	public static final int HZ_HANDLER_FAIL_HTTP_EXCEPTION = 3;
	public static final int HZ_HANDLER_TYPE_LOAD_DATA_EMPTY = 4;
	
	/**验证登录成功**/
	public static final int LOGIN_SUCCESS = 5;
	
	public static final int CHAT_ACCEPT_FRIEND_MESSAGE_SUCCESS = 6;
	public static final int CHAT_SEND_FRIEND_MESSAGE_SUCCESS = 7;
	
	/**
	 * 200 stands apart from the 0–7 group and the 98–112 course range.
	 */
	public static final int GETUSERINFO_SUCCESS = 200;
	
	//异步获取课程信息成功
	public static final int ASC_LOAD_COURSE_INFO_SUCESS = 98;
	//异步获取课程信息失败
	public static final int ASC_LOAD_COURSE_INFO_FAIL = 99;
	
	//异步获取课程评论成功
	public static final int ASC_LOAD_COURSE_COMMENT_SUCESS = 100;
	//异步获取课程评论失败
	public static final int ASC_LOAD_COURSE_COMMENT_FAIL = 101;
	
	//异步保存课程评论成功
	public static final int ASC_SAVE_COURSE_COMMENT_SUCESS = 1000;
	//异步保存课程评论失败
	public static final int ASC_SAVE_COURSE_COMMENT_FAIL = 1001;
	//异步添加课程收藏成功
	public static final int ASC_ADD_COURSE_FAVORITE_SUCESS = 102;
	//异步添加课程收藏失败
	public static final int ASC_ADD_COURSE_FAVORITE_FAIL = 103;
	//异步获取课件url成功
	public static final int ASC_GET_COURSE_URL_SUCESS = 104;
	//异步获取课件url失败
	public static final int ASC_GET_COURSE_URL_FAIL = 105;
	
	//异步获取课程图片成功
	public static final int ASC_LOAD_COURSE_INFO_PIC_ICON_SUCESS = 106;
	//异步获取课程图片失败
	public static final int ASC_LOAD_COURSE_INFO_PIC_ICON_FAIL = 107;
	
	//异步检测新版本成功
	public static final int ASC_CHECK_UPDATE_SUCCESS = 108;
	//异步检测新版本失败
	public static final int ASC_CHECK_UPDATE_FAIL = 109;
	//无评论
	public static final int ASC_NO_COMMENT = 110;
	//异步获取考试参数成功
	public static final int ASC_GET_EXAM_PARAMETER_SUCCESS = 111;
	//异步获取考试参数失败
	public static final int ASC_GET_EXAM_PARAMETER_FAIL = 112;
	
	//课件全数据加载成功
	public static final int ASC_LOAD_COURSEWARE_INFO_SUCESS = 2001;
	
	/**
	 * The collect and comment-delete codes take 3001–3004, apart from the 1000-range and 2001
	 * codes above.
	 */
	public static final int ASC_CHANGE_COLLECT_COURSE_SUCESS = 3001;
	public static final int ASC_CHANGE_COLLECT_COURSE_FAIL = 3002;
	
	public static final int ASC_DELETE_COMMENT_SUCCESS = 3003;
	public static final int ASC_DELETE_COMMENT_FAIL = 3004;
	
	public static final int ASC_LOAD_COURSE_COMMENT_OVER = 101;
	
}
