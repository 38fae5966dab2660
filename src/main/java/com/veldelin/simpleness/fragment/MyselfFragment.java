/*
 * Shows the signed-in user's "my" page: a name and avatar header, a row of entry links to other
 * screens, and an embedded WebView that loads a per-school page with the app's saved cookies. User
 * details are fetched on a pool thread and handed back through mHandler, which fills the header
 * once initData has built the image options. Tapping the avatar starts a chain of activity
 * results: pick or shoot a photo, crop it square into userPhotoPath, shrink it, upload it, and
 * show it when the server returns a new photo URL. A broadcast receiver only sets a flag after a
 * school switch, and onResume reloads the web page when it sees that flag.
 */
package com.veldelin.simpleness.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.activity.CaptureActivity;
import com.veldelin.simpleness.activity.CustomizedCoursesActivity;
import com.veldelin.simpleness.activity.ExerciseActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MyClassActivity;
import com.veldelin.simpleness.activity.PurchaseCourseActivity;
import com.veldelin.simpleness.activity.StudyRecordActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.CameraUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.UploadUtil;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.veldelin.tbtifen2016.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;

import org.json.JSONObject;

public class MyselfFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "MySelfFragment";
	private static final int REQUEST_PERMISSION_CAMERA_CODE = 4;
	/**
	 * Carries work from pool threads back to the views: what 2 stores the UserInfo in msg.obj and
	 * then refreshes the header, 3 refreshes it with the current data, and 21 shows the bitmap
	 * that was just uploaded.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				// Must be stored before initData, which reads appContext.userInfo for the login
				// name check and the photo URL.
				appContext.userInfo = (UserInfo) msg.obj;
				initData();
				break;
			case 3:
				initData();
				break;
			case 21: {
				// 更新用户头像,上传头像成功
				setUserPhoto(photo);
			}
				break;
			}
		}
	};
	private LinearLayout lne_big_head;
	/** 用户的头像框框 */
	private ImageView img_head_frame;
	private ImageView user_head;
	private TextView txt_username;
	private LinearLayout lne_open_course;
	private LinearLayout lne_buy_course;
	private LinearLayout lne_my_class;
	private LinearLayout lne_learn_record;
	private LinearLayout lne_my_live;
	private LinearLayout lne_exercise;

	// WebView
	private WebView webView;
	/**
	 * Holds the last page URL loaded or followed.
	 */
	private String weburl;
	private int height;
	private int width;
	/**
	 * Set by the receiver after a school switch and cleared by loadWapData, so the page reloads
	 * only once for each switch.
	 */
	private boolean isRefeshOrgReceiver = false;

	private AppContext appContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myself, container, false);
		// Needed before initView, because initView reads appContext.userInfo and
		// registerRefreshOrg registers on this application context.
		appContext = (AppContext) getActivity().getApplication();
		initView(view);

		// Paired with the unregister in onDestroyView, so each created view registers the receiver
		// once.
		registerRefreshOrg();

		if (UIUtils.isNetworkAvailable()) {
			ThreadPoolUtil.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					JsonParse.getUserInfo(getActivity(), mHandler);
				}
			});
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// pauseTimers acts on every WebView in the process, not just this one, and onResume undoes
		// it.
		webView.pauseTimers();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Registered on the application context, so it must be unregistered on that same context.
		appContext.unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.resumeTimers();
		// Both the task trigger request and the page reload run only for a logged-in user.
		if (appContext.isLogin()) {
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					HttpHelper.doCookieGet(getActivity(), UrlHelper.taskTriggerURL);
				}
			});
			// If the network is down the flag stays set, so a later resume tries the reload again.
			if (isRefeshOrgReceiver) {
				if (UIUtils.isNetworkAvailable()) {
					loadWapData();
				}
			}
		}
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebview() {
		WebSettings webSettings = webView.getSettings();
		// Uses the same user agent as the app's own HTTP calls, so the web server sees one client.
		webSettings.setUserAgentString(HttpHelper.getUserAgent(getActivity()));
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 把图片调整到适合webview的大小
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true); // 保存密码
		webSettings.setSaveFormData(true); // 保存表单数据
		// 启用JS
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// Gives WebView database storage a private app folder.
		String dir = getActivity().getApplication().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dir);
		webSettings.setDomStorageEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The result stays true, so the WebView itself does not load the link, unless
				// fragmentJump returns a non-empty URL and the device is online.
				boolean returnUrl = true;
				// A non-empty return value means the link should load in place. An empty one means
				// fragmentJump dealt with the link or rejected it.
				String linkUrl = WebFragmentUtils.fragmentJump(getActivity(), url);
				if (!TextUtils.isEmpty(linkUrl)) {
					if (!UIUtils.isNetworkAvailable()) {
						ToastUtils.makeText(getActivity(), getResources().getString(R.string.network_not_connected),
								0);
					} else {
						weburl = linkUrl;
						// WebViewClient's default returns false, which lets the WebView go on
						// loading the url it was asked to load.
						returnUrl = super.shouldOverrideUrlLoading(view, linkUrl);
					}
				}
				return returnUrl;
			}
		});
	}

	// 加载webview中的数据
	private void loadWapData() {
		// Cookies must be in the CookieManager before loadUrl, or the page request goes out
		// without the saved session.
		synCookies();
		// The page URL ends with the current school id from SpUtils, so a school switch changes
		// the page that is loaded.
		weburl = UrlHelper.mySelfWap + (String) SpUtils.getInstance(getActivity()).get("netschoolId", "");
		webView.loadUrl(weburl);
		isRefeshOrgReceiver = false;
	}

	/**
	 * 切换网校后刷新页面的广播接收者
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the switch action is registered, but the action is checked again so that any
			// other intent leaves the flag alone.
			if ("com.veldelin.simpleness.switch.org.receiver".equals(intent.getAction())) {
				isRefeshOrgReceiver = true;
			}
		}
	};

	// 注册切换网校的广播接收者
	private void registerRefreshOrg() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.veldelin.simpleness.switch.org.receiver");
		appContext.registerReceiver(receiver, intentFilter);
	}

	private void initView(View view) {
		// The WebView must be found before initWebview and loadWapData run, because both use the
		// field.
		webView = (WebView) view.findViewById(R.id.webView);
		initWebview();
		loadWapData();

		lne_big_head = (LinearLayout) view.findViewById(R.id.lne_big_head);
		img_head_frame = (ImageView) view.findViewById(R.id.img_head_frame);
		user_head = (ImageView) view.findViewById(R.id.user_head);
		user_head.setOnClickListener(this);
		txt_username = (TextView) view.findViewById(R.id.txt_username);

		// userInfo may still be null here because the fetch is async. The handler fills in the
		// name later.
		if (appContext.userInfo != null) {
			txt_username.setText(appContext.userInfo.screenName);
		}
		lne_open_course = (LinearLayout) view.findViewById(R.id.lne_open_course);
		lne_open_course.setOnClickListener(this);
		lne_buy_course = (LinearLayout) view.findViewById(R.id.lne_buy_course);
		lne_buy_course.setOnClickListener(this);
		lne_my_class = (LinearLayout) view.findViewById(R.id.lne_my_class);
		lne_my_class.setOnClickListener(this);
		lne_learn_record = (LinearLayout) view.findViewById(R.id.lne_learn_record);
		lne_learn_record.setOnClickListener(this);
		lne_my_live = (LinearLayout) view.findViewById(R.id.lne_my_live);
		lne_my_live.setOnClickListener(this);
		lne_exercise = (LinearLayout) view.findViewById(R.id.lne_exercise);
		lne_exercise.setOnClickListener(this);

	}

	/**
	 * 将保存的cookie同步到webview
	 */
	public void synCookies() {
		// With no saved cookies this does nothing, and cookies already in the WebView are kept.
		if (AppContext.webCookie != null && AppContext.webCookie.size() > 0) {
			CookieSyncManager.createInstance(getActivity());
			CookieManager cookieManager = CookieManager.getInstance();
			// Old cookies are cleared first so a session from an earlier login can't mix with the
			// new one.
			cookieManager.removeAllCookie();
			cookieManager.setAcceptCookie(true);
			// webCookie is a list of maps from URL to cookie string. Each pair is set separately,
			// and then the manager syncs them to storage.
			for (int i = 0; i < AppContext.webCookie.size(); i++) {
				for (String url : AppContext.webCookie.get(i).keySet())
					cookieManager.setCookie(url, AppContext.webCookie.get(i).get(url));
			}
			CookieSyncManager.getInstance().sync();
		}
	}

	private void initData() {
		// Guest accounts keep the default header, and the check is case-insensitive.
		if (appContext.isLogin() && !"guest".equalsIgnoreCase(appContext.userInfo.username)) {
			txt_username.setText("" + appContext.userInfo.screenName);
			// options must be built before setUserPhoto, whose URL load uses it. The default head
			// image is shown while loading, for an empty URI, and on failure.
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_head)
					.showImageForEmptyUri(R.drawable.default_head).imageScaleType(ImageScaleType.EXACTLY)
					.showImageOnFail(R.drawable.default_head).displayer(new SimpleBitmapDisplayer()).cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build();
			setUserPhoto(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_head:
			// The crop output goes to the app's external pictures folder when storage is mounted,
			// and otherwise to internal files. onActivityResult and cropImageUri read this same
			// path.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
				userPhotoPath = new File(
						getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
								+ "/portrait.jpg");
			} else {
				userPhotoPath = new File(getActivity().getFilesDir(), "/portrait.jpg");
			}
			fileUtils = new FileUtils(getActivity());
			new AlertDialog.Builder(getActivity()).setItems(new String[] { "从相册选择", "拍照上传" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is the index of the tapped item: 0 is the album and 1 is the
							// camera.
							switch (which) {
							case 0:
								// From API 19 ACTION_PICK is used on the media store, and older
								// systems use GET_CONTENT. Both use request code 2, which equals
								// PHOTOZOOM.
								if (android.os.Build.VERSION.SDK_INT >= 19) {
									Intent intent = new Intent(Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									getActivity().startActivityForResult(intent, 2);
								} else {
									Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
									intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									getActivity().startActivityForResult(intent, 2);
								}
								break;
							case 1:
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
									int checkCallPhonePermission = ContextCompat.checkSelfPermission(getActivity(),
											Manifest.permission.CAMERA);
									// If permission is missing it is requested and the tap ends
									// here, so the camera does not open on this tap.
									if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
										getActivity().requestPermissions(
												new String[] { Manifest.permission.CAMERA }, 1);

										return;
									}
									camera();
								} else {
									// Before API 23 there are no runtime permissions, so the code
									// checks whether the camera can actually be used.
									if (CameraUtils.isCameraCanUse() == true) {
										camera();
									} else {
										Toast.makeText(getActivity(), "请打开相机权限", Toast.LENGTH_LONG).show();
									}
								}
								break;
							}
						}
					}).show();
			break;
		case R.id.lne_exercise:
			// 作业
			Intent intent = new Intent((MainActivity) this.getActivity(), ExerciseActivity.class);
			startActivity(intent);
			break;
		case R.id.lne_open_course:
			// 公开课
			Intent opencourseintent = new Intent((MainActivity) this.getActivity(), CustomizedCoursesActivity.class);
			startActivity(opencourseintent);
			break;
		case R.id.lne_buy_course:
			// 购买
			Intent buyintent = new Intent((MainActivity) this.getActivity(), PurchaseCourseActivity.class);
			startActivity(buyintent);
			break;
		case R.id.lne_my_class:
			// 班级
			Intent Classintent = new Intent((MainActivity) this.getActivity(), MyClassActivity.class);
			startActivity(Classintent);
			break;
		case R.id.lne_learn_record:
			if (UIUtils.isNetworkAvailable()) {
				// 学习记录
				Intent recordintent = new Intent((MainActivity) this.getActivity(), StudyRecordActivity.class);
				startActivity(recordintent);
			} else {
				// The study record screen needs the network, so offline taps only show a toast.
				ToastUtils.makeText((MainActivity) this.getActivity(), "网络异常，请检查网络设置", 0);
			}
			break;
		case R.id.lne_my_live:
			// 正在直播
			if (UIUtils.isNetworkAvailable()) {
				Intent liveintent = new Intent(getActivity(), WebActivity.class);
				liveintent.putExtra("pageType", 0);
				// The live course URL is built from the current school id, so it follows school
				// switches too.
				liveintent.putExtra("weburl", UrlHelper.myLiveCourse(SpUtils.getInstance(appContext).get("netschoolId", "")));
				startActivity(liveintent);
			} else {
				ToastUtils.makeText(getActivity(), "网络异常，请检查网络设置", 0);

			}

			break;

		default:
			break;
		}
	}

	private void camera() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
			// 用户点击了从相机获取
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			// With EXTRA_OUTPUT the camera writes the full image to temp.jpg and not to the result
			// intent. onActivityResult rebuilds this path if temp was lost.
			temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
			getActivity().startActivityForResult(getImageByCamera, PHOTOHRAPH);
		} else {
			Toast.makeText(getActivity(), "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 4 is handled here. On a grant it opens CaptureActivity.
		if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "请打开相机权限", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of 0 is Activity.RESULT_CANCELED, so the picker, camera or crop was backed
		// out of and nothing else happens.
		if (resultCode == 0)
			return;
		if (requestCode == PHOTOHRAPH) {
			if (temp == null)
				temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
			// A photo from the camera and one from the album both go through the same square crop,
			// which returns with PHOTORESOULT.
			cropImageUri(Uri.fromFile(temp), PHOTORESOULT);
		} else if (requestCode == PHOTOZOOM) {
			// Only the album result carries a content URI in data. The camera result is read from
			// temp.
			Uri uri = data.getData();
			cropImageUri(uri, PHOTORESOULT);
		} else {
			if (requestCode == PHOTORESOULT) {
				try {
					if (userPhotoPath == null)
						userPhotoPath = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
								.getAbsolutePath() + "/portrait.jpg");
					// The crop wrote its output to userPhotoPath, so the bitmap is read from that
					// file and not from data.
					photo = BitmapFactory.decodeFile(userPhotoPath.getAbsolutePath());
					// Two sizes are made: up to 650 pixels for the upload, then a 220-pixel copy
					// of that for display, which is held in photo until message 21 shows it.
					photo = setImageSize(photo, 650);
					if (fileUtils == null)
						fileUtils = new FileUtils(getActivity());
					fileUtils.writeImage(photo, "portrait.jpg", 80); // 压缩圖片去上傳
					photo = setImageSize(photo, 220);// 去显示
					// The camera's full-size temp file is deleted once the cropped copy has been
					// written.
					if (temp != null && temp.exists()) {
						fileUtils.deleteFile(temp.getAbsolutePath()); // 删除拍照的临时文件
					}
					// 需要上传图片
					if (!UIUtils.isNetworkAvailable()) {
						ToastUtils.makeText(getActivity(), "网络连接失败，请检查网络后，再尝试上传头像", 1);
						return;
					}
					// 调用上传图片的接口
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						// Runs off the main thread. The view is updated only through message 21,
						// after the server returns success and a non-empty photoPath.
						public void run() {
							try {
								String json = UploadUtil.uploadFile(getActivity(), userPhotoPath, "photo",
										UrlHelper.uploadHeadUrl);
								AppLog.d(TAG, "上传头像返回的json=" + json);
								JSONObject jsonObject = new JSONObject(json);
								boolean isSuccess = jsonObject.optBoolean("success");
								if (isSuccess) {
									String headUrl = jsonObject.optString("photoPath");
									if (!TextUtils.isEmpty(headUrl)) {
										// 刷新头像
										appContext.userInfo.photoUrl = headUrl;
										Message msg = new Message();
										msg.what = 21;
										mHandler.sendMessage(msg);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Any failure here counts as a failed upload, including an
								// unparsable reply. The toast is shown with the application
								// context.
								ToastUtils.makeText(appContext, "上传头像失败，请稍后重试", 0);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.makeText(appContext, "头像处理失败，请重新选择图片", 0);
				}
			}

			// The superclass call is made only for results that came with data, after the crop has
			// been handled.
			if (data != null) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void cropImageUri(Uri uri, int requestCode) {
		// Asks an activity that handles the CROP action to cut a 1:1 region and save it as a JPEG
		// to userPhotoPath. The result comes back with requestCode.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Rebuilt here because the fragment may have been recreated between the tap and the
		// result, which leaves this field null.
		if (userPhotoPath == null) {
			userPhotoPath = new File(
					getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
							+ "/portrait.jpg");
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(userPhotoPath)); // 裁剪后的图片保存路径
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		getActivity().startActivityForResult(intent, requestCode);
	}

	// ///////////////////// 头像的上传代码////////////////////////
	private File userPhotoPath; // 上传头像
	private File temp;
	private Bitmap photo;
	private FileUtils fileUtils;
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 从相册选择
	public static final int PHOTORESOULT = 3;// 裁剪结果
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * An empty photo URL shows the default head. Otherwise a non-null bitmap is shown directly,
	 * and null loads the URL with options.
	 */
	private void setUserPhoto(Bitmap bitmap) {
		if (!TextUtils.isEmpty(appContext.userInfo.photoUrl)) {
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
			}
			// Both caches are cleared so that a new photo saved under the same URL is not served
			// from a stale copy.
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
			if (bitmap != null) {
				user_head.setImageBitmap(bitmap);
			} else {
				imageLoader.displayImage(appContext.userInfo.photoUrl, user_head, options);
			}
		} else {
			user_head.setImageResource(R.drawable.default_head);
		}
	}

	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Trims only the sides longer than pixel. For example, with pixel 650, an 800x600 image
	 * becomes 650x600 and a 1000x1000 image becomes 650x650. If a side equals pixel exactly, or
	 * both sides are at most pixel, no branch matches and the bitmap is returned as it is.
	 */
	private Bitmap setImageSize(Bitmap cropImage, int pixel) {
		// 将超过指定像素的宽高裁剪到指定像素
		if (cropImage.getWidth() > pixel && cropImage.getHeight() > pixel) {
			// extractThumbnail scales and center-crops the image to the target size.
			cropImage = ThumbnailUtils.extractThumbnail(cropImage, pixel, pixel);
		} else if (cropImage.getWidth() > pixel && cropImage.getHeight() < pixel) {
			cropImage = ThumbnailUtils.extractThumbnail(cropImage, pixel, cropImage.getHeight());
		} else if (cropImage.getWidth() < pixel && cropImage.getHeight() > pixel) {
			cropImage = ThumbnailUtils.extractThumbnail(cropImage, cropImage.getWidth(), pixel);
		}
		return cropImage;
	}

}
