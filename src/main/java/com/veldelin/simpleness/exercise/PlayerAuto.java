/*
 * Plays one audio URL at a time through a single shared MediaPlayer and reports to whichever
 * Handler last called updateData. updateData tears down any previous player and prepares the new
 * source on a pool thread. When preparation ends, isPausePlay starts playback and a one-second
 * timer task posts position and duration. After that, isPausePlay acts as a play/pause toggle,
 * while onCompletion, onError and onPause end playback. Handlers receive 997 when replaced, 998
 * when playback starts after preparing, 999 for progress and 1000 on completion.
 */
package com.veldelin.simpleness.exercise;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerAuto implements OnCompletionListener, OnErrorListener {
    private Context mContext;
    MediaPlayer mediaPlayer;
    private mTimerTask timerTask;
    private final Timer mTimer = new Timer();
    private Handler handler = null;
    private String autoUrl;
    /**
     * True from initMediaSource until preparation succeeds or fails. While it is set, updateData
     * and isPausePlay only show a loading tip.
     */
    private boolean isPreparing = false;
    /**
     * Set by onPause, so a player that finishes preparing later is released instead of started.
     */
    private boolean isLeavePage = false;

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialization prevents a second one.
     */
    private static class Inner {
        static PlayerAuto playerAuto = new PlayerAuto();
    }

    public static PlayerAuto getInstance() {
        return Inner.playerAuto;
    }

    public void updateData(Context context, String autoUrl, Handler handler) {
        mContext = context;
        if (!isPreparing) {
            this.autoUrl = autoUrl;
            // A different handler means another screen takes over. 997 tells the old handler
            // before it stops getting messages.
            if (this.handler != null && !this.handler.equals(handler)) {
                this.handler.sendEmptyMessage(997);
            }
            this.handler = handler;

            isLeavePage = false;
            initMediaSource();
        } else {
            ToastUtils.makeTip(mContext, "音频正在加载中", 0, false);
        }
    }

    public void initMediaSource() {
        isPreparing = true;
        final Uri mp3Uri = Uri.parse(autoUrl);
        // Stops and frees any previous player and its progress task, so only one source plays.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        mediaPlayer = new MediaPlayer();
        playMusic(mp3Uri);
    }

    private void playMusic(final Uri mp3Uri) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // prepare() blocks, so it runs on a pool thread rather than the caller's.
                    mediaPlayer.setDataSource(mContext, mp3Uri);
                    mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            try {
                                isPreparing = false;
                                // isPausePlay starts the now-idle player, or releases it if the
                                // page was left meanwhile. 998 is sent only when playback started.
                                if (isPausePlay()) {
                                    handler.sendEmptyMessage(998);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                isPreparing = false;
                                ToastUtils.makeText(mContext, "播放音频失败", Toast.LENGTH_SHORT);
                            }
                        }
                    });
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(PlayerAuto.this);
                    mediaPlayer.setOnErrorListener(PlayerAuto.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while setting the source or preparing frees the player and
                    // clears isPreparing, so a later call can retry.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    isPreparing = false;
                    ToastUtils.makeText(mContext, "播放音频失败", Toast.LENGTH_SHORT);
                }
            }
        });
    }


    /**
     * Returns true only when this call started playback. Pausing, releasing or a call blocked by
     * loading returns false.
     */
    public boolean isPausePlay() {
        boolean flag = false;
        if (!isPreparing) {
            if (mediaPlayer != null) {
                try {
                    if (!isLeavePage) {
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            // Resuming after a pause keeps the existing task. A fresh task fires
                            // at once and then every 1000 ms.
                            if (timerTask == null) {
                                timerTask = new mTimerTask();
                                mTimer.schedule(timerTask, 0, 1000);
                            }
                            flag = true;
                        } else {
                            mediaPlayer.pause();
                            flag = false;
                        }
                    } else {
                        // The page was left, so the player is freed instead of toggled.
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        if (timerTask != null) {
                            timerTask.cancel();
                            timerTask = null;
                        }
                    }
                } catch (IllegalStateException e) {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    ToastUtils.makeText(mContext, "播放音频失败", Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no player, e.g. after completion, the same URL is prepared again and
                // playback starts from onPrepared.
                timerTask = null;
                initMediaSource();
            }
        } else {
            ToastUtils.makeTip(mContext, "音频正在加载中", 0, false);
        }
        return flag;
    }

    class mTimerTask extends TimerTask {

        @Override
        public void run() {
            // Reads the field once because other threads may null it. On IllegalStateException it
            // releases the player only if the field still points to it.
            final MediaPlayer player = mediaPlayer;
            if(player != null) {
                try {
                    if (player.isPlaying()) {
                        Message msg = new Message();
                        Bundle data = new Bundle();

                        // Both values are milliseconds, sent as message 999 under the keys
                        // currentPosition and duration.
                        long currentPosition = player.getCurrentPosition();
                        long duration = player.getDuration();

                        AppLog.d("playAuto", "currentPosition = " + currentPosition);
                        data.putLong("currentPosition", currentPosition);
                        data.putLong("duration", duration);
                        msg.setData(data);
                        msg.what = 999;
                        handler.sendMessage(msg);
                    }
                } catch (IllegalStateException e) {
                    if (mediaPlayer == player) {
                        player.release();
                        mediaPlayer = null;
                    }
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Message message = new Message();
        // obj carries the duration, boxed as an Integer, before the player is released.
        message.obj = mediaPlayer.getDuration();
        message.what = 1000;
        handler.sendMessage(message);
        mediaPlayer.release();
        mediaPlayer = null;
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled. Returning false while the network is up makes
        // MediaPlayer call onCompletion next.
        boolean flag = true;
        if (!UIUtils.isNetworkAvailable()) {
            // 网络异常，请检查网络！
            ToastUtils.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_LONG);
        } else {
            flag = false;
        }
        return flag;
    }

    public void onPause() {
        // If preparation is still running, the player is left to onPrepared, which sees this flag
        // and releases it.
        isLeavePage = true;
        if (!isPreparing) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                if (timerTask != null) {
                    timerTask.cancel();
                }
            }
        }
    }

}
