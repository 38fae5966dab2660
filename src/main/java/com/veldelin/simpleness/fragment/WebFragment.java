/*
 * Shows a page in a Crosswalk web view inside a fragment, with the header and extras chosen by the
 * integer "pageType" argument. onCreateView reads the arguments, inflates the drawer layout for
 * 109 and the plain layout otherwise, and then calls initView to wire the header and the view
 * clients. initData then sets the user agent, copies cookies and loads weburl. Tapped links go
 * through MyResourceClient, which can redirect them or post a delayed handler message. For 109, a
 * right-side drawer fetches a category tree and opens each chosen category in a new WebActivity.
 */
package com.veldelin.simpleness.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.activity.CourseCategoryListActivity;
import com.veldelin.simpleness.activity.CustomizedCoursesActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MyOnlineSchoolActivity;
import com.veldelin.simpleness.activity.SearchActivity;
import com.veldelin.simpleness.activity.SearchHistoryActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.adapter.FirstFCategoryAdapter;
import com.veldelin.simpleness.adapter.SelectCategoryExpandAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.entity.FirstFloor;
import com.veldelin.simpleness.entity.OtherFSubCategory;
import com.veldelin.simpleness.entity.ThirdF;
import com.veldelin.simpleness.entity.ThirdFDetail;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ShareUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.veldelin.tbtifen2016.R;
import com.google.gson.Gson;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkViewBridge;

/**
 * Web 在fragment 里的实现
 */
public class WebFragment extends Fragment implements View.OnClickListener {
	/**
	 * 申请权限请求码
	 */
	public static final int REQUEST_PERMISSION_CAMERA_CODE = 1;

	public static final int FACE_SIGN_UP_SUCCESS = 200;

	/**
	 * The handler's message code for the delayed jump queued in shouldOverrideUrlLoading;
	 * onDestroy removes any pending one.
	 */
	public static final int KAITONGKECHENG = 789;
	/**
	 * Broadcast action that registerRefreshOrg listens for on pageType 1; on receipt the home URL
	 * is rebuilt and reloaded.
	 */
	public static final String SWITCH_ORG = "com.veldelin.simpleness.switch.org.receiver";
	/**
	 * Read once from the arguments; it selects the layout, the header branch in initView, and
	 * whether the org-switch receiver, its unregistering and the back-key handling apply.
	 */
	private int pageType = 0;

	// 页面容器
	public XWalkView mXwalkView;

	// 返回
	private TextView back;
	private TextView txt_title;
	private RelativeLayout root_title;

	/**
	 * Starts as the "weburl" argument and is overwritten by redirected links and org switches, so
	 * a pull-to-refresh reloads the most recent value, not the first one.
	 */
	private String weburl;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * The "netschoolId" preference, read in onCreateView and again on each org switch; it feeds
	 * every UrlHelper URL that this class builds.
	 */
	private String orgId;

	private Context context;

	private View rootView;

	// app 首页，有多机构切换
	private TextView org_name;
	private ImageView change_org;
	private MainActivity mainActivity;

	// 分享时调用的
	private UMSocialService mController;

	private DrawerLayout drawerlayout;
	private LinearLayout drawerlinearlayout;
	private ListView frist_class_list;
	private ExpandableListView expand_list;

	private ArrayList<Category> firstFCategoryList;

	private FirstFCategoryAdapter firstFCategoryAdapter;
	private ArrayList<ThirdF> expandlistdata;
	/**
	 * Index into firstFCategoryList, where 0 is the inserted "全部" entry; it keeps the highlight
	 * and names the parent for the second level.
	 */
	private int first_list_postion = 0;
	/**
	 * -1 means no group or child is selected; both are reset to -1 when a different first-level
	 * entry is clicked.
	 */
	private int expand_group_postion = -1;
	private int expand_child_postion = -1;
	private TextView screen_title;
	private ImageView img_screen_back;
	private LinearLayout lne_last;
	private SelectCategoryExpandAdapter selectCategoryExpandAdapter;

	// 刷新机构
	private void registerRefreshOrg() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SWITCH_ORG);
		// Registered on the activity context; onDestroy unregisters it only for pageType 1,
		// matching the single call site in onCreateView.
		context.registerReceiver(receiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The context field must be assigned before initView, because the listeners, the download
		// listener and the receiver all use it.
		orgId = SpUtils.getInstance(getActivity()).get("netschoolId", "");
		context = getActivity();
		pageType = getArguments().getInt("pageType");
		weburl = getArguments().getString("weburl");

		// Only 109 uses the layout that has a DrawerLayout, so drawerlayout stays null for every
		// other type and onPause checks for null.
		if (pageType == 109) {
			rootView = inflater.inflate(R.layout.web_fragment_drawerlayout, container, false);
		} else {
			rootView = inflater.inflate(R.layout.web_fragment, container, false);
		}

		// 初始化分享
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// initView must run before initData, because initData uses mXwalkView, which initView
		// looks up.
		initView(inflater);
		initData();
		// The receiver is registered only for the home type; the pageType check in onDestroy
		// relies on this.
		if (pageType == 1) {
			registerRefreshOrg();
		}
		return rootView;
	}

	// 用于判断分类上次点击的位置
	private int lastOnclick = -1;

	private void initView(LayoutInflater inflater) {
		root_title = (RelativeLayout) rootView.findViewById(R.id.root_title);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		// 当前页为直播，下拉刷新被禁用
		if (weburl.contains("/live")) {
			swipeRefreshLayout.setEnabled(false);
		}

		// Offline refreshes stop the spinner at once; otherwise the spinner is cleared by
		// onPageLoadStopped after initData reloads weburl.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!UIUtils.isNetworkAvailable()) {
					ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
					swipeRefreshLayout.setRefreshing(false);
					return;
				}
				initData();

			}
		});

		// Shows the spinner before the first load starts; MyUIClient clears it when the page stops
		// loading.
		swipeRefreshLayout.setRefreshing(true);

		// Each branch sets up its own header. pageType 1 never assigns txt_title, so initTitle
		// checks it for null, and dispatchKeyEvent skips type 1.
		if (pageType == 1) {
			// change_org 首页
			mainActivity = (MainActivity) getActivity();
			back = (TextView) rootView.findViewById(R.id.left_back);
			back.setVisibility(View.GONE);
			change_org = (ImageView) rootView.findViewById(R.id.change_org);
			change_org.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MyOnlineSchoolActivity.class);
					intent.putExtra("fromHome", true);
					startActivity(intent);
				}
			});
			// 当前app运行模式 多机构切换
			org_name = (TextView) rootView.findViewById(R.id.web_title);
			// A positive UrlHelper.netSchoolId shows the app name; otherwise the saved
			// "companyName" preference is shown.
			if (UrlHelper.netSchoolId > 0) {
				org_name.setText(getResources().getString(R.string.app_name));
			} else {
				org_name.setText(SpUtils.getInstance(context).get("companyName", ""));
			}
			// 搜索
			LinearLayout main_search = (LinearLayout) rootView.findViewById(R.id.web_search);
			main_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, SearchActivity.class));
				}
			});

		} else if (pageType == 106) {
			// 课程首页（课程切换）
			LinearLayout web_search = (LinearLayout) rootView.findViewById(R.id.web_search);
			web_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SearchHistoryActivity.class);
					intent.putExtra("courseType", "course");
					startActivity(intent);
				}
			});

			LinearLayout category_list = (LinearLayout) rootView.findViewById(R.id.category_list);
			category_list.setVisibility(View.VISIBLE);
			category_list.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CourseCategoryListActivity.class);
					intent.putExtra("courseType", "course");
					intent.putExtra("categoryId", "");
					intent.putExtra("categoryName", "");
					startActivity(intent);
				}
			});
			back = (TextView) rootView.findViewById(R.id.left_back);
			txt_title = (TextView) rootView.findViewById(R.id.web_title);

		} else if (pageType == 109) {
			drawerlayout = (DrawerLayout) rootView.findViewById(R.id.drawerlayout);
			drawerlayout.setOnClickListener(this);
			drawerlinearlayout = (LinearLayout) rootView.findViewById(R.id.drawerlinearlayout);
			drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			initDrawerLayout();
			// 帮助页面
			LinearLayout web_search = (LinearLayout) rootView.findViewById(R.id.web_search);
			web_search.setVisibility(View.GONE);
			LinearLayout category_list = (LinearLayout) rootView.findViewById(R.id.category_list);
			category_list.setVisibility(View.VISIBLE);
			category_list.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the right-side drawer and refetches the top-level help categories on
					// every tap, whether the drawer is opening or closing.
					if (drawerlayout.isDrawerOpen(GravityCompat.END)) {
						drawerlayout.closeDrawer(GravityCompat.END);
					} else {
						drawerlayout.openDrawer(GravityCompat.END);
					}
					loadSelectData(UrlHelper.getHelpCenterTitleTop(orgId));

				}

			});
			back = (TextView) rootView.findViewById(R.id.left_back);
			txt_title = (TextView) rootView.findViewById(R.id.web_title);
		} else if (pageType == 113) {
			LinearLayout right_layout = (LinearLayout) rootView.findViewById(R.id.right_layout);
			right_layout.setVisibility(View.GONE);
			// 独立出app没有分享功能
			if (UrlHelper.netSchoolId == 0) {
				// The share button gets the current weburl and the saved logo URL, or an empty
				// image when no logo is stored.
				LinearLayout share = (LinearLayout) rootView.findViewById(R.id.share_layout);
				share.setVisibility(View.VISIBLE);
				share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String logoUrl = SpUtils.getInstance(context).get("logoUrl", "");

						if (!TextUtils.isEmpty(logoUrl)) {
							ShareUtils.openShare(context, mController, "", "资讯", weburl, logoUrl);
						} else {
							ShareUtils.openShare(context, mController, "", "资讯", weburl, "");
						}
					}
				});
			}
			back = (TextView) rootView.findViewById(R.id.left_back);
			txt_title = (TextView) rootView.findViewById(R.id.web_title);
		} else if (pageType == 0) {
			LinearLayout right_layout = (LinearLayout) rootView.findViewById(R.id.right_layout);
			right_layout.setVisibility(View.GONE);
			back = (TextView) rootView.findViewById(R.id.left_back);
			txt_title = (TextView) rootView.findViewById(R.id.web_title);
		}

		// All types share the same web view setup: resource and UI clients, a download handler and
		// the cache mode.
		mXwalkView = (XWalkView) rootView.findViewById(R.id.xWaldView);
		mXwalkView.setResourceClient(new MyResourceClient(mXwalkView));
		mXwalkView.setUIClient(new MyUIClient(mXwalkView));
		mXwalkView.setDownloadListener(new XWalkDownloadListener(context) {
			@Override
			public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
				// Downloads are handed to the system as an ACTION_VIEW intent for the URL; the
				// mime type, length and the other string arguments are ignored.
				Uri uri = Uri.parse(s); // 下载链接
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

		});
		setCacheMode(mXwalkView);
		initListener();

	}

	/**
	 * 子控件点击事件初始化
	 */
	private void initListener() {
		// back stays null for pageType values not handled in initView, so no listener is attached
		// in that case.
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Steps one entry back in the web view's history and sets the header to that
					// entry's title. The activity is finished only when there is no history left.
					if (mXwalkView.getNavigationHistory().canGoBack()) {
						// 后退时要控制标题
						mXwalkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
						txt_title.setText(mXwalkView.getNavigationHistory().getCurrentItem().getTitle());
					} else {
						getActivity().finish();
					}
				}
			});
		}
	}

	/**
	 * Called on first creation, on pull-to-refresh and on an org switch. The user agent and
	 * cookies are reapplied before each load of weburl.
	 */
	private void initData() {
		this.mXwalkView.setUserAgentString(HttpHelper.getUserAgent(getActivity()));
		synCookies();
		mXwalkView.load(weburl, null);
	}

	/**
	 * wap 同步cookies
	 */
	private void synCookies() {

		XWalkCookieManager xWalkCookieManager = new XWalkCookieManager();

		// Every value in every map of AppContext.webCookie is set against the single
		// UrlHelper.getHttpHeader() URL. A null or empty list turns cookie acceptance off.
		if (AppContext.webCookie != null && AppContext.webCookie.size() != 0) {
			xWalkCookieManager.setAcceptCookie(true);
			for (int i = 0; i < AppContext.webCookie.size(); i++) {
				for (String key : AppContext.webCookie.get(i).keySet()) {
					xWalkCookieManager.setCookie(UrlHelper.getHttpHeader(), AppContext.webCookie.get(i).get(key));
				}
			}
		} else {
			xWalkCookieManager.setAcceptCookie(false);
		}
	}

	private void initTitle(String title) {
		// Null for pageType 1 and for any type with no branch in initView.
		if (txt_title != null) {
			txt_title.setText(title);
		}
	}

	public void onPause() {
		super.onPause();

		// Closes an open drawer so it is not still showing when the page comes back.
		if (drawerlayout != null && drawerlayout.isDrawerOpen(GravityCompat.END)) {
			drawerlayout.closeDrawer(GravityCompat.END);
		}
		Log.d("order", "fragment-pause");

		if (mXwalkView != null) {
			// pauseTimers and resumeTimers pair across onPause and onResume.
			mXwalkView.pauseTimers();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("order", "fragment-resume");
		if (mXwalkView != null) {
			mXwalkView.resumeTimers();
		}
		// mainActivity判断app是单机构还是多机构
		if (pageType == 1) {
			Log.e("==", "" + pageType);
			// Checked on every resume, so a change made in MyOnlineSchoolActivity shows up when
			// this page returns.
			if (SpUtils.getInstance(context).get("isMultipeNetchool", false)) {
				change_org.setVisibility(View.VISIBLE);
			} else {
				change_org.setVisibility(View.GONE);
			}
		}

	}

	public void setCacheMode(XWalkView xw) {
		try {
			// getBridge is not public, so it is reached by reflection. Any reflective failure is
			// printed and leaves the cache setting as it was.
			Method _getBridge = XWalkView.class.getDeclaredMethod("getBridge");
			_getBridge.setAccessible(true);
			XWalkViewBridge xWalkViewBridge = (XWalkViewBridge) _getBridge.invoke(xw);
			// 默认缓存模式
			xWalkViewBridge.getSettings().setCacheMode(-1);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 后退响应
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bool = false;
		// Not a Fragment callback, so it acts only when a caller passes key events in. It handles
		// only the key-down of BACK (action 0) on types other than 1, and returns true just in
		// that case.
		if ((event.getAction() == 0) && pageType != 1 && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// In fullscreen, BACK only leaves fullscreen; history navigation waits for the next
			// press.
			if (!mXwalkView.hasEnteredFullscreen()) {
				if (mXwalkView.getNavigationHistory().canGoBack()) {
					mXwalkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
					txt_title.setText(mXwalkView.getNavigationHistory().getCurrentItem().getTitle());
				} else {
					getActivity().finish();
				}
			} else {
				mXwalkView.leaveFullscreen();
			}
			bool = true;
		}
		return bool;
	}

	/***********************************************************
	 * 子类
	 ************************************/
	class MyResourceClient extends XWalkResourceClient {
		MyResourceClient(XWalkView view) {
			super(view);
		}

		@Override
		public boolean shouldOverrideUrlLoading(XWalkView view, String url) {

			// Returning true stops the view from loading the tapped URL itself. That happens
			// offline, when fragmentJump returns an empty string, and on the delayed-jump path.
			boolean ret = true;
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
			} else {
				// fragmentJump maps the tapped URL to either the marker
				// "CustomizedCoursesActivity" or a URL to load; empty means nothing is loaded
				// here.
				String linkUrl = WebFragmentUtils.fragmentJump(getActivity(), url);
				if (!TextUtils.isEmpty(linkUrl)) {
					// Shows a loading dialog and queues KAITONGKECHENG for 1000 * 10 = 10000 ms;
					// the handler later dismisses the dialog and opens the activity.
					if (linkUrl.equals("CustomizedCoursesActivity")) {
						DialogUtils.loading(getActivity());
						Message msg = new Message();
						msg.what = KAITONGKECHENG;
						handler.sendMessageDelayed(msg, 1000 * 10);
					} else {
						// Saved so that a later refresh reloads this link, not the URL the
						// fragment was opened with.
						weburl = linkUrl;
						ret = super.shouldOverrideUrlLoading(view, linkUrl);
						// A jump that names another page (101 without newOpen) loads that page here instead of the tapped link.
						if (!linkUrl.equals(url)) { view.load(linkUrl, null); ret = true; }
					}
				}
			}

			return ret;
		}

		public void onProgressChanged(XWalkView view, int progressInPercent) {
			// When the page reaches 100 percent, a loading dialog that is still showing is
			// dismissed.
			if (100 == progressInPercent && !DialogUtils.isDissMissLoading()) {
				DialogUtils.dismissLoading();
			}

			super.onProgressChanged(view, progressInPercent);
		}

	}

	class MyUIClient extends XWalkUIClient {
		MyUIClient(XWalkView view) {
			super(view);
		}

		@Override
		public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
			return super.onConsoleMessage(view, message, lineNumber, sourceId, messageType);
		}

		@Override
		public void onScaleChanged(XWalkView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}

		@Override
		public void onUnhandledKeyEvent(XWalkView view, KeyEvent event) {
			super.onUnhandledKeyEvent(view, event);
		}

		@Override
		public boolean onJsPrompt(XWalkView view, String url, String message, String defaultValue, XWalkJavascriptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		/**
		 * The refresh spinner follows page loads for each navigation, not only for the initial
		 * load.
		 */
		public void onPageLoadStarted(XWalkView view, String url) {
			super.onPageLoadStarted(view, url);
			swipeRefreshLayout.setRefreshing(true);

		}

		public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
			super.onPageLoadStopped(view, url, status);
			swipeRefreshLayout.setRefreshing(false);
		}

		public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
			super.onFullscreenToggled(view, enterFullscreen);
			// Entering fullscreen hides the header and forces landscape; leaving it shows the
			// header and forces portrait.
			if (enterFullscreen) {
				root_title.setVisibility(View.GONE);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				root_title.setVisibility(View.VISIBLE);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		@Override
		public void onReceivedTitle(XWalkView view, String title) {
			super.onReceivedTitle(view, title);
			// Empty titles are ignored, so the header keeps its previous text.
			if(!TextUtils.isEmpty(title)){
				initTitle(title);
			}
		}
		

	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The onReceive parameter context hides the field with the same name. When offline,
			// only a toast is shown and orgId and weburl stay as they were.
			if (SWITCH_ORG.equals(intent.getAction())) {
				if (!UIUtils.isNetworkAvailable()) {
					ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
				} else {
					// The newly selected org id is read back from preferences before the home URL
					// is rebuilt from it.
					orgId = SpUtils.getInstance(getActivity()).get("netschoolId", "");
					weburl = UrlHelper.getHomeWAPUrl(orgId);
					if (org_name != null) {
						org_name.setText(SpUtils.getInstance(context).get("companyName", ""));
					}

					swipeRefreshLayout.setRefreshing(true);
					initData();
				}
			}
		}
	};

	/**
	 * Holds the category chosen last; gotoResult takes its own parameter of the same name.
	 */
	private String categoryId = "";

	@Override
	public void onClick(View v) {
		// Handles the drawer's close icon and the "back to first level" row; other views
		// registered here fall through without action.
		switch (v.getId()) {
		case R.id.img_screen_back:
			drawerlayout.closeDrawer(GravityCompat.END);
			break;

		case R.id.lne_last:
			// Returns from the second level to the first-level list and puts the close icon back
			// in place of the back row.
			screen_title.setText("分类");
			img_screen_back.setVisibility(View.VISIBLE);
			lne_last.setVisibility(View.GONE);
			frist_class_list.setVisibility(View.VISIBLE);
			expand_list.setVisibility(View.GONE);
			break;
		}
	}

	// 初始化帮助页面
	private void initDrawerLayout() {
		initDrawerWidth();
		frist_class_list = (ListView) rootView.findViewById(R.id.frist_class_list);
		expand_list = (ExpandableListView) rootView.findViewById(R.id.expand_list);
		screen_title = (TextView) rootView.findViewById(R.id.screen_title);
		screen_title.setOnClickListener(this);
		lne_last = (LinearLayout) rootView.findViewById(R.id.lne_last);
		lne_last.setOnClickListener(this);
		img_screen_back = (ImageView) rootView.findViewById(R.id.img_screen_back);
		img_screen_back.setOnClickListener(this);

	}

	// 获取屏幕宽度，设置侧滑窗口宽度
	private void initDrawerWidth() {
		// The drawer is set to five sixths of the screen width, using integer division first: a
		// width of 1080 gives 1080 / 6 * 5 = 900, and 1079 gives 179 * 5 = 895.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		if (screenWidth > 0) {
			ViewGroup.LayoutParams params = drawerlinearlayout.getLayoutParams();
			params.width = screenWidth / 6 * 5;
			drawerlinearlayout.setLayoutParams(params);
		}
	}

	// 加载数据
	private void loadSelectData(final String url) {
		// The loading dialog is dismissed in onPostExecute before parsing, so it closes even when
		// parsing fails.
		DialogUtils.loading(getActivity(), "正在加载");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				// Runs on a background thread; the result is parsed back on the main thread in
				// onPostExecute.
				result = HttpHelper.doCookieGet(context, url);
				return result;
			}

			protected void onPostExecute(String result) {
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}

				parseFirestFSelectData(result);
				super.onPostExecute(result);
			};
		}.execute();
	}

	// 解析一级分类
	protected void parseFirestFSelectData(String result) {
		FirstFloor firstF = null;
		try {
			// Malformed JSON returns quietly, leaving the drawer's current list unchanged.
			firstF = new Gson().fromJson(result, FirstFloor.class);
		} catch (Exception e) {
			return;
		}
		// A missing result or an empty list shows the "no data" toast and stops.
		if (firstF == null || firstF.result == null || firstF.result.list == null || firstF.result.list.size() <= 0) {
			ToastUtils.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT);
			return;
		}
		firstFCategoryList = firstF.result.list;

		// 添加全部
		Category category = new Category();
		category.setId(String.valueOf(0));
		category.setCategoryName("全部");
		category.setHasChild(false);
		// The synthetic "全部" entry with id "0" sits at index 0, so server entries start at
		// position 1 and position 0 always means all categories.
		firstFCategoryList.add(0, category);

		// When the adapter already exists, only its highlighted position is updated and it is
		// notified; otherwise a new adapter is created, unless the fragment has no activity.
		if (firstFCategoryAdapter != null) {
			firstFCategoryAdapter.setFirstListPostion(first_list_postion);
			firstFCategoryAdapter.notifyDataSetChanged();
		} else {
			if (getActivity() == null) {
				return;
			}
			firstFCategoryAdapter = new FirstFCategoryAdapter(getActivity(), firstFCategoryList, true);
			firstFCategoryAdapter.setFirstListPostion(first_list_postion);
			frist_class_list.setAdapter(firstFCategoryAdapter);
		}

		frist_class_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (UIUtils.isNetworkAvailable()) {
					// Moving to a different first-level entry clears the second-level selection,
					// so the old highlight does not carry over.
					if (first_list_postion != position) {
						expand_group_postion = -1;
						expand_child_postion = -1;
					}
					first_list_postion = position;
					firstFCategoryAdapter.setFirstListPostion(position);
					firstFCategoryAdapter.notifyDataSetChanged();
					if (position == 0) {
						// 全部
						// 跳转到全部，关闭侧滑栏，设置categoryId为空
						drawerlayout.closeDrawer(GravityCompat.END);
						categoryId = "";
						gotoResult(categoryId, "全部");

					} else if (firstFCategoryList.get(position).hasChild) {
						// 有子分类，获取其子分类
						categoryId = firstFCategoryList.get(position).id;
						// Entries with children load the second level into the same drawer; the
						// others close it and open results at once.
						getChildCategory(UrlHelper.getHelpCenterTitleList(orgId, categoryId));
					} else {
						// 没有子分类，跳转到该条目，然后关闭滑动页
						drawerlayout.closeDrawer(GravityCompat.END);
						categoryId = firstFCategoryList.get(position).id;
						gotoResult(categoryId, firstFCategoryList.get(position).categoryName);
					}
				} else {
					ToastUtils.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_SHORT);
				}

			}
		});

	}

	// 获取二级、三级分类
	private void getChildCategory(final String childCategoryUrl) {
		// 获取子分类信息
		DialogUtils.loading(getActivity(), "正在加载");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				result = HttpHelper.doCookieGet(context, childCategoryUrl);
				return result;
			}

			protected void onPostExecute(String result) {
				parseOtherFData(result);
				super.onPostExecute(result);
			};
		}.execute();
	}

	
	// 解析第二级分类页面
	public void parseOtherFData(String result) {
		// Dismisses the dialog shown by getChildCategory, even when parsing then fails.
		if (!DialogUtils.isDissMissLoading()) {
			DialogUtils.dismissLoading();
		}
		OtherFSubCategory otherFS;
		try {
			otherFS = new Gson().fromJson(result, OtherFSubCategory.class);
		} catch (Exception e) {
			return;
		}

		if (otherFS == null || !otherFS.success) {
			return;
		}
		expandlistdata = otherFS.dtos.list;
		// Each second-level group that has children gets a "全部" child at index 0, so childPosition
		// 0 in onChildClick means the whole group.
		for (int i = 0; i < expandlistdata.size(); i++) {
			if (expandlistdata.get(i).hasChild) {
				// 为每个二级分类添加全部
				ThirdFDetail thirdFDetail = new ThirdFDetail();
				thirdFDetail.setId(String.valueOf(0));
				thirdFDetail.setCategoryName("全部");
				thirdFDetail.setHasChild(false);

				ArrayList<ThirdFDetail> list = expandlistdata.get(i).children.list;
				list.add(0, thirdFDetail);
			}
		}
		ThirdF thirdF = new ThirdF();
		thirdF.setId(String.valueOf(0));
		thirdF.setCategoryName("全部");
		thirdF.setHasChild(false);
		// A "全部" group is inserted at index 0, and group 0 is treated as the first-level category
		// itself.
		expandlistdata.add(0, thirdF);
		img_screen_back.setVisibility(View.GONE);
		lne_last.setVisibility(View.VISIBLE);
		
		//太长了，限制下
		if (firstFCategoryList.get(first_list_postion).categoryName.length() > 8) {
			// Long names are cut to eight characters plus "...": a ten-character name shows as its
			// first eight and "...".
			screen_title.setText(firstFCategoryList.get(first_list_postion).categoryName.substring(0, 8) +"...");
		} else {
			screen_title.setText(firstFCategoryList.get(first_list_postion).categoryName);
		}
		
		// The adapter is created once and reused with update for later lists; the saved group and
		// child selections are applied either way.
		if (selectCategoryExpandAdapter != null) {
			selectCategoryExpandAdapter.update(expandlistdata);
			selectCategoryExpandAdapter.setExpand_group_postion(expand_group_postion);
			selectCategoryExpandAdapter.setExpand_child_postion(expand_child_postion);
			selectCategoryExpandAdapter.notifyDataSetChanged();
		} else {
			selectCategoryExpandAdapter = new SelectCategoryExpandAdapter(getActivity(), expandlistdata, expand_list);
			selectCategoryExpandAdapter.setExpand_group_postion(expand_group_postion);
			selectCategoryExpandAdapter.setExpand_child_postion(expand_child_postion);
			expand_list.setAdapter(selectCategoryExpandAdapter);
		}
		frist_class_list.setVisibility(View.GONE);
		expand_list.setVisibility(View.VISIBLE);

		// Starting from 1, every group after "全部" is collapsed, so a reloaded list opens with no
		// group expanded.
		for (int i = 1; i < expandlistdata.size(); i++) {
			if (i != 0) {
				expand_list.collapseGroup(i);
			}

		}
		// Always returns true, so the list does not expand or collapse on its own; this listener
		// does both by hand.
		expand_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				if (UIUtils.isNetworkAvailable()) {
					if (expandlistdata.get(groupPosition).hasChild) {
						// 有孩子
					} else {
						// 无孩子
						expand_group_postion = groupPosition;
						selectCategoryExpandAdapter.setExpand_group_postion(groupPosition);
					}

					// Clicking a different group than last time clears the child highlight.
					if (lastOnclick != groupPosition) {
						expand_child_postion = -1;
						selectCategoryExpandAdapter.setExpand_child_postion(-1);

					}
					selectCategoryExpandAdapter.notifyDataSetChanged();
					lastOnclick = groupPosition;

					if (groupPosition == 0) {
						// 全部,跳转至筛选一级的全部,在此等于不选
						drawerlayout.closeDrawer(GravityCompat.END);
						categoryId = firstFCategoryList.get(first_list_postion).id;
						String mCategoryName = firstFCategoryList.get(first_list_postion).categoryName;
						gotoResult(categoryId, mCategoryName);
					} else {
						// Groups with children act like an accordion: expanding one collapses all
						// the others. A group with no children opens its results straight away.
						if (expand_list.isGroupExpanded(groupPosition)) {
							expand_list.collapseGroup(groupPosition);
						} else {
							//有子分类
							if (expandlistdata.get(groupPosition).hasChild) {
								// 若有二级分类或者最后一级分类，先收缩其他组
								for (int i = 0; i < expandlistdata.size(); i++) {

									if (groupPosition != i) {
										expand_list.collapseGroup(i);
									} else {
										expand_list.expandGroup(i);
									}

								}

							} else {
								expand_list.collapseGroup(groupPosition);
								// 该父级需直接跳转的
								drawerlayout.closeDrawer(GravityCompat.END);
								categoryId = expandlistdata.get(groupPosition).id;
								String mCategoryName = expandlistdata.get(groupPosition).categoryName;
								gotoResult(categoryId, mCategoryName);
							}

						}

					}

				} else {
					ToastUtils.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG);
				}
				return true;
			}
		});

		expand_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The drawer closes before the network check, so it also closes when offline.
				drawerlayout.closeDrawer(GravityCompat.END);
				if (UIUtils.isNetworkAvailable()) {
					expand_child_postion = childPosition;
					expand_group_postion = groupPosition;
					selectCategoryExpandAdapter.setExpand_group_postion(groupPosition);
					selectCategoryExpandAdapter.setExpand_child_postion(childPosition);
					selectCategoryExpandAdapter.notifyDataSetChanged();
					// Child 0 is the inserted "全部" entry, so its group's id is used instead of a
					// child id.
					if (childPosition == 0) {
						drawerlayout.closeDrawer(GravityCompat.END);
						categoryId = expandlistdata.get(groupPosition).id;
						String mCategoryName = expandlistdata.get(groupPosition).categoryName;
						gotoResult(categoryId, mCategoryName);
					} else if (expandlistdata.get(groupPosition).hasChild) {
						// 有子分类
						// 查看其父分类及是否有子分类,适用于点击正常二级分类的子分类
						drawerlayout.closeDrawer(GravityCompat.END);
						categoryId = expandlistdata.get(groupPosition).children.list.get(childPosition).id;
						String mCategoryName = expandlistdata.get(groupPosition).children.list.get(childPosition).categoryName;
						gotoResult(categoryId, mCategoryName);
					}
				} else {
					ToastUtils.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG);

				}
				return true;
			}
		});

	}

	/**
	 * Opens a new WebActivity with pageType 0 and the list URL built from orgId and the category
	 * id.
	 */
	private void gotoResult(String categoryId, String categoryName) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("pageType", 0);
		intent.putExtra("weburl", UrlHelper.getInfolist(orgId, categoryId));
		startActivity(intent);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a pending delayed jump so the handler never runs after the fragment is destroyed.
		handler.removeMessages(KAITONGKECHENG);
		if (pageType == 1) {
			// Unregistering only for pageType 1 matches registerRefreshOrg, which runs only for
			// that type.
			context.unregisterReceiver(receiver);
		}
		if (mXwalkView != null) {
			mXwalkView.onDestroy();
			mXwalkView = null;
		}
	}


	
//	Handler 
	
	public final Handler handler = new Handler(){
		// Runs on the main thread once the 10-second delay has passed.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KAITONGKECHENG:
				DialogUtils.dismissLoading();
				Intent intent = new Intent(getActivity(), CustomizedCoursesActivity.class);
				intent.putExtra("fromStudyCard", true);
				// Started on the activity, so the result goes to the activity's onActivityResult
				// with WebActivity.OPEN_COURSE.
				getActivity().startActivityForResult(intent, WebActivity.OPEN_COURSE);
				break;
			
			default:
				break;
			}
		};
	};
	
	
    /**
     * 保存html到本地
     *
     * @param url      https://www.baidu.com/index.html
     * @param filePath /sdcard/xx
     * @param fileName index.html
     */
    private void saveHomePageHtml(String url, String filePath, String fileName) {
        // Any failure, including a non-200 response, which is turned into a RuntimeException, ends
        // up in the single catch and is only printed.
        try {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(6 * 1000);
            // Only status 200 is accepted; redirects and other codes raise the error.
            if (conn.getResponseCode() != 200) {
                throw new RuntimeException("请求url失败");
            }

            InputStream inSream = conn.getInputStream();
            File pathFile = new File(filePath);
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            FileOutputStream outStream = new FileOutputStream(new File(filePath + "/" + fileName));
            // The body is copied in 5 * 1024 = 5120-byte chunks until read returns -1; the parent
            // directories are created first if missing.
            byte[] buffer = new byte[5 * 1024];
            int len = -1;
            while ((len = inSream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            inSream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	
}
