package com.veldelin.simpleness.utils;

/**
 * 下载相关的常量：课件下载状态、失败原因和广播中的状态
 */
public interface DownloadConstant {
	/** 课件下载状态（DownloadItem.downloadStatu，也是广播中的 RealStatus） */
	int STATUS_DOWNLOADING = 0;// 正在下载（中断后也保持此状态，优先继续下载）
	int STATUS_WAIT = 1;// 等待下载
	int STATUS_PAUSE = 2;// 暂停
	int STATUS_ERROR = 3;// 下载失败
	int STATUS_COMPLETE = 4;// 下载完成
	int STATUS_NO_NETWORK = 5;// 无网络
	int STATUS_STOP = 6;// 停止（退出登录、暂停全部、服务结束）

	/** 课件类型（DownloadItem.coursewareType） */
	int COURSEWARE_VIDEO = 0;
	int COURSEWARE_DOCUMENT = 1;

	/** 下载失败的原因（DownloadItem.errorCode, AppContext.errorCode） */
	int ERROR_NETWORK = 1001;// 网络异常
	int ERROR_ADDRESS = 1002;// 取地址失败
	int ERROR_SERVER = 1003;// 服务器异常
	int ERROR_SPACE = 1004;// 空间不足
	int ERROR_UNKNOWN = 1005;// 未知错误
	int ERROR_AUTHORITY = 1006;// 没有权限
	int ERROR_NOT_EXIST = 1007;// 课件不存在
	int ERROR_CONVERTING = 1008;// 课件转换中
	int ERROR_CONVERT_FAIL = 1009;// 转换失败
	int ERROR_FILE_NOT_EXIST = 1010;// 文件不存在
	int ERROR_FILE_DAMAGED = 1011;// 文件损坏

	/** 下载完成的文档用 ASEncrypt 加密时的密码 */
	char ENCRYPT_PASSWORD = 'n';
}
