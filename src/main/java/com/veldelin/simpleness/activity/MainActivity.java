/*
 * Hosts the main tabbed screen for a logged-in user. onCreate sends a missing login or the "guest"
 * user to LoginActivity; otherwise it wires three bottom tabs, seeds a download location in
 * preferences, starts the update and notification services, fetches parameters on a pool thread
 * and registers a push alias. Each tab click runs onClick, then a clickXTab method that creates
 * its fragment on first use, swaps it in with addOrShowFragment and recolors the bar with
 * changeTabView. position_change holds the selected tab index (0 home, 1 download, 2 myself). Back
 * must be pressed twice within two seconds to stop services and close every activity.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.SDPath;
import com.veldelin.simpleness.fragment.DownloadFragment;
import com.veldelin.simpleness.fragment.MyselfFragment;
import com.veldelin.simpleness.fragment.WebFragment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.service.NotificationService;
import com.veldelin.simpleness.service.UpdateService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.SDPathUtil;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.tbtifen2016.R;

import java.io.File;
import java.util.LinkedList;
import java.util.Set;

public class MainActivity extends BaseActivityNotSwipe implements View.OnClickListener {
	private AppContext appContext;

	private LinearLayout lne_tab_home, lne_tab_download, lne_tab_myself;
	/**
	 * The tab views are indexed by tab position 0 to 2, the same order as the two drawable arrays
	 * below, so one index picks the view and its icon.
	 */
	private LinkedList<TextView> txt_tab;
	private LinkedList<ImageView> img_tab;
	private Fragment currentFragment;
	private WebFragment homeWebFragment;
	private MyselfFragment myselfFragment;
	private DownloadFragment downloadFragment;
	private long exitTime = 0L;// 上次按返回键的时间
	private int position_current; // 当前tab位置
	private int position_change; // 改变后tab位置
	private NotificationManager updateNotificationManager;

	/**
	 * Checked and unchecked icons share the tab index order of img_tab.
	 */
	private int[] img_tab_checked = { R.drawable.tab_home_checked,
			R.drawable.tab_download_checked, R.drawable.tab_myself_checked };
	private int[] img_tab_uncheck = { R.drawable.tab_home,
			R.drawable.tab_downlaod, R.drawable.tab_myself };
	private String orgId;

	private static final int REQUEST_PERMISSION_CAMERA_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Dropping the saved fragment state before super.onCreate keeps a restore from bringing
		// back fragments beside the home fragment that initTab always adds anew.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_main);
		appContext = (AppContext) this.getApplication();

		// finish and return stop the rest of onCreate from running, since it reads
		// appContext.userInfo and builds the tabs.
		if (!appContext.isLogin()
				|| "guest".equalsIgnoreCase(appContext.userInfo.username)) {
			if (savedInstanceState != null) {
				final String FRAGMENTS_TAG = "android:support:fragments";
				savedInstanceState.remove(FRAGMENTS_TAG);
			}
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			this.finish();
			return;
		}
		
		updateNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		getIntent();
		// initView must run before initTab because it loads orgId, which builds the home page URL.
		initView();
		initTab();
		initDownload();

		getAllIdcParams();
		
		// 检查更新
		Intent service = new Intent(this, UpdateService.class);
		service.putExtra("serviceType", "check_update");
		startService(service);

		// 通知公告服务
		Intent nbintent = new Intent(this, NotificationService.class);
		startService(nbintent);

		// The account id becomes the alias through string concatenation; the outcome arrives in
		// mAliasCallback.
		JPushInterface.setAlias(this, appContext.userInfo.accountid + "",
				mAliasCallback);

	}

	private void initView() {
		lne_tab_home = (LinearLayout) findViewById(R.id.lne_tab_home);
		lne_tab_home.setOnClickListener(this);
		lne_tab_download = (LinearLayout) findViewById(R.id.lne_tab_download);
		lne_tab_download.setOnClickListener(this);
		lne_tab_myself = (LinearLayout) findViewById(R.id.lne_tab_myself);
		lne_tab_myself.setOnClickListener(this);
		img_tab = new LinkedList<ImageView>();
		img_tab.add((ImageView) findViewById(R.id.img_tab_home));
		img_tab.add((ImageView) findViewById(R.id.img_tab_download));
		img_tab.add((ImageView) findViewById(R.id.img_tab_myself));

		txt_tab = new LinkedList<TextView>();
		txt_tab.add((TextView) findViewById(R.id.txt_tab_home));
		txt_tab.add((TextView) findViewById(R.id.txt_tab_download));
		txt_tab.add((TextView) findViewById(R.id.txt_tab_myself));
		
		// orgId falls back to an empty string when no value has been stored.
		orgId = SpUtils.getInstance(this).get("netschoolId", "");
	}

	void initTab() {
		// Startup selects tab 0 and commits the home fragment directly, recording it as
		// currentFragment so addOrShowFragment can hide it later.
		position_change = 0;
		if (homeWebFragment == null) {
			homeWebFragment = new WebFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("pageType", 1);
			bundle.putString("weburl", UrlHelper.getHomeWAPUrl(orgId));
			homeWebFragment.setArguments(bundle);
		}

		getSupportFragmentManager().beginTransaction()
				.add(R.id.layout_content, homeWebFragment).commit();
		currentFragment = homeWebFragment;
	}

	private void addOrShowFragment(FragmentTransaction transaction,
			Fragment fragment) {
		// Reselecting the current tab returns here and the transaction is never committed.
		if (currentFragment == fragment)
			return;

		// Fragments are added only the first time and are hidden, not removed, afterwards, so each
		// keeps its state across tab switches.
		if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
			transaction.hide(currentFragment)
					.add(R.id.layout_content, fragment).commit();
		} else {
			transaction.hide(currentFragment).show(fragment).commit();
		}
		currentFragment = fragment;
	}

	public void clickHomeTab() {

		// The same lazy creation as initTab, with page type 1 and the home URL for orgId.
		if (homeWebFragment == null) {
			homeWebFragment = new WebFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("pageType", 1);
			bundle.putString("weburl", UrlHelper.getHomeWAPUrl(orgId));
			homeWebFragment.setArguments(bundle);
		}

		addOrShowFragment(getSupportFragmentManager().beginTransaction(),
				homeWebFragment);
		// changeTabView runs before position_change is updated because it reads the old index to
		// uncheck the previous tab; going from home to myself, changeTabView(2) unchecks index 0,
		// checks index 2, then position_change becomes 2.
		changeTabView(0);
		position_change = 0;
	}

	public void clickDownloadTab() {
		if (downloadFragment == null) {
			downloadFragment = new DownloadFragment();
		}
		addOrShowFragment(getSupportFragmentManager().beginTransaction(),
				downloadFragment);
		changeTabView(1);
		position_change = 1;
	}

	public void clickMyselfTab() {
		
		if (myselfFragment == null) {
			myselfFragment = new MyselfFragment();
		}
		addOrShowFragment(getSupportFragmentManager().beginTransaction(),
				myselfFragment);
		changeTabView(2);
		position_change = 2;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lne_tab_home:
			clickHomeTab();
			break;
		case R.id.lne_tab_download:
			clickDownloadTab();
			break;
		case R.id.lne_tab_myself:
			clickMyselfTab();
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(this, "再按一次返回键退出程序",
							Toast.LENGTH_LONG).show();
					exitTime = System.currentTimeMillis();
				} else {

					// 停止各项服务
					Intent intentTcp = new Intent().setClass(MainActivity.this,
							CheckOnlineService.class);
					stopService(intentTcp);
					stopService(new Intent(this, UpdateService.class));
					stopService(new Intent(this, DownloadService.class));
					// Notification id 0 is cancelled together with the services it belongs to.
					if(updateNotificationManager!=null)updateNotificationManager.cancel(0);
					// 关闭应用程序
					System.gc();
					ExitAppUtils.getInstance().clearAllActiviy();
				}
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				// A Back release goes to the home web fragment, whichever tab is showing.
				homeWebFragment.dispatchKeyEvent(event);
			}
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * The parameter is the newly chosen index while position_change still holds the old one; when
	 * they are equal nothing is redrawn.
	 */
	private void changeTabView(int position_current) {

		if (!(position_current == position_change)) {

			img_tab.get(position_change).setImageResource(
					img_tab_uncheck[position_change]);
			txt_tab.get(position_change).setTextColor(
					getResources().getColor(R.color.tab_bar_color));
			img_tab.get(position_current).setImageResource(
					img_tab_checked[position_current]);
			txt_tab.get(position_current).setTextColor(
					getResources().getColor(R.color.theme_blue));
		}

	}

	// 初始化下载路径
	@SuppressLint("NewApi")
	private void initDownload() {
		String downloadPathName = SpUtils.getInstance(this).get(
				"downloadPathName", "");
		if (StringUtils.isEmpty(downloadPathName)) {
			try {
				// 获取系统的目录信息
				LinkedList<SDPath> sdList = SDPathUtil.getInstance(this)
						.getSDPaths();
				// 当手机系统是4.4及以上的时候
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// On API 19 and up the first entry is the app-specific directory on primary
					// storage and may be null when that storage is unavailable; the SD path list
					// is then used instead. The stored name always comes from the first SD entry.
					File[] external = getExternalFilesDirs(null);
					if (external[0] != null) {
						SpUtils.getInstance(this).put("downloadPathName",
								sdList.get(0).getPathType());
						SpUtils.getInstance(this).put("downloadPath",
								external[0].getPath());
					} else {
						SpUtils.getInstance(this).put("downloadPathName",
								sdList.get(0).getPathType());
						SpUtils.getInstance(this).put("downloadPath",
								sdList.get(0).getPath());
					}
				} else {
					SpUtils.getInstance(this).put("downloadPathName",
							sdList.get(0).getPathType());
					SpUtils.getInstance(this).put("downloadPath",
							sdList.get(0).getPath());
				}
			} catch (Exception e) {
				e.printStackTrace();
				SpUtils.getInstance(this).put("downloadPathName", "默认存储空间");
				SpUtils.getInstance(this).put("downloadPath", "/mnt/sdcard");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 with result 2 rebuilds the activity; the result is forwarded to the myself
		// fragment only while that tab is selected.
		if (requestCode == 1 && resultCode == 2) {
			recreate();
		}
		if (myselfFragment != null && position_change == 2) {
			myselfFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A grant opens the scanner screen; a denial, or an empty result array, shows a toast
		// asking for camera access.
		if(requestCode == REQUEST_PERMISSION_CAMERA_CODE){
			// 请求被中断时 grantResults 可能为空
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
				startActivity(intent);
			}else {
				Toast.makeText(MainActivity.this, "请打开相机权限", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the pending retry stops the handler from calling setAlias after the activity is
		// gone.
		mHandler.removeMessages(MSG_SET_ALIAS);
		super.onDestroy();
	}

	private final int MSG_SET_ALIAS = 1001;
	/**
	 * The handler reissues setAlias with the current account id; the alias carried in the message
	 * object is not read.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAlias(MainActivity.this, appContext.userInfo.accountid + "",
						mAliasCallback);
				break;
			}
		}
	};
	/**
	 * One-shot flag: at most one delayed retry is scheduled per activity instance.
	 */
	private boolean isTryAgain = true;

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			// Code 0 is success and stores isLogin as true in preferences.
			case 0:
				SpUtils.getInstance(MainActivity.this).put("isLogin", true);
				logs = "Set tag and alias success";
				AppLog.d("MainActivity", logs);
				break;
			// Code 6002 is a timeout: with network available, one retry is posted 60 seconds
			// later; without network it is only logged.
			case 6002:

				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				AppLog.d("MainActivity", logs);
				if (UIUtils.isNetworkAvailable()) {
					if (isTryAgain) {
						AppLog.d("MainActivity", "isTryAgain =" + isTryAgain);
						mHandler.sendMessageDelayed(
								mHandler.obtainMessage(MSG_SET_ALIAS, alias),
								1000 * 60);
						isTryAgain = false;
					}else{
						AppLog.d("MainActivity", "isTryAgain =" + isTryAgain);
					}
				} else {
					AppLog.d("MainActivity", "No network");
				}
				break;

			// Any other code is only logged.
			default:
				logs = "Failed with errorCode = " + code;
				AppLog.d("MainActivity", logs);
			}

		}
	};
	
	public void getAllIdcParams() {
		// The request runs on a pool thread; idcParams is replaced only when the response is
		// non-empty, so a failed fetch keeps the previously stored value.
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String url = UrlHelper.getAllIdcParams();
				String json = HttpHelper.doCookieGet(MainActivity.this,
						url);
				if(!TextUtils.isEmpty(json)){
					if(!TextUtils.isEmpty(SpUtils.getInstance(MainActivity.this).get("idcParams", ""))){
						SpUtils.getInstance(MainActivity.this).remove("idcParams");
					}
					SpUtils.getInstance(MainActivity.this).put("idcParams", json);
					
				}
			}
		});

	}
}
