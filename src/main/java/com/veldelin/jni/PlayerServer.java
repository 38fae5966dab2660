package com.veldelin.jni;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.NativeUtils;

import java.io.File;

/**
 * PlayerServer native interface
 *
 */
public class PlayerServer {
    /**
     * Set after the load attempt whether or not it succeeded, so a failed Exception is never
     * retried in this process; an UnsatisfiedLinkError is an Error, not caught below, and leaves
     * this false.
     */
    private static boolean isLoad = false; // 标记是否已load
    /**
     * Created eagerly; getInstance always returns this one object, and its context argument only
     * drives the first library load.
     */
    private static PlayerServer instance = new PlayerServer();
    private CallbackDownloadingListener mCallbackDownloadingListener;
    private CallbackSpeedTestListener mCallbackSpeedTestListener;

    /**
     * 获取单例对象
     */
    public static PlayerServer getInstance(AppContext context) {
        // 初始化load库
        initLoadLibrary(context);
        return PlayerServer.instance;
    }

    /**
     * 初始化load库，优先加载本地目录中的so文件，不存在时加载内置库
     */
    private static void initLoadLibrary(AppContext context) {
        if (!isLoad) {
            try {
                NativeUtils so = NativeUtils.getInstance();
                System.out.println("开始loadLibrary");
                // A .so file in the NativeUtils directory takes precedence over the bundled
                // library; System.loadLibrary("PlayerServer") is used only when that file is
                // absent.
                String absolutePath = so.getSoAbsolutePath(context) + File.separator + so.fileName;
                File file = new File(absolutePath);
                if (!file.exists()) {
                    System.loadLibrary("PlayerServer");
                } else {
                    System.load(absolutePath);
                }
                System.out.println("loadLibrary完成");
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("jni调用失败");
            }
            isLoad = true;
        }
    }

    /**
     * 下载回调函数
     *
     * @param nTaskID    当前任务ID
     * @param code       状态码
     * @param nPercent   百分比
     * @param nFileSize  文件总byte
     * @param nDownSize  当前下载byte
     * @param nSpeed     当前下载速度
     */
    public void onStatusChange(int nTaskID, int code, int nPercent, int nFileSize, int nDownSize, int nSpeed) {
        // The sizes arrive as int, so values above 2147483647 bytes (about 2 GiB) cannot be
        // reported; the listener's long parameters only widen them.
        AppLog.e("onStatusChange", "cookie=" + nTaskID + ",code=" + code + ",progress=" + nPercent + ",fileSize=" + nFileSize + ",downloaded=" + nDownSize + ",speed=" + nSpeed);
        // The listener is optional; with none set, the status is only logged.
        if (mCallbackDownloadingListener != null) {
            mCallbackDownloadingListener.onCallbackDownloading(nTaskID, code, nPercent, nFileSize, nDownSize, nSpeed);
        }
    }

    // //////////////////////////////下载

    /**
     * 下载回调
     */
    public interface CallbackDownloadingListener {
        public void onCallbackDownloading(int nTaskID, int code, int nPercent, long nFileSize, long nDownSize, int nSpeed);
    }

    /**
     * 下载回调
     */
    public void setOnCallbackDownloadingListener(CallbackDownloadingListener mCallbackDownloadingListener) {
        // Only one listener is held: a new call replaces the previous one, and null removes it.
        this.mCallbackDownloadingListener = mCallbackDownloadingListener;
    }

    public native int closeDown();

    /**
     * 启动播放服务函数
     *
     * @param nPort     监听端口
     * @param nMaxCount 同时下载任务数
     * @param strDir    下载存储本地路径
     */
    public native int openServer(int nPort, int nMaxCount, String strDir);

    /**
     * 设置服务起始端口号函数
     *
     * @param nStart 设置服务起始端口号
     */
    public native int setServerPort(int nStart, String strDir);

    public native int closeServer(int nPort);

    /**
     * 增加下载任务函数
     *
     * @param strUrlList    下载地址
     * @param type          类型
     * @param strSavePath   保存的文件夹路径
     * @param strPicUrl     图片路径
     */
    public native int addDown(String strUrlList, long type, String strSavePath, String strPicUrl);

    /**
     * 停止下载任务函数
     *
     * @param nID 任务ID
     */
    public native int stopDown(long nID);

    /**
     * 查询任务状态
     *
     * @return 返回json数组
     */
    public native String queryDown();

    /**
     * 准备播放
     *
     * @param strFileDir 文件夹名
     * @param nPos       起始播放位置
     * @param nPlayMax   播放列表数量
     */
    public native int prepairLocal(String strFileDir, long nPos, int nPlayMax);

    /**
     * 开始播放函数
     *
     * @param strLivName 播放列表文件名
     * @param nPos       开始播放位置
     */
    public native int playLocal(String strLivName, long nPos);

    /**
     * 关闭一个播放列表
     *
     * @param strLivName 播放列表文件名
     */
    public native int closeLocal(String strLivName);

    /**
     * 关闭所有播放列表
     */
    public native int closePlayLocal();

    // ////////////////////////////////测速

    public interface CallbackSpeedTestListener {
        public void onCallbackSpeedTest(String strUrl);
    }

    public void setOnCallbackSpeedTestListener(CallbackSpeedTestListener mCallbackSpeedTestListener) {
        this.mCallbackSpeedTestListener = mCallbackSpeedTestListener;
    }

    /**
     * 开始测速函数
     *
     * @param strUrl1      国内地址
     * @param strUrl2      国外地址
     * @param nMaxVideoCnt 播放的视频数量
     * @param nMaxSpeed    测速的最大字节数
     * @param strPic       预览图
     */
    public native int SpeedTest(String strUrl1, String strUrl2, int nMaxVideoCnt, int nMaxSpeed, String strPic);

    /**
     * 关闭测速函数
     */
    public native int SpeedClose();

    /**
     * 测速回调
     *
     * @param strUrl 最好的地址
     */
    public void onSpeedTest(String strUrl) {
        // The listener is optional; with none set, the result is dropped.
        if (mCallbackSpeedTestListener != null) {
            mCallbackSpeedTestListener.onCallbackSpeedTest(strUrl);
        }
    }
}
