/*
 * Shows a study alarm with its text and time, a looping loading animation, and a detail button
 * that appears only when a post id is present. When opened from a push, it plays the default
 * notification sound on repeat for about two minutes. Every exit path goes through stopMusic.
 * Leaving while ExitAppUtils reports the user is not in the app starts MainActivity in a new task
 * before this screen finishes.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.tbtifen2016.R;

/**
 * @desc 学习闹钟
 * 
 */
public class AlarmClockActivity extends BaseActivity {
	private TextView title, back;
	private TextView txt_notice_content, txt_alarm_date;
	private Button btn_look_detail;
	private ImageView img_alarm_clock_loading;
	private AnimationDrawable animation;
	private MediaPlayer mp;
	private int playTimes = 0;	
	// 消息相关
	private Bundle bundle;
	private String postId, titleStr, noticeTime;
	/**
	 * Stays false when there are no extras, so no sound plays.
	 */
	private boolean isFromPush;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_alarm_clock);
		bundle = getIntent().getExtras();
		if (bundle != null) {
			postId = bundle.getString("postId");
			titleStr = bundle.getString("title");
			noticeTime = bundle.getString("time");
			isFromPush = bundle.getBoolean("isFromPush", false);
		}
		
		if (isFromPush) {
			// 从推送过来需要加载铃声
			initMusic();
		}
		
		// 不在应用内部,禁止掉左滑手势滑动效果
		if (!ExitAppUtils.getInstance().isInApp()) {
			getSwipeBackLayout().setEnableGesture(false);
		}
		
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopMusic();
	}

	/**
	 * @desc 初始化音乐
	 */
	private void initMusic() {
		// 首先判断当前是否正在播放,如果正在播放,先停止,再初始化音乐
		stopMusic();
		mp = new MediaPlayer();
		try {
			// 设置数据源
			mp.setDataSource(this,RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION));
			// prepare is synchronous, so start can follow directly; any failure is only printed
			// and the alarm shows silently.
			mp.prepare();
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// playTimes counts finished plays; the sound replays while the count is at
					// most 120000 ms divided by the clip length, using integer division. A 4000 ms
					// clip gives 30, so it plays 31 times (about 124 s), then the count resets to
					// 0.
					playTimes++;
					// 循环播放约2分钟
					if (playTimes <= (2*60*1000)/mp.getDuration()) {
						mp.seekTo(0);
						mp.start();	
					}else{
						playTimes=0;
					}
				} 
			});			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back both runs leave and still passes the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leave();
		}
		return super.onKeyDown(keyCode, event);
	}	

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("学习闹钟");
		back = (TextView) findViewById(R.id.drawable_left);
		back.setVisibility(View.VISIBLE);
		img_alarm_clock_loading = (ImageView) findViewById(R.id.img_alarm_clock_loading);
		animation = (AnimationDrawable) img_alarm_clock_loading.getDrawable();
		animation.start();
		
		txt_notice_content = (TextView) findViewById(R.id.txt_notice_content);
		txt_alarm_date = (TextView) findViewById(R.id.txt_alarm_date);
		btn_look_detail = (Button) findViewById(R.id.btn_look_detail);

		// A missing id or the literal text "null" hides the detail button.
		if (TextUtils.isEmpty(postId) || "null".equals(postId)) {
			btn_look_detail.setVisibility(View.GONE);
		} else {
			btn_look_detail.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		// 设置通知内容
		txt_notice_content.setText(titleStr);
		// 设置时间
		txt_alarm_date.setText("闹钟：" + noticeTime);
	}
	
	private void stopMusic() {
		// The null check makes repeated calls harmless, since leave and onDestroy both call this.
		// Resetting playTimes lets a later initMusic start a fresh two-minute cycle.
		if (null != mp) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.reset();
			mp.release();
			mp = null;
		}
		// 记录播放次数归0
		playTimes = 0;
	}

	private void leave(){
		// 不在应用内,返回主页界面
		if (!ExitAppUtils.getInstance().isInApp()) {
			Intent intent = new Intent(AlarmClockActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		stopMusic();
		finish();
	}
	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leave();
			}
		});
		btn_look_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network only a toast is shown; otherwise the sound stops before the
				// detail page opens.
				if (!UIUtils.isNetworkAvailable()) {
					ToastUtils.makeText(AlarmClockActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
				}else {
					if (!TextUtils.isEmpty(postId)) {
						stopMusic();
						Intent intent = new Intent(AlarmClockActivity.this, WebActivity.class);
						intent.putExtra("weburl", UrlHelper.getInfoDetailUrl(postId));
						intent.putExtra("pageType", 113);
						startActivity(intent);
					}
				}	
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The drawable animation stops while paused and restarts in onResume, which also runs
		// after the first start in initView.
		animation.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		animation.start();
	}
}
