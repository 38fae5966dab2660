/*
 * Runs the sign-in screen. It shows a splash, and 1.5 s later either logs in again with the saved
 * credentials or builds the login form. Each network call runs on a worker thread and reports back
 * through mHandler: 1 is the account result, 6 the card result, 4 and 5 the school list, 9 the
 * profile data, -1 a network error and 233 the splash timeout. The handler then opens
 * MainActivity, MyOnlineSchoolActivity, PerfectInfoActivity or SetCardUsernameActivity. The fields
 * str_username, str_password, isCard and isAutoLogin carry state between the form, the workers and
 * the handler, and no login request is sent until the storage permission is granted.
 */
package com.veldelin.simpleness.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.LoginCardResult;
import com.veldelin.simpleness.entity.LoginResult;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.PerfectInfo;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadIcoService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.NativeUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.tbtifen2016.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xwalk.core.XWalkPreferences;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A single click listener and a single focus listener serve every widget on the form, and both
 * switch on the view id.
 */
public class LoginActivity extends BaseActivity implements OnClickListener,OnFocusChangeListener{

	private AppContext appContext;
	/**
	 * Set only in init(), so it stays null while a silent auto-login runs from the splash. It is
	 * cleared in onDestroy.
	 */
	public static Activity instance=null;
	/**
	 * Matched in onRequestPermissionsResult to resume the login that login() paused.
	 */
	private final static int WRITE_EXTERNAL_STORAGE_REQUEST_CODE=2;
	
	private ImageButton splash_img;
	
	private String str_username;
	/**
	 * Holds the value actually sent to the server. For card logins it is the typed text, otherwise
	 * the 32-character MD5 from UIUtils.get32MD5. The value saved after a successful account login
	 * is re-sent unchanged on the next auto-login.
	 */
	private String str_password;
	/**
	 * True when the username starts with "stk". That routes loginThread to the card endpoint,
	 * whose reply arrives as message 6 instead of 1.
	 */
	private boolean isCard;

	private EditText username;
	private EditText password;
	private Button btn_login;
	private TextView txt_title;
	private TextView recover_password;
	private TextView drawable_left;
	private Button btn_register;
	
	private ImageView delete_username;
	private ImageView delete_password;
	
	private ImageView splash_bg;
	
	private boolean isShowSplash=true;
	/**
	 * True when the login was started from saved credentials. No loading dialog is shown then, so
	 * failure paths rebuild the form with init() instead of dismissing a dialog.
	 */
	private boolean isAutoLogin = false;
	
	/**
	 * Filled with addAll by requestNetSchool on a worker thread and read by handler case 4. It is
	 * never cleared, so every response is appended to what is already there.
	 */
	private List<MyNetSchoolInfo> myNetSchoolInfo = new ArrayList<MyNetSchoolInfo>();
	/**
	 * Written by the worker in requestPerfectData and read by isJumpToPerfectInfo when message 9
	 * arrives.
	 */
	private ArrayList<PerfectInfo> perfectInfoList;

	private LoginResult loginResult;
	private LoginCardResult loginCardResult;

	/**
	 * Read from the intent in init(). When true, initData shows a one-button notice.
	 */
	private boolean isOut = false;
	
	/**
	 * Intent extra, default true, that decides whether the splash button is shown in onCreate.
	 */
	private boolean isShown=true;
	
	/**
	 * The native library version cached in preferences. onPreExecute may reset it to the built-in
	 * NativeUtils.soVersion, and it is posted to the version check.
	 */
	private float soVersion;
	/**
	 * Both action strings are built in onCreate from the package name, so they are null until an
	 * instance has been created.
	 */
	public static String VOICE_DOWNLOAD_UPDATE_RECEIVER;
	public static String VOICE_DOWNLOAD_UPDATE_UI_RECEIVER;
	/**
	 * Parsed from the server's lastVersion and saved to preferences only after downloadSoFile
	 * reports success.
	 */
	private float newVersion;
	private NativeUtils nativeUtils;

	/**
	 * Created on the main thread, so every case below runs on the UI thread and may touch views
	 * and start activities. Worker threads only post messages here.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loginResult = (LoginResult)msg.obj;
				AppLog.d("LoginActivity", "登录成功 handler = 1 "+loginResult.toString());
				// A successful reply whose username is "guest" falls into the failure branch, so
				// no credentials are saved for it.
				if(loginResult.success && !"guest".equals(loginResult.username)){
					startService(new Intent(LoginActivity.this, CheckOnlineService.class));
					// These are the stored values toLogin reads back for auto-login. Card logins
					// never reach this point, so they are not saved here.
					SpUtils.getInstance(LoginActivity.this).put("username", str_username);
					SpUtils.getInstance(LoginActivity.this).put("password", str_password);
					UserInfo userInfo = new UserInfo();
					userInfo.accountid = loginResult.id;
					userInfo.username = loginResult.username;
					userInfo.photoUrl = "";
					userInfo.screenName = loginResult.screenName;
					appContext.userInfo = userInfo;
					HttpHelper.loginStat(LoginActivity.this, appContext.userInfo.accountid);
					// The login itself succeeded, but with no network the flow stops on this
					// screen. An auto-login shows the form with the username filled in, and a
					// manual login just closes its dialog.
					if(!UIUtils.isNetworkAvailable()){
						ToastUtils.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_SHORT);
						if(isAutoLogin){
							init();
							if(!TextUtils.isEmpty(str_username)){
								username.setText(str_username);
								username.setSelection(username.getText().length());
							}
						}else{
				             if(!DialogUtils.isDissMissLoading())
				            	 DialogUtils.dismissLoading();
						}
						break;
					}
					// A positive UrlHelper.netSchoolId means a school is already chosen. It is
					// persisted with the account id and the user goes straight to MainActivity,
					// skipping the school list.
					if(UrlHelper.netSchoolId > 0){
						appContext.judgeDownloadService(LoginActivity.this);
						SpUtils.getInstance(LoginActivity.this).put("netschoolId", UrlHelper.netSchoolId + "");
						SpUtils.getInstance(LoginActivity.this).put("accountid", String.valueOf(appContext.userInfo.accountid));
						if(!DialogUtils.isDissMissLoading())
							DialogUtils.dismissLoading();
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						LoginActivity.this.finish();
					}else{
						requestNetSchool();
					}
				}else{
					if(isAutoLogin){
						init();
						if(!TextUtils.isEmpty(str_username)){
							username.setText(str_username);
							username.setSelection(username.getText().length());
						}
					}else{
			             if(!DialogUtils.isDissMissLoading()){
			            	 ToastUtils.makeText(LoginActivity.this, loginResult.alertMessage, Toast.LENGTH_LONG);
			            	 DialogUtils.dismissLoading();
			             }
					}
					// Picks the feedback text. If both alertMessage and message are empty, a
					// generic wrong-credentials toast is shown. If both are set, message appears
					// as a short toast and alertMessage as a tip with each <br/> turned into a
					// newline. Otherwise whichever one is non-empty is shown.
					if(TextUtils.isEmpty(loginResult.alertMessage)&&
						   (TextUtils.isEmpty(loginResult.message))){
						ToastUtils.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_LONG);
					}else if(!TextUtils.isEmpty(loginResult.alertMessage) && !TextUtils.isEmpty(loginResult.message)){
						ToastUtils.makeText(LoginActivity.this, loginResult.message, Toast.LENGTH_SHORT);
						String alertMessage = loginResult.alertMessage.replaceAll("<br/>", "\n");
						ToastUtils.makeTip(LoginActivity.this, alertMessage, Toast.LENGTH_LONG, false);
					}else{
						if(!TextUtils.isEmpty(loginResult.alertMessage)){
							String alertMessage = loginResult.alertMessage.replaceAll("<br/>", "\n");
							ToastUtils.makeTip(LoginActivity.this, alertMessage, Toast.LENGTH_LONG, false);
						}
						if(!TextUtils.isEmpty(loginResult.message)){
							ToastUtils.makeText(LoginActivity.this, loginResult.message, Toast.LENGTH_LONG);
						}
					}
				}
				break;
			case 4:
				// The account id stored by an earlier successful login. Comparing it with the
				// current one tells whether the same user is signing in again.
				String accountid = SpUtils.getInstance(LoginActivity.this).get("accountid", "");
				String currentAccoutid = String.valueOf(appContext.userInfo.accountid);
				AppLog.d("-----LoginActivity中的获取的网校个数", myNetSchoolInfo.size()+"");
				appContext.netSchooltotalNumber = myNetSchoolInfo.size();
				// The result chooses between continuing to the profile check (requestPerfectData)
				// and opening the school chooser.
				boolean isExit =  AppContext.isExistNetSchool(LoginActivity.this, myNetSchoolInfo);//判断本地是否缓存了网校
				startService(new Intent(LoginActivity.this, DownloadIcoService.class));
								
				// Same account: a cached school leads to requestPerfectData, and an uncached one
				// opens MyOnlineSchoolActivity with ISEXSIT_NET_SCHOOL false.
				if(accountid.equals(currentAccoutid)){
					if(isExit){
						appContext.judgeDownloadService(LoginActivity.this);
						if(!isAutoLogin){
				             if(!DialogUtils.isDissMissLoading())
				            	 DialogUtils.dismissLoading();
						}
						requestPerfectData();
					}else{
						if(!isAutoLogin){
				             if(!DialogUtils.isDissMissLoading())
				            	 DialogUtils.dismissLoading();
						}
						Intent intent = new Intent(LoginActivity.this,MyOnlineSchoolActivity.class);
						intent.putExtra("isfromLogin", true);
						intent.putExtra("ISEXSIT_NET_SCHOOL", false);
						startActivity(intent);
						LoginActivity.this.finish();
					}
				}else{
					if(isExit){//网校已缓存
						appContext.judgeDownloadService(LoginActivity.this);
						if(!isAutoLogin){
				             if(!DialogUtils.isDissMissLoading())
				            	 DialogUtils.dismissLoading();
						}
						requestPerfectData();
					}else{//网校未缓存
						// Different account with no cached school. When the list holds exactly two
						// entries, the first entry's id, name and logo are stored and the flow
						// continues. Any other count opens the chooser, and an empty list also
						// sets NOT_NET_SCHOOL.
						if(myNetSchoolInfo.size() == 2){//判断网校个数是否是2个
							SpUtils.getInstance(LoginActivity.this).put("netschoolId", String.valueOf(myNetSchoolInfo.get(0).getId()));
							SpUtils.getInstance(LoginActivity.this).put("accountid", String.valueOf(appContext.userInfo.accountid));
							SpUtils.getInstance(LoginActivity.this).put("companyName", myNetSchoolInfo.get(0).getCompanyName());
							SpUtils.getInstance(LoginActivity.this).put("logoUrl", myNetSchoolInfo.get(0).getLogoUrl());
							
							appContext.judgeDownloadService(LoginActivity.this);
							if(!isAutoLogin){
					             if(!DialogUtils.isDissMissLoading())
					            	 DialogUtils.dismissLoading();
							}
							requestPerfectData();
						}else{
						if(!isAutoLogin){
				             if(!DialogUtils.isDissMissLoading())
				            	 DialogUtils.dismissLoading();
						}
						Intent intent = new Intent(LoginActivity.this,MyOnlineSchoolActivity.class);
						if(myNetSchoolInfo.size() == 0)
							intent.putExtra("NOT_NET_SCHOOL", true);
						intent.putExtra("isfromLogin", true);
						startActivity(intent);
						LoginActivity.this.finish();
						}
					}
				}
				break;
			// Sent when the school-list request returned null. The splash is hidden and the
			// chooser opens without any school data.
			case 5:
				if(splash_img!=null){
					if(splash_img.isShown()){
						splash_img.setVisibility(View.GONE);
					}
				}
				if(!isAutoLogin){
		             if(!DialogUtils.isDissMissLoading())
		            	 DialogUtils.dismissLoading();
				}
				Intent intent = new Intent(LoginActivity.this,MyOnlineSchoolActivity.class);
				intent.putExtra("isfromLogin", true);
				startActivity(intent);
				LoginActivity.this.finish();
				break;
			// Network failure. The user is left on the form (rebuilt when auto-login was in
			// progress), the splash background is hidden and an error toast is shown.
			case -1:
				if(isAutoLogin){
					init();
					if(!TextUtils.isEmpty(str_username)){
						username.setText(str_username);
						username.setSelection(username.getText().length());
					}
				}else{
		             if(!DialogUtils.isDissMissLoading())
		            	 DialogUtils.dismissLoading();
				}
				if(splash_bg!=null){
					if(splash_bg.isShown()){
						splash_bg.setVisibility(View.GONE);
					}
				}
				ToastUtils.makeText(LoginActivity.this, "网络连接异常", Toast.LENGTH_LONG);
				break;
			case  6:
				// On success the card number and password go to SetCardUsernameActivity. This
				// activity is not finished here, so back navigation returns to the form.
				loginCardResult=(LoginCardResult) msg.obj;
				if(loginCardResult.success==true){
					Intent intent2=new Intent(LoginActivity.this,SetCardUsernameActivity.class);
					intent2.putExtra("cardNo", str_username);
					intent2.putExtra("cardPwd", str_password);
					startActivity(intent2);
				}else{
					 ToastUtils.makeText(LoginActivity.this, loginCardResult.message, Toast.LENGTH_LONG);
				}
				if(!DialogUtils.isDissMissLoading()){
					DialogUtils.dismissLoading();
				}
				break;
			case 9:
				isJumpToPerfectInfo();
				break;
			case 233:
				// Posted once from onCreate 1500 ms after start. It ends the splash delay and
				// begins auto-login or shows the form.
				toLogin();
				break;
			}
		}
	};
	
	/**
	 * Shows the splash layout, starts the native library check and loads the saved credentials. It
	 * also loads the IJK player libraries on systems below API 18 and schedules message 233. The
	 * login form itself is only built later, by init().
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Turns on the Crosswalk animatable-view preference once; later starts find it already set
		// and skip the write.
		if(!XWalkPreferences.getValue(XWalkPreferences.ANIMATABLE_XWALK_VIEW)) {
            XWalkPreferences.setValue(XWalkPreferences.ANIMATABLE_XWALK_VIEW, true);
        }
        setBaseContentView(R.layout.activity_login, true);

		VOICE_DOWNLOAD_UPDATE_RECEIVER =getPackageName()+".update.receiver";
		VOICE_DOWNLOAD_UPDATE_UI_RECEIVER=getPackageName()+"..update.ui.receiver";
		
		addSoLibrary();
		
		str_username = SpUtils.getInstance(this).get("username", "");
		str_password = SpUtils.getInstance(this).get("password", "");
		isShown = getIntent().getBooleanExtra("isShown", true);
		
		// 低于4.3的系统在此加载播放器so库
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
			IjkMediaPlayer.loadLibrariesOnce(IjkMediaPlayer.sLocalLibLoader);
		}
		// Closes any loading dialog still open from a screen that was shown before this one.
		if(!DialogUtils.isDissMissLoading()){
			DialogUtils.dismissLoading();
		}
		
		Log.e("==ishown",isShown+"");
		splash_img = (ImageButton) findViewById(R.id.splash_img);
		if(isShown){
			splash_img.setVisibility(View.VISIBLE);
			splash_img.requestFocus();
			splash_img.requestFocusFromTouch();
		}
		// Removed in onDestroy, so toLogin never runs on a destroyed activity.
		mHandler.sendEmptyMessageDelayed(233, 1500);
	}

	/**
	 * 校验so库版本，有新版本时下载并记录版本号
	 */
	private void addSoLibrary() {
		// onPreExecute runs on the UI thread and settles soVersion and the CPU ABI before
		// doInBackground reads them. doInBackground posts both values and downloads a new file
		// only for code 0 with a non-empty url. onPostExecute then stores newVersion when the
		// result is true. Example: cached 1.0, server answers code 0 with lastVersion "1.1", the
		// download succeeds, and 1.1 is saved.
		new AsyncTask<Void, Void, Boolean>(){

			protected void onPreExecute() {
				nativeUtils = NativeUtils.getInstance();
				// 获取缓存的so版本号
				soVersion = SpUtils.getInstance(LoginActivity.this).get("soVersion", NativeUtils.soVersion);
				// 缓存版本与内置版本不一致且so文件不存在时，重置为内置版本
				File soFile = new File(nativeUtils.getSoAbsolutePath(LoginActivity.this)+File.separator+nativeUtils.fileName);
				// The cached version points at a downloaded file that no longer exists on disk, so
				// it falls back to the built-in version. This makes the check request the download
				// again.
				if (soVersion != NativeUtils.soVersion && !soFile.exists()) {
					SpUtils.getInstance(LoginActivity.this).put("soVersion", NativeUtils.soVersion);
					soVersion = NativeUtils.soVersion;
				}
				if (android.os.Build.CPU_ABI != null){
					nativeUtils.setCPU_ABI(android.os.Build.CPU_ABI);
				}
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("version", soVersion+"");
				map.put("mobileType", nativeUtils.getCPU_ABI());
				
				AppLog.d("LoginActivity", "version = "+soVersion);
				AppLog.d("LoginActivity", "CPU_ABI = "+nativeUtils.getCPU_ABI());
				String dataString = HttpHelper.doCookiePost(LoginActivity.this, UrlHelper.checkSoVersion(), map);
				if(!TextUtils.isEmpty(dataString)){
					try {
						JSONObject jsonObject = new JSONObject(dataString);
						boolean success = jsonObject.optBoolean("success");
						if(success){
							int code = jsonObject.optInt("code");
							switch (code) {
							case 0:
								String url = jsonObject.optString("url");
								if(!TextUtils.isEmpty(url)){
									// A missing or non-numeric lastVersion throws here. The catch
									// below then returns false and nothing is saved.
									newVersion = Float.parseFloat(jsonObject.optString("lastVersion"));
									return nativeUtils.downloadSoFile(LoginActivity.this, url, newVersion);
								}
								break;
							default:
								break;
							}
						}else{
							AppLog.d("LoginActivity", "效验so出现异常");
						}
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}else{
					return false;
				}
				return false;
			}
			
			protected void onPostExecute(Boolean result) {
				AppLog.d("LoginActivity", "result = "+result);
				if(result){
					AppLog.d("LoginActivity", "newVersion = "+newVersion);
					SpUtils.getInstance(LoginActivity.this).put("soVersion", newVersion);
				}
				super.onPostExecute(result);
			};
		}.execute();
	}

	/**
	 * Runs from message 233. With no saved password the splash is hidden and the form is built.
	 * With both values saved the splash stays up and login() runs silently.
	 */
	private void toLogin() {
		if(splash_img!=null){
			if(TextUtils.isEmpty(str_password)){
            	splash_img.setVisibility(View.GONE);
            }
		}
		// Assigned here, before the form exists, so onClick and the handler can rely on
		// appContext.
		appContext = (AppContext) this.getApplication();
		if(!TextUtils.isEmpty(str_username) && !TextUtils.isEmpty(str_password)){
        	isAutoLogin = true;
        	// A saved username with the "stk" prefix is replayed as a card login using the stored
        	// plain card password.
        	if(str_username.startsWith("stk")){
				isCard=true;
			}else{
				isCard=false;
			}
			login();
            return;
        }else{
        	init();
        	if(!TextUtils.isEmpty(str_username)){
				username.setText(str_username);
				username.setSelection(username.getText().length());
			}
        }
	}
	/**
	 * Replaces the splash layout with the form. initView must run before initListener, because the
	 * listeners attach to the views it looks up.
	 */
	private void init() {
		setBaseContentView(R.layout.activity_login);
		instance = this;
		
		isOut = this.getIntent().getBooleanExtra("isOut", false);
		
		initView();
		
		initData();
		
		initListener();
	}

	private void initView() {
		recover_password = (TextView) findViewById(R.id.recover_password);
		recover_password.setOnClickListener(this);
		
		txt_title = (TextView) findViewById(R.id.title);
		txt_title.setText("登录");
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setVisibility(View.GONE);
		drawable_left.setOnClickListener(this);
		
		username = (EditText)findViewById(R.id.username);
		username.requestFocus();
		username.setOnFocusChangeListener(this);
		
		delete_username = (ImageView) findViewById(R.id.delete_username);
		delete_username.setOnClickListener(this);
		
		password = (EditText) findViewById(R.id.password);
		password.setOnFocusChangeListener(this);
		
		delete_password = (ImageView) findViewById(R.id.delete_password);
		delete_password.setOnClickListener(this);
		
		btn_login = (Button)findViewById(R.id.btn_login);
		// Only greys out the button at build time. Later changes are handled by
		// isEmptyUsernameOrPassword through the text watchers.
		if(username.getText().toString().isEmpty() && password.getText().toString().isEmpty()){
			btn_login.setBackgroundColor(getResources().getColor(R.color.unclick_color));
		}
		btn_login.setOnClickListener(this);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
	}

	private void initData() {
		// Shows the notice that the account was signed in on another device, with a single OK
		// button that only closes it.
		if(isOut){
			final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
			dialogUtils.setDialog_ok("确定");
			dialogUtils.hideCancel();
			dialogUtils.setDialog_text("您的账号已在其他设备登录，请重新登录!");
			dialogUtils.setOnOkListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogUtils.dismiss();
				}
			});
			dialogUtils.show();
		}
	}
	private void initListener() {
		// After every username edit, this refreshes the login button state and shows the clear
		// icon only while the field is focused and holds non-blank text.
		username.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				isEmptyUsernameOrPassword();
				
				if(username.hasFocus()){
					String emailStr = username.getText().toString().trim();
					if(TextUtils.isEmpty(emailStr))
						delete_username.setVisibility(View.GONE);
					else
						delete_username.setVisibility(View.VISIBLE);
					
				}else{
					delete_username.setVisibility(View.GONE);
				}
			}
		});
		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Strips leading and trailing whitespace as it is typed. setText fires this
				// watcher again, but the second pass finds the text already trimmed, which stops
				// the recursion.
				if(!s.toString().equals(s.toString().trim())){
					password.setText(s.toString().trim());
					password.setSelection(password.getText().length());
				}
				isEmptyUsernameOrPassword();
				
				if(password.hasFocus()){
					String passwordStr = password.getText().toString().trim();
					if(TextUtils.isEmpty(passwordStr))
						delete_password.setVisibility(View.GONE);
					else
						delete_password.setVisibility(View.VISIBLE);
					
				}else{
					delete_password.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_username:
			username.setText("");
			break;
		case R.id.delete_password:
			password.setText("");
			break;
		// The checks run in order: hide the keyboard, reject spaces in the raw username, require a
		// network, then require a non-empty trimmed username and password. Only then is the card
		// or hashed password chosen and the loading dialog shown.
		case R.id.btn_login:
			UIUtils.hideSoftInput(appContext, v);
			if(username.getText().toString().contains(" ")){
				ToastUtils.makeText(this, "用户名不允许包含空格", Toast.LENGTH_SHORT);
				break;
			}
			if(!UIUtils.isNetworkAvailable()){
				 ToastUtils.makeText(this, "请检查网络", Toast.LENGTH_SHORT);
				break;
			}
			str_username = username.getText().toString().trim();
			String pwd = password.getText().toString().trim();
			if("".equals(str_username)){
				 ToastUtils.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT);
				break;
			}
			if("".equals(pwd)){
				 ToastUtils.makeText(this, "密码不能为空", Toast.LENGTH_SHORT);
				break;
			}
			// Example: "stk001" with "8888" sends "8888" as typed. "alice" with "8888" sends the
			// MD5 hex of "8888" instead.
			if(str_username.startsWith("stk")){
				isCard=true;
				str_password=pwd;
			}else{
				isCard=false;
			   str_password = UIUtils.get32MD5(pwd);
			}
			DialogUtils.loading(this, "登录中");
			// Marks this as a manual login, so failures close the loading dialog instead of
			// rebuilding the form.
			isAutoLogin = false;
			login();
			break;
		case R.id.recover_password:
			if(UIUtils.isNetworkAvailable()){
				Intent intent = new Intent(LoginActivity.this,WebActivity.class);
				intent.putExtra("pageType",0);
				intent.putExtra("weburl", UrlHelper.recoverPassword);
				startActivity(intent);
			}else{
				ToastUtils.makeText(this, "请检查网络", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.btn_register:
			startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
			break;
		}
	}
	
	/**
	 * Without the storage permission this only asks for it. The login continues in
	 * onRequestPermissionsResult, or the activity closes if the user refuses.
	 */
	private void login() { 
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
		}else{
			loginThread();
		}
	}

	/**
	 * Runs the blocking request off the UI thread. JsonParse receives mHandler and posts the reply
	 * there, as message 1, 6 or -1.
	 */
	private void loginThread() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if(isCard){
					JsonParse.loginTestCard(LoginActivity.this, str_username, str_password, mHandler);
					return;
				}else{
				 JsonParse.login(LoginActivity.this, str_username, str_password, mHandler);
				}
			}
		});
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
			// An empty grantResults array (a cancelled request) counts as a refusal: a toast
			// explains that downloads need storage and the activity finishes.
			if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
				loginThread();
			} else {
				Toast.makeText(LoginActivity.this, "拒绝存储权限,会导致下载功能不能使用!", Toast.LENGTH_LONG).show();
				this.finish();
			}
			break;
		}
	}
	
	/**
	 * Fetches the account's school list on a worker thread, using the username from the freshly
	 * built userInfo. isMultipeNetchool is true only when more than two entries are held. Message
	 * 4 goes out on success and 5 when the response is null.
	 */
	private void requestNetSchool() {
		
		 ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("username", appContext.userInfo.username);
				params.put("isFromNetSchool", "true");//从登录界面过来的请求标志
				
				String netSchoolListStr = HttpHelper.doCookiePost(LoginActivity.this,
						UrlHelper.netSchoolListUrl, params);
				
				if (netSchoolListStr != null) {
					myNetSchoolInfo.addAll(JsonParse.getNetSchoolList(netSchoolListStr));
					if(myNetSchoolInfo.size()<=2){
						SpUtils.getInstance(LoginActivity.this).put("isMultipeNetchool", false);
					}else{
						SpUtils.getInstance(LoginActivity.this).put("isMultipeNetchool", true);
					}
					
					Message msg = new Message();
					msg.what = 4;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 5;
					mHandler.sendMessage(msg);
					SpUtils.getInstance(LoginActivity.this).put("isMultipeNetchool", false);	
				}
			}
		}); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the splash timeout is cancelled. Other messages still queued from worker threads
		// are delivered after destruction.
		mHandler.removeMessages(233);
		instance = null;
	}
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN, and always passes the event on so that taps still reach their
        // targets.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
             if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 根据输入框位置和其焦点以及点击位置，判断是否需要隐藏键盘
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can trigger hiding. Any other focused view, or no focus at all,
        // returns false.
        if (v != null && (v instanceof EditText)) {
        	System.out.println("2----"+v.getClass());
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            // 点击位置在输入框内时不隐藏键盘
             if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    //隐藏键盘的方法
    private void hideSoftInput(IBinder token) {
        // A null token means the view is not attached, and there is nothing to hide.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	/**
	 * EditText联级操作
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On gaining focus, the field's clear icon is shown only if its trimmed text is non-empty.
		// On losing focus the icon is always hidden, so at most the focused field shows one.
		int id = v.getId();
		if(hasFocus){
			switch (id) {
			case R.id.username:
				String emailStr = username.getText().toString().trim();
				if(TextUtils.isEmpty(emailStr))
					delete_username.setVisibility(View.GONE);
				else
					delete_username.setVisibility(View.VISIBLE);
				break;
			case R.id.password:
				String passwordStr = password.getText().toString().trim();
				if(TextUtils.isEmpty(passwordStr))
					delete_password.setVisibility(View.GONE);
				else
					delete_password.setVisibility(View.VISIBLE);
				break;
			}
		}else{
			switch (id) {
			case R.id.username:
				delete_username.setVisibility(View.GONE);
				break;
			case R.id.password:
				delete_password.setVisibility(View.GONE);
				break;
			}
		}
	}
	/**
	 * 判断用户名和密码是否为空
	 */
	private void isEmptyUsernameOrPassword(){
		// Compares the untrimmed text, so a username of only spaces still enables the button.
		// onClick then rejects it.
		if (!username.getText().toString().equals("")
				&& !password.getText().toString().equals("")) {
			btn_login.setBackgroundResource(R.drawable.button_selector);
			btn_login.setTextColor(getResources().getColor(R.color.white_color));
			btn_login.setClickable(true);
		} else {
			btn_login.setBackgroundResource(R.drawable.button_unclicked_selector);
			btn_login.setTextColor(getResources().getColor(R.color.white_color));
			btn_login.setClickable(false);
		}
	}
	/**
	 * 请求完善资料数据
	 */
	private void requestPerfectData() {
		// The school id stored by case 1 or case 4. Without it, or without a user id, no request
		// is made and no message 9 is sent, so the screen stays where it is.
		String netschoolId = SpUtils.getInstance(LoginActivity.this).get("netschoolId", "");
		final String userId;
		if(appContext.userInfo==null){
			userId="";
		}else{
			userId=appContext.userInfo.accountid+"";
		}
		if(!TextUtils.isEmpty(netschoolId)&&!TextUtils.isEmpty(userId)){
			 ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					String result = HttpHelper.doCookieGet(LoginActivity.this, UrlHelper.getPerfectInfo(userId,netschoolId));
					// A null response leaves perfectInfoList unchanged. Message 9 is still sent,
					// so navigation always follows a request that was started.
					if (result != null) {
						perfectInfoList = JsonParse.getPerfectInfo(result,false);
					}
					mHandler.sendEmptyMessage(9);
				}
			}); 
		}
	}
	/**
	 * 是否跳转到完善资料页面
	 */
	private void isJumpToPerfectInfo() {
		// A non-empty list means profile data is still required, so it is passed as Serializable
		// to PerfectInfoActivity. Otherwise the user goes straight to MainActivity, and either way
		// this screen closes.
		if (perfectInfoList != null && perfectInfoList.size() > 0) {
			Intent intent = new Intent(LoginActivity.this,PerfectInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("perfectInfoList", perfectInfoList);
			bundle.putBoolean("isfromLogin", true);
			intent.putExtras(bundle);
			startActivity(intent);		
		} else {
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
		}
		LoginActivity.this.finish();
	}
}
