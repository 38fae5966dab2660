// Stand-in for ijkplayer's wiget.media.MediaController: a bar with a play/pause button and the play time, shown and hidden over the video.
package tv.danmaku.ijk.media.player.wiget.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MediaController extends FrameLayout {

	private static final int DEFAULT_TIMEOUT = 3000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final TextView mPauseButton;
	private final TextView mTime;
	private VideoView mPlayer;
	private boolean mShowing;
	private OnPlayStateChangerListener mOnPlayStateChangerListener;
	private OnShownListener mShownListener;
	private OnHiddenListener mHiddenListener;

	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public MediaController(Context context) {
		super(context);
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0x99000000);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		mPauseButton = new TextView(context);
		mPauseButton.setTextColor(Color.WHITE);
		mPauseButton.setPadding(pad, pad, pad, pad);
		mPauseButton.setText("播放");
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
			}
		});
		mTime = new TextView(context);
		mTime.setTextColor(Color.WHITE);
		mTime.setPadding(pad, pad, pad, pad);
		mTime.setText("00:00/00:00");
		bar.addView(mPauseButton);
		bar.addView(mTime);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setVisibility(GONE);
	}

	/** The bar lies over the bottom of the anchor (inside it when it is a layout, else beside it in its parent). */
	public void setAnchorView(View view) {
		detach();
		ViewGroup host = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
		if (host instanceof FrameLayout) {
			host.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		} else {
			host.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/** Shows the bar; while the video plays it hides again after a few seconds. */
	public void show() {
		refresh();
		if (!mShowing) {
			mShowing = true;
			setVisibility(VISIBLE);
			if (mShownListener != null) {
				mShownListener.onShown();
			}
		}
		mHandler.removeCallbacks(mFadeOut);
		if (mPlayer != null && mPlayer.isPlaying()) {
			mHandler.postDelayed(mFadeOut, DEFAULT_TIMEOUT);
		}
	}

	public void hide() {
		mHandler.removeCallbacks(mFadeOut);
		if (mShowing) {
			mShowing = false;
			setVisibility(GONE);
			if (mHiddenListener != null) {
				mHiddenListener.onHidden();
			}
		}
	}

	boolean isShowing() {
		return mShowing;
	}

	void setPlayer(VideoView player) {
		mPlayer = player;
		refresh();
	}

	/** Taken off the screen when the video gets another controller. */
	void detach() {
		mHandler.removeCallbacks(mFadeOut);
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	void refresh() {
		if (mPlayer == null) {
			return;
		}
		mPauseButton.setText(mPlayer.isPlaying() ? "暂停" : "播放");
		mTime.setText(StringUtils.generateTime(mPlayer.getCurrentPosition()) + "/" + StringUtils.generateTime(mPlayer.getDuration()));
	}

	/** The listener hears of the press before the player changes state. */
	private void doPauseResume() {
		if (mOnPlayStateChangerListener != null) {
			mOnPlayStateChangerListener.onPlayState();
		}
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			} else {
				mPlayer.start();
			}
		}
		if (mOnPlayStateChangerListener != null) {
			mOnPlayStateChangerListener.onView();
		}
		show();
	}

	public void setOnPlayStateChanger(OnPlayStateChangerListener l) {
		mOnPlayStateChangerListener = l;
	}

	public void setOnShownListener(OnShownListener l) {
		mShownListener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		mHiddenListener = l;
	}

	public interface OnPlayStateChangerListener {
		void onPlayState();

		void onView();
	}

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}
}
