/*
 * Checks for and downloads a newer app package as a started service, in two modes chosen by the
 * serviceType extra. In check mode it fetches update info on a pool thread and posts 108 or 109 to
 * handler. On success it compares version codes and opens UpdateDialog, reusing an earlier
 * download only if its version and signature pass. In update mode it shows an ongoing notification
 * and runs updateRunnable on its own thread, which streams the file through downloadUpdateFile,
 * rechecks the signature and posts to updateHandler to launch the installer or report failure;
 * onDestroy clears isDownLoad to stop the copy loop.
 */
package com.veldelin.simpleness.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.dialog.UpdateDialog;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.XmlUtil;
import com.veldelin.tbtifen2016.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * @ClassName: UpdateService
 * @Description: 更新客户端
 */
public class UpdateService extends Service {
    /**
     * 是否在'设置'页面启动的更新
     */
    private boolean isfromSetting = false;

    /**
     * Raw serviceType extra from the latest start request; only the check and update mode strings
     * trigger any work.
     */
    private String serviceType;

    public static final String UPDATE = "Update";

    private final String CHECK_UPDATE = "check_update";
    /**
     * Parsed update info filled by updateSoft; index 0 holds the server version code and index 3
     * the package file name, which updateData and updateDialog rely on.
     */
    private String[] update;
    private String apkName;
    private String appName;
    private PackageInfo pinfo = null;
    /**
     * Cleared only by onDestroy; downloadUpdateFile checks it after each read so destroying the
     * service stops the copy.
     */
    private boolean isDownLoad = true;
    private File updateDir = null;
    /**
     * Target file for the package, set either from the server file name in updateData or from the
     * apkName extra when a download starts without a prior check.
     */
    private File updateFile = null;
    private NotificationManager updateNotificationManager = null;
    private Notification.Builder builder = null;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;
    private RemoteViews mRemoteViews;
    private Thread thread;
    private AppContext appContext;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        isDownLoad = false;
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.d("UpdateService", "intent=" + intent);
        appName = this.getResources().getString(R.string.app_name);
        // A sticky restart delivers a null intent, and this guard makes such a restart do nothing.
        if (intent != null) {
            serviceType = intent.getStringExtra("serviceType");
            if (CHECK_UPDATE.equals(serviceType)) {
                isfromSetting = intent.getBooleanExtra("isfromSetting", false);
                try {
                    // If the lookup fails pinfo stays null, and updateData's read of versionCode
                    // then lands in its catch, which stops the service.
                    pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                updateSoft();

            } else if (UPDATE.equals(serviceType)) {
                apkName = intent.getStringExtra("apkName");
                // When a check already ran in this instance, the file chosen there is kept and
                // apkName only names the remote file.
                if (updateFile == null) { // 未经本服务检查更新（如启动页）直接下载时
                    updateDir = new File(Environment.getExternalStorageDirectory(), Global.downloadDir);
                    updateFile = new File(updateDir.getPath(), apkName);
                }
                mRemoteViews = new RemoteViews(this.getPackageName(), R.layout.update_progress);
                updateIntent = new Intent(this, UpdateService.class);
                // The tap intent targets this service class through getActivity, and the same
                // intent is later passed to stopService.
                updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
                updateNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                builder = new Notification.Builder(this);
                builder.setWhen(System.currentTimeMillis())
                        .setContentIntent(updatePendingIntent)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_launcher);
                builder.setContentTitle("正在下载").setTicker("开始下载");
                // Notification id 0 is shared by later progress updates, the failure notice and
                // the cancel calls.
                updateNotificationManager.notify(0, builder.build());
                // updateDialog reads this thread's state to tell whether a download is still
                // running.
                thread = new Thread(new updateRunnable());  //开启子线程下载新版本
                thread.start();
            }

        }
        return START_STICKY;

    }

    private void updateData() {
        try {
            int versionCode = pinfo.versionCode;
            // A missing or non-numeric entry throws here, and the catch below stops the service
            // instead of showing any dialog.
            int server_versionCode = Integer.parseInt(update[0]);

            if (versionCode < server_versionCode) {
                //获取当前SD卡存储路径，返回为File数据类型。
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    updateDir = new File(Environment.getExternalStorageDirectory(), Global.downloadDir);
                    // Without mounted external storage updateFile keeps its previous value,
                    // possibly null, and updateDialog then treats the package as not downloaded.
                    updateFile = new File(updateDir.getPath(), update[3]);
                }
                updateDialog();
            } else {
                if (isfromSetting) {
                    ToastUtils.makeTip(this, "当前已经是最新版本!", Toast.LENGTH_SHORT, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.stopSelf();
        }
    }

    /**
     * @Method: 更新versionCode信息的处理方法
     * @Description:
     */
    private void updateDialog() {
        appContext = (AppContext) getApplicationContext();
        // A thread still in RUNNABLE means an earlier download is copying, so only a toast is
        // shown.
        if (thread != null && thread.getState() == Thread.State.RUNNABLE) {
            ToastUtils.makeTip(appContext, "新版本正在下载中...", Toast.LENGTH_LONG, false);
        } else {
            boolean is_install = true;
            if (updateFile != null && updateFile.exists()) {
                // A stored file is installable only if its version code is at least the server's
                // and it carries this app's signature; otherwise it is deleted and the download
                // notification removed. For example, server version 12 with a stored file at 11
                // gives 11 < 12, so the file is discarded.
                if (apkInfo(updateFile.getAbsolutePath()) < Integer.parseInt(update[0])
                        || !hasSameSignature(updateFile.getAbsolutePath())) {
                    if (updateNotificationManager != null)
                        updateNotificationManager.cancel(0);
                    is_install = false;
                    updateFile.delete();
                }
            } else {
                is_install = false;
            }
            // UpdateDialog receives the raw update array, the install flag and the file URI;
            // FLAG_ACTIVITY_NEW_TASK is needed because a service has no activity task.
            Intent intent = new Intent(appContext, UpdateDialog.class);// 跳转
            intent.putExtra("updateContent", update);
            intent.putExtra("is_install", is_install);
            intent.setData(Uri.fromFile(updateFile));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UpdateService.this.startActivity(intent);
        }
    }

    /**
     * Returns the archive's version code, 0 when the file cannot be parsed, or -1 when reading
     * throws; both fallbacks are below any positive server version. It uses appContext, which
     * updateDialog sets first.
     */
    private int apkInfo(String absPath) {
        int vercode = -1;
        try {
            PackageManager pm = appContext.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES);
            vercode = pkgInfo != null ? pkgInfo.versionCode : 0;
        } catch (Exception e) {
        }
        return vercode;
    }

    private boolean hasSameSignature(String absPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(absPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Any missing signature data or a different package name counts as a mismatch.
            if (archive == null || archive.signatures == null || installed.signatures == null
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            Signature[] a = archive.signatures.clone();
            Signature[] b = installed.signatures.clone();
            // Requires at least one signature and the same signatures in the same order as the
            // installed app; any exception also yields false.
            return a.length > 0 && Arrays.equals(a, b);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs on the thread that created the service; 108 means update info was parsed, 109 means the
     * request returned no connection or threw.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 108: //检查完成
                    if (isfromSetting) {
                        DialogUtils.dismissLoading();
                    }
                    updateData();
                    break;
                case 109: //检查失败
                    if (isfromSetting) {
                        DialogUtils.dismissLoading();
                        ToastUtils.makeText(UpdateService.this, "检查失败", Toast.LENGTH_SHORT);
                    }
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @Method: 从网络获取更新信息
     * @Description:
     */
    public void updateSoft() {
        // The network request runs on a pool thread, and its result reaches the service only
        // through handler messages.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = HttpHelper.doCookieGetIS(UpdateService.this, "http://stat.vendor.example/client/android/customApps/app/update.xml");
                    if (conn != null) {
                        // update is written here on the pool thread and read on the handler thread
                        // once 108 is delivered.
                        update = XmlUtil.updateXml(conn);
                        handler.sendEmptyMessage(108);
                    } else {
                        handler.sendEmptyMessage(109);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(109);
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
            }
        });
    }

    /**
     * 开启子线程下载新版本 Runnable
     */
    class updateRunnable implements Runnable {
        /**
         * The message is obtained once when the runnable is built and reused for either outcome,
         * so it is sent at most once.
         */
        Message message = updateHandler.obtainMessage();

        public void run() {
            message.what = 1;//下载成功
            try {
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                }
                // 下载函数，apkName=apk路径名变量
                long downloadSize = downloadUpdateFile("http://stat.vendor.example/client/android/netschool/" + apkName, updateFile);
                if (downloadSize > 0) {
                    // A mismatch deletes the file and reaches the failure path through the thrown
                    // exception.
                    if (!hasSameSignature(updateFile.getAbsolutePath())) {
                        updateFile.delete();
                        throw new Exception("fail!");
                    }
                    // 下载完成通知安装
                    updateHandler.sendMessage(message);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                message.what = 2;//下载失败
                updateHandler.sendMessage(message);
            }
        }
    }

    /**
     * what 1 stops the service, clears notifications and opens the installer on the downloaded
     * file; what 2 turns the notification into a dismissible failure notice and stops the service.
     */
    private final Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    stopService(updateIntent);
                    updateNotificationManager.cancelAll(); //下载完成
                    ToastUtils.makeTip(getApplicationContext(), "下载完成！", Toast.LENGTH_SHORT, false); //提示下载完成
                    // 安装
                    Uri uri = Uri.fromFile(updateFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri,
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case 2:
                    builder.setOngoing(false).setAutoCancel(true);
                    builder.setContentTitle("下载失败!").setTicker("下载失败!");
                    updateNotificationManager.notify(0, builder.build());
                    stopService(updateIntent);
                    break;
            }
        }
    };


    /**
     * 下载apk移动端更新包
     *
     * @param url
     * @param apkFile
     * @return
     * @throws Exception
     */
    public long downloadUpdateFile(String url, File apkFile) throws Exception {
        // downloadCount counts progress notifications sent, totalSize counts bytes written, and
        // updateTotalSize is the server's Content-Length, -1 when unknown.
        int downloadCount = 0;
        int currentSize = 0;
        long totalSize = 0;
        int updateTotalSize = 0;
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL u = new URL(url);
            httpConnection = (HttpURLConnection) u.openConnection();
            httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
            if (currentSize > 0) {
                httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
            }
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(20000);
            updateTotalSize = httpConnection.getContentLength();
            // Only a 404 is turned into an exception here; other error codes fail when
            // getInputStream is called.
            if (httpConnection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            is = httpConnection.getInputStream();
            // Opened without append, so any earlier content is overwritten from the start.
            fos = new FileOutputStream(apkFile, false);
            byte[] buffer = new byte[4096];
            int readsize = 0;
            while ((readsize = is.read(buffer)) > 0) {
                // onDestroy clearing isDownLoad ends the loop after the current read, leaving a
                // partial file.
                if (!isDownLoad) {
                    break;
                }
                fos.write(buffer, 0, readsize);
                totalSize += readsize;
                // 进度每增加超过1%时更新一次通知
                if (updateTotalSize > 0 && ((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) - 1 > downloadCount)) {
                    downloadCount += 1;
                    builder.setContentTitle("正在下载：" + (totalSize * 100 / updateTotalSize) + "%");
                    updateNotificationManager.notify(0, builder.build());
                }
            }
        } finally {
            // Notifications are cancelled here only when the copy was stopped by onDestroy.
            if (!isDownLoad) {
                updateNotificationManager.cancel(0); //下载完成
                if (updateNotificationManager != null)
                    updateNotificationManager.cancelAll(); //下载完成，清除通知栏
            }
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        // Returns the bytes written, a partial count when the loop was stopped; exceptions
        // propagate after the finally block closes the connection and streams.
        return totalSize;
    }

    /**
     * Download folder relative to external storage, used by both updateData and onStartCommand.
     */
    public class Global {
        public static final String downloadDir = "netschool/download/";
    }
}
