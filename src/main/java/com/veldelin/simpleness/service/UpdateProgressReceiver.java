/*
 * Relays download broadcasts to callbacks: onReceive reads the action, pulls progress or status
 * extras using the key constants declared here, and hands them to the listener registered through
 * the matching setter. Progress broadcasts go to UpdateProgressListener and UI-status broadcasts
 * go to UpdateUIListener, so each listener must be set before its kind of broadcast arrives.
 */
package com.veldelin.simpleness.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.veldelin.simpleness.activity.LoginActivity;

/**
 * @ClassName: UpdateProgressReceiver
 * @Description: 更新进度
 */
public class UpdateProgressReceiver extends BroadcastReceiver {

    /**
     * Extra keys a sender must use when filling these broadcasts; each missing extra is read as 0
     * or false.
     */
    public static final String MESSAGE_TOTAL = "TotalSize";

    public static final String MESSAGE_DONE = "DoneSize";

    public static final String MESSAGE_SPEED = "DownSpeed";

    public static final String MESSAGE_REAL_STATUS = "RealStatus";

    public static final String MESSAGE_IS_COMPLETE = "DownloadComplete";

    public static final String MESSAGE_COURSEWAREID = "CoursewareId";

    /**
     * 更新进度
     */
    private UpdateProgressListener mUpdateProgressListener;

    /**
     * 更新UI
     */
    private UpdateUIListener mUpdateUIListener;


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("==receiver==", action);
        // Actions are compared against constants on LoginActivity; any other action is logged and
        // otherwise ignored.
        if (action.equals(LoginActivity.VOICE_DOWNLOAD_UPDATE_RECEIVER)) {
            long total = intent.getLongExtra(MESSAGE_TOTAL, 0);
            long done = intent.getLongExtra(MESSAGE_DONE, 0);
            // The value stored under the speed key is delivered as realStatus, while the
            // real-status key feeds the separate status argument.
            int realStatus = intent.getIntExtra(MESSAGE_SPEED, 0);
            boolean isComplete = intent.getBooleanExtra(MESSAGE_IS_COMPLETE, false);
            int status = intent.getIntExtra(MESSAGE_REAL_STATUS, 0);
            int coursewareId = intent.getIntExtra(MESSAGE_COURSEWAREID, 0);

            UpdateProgress(context, total, done, realStatus, isComplete, status, coursewareId);

        } else if (action.equals(LoginActivity.VOICE_DOWNLOAD_UPDATE_UI_RECEIVER)) {
            int status = intent.getIntExtra(MESSAGE_REAL_STATUS, 0);

            UpdateUI(context, status);

        }
    }

    /**
     * 更新下载进度
     *
     * @param context
     * @param total
     * @param done
     * @param realStatus
     * @param isComplete
     */
    private void UpdateProgress(Context context, long total, long done, int realStatus, boolean isComplete, int status, int coursewareId) {
        // Calls straight through to the registered listener, so a receiver with no progress
        // listener set cannot handle a progress broadcast.
        mUpdateProgressListener.updateProgress(total, done, realStatus, isComplete, status, coursewareId);
    }

    /**
     * 设置更新下载进度监听
     *
     * @param updateProgressListener
     */
    public void setDownloadProgressListener(UpdateProgressListener updateProgressListener) {
        mUpdateProgressListener = updateProgressListener;
    }

    /**
     * 更新UI
     *
     * @param context
     * @param status
     */
    private void UpdateUI(Context context, int status) {
        // Same pass-through as UpdateProgress, for the listener set by setDownloadUIListener.
        mUpdateUIListener.updateUI(status);
    }

    /**
     * 设置UI改变监听
     *
     * @param updateUIListener
     */
    public void setDownloadUIListener(UpdateUIListener updateUIListener) {
        mUpdateUIListener = updateUIListener;
    }

    /**
     * @ClassName: UpdateUIListener
     */
    public interface UpdateUIListener {
        public void updateUI(int status);
    }

    /**
     * @ClassName: UpdateProgressListener
     */
    public interface UpdateProgressListener {
        public void updateProgress(long total, long done, int realStatus, boolean isComplete, int status, int coursewareId);
    }
}
