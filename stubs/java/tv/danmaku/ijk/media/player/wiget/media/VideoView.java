// Stand-in for ijkplayer's wiget.media.VideoView: opens the path or URL, measures it, and plays it by the clock (no picture or sound).
package tv.danmaku.ijk.media.player.wiget.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoView extends FrameLayout {

	/** Nominal bitrate: 64 kbit/s, so the duration in ms is the size in bytes / 8. */
	private static final int BYTES_PER_SECOND = 8000;
	private static final int TICK_MS = 1000;
	private static final int MEDIA_ERROR_UNKNOWN = 1;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final TextView mStatus;
	private final IMediaPlayer mPlayer = new IMediaPlayer() {
		@Override
		public void seekTo(long msec) {
			VideoView.this.seekTo(msec);
		}
	};

	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private IMediaPlayer.OnInfoListener mOnInfoListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;
	private MediaController mMediaController;
	private String mUserAgent;

	/** Counts the opens, so that a late answer for an older path is dropped. */
	private int mOpenSerial;
	private boolean mPrepared;
	private boolean mPlaying;
	/** Whether playback should run once prepared: set by setVideoPath and start, cleared by pause. */
	private boolean mTargetPlaying;
	private boolean mRendered;
	private int mDuration = -1;
	private int mPosition;
	private String mState = "";

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mPlaying) {
				return;
			}
			mPosition = Math.min(mPosition + TICK_MS, mDuration);
			if (mPosition >= mDuration) {
				mPlaying = false;
				mTargetPlaying = false;
				setState("播放完毕");
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mPlayer);
				}
				return;
			}
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(mPlayer, 100);
			}
			setState("正在播放");
			mHandler.postDelayed(this, TICK_MS);
		}
	};

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		mStatus = new TextView(context);
		mStatus.setTextColor(Color.WHITE);
		addView(mStatus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setUserAgent(String userAgent) {
		mUserAgent = userAgent;
	}

	/** Opens an http(s) URL or a local file or folder on a worker thread, then reports prepared and plays. */
	public void setVideoPath(final String path) {
		stopPlayback();
		mTargetPlaying = true;
		final int serial = mOpenSerial;
		final String userAgent = mUserAgent;
		setState("正在加载");
		new Thread(new Runnable() {
			@Override
			public void run() {
				long length;
				try {
					length = measure(path, userAgent);
				} catch (IOException e) {
					e.printStackTrace();
					length = -1;
				}
				final long size = length;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (serial == mOpenSerial) {
							onOpened(size);
						}
					}
				});
			}
		}).start();
	}

	private static long measure(String path, String userAgent) throws IOException {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() >= 400) {
				conn.disconnect();
				throw new IOException("HTTP " + conn.getResponseCode() + " " + path);
			}
			InputStream in = conn.getInputStream();
			long total = 0;
			byte[] buf = new byte[16384];
			int n;
			// The whole response body is read to the end before the video counts as prepared.
			// ijkplayer, by contrast, streams the source and reports prepared once it has read
			// enough to begin decoding.
			while ((n = in.read(buf)) != -1) {
				total += n;
			}
			in.close();
			conn.disconnect();
			return total;
		}
		File file = new File(path.startsWith("file://") ? path.substring(7) : path);
		if (file.isDirectory()) {
			long total = 0;
			File[] files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				total += files[i].length();
			}
			return total;
		}
		if (!file.isFile()) {
			throw new FileNotFoundException(path);
		}
		return file.length();
	}

	private void onOpened(long size) {
		if (size <= 0) {
			setState("无法播放");
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mPlayer, MEDIA_ERROR_UNKNOWN, 0);
			}
			return;
		}
		// Unlike ijkplayer, which reads the duration from the stream itself, this stub derives it
		// from the byte count alone. For example, 1,000,000 bytes gives 1,000,000 * 1000 / 8000 =
		// 125,000 ms, so two sources of the same size get the same length whatever they hold.
		mDuration = (int) Math.min(Integer.MAX_VALUE, size * 1000 / BYTES_PER_SECOND);
		mPrepared = true;
		setState("已暂停");
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(mPlayer);
		}
		if (mTargetPlaying) {
			start();
		}
	}

	public void setMediaController(MediaController controller) {
		if (mMediaController != null && mMediaController != controller) {
			mMediaController.detach();
		}
		mMediaController = controller;
		if (controller != null) {
			controller.setPlayer(this);
		}
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void start() {
		mTargetPlaying = true;
		if (!mPrepared || mPlaying) {
			return;
		}
		// Starting again after the end plays from the beginning.
		if (mPosition >= mDuration) {
			mPosition = 0;
		}
		mPlaying = true;
		setState("正在播放");
		if (!mRendered) {
			mRendered = true;
			if (mOnInfoListener != null) {
				mOnInfoListener.onInfo(mPlayer, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
			}
		}
		mHandler.removeCallbacks(mTick);
		mHandler.postDelayed(mTick, TICK_MS);
	}

	public void pause() {
		mTargetPlaying = false;
		if (mPlaying) {
			mPlaying = false;
			mHandler.removeCallbacks(mTick);
			setState("已暂停");
		}
	}

	public void seekTo(long msec) {
		long max = mDuration >= 0 ? mDuration : Integer.MAX_VALUE;
		mPosition = (int) Math.max(0, Math.min(msec, max));
		setState(mState);
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public int getCurrentPosition() {
		return mPosition;
	}

	/** -1 until prepared. */
	public int getDuration() {
		return mDuration;
	}

	public void stopPlayback() {
		mOpenSerial++;
		mHandler.removeCallbacks(mTick);
		mPrepared = false;
		mPlaying = false;
		mTargetPlaying = false;
		mRendered = false;
		mDuration = -1;
		mPosition = 0;
		setState("已停止");
	}

	/** A touch shows or hides the controller. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null) {
			if (mMediaController.isShowing()) {
				mMediaController.hide();
			} else {
				mMediaController.show();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(String state) {
		mState = state;
		if (mPrepared) {
			mStatus.setText(state + " " + StringUtils.generateTime(mPosition) + "/" + StringUtils.generateTime(mDuration));
		} else {
			mStatus.setText(state);
		}
		if (mMediaController != null) {
			mMediaController.refresh();
		}
	}
}
