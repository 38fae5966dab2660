/*
 * Shows the signed-in user's online schools in a grid and lets them pick one, switch account or
 * open the scanner. Each resume checks the network, then either shows the no-network or no-school
 * panel or posts the username on a pool thread. The parsed list comes back to mHandler as message
 * 4, or message 5 on failure, where the shared list is swapped and the visible panel chosen.
 * Picking a school stores its details in SpUtils, starts the download services, shows the logo
 * screen and fetches PerfectInfo entries on a pool thread. Message 9 then waits 1.5 seconds and
 * opens PerfectInfoActivity if entries came back, or MainActivity otherwise.
 */
package com.veldelin.simpleness.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.MyNetSchoolAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.PerfectInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadIcoService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.CameraUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.tbtifen2016.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的网校界面
 */
public class MyOnlineSchoolActivity extends BaseActivity implements View.OnClickListener {

	private GridView gridView;
	private MyNetSchoolAdapter myNetSchoolAdapter;
	/**
	 * Starts from the intent extra but is overwritten in message 4 by AppContext.isExistNetSchool
	 * before it is read.
	 */
	private boolean isExsit_netSchool = true;
	/**
	 * One-shot flag from the intent: initData honours it once and then clears it, so later resumes
	 * fetch the list.
	 */
	private boolean NOT_NET_SCHOOL = false;
	/**
	 * The same list object is handed to the adapter in initView, so it is changed in place with
	 * clear/addAll on the main thread rather than reassigned.
	 */
	private List<MyNetSchoolInfo> netSchoolInfos = new ArrayList<MyNetSchoolInfo>();
	/**
	 * Written by the pool thread in initData; only the local list parsed from it is passed on to
	 * the handler.
	 */
	private String netSchoolListStr;
	private AppContext appContext;
	private LinearLayout lne_no_network;
	private RelativeLayout lne_no_school;
	private TextView title;
	private TextView drawable_left;
	private TextView drawable_right1;
	private RelativeLayout rel_logo;
	private ImageView splash_bg;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private TextView netschool_not_exist;
	private LinearLayout hints;
	/**
	 * Written on a pool thread in requestPerfectData and read on the main thread in the delayed
	 * runnable of isJumpToPerfectInfo; null means the request failed.
	 */
	private ArrayList<PerfectInfo> perfectInfoList;
	private boolean isfromLogin;
	private LinearLayout no_school_scan;
	/**
	 * Matched in onRequestPermissionsResult to recognise the camera request made by initCamera.
	 */
	private static final int REQUEST_PERMISSION_CAMERA_CODE = 1;
	private RelativeLayout rel_title_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.myonlineschool);
		// The extras are read before initView so that initData, called from onResume, sees
		// NOT_NET_SCHOOL.
		isfromLogin = getIntent().getBooleanExtra("isfromLogin", false);
		isExsit_netSchool = getIntent().getBooleanExtra("ISEXSIT_NET_SCHOOL",
				true);
		NOT_NET_SCHOOL = getIntent().getBooleanExtra("NOT_NET_SCHOOL", false);

		appContext = (AppContext) getApplication();
		imageLoader = ImageLoader.getInstance();
		// The loader is set up with a default configuration only if nothing else has already done
		// so. Both the adapter and loadLogo depend on it.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		// initView must run first because initListener attaches to the gridView it looks up.
		initView();
		initListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Undoes the logo screen that loadLogo shows, so coming back to this activity shows the
		// title and a freshly loaded list.
		rel_logo.setVisibility(View.GONE);
		rel_title_layout.setVisibility(View.VISIBLE);
		initData();
	}

	private void initView() {
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_right1 = (TextView) findViewById(R.id.drawable_right1);
		drawable_right1.setVisibility(View.VISIBLE);
		drawable_right1.setText("切换账号");
		drawable_right1.setOnClickListener(this);
		// The left button is hidden, so its onClick case is not reached from this view.
		drawable_left.setVisibility(View.GONE);
		rel_title_layout = (RelativeLayout) findViewById(R.id.rel_title_layout);
		no_school_scan = (LinearLayout) findViewById(R.id.no_school_scan);
		title = (TextView) findViewById(org.xwalk.core.R.id.title);
		title.setText("我的网校");

		hints = (LinearLayout) findViewById(R.id.hints);
		gridView = (GridView) findViewById(R.id.gridview);
		netschool_not_exist = (TextView) findViewById(R.id.netschool_not_exist);
		myNetSchoolAdapter = new MyNetSchoolAdapter(this, imageLoader,
				netSchoolInfos);
		gridView.setAdapter(myNetSchoolAdapter);
		lne_no_network = (LinearLayout) findViewById(R.id.lne_no_network);
		lne_no_school = (RelativeLayout) findViewById(R.id.lne_no_school);

		rel_logo = (RelativeLayout) findViewById(R.id.rel_logo);
		splash_bg = (ImageView) findViewById(R.id.splash_bg);
		no_school_scan.setOnClickListener(this);
	}

	/**
	 * There are three outcomes: no network shows lne_no_network, the NOT_NET_SCHOOL flag shows
	 * lne_no_school, and otherwise the list is fetched in the background.
	 */
	private void initData() {
		if (!UIUtils.isNetworkAvailable()) {
			gridView.setVisibility(View.GONE);
			lne_no_network.setVisibility(View.VISIBLE);
			lne_no_school.setVisibility(View.GONE);
			rel_logo.setVisibility(View.GONE);
		} else if (NOT_NET_SCHOOL) {
			lne_no_school.setVisibility(View.VISIBLE);
			lne_no_network.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			rel_logo.setVisibility(View.GONE);
			NOT_NET_SCHOOL = false;
		} else {

			// The loading dialog stays up until message 4 or message 5 is handled.
			DialogUtils.loading(this);

			ThreadPoolUtil.getInstance().execute(new Runnable() {

				@Override
				public void run() {

					HashMap<String, String> params = new HashMap<String, String>();
					// The username comes from appContext.userInfo, which the account switch in
					// onClick sets to null.
					params.put("username", appContext.userInfo.username);
					params.put("isFromNetSchool", "true");
					netSchoolListStr = HttpHelper.doCookiePost(
							MyOnlineSchoolActivity.this,
							UrlHelper.netSchoolListUrl, params);

					// A null response means the request failed and leads to message 5. A non-null
					// response is parsed here, and the list the adapter shares is replaced and the
					// adapter refreshed when message 4 is handled.
					if (netSchoolListStr != null) {
						List<MyNetSchoolInfo> list = JsonParse
								.getNetSchoolList(netSchoolListStr);
						Message msg = new Message();
						msg.what = 4;
						msg.obj = list;
						mHandler.sendMessage(msg);

						// 网校数量超过两个时记为多网校
						if (list.size() <= 2) {
							SpUtils.getInstance(MyOnlineSchoolActivity.this)
									.put("isMultipeNetchool", false);
						} else {
							SpUtils.getInstance(MyOnlineSchoolActivity.this)
									.put("isMultipeNetchool", true);
						}
					} else {
						Message msg = new Message();
						msg.what = 5;
						mHandler.sendMessage(msg);
						// A failed request also records the account as not having multiple
						// schools.
						SpUtils.getInstance(MyOnlineSchoolActivity.this).put(
								"isMultipeNetchool", false);
					}
				}
			});
		}
	}

	/**
	 * Created as a field, so it is bound to the main thread's looper and its handling runs on the
	 * UI thread. Message 4 and message 5 come from initData, and message 9 comes from
	 * requestPerfectData.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				netSchoolInfos.clear();
				netSchoolInfos.addAll((List<MyNetSchoolInfo>) msg.obj);
				myNetSchoolAdapter.notifyDataSetChanged();
				// accountid and companyName were stored by an earlier grid click in initListener.
				String accountid = SpUtils.getInstance(
						MyOnlineSchoolActivity.this).get("accountid", "");

				isExsit_netSchool = AppContext.isExistNetSchool(
						MyOnlineSchoolActivity.this, netSchoolInfos);

				// The cancellation banner appears only when the stored school is no longer in the
				// list and was stored for the same account that is now signed in.
				if (!isExsit_netSchool
						&& accountid.equals(String
								.valueOf(appContext.userInfo.accountid))) {
					ForegroundColorSpan blackcolorSpan = new ForegroundColorSpan(
							getResources().getColor(R.color.text_black));
					String companyName = SpUtils.getInstance(
							MyOnlineSchoolActivity.this).get("companyName", "");
					String text = companyName + "已经取消你的学员资格";
					// 创建一个 SpannableString对象
					SpannableString packageType = new SpannableString(text);
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(
							getResources().getColor(R.color.blue));
					// The company name is coloured blue and the rest black. For example, a
					// 4-character name gets blue over 0 to 4 and black from 4 to the end. An empty
					// name leaves only the black span.
					packageType.setSpan(colorSpan, 0, companyName.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					packageType.setSpan(blackcolorSpan, companyName.length(),
							text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					netschool_not_exist.setText(packageType,
							TextView.BufferType.SPANNABLE);
					hints.setVisibility(View.VISIBLE);
				}
				// A non-empty list shows the grid and records its size in appContext. An empty
				// list shows the no-school panel instead.
				if (netSchoolInfos != null && netSchoolInfos.size() > 0) {
					appContext.netSchooltotalNumber = netSchoolInfos.size();
					myNetSchoolAdapter.notifyDataSetChanged();
					gridView.setVisibility(View.VISIBLE);
					lne_no_school.setVisibility(View.GONE);
					lne_no_network.setVisibility(View.GONE);
					rel_logo.setVisibility(View.GONE);
					appContext.statuFlag = 6;
				} else {
					lne_no_school.setVisibility(View.VISIBLE);
					lne_no_network.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
					rel_logo.setVisibility(View.GONE);
				}
				DialogUtils.dismissLoading();
				break;

			// Failure of the list request shows the no-network panel plus a toast, whatever the
			// cause was.
			case 5:
				lne_no_network.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				lne_no_school.setVisibility(View.GONE);
				rel_logo.setVisibility(View.GONE);
				DialogUtils.dismissLoading();
				ToastUtils.makeText(MyOnlineSchoolActivity.this, "网络连接异常",
						Toast.LENGTH_SHORT);
				break;
			case 9:
				isJumpToPerfectInfo();
				break;

			default:

				break;
			}

		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			finish();
			break;
		case R.id.drawable_right1:

			// Switching account clears the stored password, both cookies and the user info, starts
			// DownloadService without extras, stops CheckOnlineService, clears the activity stack
			// through ExitAppUtils and then opens LoginActivity with isShown false.
			SpUtils.getInstance(this).put("password", "");
			AppContext.Cookie = null;
			AppContext.webCookie = null;
			appContext.userInfo = null;
			Intent DownloadIntent = new Intent(this, DownloadService.class);
			startService(DownloadIntent);
			stopService(new Intent(this, CheckOnlineService.class));
			ExitAppUtils.getInstance().clearAllActiviy();
			Intent intent1 = new Intent(this, LoginActivity.class);
			intent1.putExtra("isShown", false);
			startActivity(intent1);

			break;
		case R.id.no_school_scan:

			// The button on the no-school panel opens the same scanner flow as the grid's scan
			// tile.
			initCamera();

			break;

		default:
			break;
		}
	}

	private void initListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An entry whose company name is "scan" acts as a scanner tile, not a school. The
				// null check keeps the equals call from failing on a missing name.
				if (netSchoolInfos.get(position).getCompanyName() != null
						&& netSchoolInfos.get(position).getCompanyName()
								.equals("scan")) {
					initCamera();
				} else {

					// These values must be stored before loadLogo, because requestPerfectData
					// reads netschoolId back from SpUtils. accountid and companyName are used by
					// later message 4 handling.
					SpUtils.getInstance(MyOnlineSchoolActivity.this).put(
							"netschoolId",
							String.valueOf((netSchoolInfos.get(position)
									.getId())));

					SpUtils.getInstance(MyOnlineSchoolActivity.this).put(
							"accountid",
							String.valueOf((appContext.userInfo.accountid)));

					SpUtils.getInstance(MyOnlineSchoolActivity.this).put(
							"companyName",
							(netSchoolInfos.get(position).getCompanyName()));

					SpUtils.getInstance(MyOnlineSchoolActivity.this).put(
							"logoUrl",
							(netSchoolInfos.get(position).getLogoUrl()));

					Intent DownloadIntent = new Intent(
							MyOnlineSchoolActivity.this, DownloadService.class);
					// SwitchNetSchool marks this start as a school switch, unlike the extra-less
					// starts in onClick and dispatchKeyEvent.
					DownloadIntent.putExtra("SwitchNetSchool", true);
					startService(DownloadIntent);

					Intent intent = new Intent(MyOnlineSchoolActivity.this,
							DownloadIcoService.class);
					startService(intent);

					// This hides the grid behind the logo screen and triggers the PerfectInfo
					// request.
					loadLogo(netSchoolInfos.get(position).getLogoUrl());

				}
			}
		});
	}

	private void initCamera() {
		// Android6.0以上动态获取权限
		Intent intent = null;
		// On Android 6.0 and up the permission is checked at runtime. If it is missing, a request
		// is made and the method returns, and onRequestPermissionsResult opens the scanner once
		// the permission is granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.CAMERA },
						REQUEST_PERMISSION_CAMERA_CODE);
				return;
			}

			intent = new Intent(this, CaptureActivity.class);

		} else {
			// camera 相机是否可用
			if (CameraUtils.isCameraCanUse()) {

				intent = new Intent(this, CaptureActivity.class);

			} else {
				Toast.makeText(this, "请打开相机权限", Toast.LENGTH_LONG).show();
			}
		}
		// intent stays null when the permission is being requested or the pre-6.0 camera probe
		// fails.
		if (intent != null) {

			startActivity(intent);
		}


	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event is handled. DownloadService starts when the activity was
		// opened from home, and the event still goes to super, so normal back handling follows.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				boolean fromHome = getIntent().getBooleanExtra("fromHome",
						false);
				if (fromHome) {// 首页选择 我的网校过来的
					Intent DownloadIntent = new Intent(this,
							DownloadService.class);
					startService(DownloadIntent);
				}

			}
		}
		return super.dispatchKeyEvent(event);
	};

	private void loadLogo(final String url) {

		// Every other panel, including the title bar and hints, is hidden so only the logo shows.
		// onResume restores the title bar.
		rel_title_layout.setVisibility(View.GONE);
		lne_no_network.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		lne_no_school.setVisibility(View.GONE);
		rel_logo.setVisibility(View.VISIBLE);
		hints.setVisibility(View.GONE);

		// The options are rebuilt on each call. The default school icon is shown while loading,
		// for an empty URL and on failure.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_load_school_ico)
				// 在UIL加载图片的过程中显示的图片
				.showImageForEmptyUri(R.drawable.default_load_school_ico)
				// 图片密度扩展是始终让图片适应ImageView的大小
				.imageScaleType(ImageScaleType.EXACTLY)
				// 加载失败显示的图片：
				.showImageOnFail(R.drawable.default_load_school_ico)
				.displayer(new SimpleBitmapDisplayer())
				// 开启硬盘缓存
				.cacheOnDisc(true)
				// bitmap相素厚的编码
				.bitmapConfig(Bitmap.Config.RGB_565)
				// Rgb565编码得到的bitmap的颜色质量大大折扣，但每个像素消耗2byte（相对于Rgb8888的4byte），内存消耗同比缩水。
				.cacheInMemory(true)
				// 开启内存中的缓存
				.build();
		imageLoader.displayImage(url, splash_bg, options);

		// The PerfectInfo request starts at once and does not wait for the logo image to finish
		// loading.
		requestPerfectData();

	}

	private void requestPerfectData() {

		final String netschoolId = SpUtils.getInstance(this).get("netschoolId",
				"");
		// s is empty when no user is signed in, which blocks the request below.
		final String s = appContext.userInfo == null ? ""
				: (appContext.userInfo.accountid + "");

		// If either value is empty, no request is made and no message 9 is sent, so nothing moves
		// on from the logo screen.
		if (!TextUtils.isEmpty(netschoolId) && !TextUtils.isEmpty(s)) {

			ThreadPoolUtil.getInstance().execute(new Runnable() {

				@Override
				public void run() {

					String result = HttpHelper.doCookieGet(
							MyOnlineSchoolActivity.this,
							UrlHelper.getPerfectInfo(s, netschoolId));

					if (result != null) {

						perfectInfoList = JsonParse
								.getPerfectInfo(result, false);

					} else {
						perfectInfoList = null;
					}
					// Message 9 is sent even when the request fails, so the user still leaves the
					// logo screen. On failure perfectInfoList is cleared.
					mHandler.sendEmptyMessage(9);
				}
			});

		}
	}

	private void isJumpToPerfectInfo() {
		// Called from mHandler on the main thread, so this new Handler posts to the main looper.
		// The 1500 ms delay keeps the logo visible for 1.5 seconds before navigating.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Non-empty PerfectInfo entries lead to PerfectInfoActivity and keep this
				// activity. A null or empty list opens MainActivity and finishes this one.
				if (perfectInfoList != null && perfectInfoList.size() > 0) {
					Intent intent = new Intent(MyOnlineSchoolActivity.this,
							PerfectInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("perfectInfoList", perfectInfoList);
					bundle.putBoolean("isfromLogin", isfromLogin);
					intent.putExtras(bundle);
					startActivity(intent);

				} else {
					Intent intent = new Intent(MyOnlineSchoolActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}

				// The broadcast is sent on both paths after navigation starts.
				sendBroadcast(new Intent("com.veldelin.simpleness.switch.org.receiver"));

				// The loading dialog is dismissed only if it is still showing.
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
			}
		}, 1500);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
			// An empty grantResults array, as when the request is interrupted, is treated the same
			// as a denial.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 用户同意使用权限
				Intent intent = new Intent(this, CaptureActivity.class);

				startActivity(intent);


			} else {
				Toast.makeText(this, "请打开相机权限", Toast.LENGTH_LONG).show();
			}

		}
	}

}
