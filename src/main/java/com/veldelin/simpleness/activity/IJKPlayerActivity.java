package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.jni.PlayerServer;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.IDCParams;
import com.veldelin.simpleness.entity.SyncCourceProgress;
import com.veldelin.simpleness.exercise.MultiplechoiceActivity_Playing;
import com.veldelin.simpleness.exercise.TestPaper;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DensityUtil;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.tbtifen2016.R;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.wiget.media.MediaController;
import tv.danmaku.ijk.media.player.wiget.media.VideoView;

/**
 * The activity is its own click, gesture, touch and player-error listener. The GestureDetector
 * callbacks are fed only through onTouch on the scroll frame.
 */
public class IJKPlayerActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener, IMediaPlayer.OnErrorListener {
	
	private Context                                           mContext;
	private VideoView                                         mVideoview;
	private DisplayMetrics                                    mDisplayMetrics;
	private ImageView                                         orgLogo;
	private ImageView                                         mImg_back;

	private TextView                                          mTitle;
	private TextView                                          mVideo_pb_tv;
	private TextView 										  marquee;
	private RelativeLayout                                    mTitle_layout;
	private LinearLayout                                      mVideo_pb;
	private String                                            url;
	private String											  username;
	private int                                               accountid;
	private String                                            video_title;
	/**
	 * Read by NetworkReceiver: when true and the net state turns to 1, playback pauses and the
	 * continue/stop dialog is shown.
	 */
	private boolean                                           isPrompt;// 是否允许，提示
	private TextView 										  schedule_tv;
	private ImageView 										  schedule_img,volume_img;
	/**
	 * Music-stream range read once in initVideo; onScroll uses it as the upper bound and as the
	 * divisor for the percent label.
	 */
	private int			 								      maxVolume;
	private int 											  currentVolume;
	private AudioManager 									  audioManager;
	// 标记前后移动还是声音
	private static final int								  GESTURE_MODIFY_PROGRESS = 1;
	private static final int 								  GESTURE_MODIFY_VOLUME = 2;
	private static final int								  GESTURE_MODIFY_BRIGHT =3 ;
	/**
	 * Both steps are in dp and are converted with DensityUtil.dip2px. A single scroll event must
	 * travel at least this far before the position moves by 2000 ms or the volume by one unit.
	 */
	private static final float 								  STEP_PROGRESS = 2f; // 设定进度滑动时的步长，避免每次滑动都改变，导致改变过快
	private static final float 								  STEP_VOLUME = 2f;
	/**
	 * Filled by the one-shot global layout listener in initVideo and zero until that first layout
	 * pass. They are used for the left/right fifths in onScroll and as the brightness divisor.
	 */
	private int 											  playerWidth,playerHeigh;
	private LinearLayout 									  volume_layout,brightness_layout; // 控制播放器中间音量显示效果
	private LinearLayout 									  schedule_layout; // 控制播放器中间时间进度显示效果
	private TextView 										  volume_tv,brightness_tv;
	private FrameLayout                                       scroll;
	
	
	private GestureDetector gestureDetector;
	
	private String TAG = "ijk=====";
	private String 											  marqueeColor;
	/**
	 * Set when the no-network dialog sends the user to Wi-Fi settings. onResume turns it into
	 * isContinuePlay, and onPrepared clears it after playback restarts.
	 */
	private boolean                                           isNoNetBack=false;
	//发送学习进度
	public static final int 								  PROGRESS_SEND = 55;
	//学习时长计时
	public static final int 								  PROGRESS_CACULATE = 56;
	/**
	 * Sent from mTimerTask's timer thread so the "switching source" text is shown on the UI
	 * thread.
	 */
	public static final int                                   ENTREGE_FUENTE_DE_VIDEO = 57;
	public static final int BUFFER_TIMEPO_TIME = 10000;
	//关闭播放页面时的结果码
	public static final int PLAYER_FINISH = 5000;
	//time send to server
	public static final int TIME_INTERVAL_SEND = 360000;
	
	/**
	 * Set in onDown and cleared at the end of onScroll, so the gesture kind and the brightness
	 * base are chosen only on the first scroll event of each touch.
	 */
	private boolean firstScroll = false;  //每次触屏只执行一次
	/**
	 * Window brightness captured at the first brightness scroll; later events add the whole drag
	 * distance to this base instead of adding up deltas.
	 */
	private float mBrightness = -1f; // 亮度
	/**
	 * -1 means no pending seek; onPrepared seeks to any other value once and then resets it.
	 */
	private long seekPosition = -1;
	public long mDuration;//视频的总长度
	private int                                      		      playerFontSize;
	private boolean                                           showMarquee;
	private boolean                                           showOrgLogo;
	private String                                            orgLogoUrl;
	private int                                           	  orgLogoLocation;
	private boolean                                           isStop;
	private Animation                                         translateAnimation;
    private SyncCourceProgress                                courceProgress;
    /**
     * Playback position in ms. It is sampled on buffering updates and in onPause, moved by seek
     * gestures, and used by onPrepared to resume after a re-prepare.
     */
    private Long                                              currentPosition = 0L;
    private boolean                                           isPlayFinish,isPause,isContinuePlay;
    private mTimerTask 										  timerTask;
    private Timer 											  mTimer=new Timer();
    //IDC动态线路
    private String                                            authority;
    private MediaController 								  mediaController;
    AppContext 										          appContext;
    private DialogUtils 									  dialogUtils;
    private NetworkReceiver 								  networkReceiver;
    private BroadcastReceiver  								  netBroadcastReceiver;
    /**
     * Stays -1 until closePlay stores a PlayerServer close result, so onDestroy repeats closePlay
     * only while nothing has been stored.
     */
    private int                                               closePlay = -1;
    /**
     * Port returned by PlayerServer.openServer; only positive values count as an open server, both
     * in onPostExecute and in closePlay.
     */
    private int                                               serverPort;
    //机构logo的位置
    public static final int ORGLOGOLOCATION_TOP_LEFT = 0;
    public static final int ORGLOGOLOCATION_TOP_RIGTH = 1;
    public static final int ORGLOGOLOCATION_BOTTOM_LEFT = 2;
    public static final int ORGLOGOLOCATION_BOTTOM_RIGTH = 3;
    /**
     * Keeps its value between touches, so a vertical first scroll in the middle fifth of the width
     * reuses the previous touch's gesture kind.
     */
    private int                                               GESTURE_FLG;
    public static boolean 						              isDecode;
    private DisplayImageOptions                               options;
	private final ImageLoader                                 imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keep-screen-on and fullscreen flags are added before setContentView so the first layout
		// already uses the full window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮。
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示
		setContentView(R.layout.video_view);
		mContext = this;
		appContext = (AppContext)getApplication();
		initVideo();
	}
	
	private void initVideo(){
		isDecode = false;
		gestureDetector = new GestureDetector(mContext,this);
		// initIntent must run before initView, because initView reads video_title, showOrgLogo,
		// orgLogoLocation and orgLogoUrl.
		initIntent();
		initView();
		//加速连接后的播放地址
		handleUrlAddress();
		scroll = (FrameLayout)findViewById(R.id.scroll);
		// A long-clickable view consumes ACTION_DOWN even though onDown returns false, so the
		// later MOVE events still reach onTouch and the GestureDetector.
		scroll.setLongClickable(true);
		gestureDetector.setIsLongpressEnabled(true);
		scroll.setOnTouchListener(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
		// 获取系统最大音量
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 获取当前值 
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Width and height are unknown until layout. The listener removes itself on its first
		// call, so the sizes are captured only once.
		ViewTreeObserver viewTreeObserver = mVideoview.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mVideoview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				playerWidth = mVideoview.getWidth();
				playerHeigh = mVideoview.getHeight();
			}
		});
		initAnimation();
		AppLog.e( "==IJK =", url);
		// The connectivity receiver is registered only when the net state is not 0 at start;
		// onError and onDestroy unregister it.
		if (UIUtils.getNetState() != 0) {
			networkReceiver = new NetworkReceiver();
			registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		}
	}

	/**
	 * 加速Url连接
	 */
	private void handleUrlAddress(){
		// The extension check is case-sensitive and matches only ".mp4" and ".MP4". Any other url
		// containing "http" is proxied through the local server, and everything else is treated as
		// a downloaded file.
		if (url.endsWith(".mp4") || url.endsWith(".MP4")) {//直接播放地址
			playVideo(url);
		}else {
			//处理非.mp4格式的文件
			if(url.contains("http")){
				//在线文件
				final String directory = SpUtils.getInstance(IJKPlayerActivity.this).get("downloadPath", Environment.getExternalStorageDirectory().getPath()) + "/" + "netschool" + "/";
				// handleUrlAddress can run again from the speed-test callback or the dialog OK
				// button, so any server from an earlier run is closed before a new one is opened.
				if (serverPort > 0) {
					PlayerServer.getInstance(appContext).closeServer(serverPort);
				}
				serverPort = PlayerServer.getInstance(appContext).openServer(0, 0, directory);
				new AsyncTask<Void, Void, String>(){
					@Override
					protected String doInBackground(Void... params) {
						try {
							URL urlAddress = new URL(url);
							int port = urlAddress.getPort();
							if(port == -1 || port == 0 || port == 80){
								port = 80;
							}
							authority = urlAddress.getAuthority();
							if (!TextUtils.isEmpty(SpUtils.getInstance(IJKPlayerActivity.this).get("bestIDCUrl", ""))) {
								authority = SpUtils.getInstance(IJKPlayerActivity.this).get("bestIDCUrl", "");
								url = url.replace(urlAddress.getAuthority(), authority);
							}
							PlayerServer.getInstance(appContext).setServerPort(port, authority);
							return authority;
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Any exception ends in a null result, which makes onPostExecute show the
						// error toast and close the player.
						return null;
					}
					protected void onPostExecute(String result) {
						if (result != null && serverPort > 0) {
							playVideo(url.replace(result, "127.0.0.1:" + serverPort));
						} else {
							ToastUtils.makeText(IJKPlayerActivity.this, "播放地址异常，无法播放，请稍后再试", Toast.LENGTH_SHORT);
							finishSelf();
						}
					};
				}.execute();
			}else{
				//本地已下载文件
				new AsyncTask<Void, Void, Integer>() {
					@Override
					protected Integer doInBackground(Void... params) {
						// Without a courceProgress entry nothing is prepared, and the null result
						// closes the player.
						Integer prepairLocal = null;
						if (courceProgress != null) {
							AppLog.d(TAG, "downloadItem/" + "id"+courceProgress.id);
							prepairLocal = PlayerServer.getInstance(appContext).prepairLocal(url, courceProgress.id, 1);
						}
						return prepairLocal;
					}
					protected void onPostExecute(Integer result) {
						if (result != null) {
							// After a successful prepare the original local path is played
							// unchanged.
							playVideo(url);
						} else {
							ToastUtils.makeText(IJKPlayerActivity.this, "播放地址异常，无法播放，请稍后再试", Toast.LENGTH_SHORT);
							finishSelf();
						}
					};
				}.execute();
			}
		}
	}
	
	/**
	 * Speed-tests the cached IDC routes from the "idcParams" JSON and stores the fastest one as
	 * bestIDCUrl, then re-runs handleUrlAddress. It is only reached from mTimerTask.
	 */
	private void getIDCUrl(){
		//根据缓存的IDC线路测速
		if (!TextUtils.isEmpty(SpUtils.getInstance(IJKPlayerActivity.this).get("idcParams", ""))) {
			IDCParams idcParams = JsonParse.parseAllIDCParams(SpUtils.getInstance(IJKPlayerActivity.this).get("idcParams", ""));
			if (idcParams != null && idcParams.isSuccess()) {
				StringBuilder listAddress = new StringBuilder();
				// The route type is chosen by the first matching substring, in the order bgp, cnc,
				// tel, cmcc, edu, with everything else counted as other.
				int ISP = IDCParams.AS_OTHER_IDC;
				for (IDCParams.IDCBean idcBean : idcParams.getIdcBeanList()) {
					if(idcBean.getIdc().contains("bgp")){
						ISP = IDCParams.AS_BGP_IDC;
					}else if(idcBean.getIdc().contains("cnc")){
						ISP = IDCParams.AS_CNC_IDC;
					}else if(idcBean.getIdc().contains("tel")){
						ISP = IDCParams.AS_TEL_IDC;
					}else if(idcBean.getIdc().contains("cmcc")){
						ISP = IDCParams.AS_CMCC_IDC;
					}else if(idcBean.getIdc().contains("edu")){
						ISP = IDCParams.AS_EDU_IDC;
					}else{
						ISP = IDCParams.AS_OTHER_IDC;
					}
					// Entries are joined as url|type|url|type. The separator is left off for any
					// bean whose idcFullname equals that of the last bean, so the string does not
					// end with "|".
					if(!idcBean.getIdcFullname().equals(idcParams.getIdcBeanList().get(idcParams.getIdcBeanList().size() - 1).getIdcFullname())){
						listAddress.append(idcBean.getIdcUrl()).append("|").append(ISP).append("|");
					}else{
						listAddress.append(idcBean.getIdcUrl()).append("|").append(ISP);
					}
				}
				PlayerServer.getInstance(appContext).SpeedTest(url, listAddress.toString().replace("http://", "").replace("/", ""), idcParams.getIdcBeanList().size(), 5000, "onSpeedTest");
				PlayerServer.getInstance(appContext).setOnCallbackSpeedTestListener(new PlayerServer.CallbackSpeedTestListener() {
					@Override
					public void onCallbackSpeedTest(String idcUrl) {
						AppLog.d(TAG, "idcUrl = " + idcUrl);
						// A null result keeps any previously stored bestIDCUrl; either way the
						// address is rebuilt below.
						if(idcUrl != null){
							if (!TextUtils.isEmpty(SpUtils.getInstance(IJKPlayerActivity.this).get("bestIDCUrl", ""))) {
								SpUtils.getInstance(IJKPlayerActivity.this).remove("bestIDCUrl");
							}
							SpUtils.getInstance(IJKPlayerActivity.this).put("bestIDCUrl", idcUrl);
						}
						// The timer task is cancelled before handleUrlAddress so the switch does
						// not fire again while the new source loads.
						if(timerTask != null){
							timerTask.cancel();
							timerTask = null;
						}
						handleUrlAddress();
						PlayerServer.getInstance(appContext).SpeedClose();
					}
				});
			}
		}
	}
	
	/**
	 * Runs on the Timer thread: it stops playback, posts the "switching source" message to the UI
	 * thread, and starts the IDC speed test.
	 */
	class mTimerTask extends TimerTask{
		@Override
		public void run() {
			AppLog.d(TAG, "start Task ... ");
			mVideoview.stopPlayback();
			handler.sendEmptyMessage(ENTREGE_FUENTE_DE_VIDEO);
			getIDCUrl();
		}
	}
	
	/**
	 * Runs after onCreate sets appContext. With no userInfo, accountid stays 0 and username stays
	 * null, which leaves the marquee text empty.
	 */
	private void initIntent(){
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		if (appContext.userInfo != null) {
			accountid = appContext.userInfo.accountid;
			username = appContext.userInfo.username;
		}
		isPrompt = intent.getBooleanExtra("isPrompt", false);
		video_title = intent.getStringExtra("video_title");
		//默认为44号字体
		playerFontSize = intent.getIntExtra("marqueeFontSize", 44);
		marqueeColor = intent.getStringExtra("marqueeColor");
		showMarquee = intent.getBooleanExtra("showMarquee", true);
		showOrgLogo = intent.getBooleanExtra("showOrgLogo", false);
		orgLogoUrl = intent.getStringExtra("orgLogoUrl");
		//视频logo的位置上左，上右，下左，下右
		orgLogoLocation = intent.getIntExtra("orgLogoLocation", 1);
		courceProgress = (SyncCourceProgress) intent.getSerializableExtra("aynccourceprogress");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * 播放视频 <BR>
	 *    1、初始化MediaController。<BR>
	 *	   2、设置准备、出错、缓冲、信息和播放完成的监听。<BR>
	 *     3、有学习进度时定时发送进度。<BR>
	 * @param urlAddress 视频地址
	 */
	private void playVideo(String urlAddress) {
		// After a completed play the next prepare starts from 0 instead of the stored end
		// position.
		if(isPlayFinish){
			currentPosition = 0L;
			isPlayFinish = false;
		}
		mVideoview.setUserAgent(HttpHelper.getUserAgent(IJKPlayerActivity.this));
		mVideoview.setVideoPath(urlAddress);
		// A new controller is created on every playVideo call, so all controller listeners are
		// registered again below and in setOnTitleListener.
		mediaController = new MediaController(mContext);
		mVideoview.setMediaController(mediaController);
		mediaController.setAnchorView(mVideoview);
		mVideoview.setOnErrorListener(this);
		mVideoview.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				mediaController.show();
				if(seekPosition != -1){
					mp.seekTo(seekPosition);
					seekPosition = -1;
				}
				// After a pause or re-prepare, playback returns to currentPosition and then starts
				// only if isContinuePlay is set; otherwise it stays paused at that point.
				if (isPause) {
					Log.e("==ispause", "=======");
					if (isPlayFinish) {
						mp.seekTo(currentPosition);
						mVideoview.pause();
					}
					if (isContinuePlay) {
						mp.seekTo(currentPosition);
						mVideoview.start();
						isNoNetBack = false;
					} else {
						mp.seekTo(currentPosition);
						mVideoview.pause();
					}
				}
			}
		});

		// A playing state marks the video as paused and stops time counting; a non-playing state
		// clears isPause and isPlayFinish and resumes counting.
		mediaController.setOnPlayStateChanger(new MediaController.OnPlayStateChangerListener() {
			@Override
			public void onPlayState() {
				if (mVideoview.isPlaying()) {
					isPause = true;
					isCaculate = false;
				}else{
					isPause = false;
					isPlayFinish = false;
					isCaculate = true;
				}
			}
			@Override
			public void onView() {
				
			}
		});
		
		mVideoview.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
			
			@Override
			public void onBufferingUpdate(IMediaPlayer mp, int percent) {
				//text显示加载缓存进度条
				mVideo_pb_tv.setText(percent+"%");
				// The position is sampled on each buffering update, so a later re-prepare can
				// resume close to where playback was.
				currentPosition = (long) mVideoview.getCurrentPosition();
			}
		});
		mVideoview.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				Log.e("==ijk", "oninfo==" + what);
				switch (what) {
				case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
					mVideo_pb.setVisibility(View.VISIBLE);
					mVideo_pb_tv.setVisibility(View.VISIBLE);
					// Stalled buffering does not count as study time.
					isCaculate = false;
					break;
				case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
	            	// Removing the pending tick before sending a new one keeps a single one-second
	            	// loop running; otherwise each rendering or buffering-end event would add a
	            	// loop and count faster.
	            	handler.removeMessages(PROGRESS_CACULATE);
	            	handler.sendEmptyMessage(PROGRESS_CACULATE);
	            	isCaculate = true;
	                mVideo_pb.setVisibility(View.GONE);
					mVideo_pb_tv.setVisibility(View.GONE);
					mVideo_pb_tv.setText("0%");
					break;
				case 10002:
					mVideo_pb.setVisibility(View.GONE);
					mVideo_pb_tv.setVisibility(View.GONE);
					mVideo_pb_tv.setText("0%");
					break;
				default:
					break;
				}
				return false;
			}
		});
		mVideoview.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				isCaculate = false;
				isPlayFinish = true;
				isPause = true;
				mTitle_layout.setVisibility(View.VISIBLE);
				// The position is set to the video length so a later resume in onPrepared seeks to
				// the end rather than to a stale position.
				currentPosition = mDuration;
				mediaController.show();
				// 课中测验：播放完后，该课件有测验题时进入答题
				if (courceProgress != null) {
					startTestDuringCourse();
				}
			}
		});

		setOnTitleListener();
		if (courceProgress != null) {
			// Reporting only happens when a progress entry came with the intent.
			handler.sendEmptyMessageDelayed(PROGRESS_SEND, TIME_INTERVAL_SEND);
		}
	}

	/**
	 * 设置监听当视频出现标题栏和隐藏的时候<BR>
	 * 出现显示标题栏，隐藏不显示标题栏。<BR>
	 */
	private void setOnTitleListener() {
		// Must run after mediaController is created in playVideo, because the title bar follows
		// the controller's shown and hidden events.
		mediaController.setOnShownListener(new MediaController.OnShownListener() {
			@Override
			public void onShown() {
				mTitle_layout.setVisibility(View.VISIBLE);
			}
		});
		mediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {
			@Override
			public void onHidden() {
				mTitle_layout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 初始化相关资源 。<BR>
	 */
	private void initView() {
		mVideoview = (VideoView) findViewById(R.id.videoview);
		mVideo_pb = (LinearLayout) findViewById(R.id.video_pb);
		orgLogo = (ImageView) findViewById(R.id.orgLogo);
		mTitle_layout = (RelativeLayout) findViewById(R.id.title_layout);
		mImg_back = (ImageView) findViewById(R.id.img_back);
		mVideo_pb_tv = (TextView) findViewById(R.id.video_pb_tv);
		marquee = (TextView) findViewById(R.id.marquee);
		// This title id comes from the org.xwalk.core R class, not from the app's own R.
		mTitle = (TextView) findViewById(org.xwalk.core.R.id.title);
		mTitle.setText(video_title);
		// 声音相关的布局
		volume_layout = (LinearLayout) findViewById(R.id.volume_layout);
		volume_tv = (TextView) findViewById(R.id.volume_tv);
		volume_img = (ImageView) findViewById(R.id.volume_img);
		// 亮度相关的布局
		brightness_layout = (LinearLayout) findViewById(R.id.brightness_layout);
		brightness_tv = (TextView) findViewById(R.id.brightness_tv);
		// 进度相关的布局
		schedule_layout = (LinearLayout) findViewById(R.id.schedule_layout);
		schedule_img = (ImageView) findViewById(R.id.schedule_img);
		schedule_tv = (TextView) findViewById(R.id.schedule_tv);
		// The loading view stays visible until the first rendering-start or buffering-end info
		// hides it.
		mVideo_pb.setVisibility(View.VISIBLE);

		mImg_back.setOnClickListener(this);
		if (showOrgLogo) {
			// The cast requires the logo's parent to be a RelativeLayout; the 30 margins are raw
			// pixels, not dp.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)orgLogo.getLayoutParams();
			switch (orgLogoLocation) {
			case ORGLOGOLOCATION_TOP_LEFT:
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.leftMargin = 30;
				lp.topMargin = 30;
				break;
			case ORGLOGOLOCATION_TOP_RIGTH:
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.rightMargin = 30;
				lp.topMargin = 30;
				break;
			case ORGLOGOLOCATION_BOTTOM_LEFT:
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.leftMargin = 30;
				lp.bottomMargin = 30;
				break;
			case ORGLOGOLOCATION_BOTTOM_RIGTH:
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.rightMargin = 30;
				lp.bottomMargin = 30;
				break;

			default:
				break;
			}
			orgLogo.setLayoutParams(lp);
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.color.transparent)
			.showImageForEmptyUri(R.color.transparent)
			.imageScaleType(ImageScaleType.EXACTLY)
			.showImageOnFail(R.color.transparent)
			.displayer(new SimpleBitmapDisplayer())
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true).build();
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			// The options show a transparent placeholder while loading and on an empty or failed
			// uri, and cache the image in memory and on disc.
			imageLoader.displayImage(orgLogoUrl, orgLogo, options);
			orgLogo.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 为 移动的水印做动画效果  <BR>
	 */
	private void initAnimation() {
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// heightPixels must be at least 2, or nextInt or the modulo below fails.
		int max = mDisplayMetrics.heightPixels;
		Random random = new Random();
		// nextInt(max) gives 0..max-1, and % (max-1) folds max-1 back to 0; with max 1920, s falls
		// in 0..1918.
		int s = random.nextInt(max) % (max - 1);
		// The marquee moves in absolute pixels from the left edge to the screen width while moving
		// down to row s, taking 20 seconds per pass and repeating.
		translateAnimation = new TranslateAnimation(-0.1f, mDisplayMetrics.widthPixels, 0.1f, s);
		translateAnimation.setDuration(20000);
		translateAnimation.setRepeatCount(Integer.MAX_VALUE);
	}
	
	/**
	 * Seconds of counted playback not yet reported; sendStudyProgress subtracts what it sent.
	 */
	public long time_study = 0;
	public boolean isCaculate = true;
	/**
	 * Created during activity construction on the main thread, so every message here runs on the
	 * UI thread.
	 */
	private final Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_SEND:
				if (courceProgress != null) {
					sendStudyProgress(false);
				}
				break;
			case PROGRESS_CACULATE:
				if(isCaculate){
					time_study += 1;
				}
				// The tick re-posts itself every second whether or not it counted; isCaculate only
				// decides if the second is added. onStop removes the loop.
				sendEmptyMessageDelayed(PROGRESS_CACULATE, 1000);
				break;
			case ENTREGE_FUENTE_DE_VIDEO:
				mVideo_pb.setVisibility(View.VISIBLE);
				mVideo_pb_tv.setVisibility(View.VISIBLE);
				mVideo_pb_tv.setText("切换视频源...");
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Reports time_study for courceProgress only when it is above zero. sendTime takes a snapshot,
	 * and only that amount is subtracted, so seconds counted during the network call stay in
	 * time_study; for example 360 sent while 5 more accrue leaves 5.
	 */
	private void sendStudyProgress(boolean isStop){
		if (courceProgress != null && time_study > 0) {
			courceProgress.setStudyTime(""+time_study);
			final long sendTime = time_study;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", courceProgress.id);
			jsonObject.put("type", courceProgress.type);
			jsonObject.put("uuid",courceProgress.uuid);
			jsonObject.put("studyTime", courceProgress.studyTime);
			jsonObject.put("isPdf", courceProgress.isPdf);
			final String courseProgressString = JSONObject.toJSONString(jsonObject);
			// The cache key is per account, for example "42_courceProgress_list", and holds
			// comma-joined JSON objects that are not yet sent.
			final String lastCourseProgressString = SpUtils.getInstance(appContext).get(accountid+"_courceProgress_list", "");
			// The network path needs a real uuid (not null, "" or "null") and an available
			// network; otherwise the else branch caches the entry.
			if (courceProgress.getUuid() != null && (!courceProgress.getUuid().equals("")) && (!courceProgress.getUuid().equals("null")) && UIUtils.isNetworkAvailable()) {
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						try {
							String sent;
							// With an empty cache the single entry is still wrapped in brackets,
							// so the server always receives a JSON array.
							if (lastCourseProgressString == null || "".equals(lastCourseProgressString)) {
								sent = HttpHelper.doCookieGet(appContext, UrlHelper.studyProgressForClientURL+"?result="+URLEncoder.encode("["+courseProgressString+"]", "UTF-8"));
							}else {
								// Cached entries and the new one go out as one JSON array,
								// URL-encoded as UTF-8. For example, cache "{a},{b}" plus "{c}"
								// becomes "[{a},{b},{c}]". Success clears the cache; failure
								// writes the earlier cache back with the current entry appended.
								sent = HttpHelper.doCookieGet(appContext, UrlHelper.studyProgressForClientURL+"?result="+URLEncoder.encode("["+lastCourseProgressString+","+courseProgressString+"]", "UTF-8"));
							}
							// A null reply is treated as a failure, so the catch block keeps the
							// entry in the cache.
							if (sent == null) {
								throw new Exception("study progress not sent");
							}
							SpUtils.getInstance(appContext).put(accountid+"_courceProgress_list", "");//post成功之后将本地缓存状态数组清空
						} catch (Exception e) {
							e.printStackTrace();
							SpUtils.getInstance(appContext).put(accountid+"_courceProgress_list", (lastCourseProgressString == null || "".equals(lastCourseProgressString)) ? courseProgressString : lastCourseProgressString+","+courseProgressString);//post失败之后将本次进度追加到本地缓存，下一次整合在一起
						}
						// The subtraction is posted to the UI thread, where the tick handler also
						// updates time_study.
						handler.post(new Runnable() {
							@Override
							public void run() {
								time_study = time_study - sendTime;
							}
						});
						// From onStop, counting stays off once this send finishes.
						if (isStop) {
							isCaculate = false;
						}
					}
				});
			}else {
				// When offline, or when the uuid is null, "" or "null", the entry is appended to
				// the per-account cache as a comma-separated list for the next online send.
				// The cached seconds are subtracted from time_study in this branch.
				time_study = time_study - sendTime;
				if (lastCourseProgressString == null || "".equals(lastCourseProgressString)) {//本地为空
					SpUtils.getInstance(appContext).put(accountid+"_courceProgress_list", ""+courseProgressString);
				}else {
					SpUtils.getInstance(appContext).put(accountid+"_courceProgress_list", lastCourseProgressString+","+courseProgressString);
				}
			}
		}
	}

	/**
	 * 取该课件的课中测验（试卷id和能否跳过），再取试卷的题目，有题目时打开答题页面
	 */
	private void startTestDuringCourse() {
		// Runs on the thread pool. It asks for this courseware's in-course tests by id and type,
		// uses only the first one, loads its paper, and opens the answer page on the UI thread
		// when the paper has at least one question. Any failure is only logged.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String json = HttpHelper.doCookieGet(appContext, UrlHelper.getTestDuringCourseUrl
							+ "&id=" + courceProgress.id + "&type=" + courceProgress.type);
					// The response is read as result.list; an empty list means there is no test
					// and nothing opens.
					org.json.JSONArray tests = new org.json.JSONObject(json).getJSONObject("result").getJSONArray("list");
					if (tests.length() == 0) {
						return;
					}
					org.json.JSONObject test = tests.getJSONObject(0);
					// canSkipTest defaults to true when the field is absent.
					final boolean canSkipTest = test.optBoolean("canSkipTest", true);
					final TestPaper testPaper = JsonParse.CourseTestInfoJson(HttpHelper.doCookieGet(appContext,
							UrlHelper.findQuestionsWithOutAuthUrl + "&paperId=" + test.optString("paperId")));
					// Single, multiple and judge questions are added up, with a null group counted
					// as 0; 3 single, no multiple and 2 judge give 5.
					int count = (testPaper.getSingleList() == null ? 0 : testPaper.getSingleList().getExercisesContentList().size())
							+ (testPaper.getMultipleList() == null ? 0 : testPaper.getMultipleList().getExercisesContentList().size())
							+ (testPaper.getJudgeList() == null ? 0 : testPaper.getJudgeList().getExercisesContentList().size());
					if (count > 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(IJKPlayerActivity.this, MultiplechoiceActivity_Playing.class);
								intent.putExtra("testPaper", testPaper);
								intent.putExtra("canSkipTest", canSkipTest);
								startActivity(intent);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!showMarquee){
			marquee.setVisibility(View.GONE);
		}else{
			marquee.setText(username);
			// Integer math: a font size of 44 becomes 13 and 30 becomes 8 (390/44).
			marquee.setTextSize(playerFontSize*13/44);
			// "0x" is turned into "#", so "0xFF0000" becomes "#FF0000", and an empty colour gives
			// white. Other formats make parseColor throw.
			marquee.setTextColor(Color.parseColor(StringUtils.isEmpty(marqueeColor) ? "#FFFFFF" : marqueeColor.replace("0x", "#")));
			marquee.setAnimation(translateAnimation);
		}
		if (isPause && mediaController != null) {
			mediaController.show();
		}
		// An online address with no network opens the no-network dialog on every resume.
		if(url.contains("http") && !UIUtils.isNetworkAvailable()){
			setDialog(0);
		}
		if(UIUtils.isNetworkAvailable() && UIUtils.getNetState() == 2 && dialogUtils != null && dialogUtils.isShowing()){
			dialogUtils.dismiss();
		}
		// Coming back from Wi-Fi settings makes the next onPrepared start playback instead of
		// staying paused.
		if (isNoNetBack) {
			isContinuePlay = true;
		}
		Log.e("==", "onresume--isContinuePlay = " + isContinuePlay);
		Log.e("==", "onresume--isNoNetBack = " + isNoNetBack);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// No time is counted while the activity is in the background.
		isCaculate=false;
		if (mVideoview != null) {
			// The play state is remembered so onPrepared can start again, or stay paused, after a
			// re-prepare.
			isContinuePlay = mVideoview.isPlaying();
			isPause = true;
			mVideoview.pause();
			mTitle_layout.setVisibility(View.VISIBLE);
			if (mediaController != null) {
				mediaController.show();
			}
			// A finished video keeps the end position set in onCompletion.
			if (!isPlayFinish) {
				// 记录播放位置
				currentPosition = (long) mVideoview.getCurrentPosition();
			}
			// 释放内存
			System.gc();
			Log.e("==ijk", "isContinuePlay= " + isContinuePlay);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(mVideoview != null){
			isStop = true;
			// The tick loop stops here and restarts only on the next rendering-start or
			// buffering-end info.
			handler.removeMessages(PROGRESS_CACULATE);
			if (courceProgress != null) {
				sendStudyProgress(true);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped when finishSelf or onBackPressed already stored a close result.
		if (closePlay == -1) {
			closePlay();
		}
		mTimer.cancel();
		if (mVideoview != null) {
			mVideoview.stopPlayback();
		}
		// onError may have unregistered the receiver and set the field to null already.
		if(networkReceiver != null){
			unregisterReceiver(networkReceiver);
		}
	}
	
	private void closePlay(){
		// A direct .mp4 address opens no PlayerServer resource, so there is nothing to close.
		// Local files use closeLocal, and online addresses close the server only if it was opened.
		if(!(url.endsWith(".mp4") || url.endsWith(".MP4"))){
			if(!url.contains("http")){
				closePlay = PlayerServer.getInstance(appContext).closeLocal(url);
			}else{
				if(serverPort > 0){
					closePlay = PlayerServer.getInstance(appContext).closeServer(serverPort);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:// 返回
			finishSelf();
			break;

		default:
			break;
		}
	}
	/**
	 * Releases the PlayerServer resource before finishing and returns PLAYER_FINISH as the result
	 * code; onBackPressed does the same steps inline.
	 */
	private void finishSelf(){
		closePlay();
		setResult(PLAYER_FINISH);
		finish();
	}
	@Override
	public void onBackPressed() {
		closePlay();
		setResult(PLAYER_FINISH);
		finish();
	}
	
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Marks the next onScroll as the first one of this touch.
		firstScroll = true;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// e1 is the down event, so mOldX and mOldY are where the touch started, in view
		// coordinates; y is the current screen Y.
		float mOldX = e1.getX();
		float mOldY = e1.getY();
		int y = (int) e2.getRawY();

		if (firstScroll) {
			// Horizontal or equal movement means seeking. Vertical movement means volume right of
			// 3/5 of the width and brightness left of 2/5; with a width of 1000, x>600 is volume
			// and x<400 is brightness.
			if (Math.abs(distanceX) >= Math.abs(distanceY)) { // 改变进度
				GESTURE_FLG = GESTURE_MODIFY_PROGRESS;
				schedule_layout.setVisibility(View.VISIBLE);
				volume_layout.setVisibility(View.GONE);
				brightness_layout.setVisibility(View.GONE);
			} else {
				if (mOldX > playerWidth * 3.0 / 5) {
					// 音量
					volume_layout.setVisibility(View.VISIBLE);
					brightness_layout.setVisibility(View.GONE);
					schedule_layout.setVisibility(View.GONE);
					GESTURE_FLG = GESTURE_MODIFY_VOLUME;
				} else if (mOldX < playerWidth * 2.0 / 5) {
					// 亮度
					volume_layout.setVisibility(View.GONE);
					schedule_layout.setVisibility(View.GONE);
					brightness_layout.setVisibility(View.VISIBLE);
					GESTURE_FLG = GESTURE_MODIFY_BRIGHT;
				}
			}
		}

		// 如果每次触摸屏幕后第一次scroll是调节音量，那之后的scroll事件都处理音量调节，直到离开屏幕执行下一次操作
		if (GESTURE_FLG == GESTURE_MODIFY_PROGRESS) {
			// In GestureDetector, distanceX is the previous X minus the current X, so a positive
			// value means the finger moved left and steps back 2000 ms; from 1500 ms that gives 0.
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				// 手势向左移动
				if (distanceX >= DensityUtil.dip2px(this, STEP_PROGRESS)) {
					schedule_img.setImageResource(R.drawable.player_back);
					if (currentPosition > 2000) {
						currentPosition -= 2000;
					} else {
						currentPosition = 0L;
					}
				}
				// 手势向右移动
				else if (distanceX <= -DensityUtil.dip2px(this, STEP_PROGRESS)) {
					schedule_img.setImageResource(R.drawable.player_forward);
					// Moving right adds 2000 ms but stays within 2000 ms of the end; 30000 becomes
					// 32000.
					if (currentPosition < (mVideoview.getDuration() - 2000)) {
						currentPosition += 2000;
					} else {
						currentPosition = (long)(mVideoview.getDuration() - 2000);
					}
				}
				// Covers videos shorter than 2000 ms, where the end bound is negative.
				if (currentPosition < 0) {
					currentPosition = 0L;
				}
				// The player seeks on every step, not only when the finger lifts.
				mVideoview.seekTo(currentPosition);
				schedule_tv.setText(tv.danmaku.ijk.media.player.wiget.media.StringUtils.generateTime(currentPosition) + "/" + tv.danmaku.ijk.media.player.wiget.media.StringUtils.generateTime(mVideoview.getDuration()));
			}
		} else if (GESTURE_FLG == GESTURE_MODIFY_VOLUME) {
			// The volume is read again on each event so changes made with the hardware keys are
			// kept.
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				// 上划增加音量
				if (distanceY >= DensityUtil.dip2px(mContext, STEP_VOLUME)) {
					if (currentVolume < maxVolume) {
						currentVolume++;
					}
					volume_img.setImageResource(R.drawable.player_volume);
				} else if (distanceY <= -DensityUtil.dip2px(mContext, STEP_VOLUME)) {
					// 下滑降低音量
					if (currentVolume > 0) {
						currentVolume--;
					}
					if (currentVolume == 0) {
						volume_img.setImageResource(R.drawable.player_silence);
					}
				}
				// Integer percent of the stream maximum; 7 of 15 shows 46.
				int percentag = (currentVolume * 100) / maxVolume;
				volume_tv.setText(percentag + "");
				// 变更声音
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			}
		} else if (GESTURE_FLG == GESTURE_MODIFY_BRIGHT) {
			if (firstScroll) {
				mBrightness = getWindow().getAttributes().screenBrightness;
			}
			WindowManager.LayoutParams lpa = getWindow().getAttributes();
			// The base captured at the start plus the total upward drag over the player height;
			// base 0.5 and 300 px up on 1080 px gives about 0.78, shown as 77%.
			lpa.screenBrightness = mBrightness + (mOldY - y) / playerHeigh;
			// Kept within 0.01 to 1.0 before it is applied to the window.
			if (lpa.screenBrightness > 1.0f) {
				lpa.screenBrightness = 1.0f;
			} else if (lpa.screenBrightness < 0.01f) {
				lpa.screenBrightness = 0.01f;
			}
			getWindow().setAttributes(lpa);
			brightness_tv.setText(((int) (lpa.screenBrightness * 100)) + "%");
		}
		firstScroll = false;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Lifting the finger hides all three overlays; the event is still passed to the detector.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			schedule_layout.setVisibility(View.GONE);
			brightness_layout.setVisibility(View.GONE);
			volume_layout.setVisibility(View.GONE);
		}
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		// The receiver is removed first so a network change cannot open a dialog for a failed
		// player.
		mTitle_layout.setVisibility(View.VISIBLE);
		if(networkReceiver != null){
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		// For other errors only addresses containing "http" close the player, with a toast chosen
		// by network state; for others just the title bar is shown. Returning true marks the error
		// as handled.
		if (what != IMediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
			if (url.contains("http")) {
				if (UIUtils.isNetworkAvailable()) {
					ToastUtils.makeText(appContext, "服务器异常！", Toast.LENGTH_LONG);
					finishSelf();
				}else {
					ToastUtils.makeText(appContext, "网络异常，请检查您的网络！", Toast.LENGTH_LONG);
					finishSelf();
				}
			}
		} else {
			ToastUtils.makeText(appContext, "服务器异常！", Toast.LENGTH_LONG);
			finishSelf();
		}
		return true;
	}
	
	/**
	 * 0 shows the no-network texts and 1 shows the continue/stop texts; other values leave all
	 * three texts null. A dialog that is already showing only gets its texts updated.
	 */
	private void setDialog(int getNetState) {
		String dialogOK = null;
		String dialogcancel= null;
		String dialogtext= null;
		if (getNetState == 0) {
			dialogOK = "去设置";
			dialogcancel = "退出";
			dialogtext = "网络异常,请检查您的设置";
		}
		if (getNetState == 1) {
			dialogOK="继续播放";
			dialogcancel="停止播放";
			dialogtext=getResources().getString(R.string.network_mobile_tips);
		}
		if (dialogUtils != null && dialogUtils.isShowing()) {
			dialogUtils.setDialog_ok(dialogOK);
			dialogUtils.setDialog_cancel(dialogcancel);
			dialogUtils.setDialog_text(dialogtext);
		}else {
			dialogUtils = new DialogUtils(this, R.style.dialog_user);
			dialogUtils.setDialog_ok(dialogOK);
			dialogUtils.setDialog_cancel(dialogcancel);
			dialogUtils.setDialog_text(dialogtext);
			dialogUtils.setCanceledOnTouchOutside(false);
			dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back on the dialog closes both the dialog and the player; returning false
					// leaves the key to the dialog's default handling as well.
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							dialogUtils.dismiss();
							finishSelf();
							break;
						default:
							break;
						}
					}
					return false;
				}
			});
			dialogUtils.setOnCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogUtils.dismiss();
					finishSelf();
				}
			});
			dialogUtils.setOnOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogUtils.dismiss();
					// The Wi-Fi settings route sets isNoNetBack and isPause so that onResume and
					// onPrepared resume playback. Otherwise the source is rebuilt through
					// handleUrlAddress with isContinuePlay set, so it starts once prepared.
					if (!UIUtils.isNetworkAvailable() && getNetState == 0) {//无网络时跳转到网络设置页
						isNoNetBack = true;//回调时使用
						isPause = true;
						Intent mIntent = new Intent("android.settings.WIFI_SETTINGS"); 
						startActivity(mIntent);
					}else {
						isContinuePlay = true;
						handleUrlAddress();
					}
				}
			});
			// A newly built dialog is not showing yet, so this shows it.
			if (dialogUtils.isShowing()) {
				dialogUtils.dismiss();
			}else {
				dialogUtils.show();
			}
		}
	}
	
	/**
	 * 监听网络变化
	 */
	class NetworkReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only addresses containing "http" react. State 1 pauses and prompts only when
			// isPrompt is set, and state 0 always pauses with the no-network dialog. Other states
			// do nothing here; onResume dismisses the dialog when the state is 2.
			if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				if(url.contains("http") && UIUtils.getNetState() == 1){
					if(isPrompt){
						isPause = true;
						mVideoview.pause();
						setDialog(UIUtils.getNetState());
					}
				}else if (url.contains("http") && UIUtils.getNetState() == 0) {//监听到将所有的网络都断掉
					isPause = true;
					mVideoview.pause();
					setDialog(0);
				}
			}
		}
	}
	
}
