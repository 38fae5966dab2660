/*
 * Shows a course-discovery screen for the school id saved in preferences. It fetches JSON off the
 * main thread, parses it with Gson and fills two sections: a category grid from the first result
 * entry and up to four recommended courses from the second. A loading dialog opens before each
 * request and is closed by ParseData on every parse path. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, reruns the load on demand. Taps open course detail,
 * search result or category list screens.
 */
package com.veldelin.simpleness.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.activity.CourseCategoryListActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.adapter.FindClassCategoryAdapter;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.entity.SearchFindClass;
import com.veldelin.simpleness.entity.SearchFindClass.Result.Total.SubFindClass;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.GridViewInScrollView;
import com.veldelin.tbtifen2016.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Views are looked up once in initView and then shared by the parse and fill methods, so
 * onCreateView must finish before any data arrives.
 */
@SuppressLint("NewApi")
public class SearchClassesFragment extends Fragment implements View.OnClickListener {
	private GridViewInScrollView gridView_course_category;
	/**
	 * Inner list of the first result entry from the last parse that had categories.
	 */
	private ArrayList<SubFindClass> cateList;
	private FindClassCategoryAdapter findClassCategoryAdapter;
	private TextView expand;
	private LinearLayout layout_class;
	private LinearLayout layout_guess;
	private View shadow;
	private View view1;
	private LinearLayout gridView_guess;
	protected static final String TAG = "SearchClassesFragment";
	private View searchClassView;
	private Context context;
	private RelativeLayout rel_no_data;
	private boolean isClick = false;
	/**
	 * Reloads the screen with refresh set to true whenever the refresh action is broadcast.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			// Calling equals on the constant means a null action simply fails the match instead of
			// throwing.
			if ("com.veldelin.netSchool.refreshOrg".equals(action)) {
				initData(true);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.veldelin.netSchool.refreshOrg");
		// Registered on the host activity, so it must be unregistered on that same activity in
		// onDestroy.
		getActivity().registerReceiver(receiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		searchClassView = inflater.inflate(R.layout.search_class_fragment, container, false);
		this.context = getActivity();
		// initView must run before initData because the offline branch and ParseData both touch
		// the fields it sets.
		initView();
		initData(false);
		return searchClassView;
	}

	/**
	 * 初始化数据
	 * 
	 * @param refersh
	 */
	private void initData(boolean refersh) {
		// An empty id means no request is sent and the views keep their inflated state.
		final String netschoolId = SpUtils.getInstance(context).get("netschoolId", "");
		if (!TextUtils.isEmpty(netschoolId)) {
			// When offline, nothing is fetched and only the no-data panel is shown.
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected),
						Toast.LENGTH_SHORT);
				hideAllModel();
			} else {
				// On refresh the old adapter reference is dropped; initCategoryData builds a fresh
				// one if categories come back.
				if (refersh && findClassCategoryAdapter != null) {
					findClassCategoryAdapter = null;
				}
				// This dialog is closed at the end of ParseData, including its early return on a
				// parse failure.
				DialogUtils.loading(context);
				new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... arg0) {
						// The returned string may be null or not JSON; ParseData handles both
						// cases.
						return HttpHelper.doCookieGet(context, UrlHelper.getFindclassUrl(netschoolId));
					}

					@Override
					protected void onPostExecute(String result) {
						// onPostExecute runs on the main thread, so ParseData may change view
						// visibility directly.
						AppLog.d(TAG, UrlHelper.getFindclassUrl(netschoolId));
						ParseData(result);
						super.onPostExecute(result);
					}

				}.execute();
			}
		}
	}

	/**
	 * Leaves only the no-data panel visible, hiding both sections and their dividers.
	 */
	protected void hideAllModel() {
		rel_no_data.setVisibility(View.VISIBLE);
		shadow.setVisibility(View.GONE);
		layout_class.setVisibility(View.GONE);
		view1.setVisibility(View.GONE);
		layout_guess.setVisibility(View.GONE);
	}

	/**
	 * 解析数据
	 * 
	 * @param result
	 */
	protected void ParseData(String result) {
		SearchFindClass searchData = null;
		try {
			Gson gson = new Gson();
			// Gson throws on malformed JSON and returns null for null input; the null case falls
			// through to the else branch below.
			searchData = gson.fromJson(result, SearchFindClass.class);
		} catch (Exception e) {
			// 隐藏各模块
			hideAllModel();
			// Closed here because the return skips the dismissal at the end of the method.
			if (!DialogUtils.isDissMissLoading()) {
				DialogUtils.dismissLoading();
			}
			return;
		}
		if (searchData != null && searchData.result != null) {
			// Stays true unless at least one section has items; for example, a single entry with
			// an empty inner list hides both sections and shows the no-data panel.
			boolean isHideAll = true;
			rel_no_data.setVisibility(View.GONE);
			// 课程分类模块数据处理
			if (searchData.result.list != null && searchData.result.list.size() > 0
					&& searchData.result.list.get(0).list != null && searchData.result.list.get(0).list.size() > 0) {
				// 数据显示
				layout_class.setVisibility(View.VISIBLE);
				shadow.setVisibility(View.VISIBLE);
				// Index 0 of the result list is treated as the category section.
				cateList = searchData.result.list.get(0).list;
				initCategoryData(cateList);
				isHideAll = false;
			} else {
				layout_class.setVisibility(View.GONE);
				shadow.setVisibility(View.GONE);
			}
			// Index 1 is treated as the recommendation section; the size check above 1 keeps
			// get(1) in range.
			if (searchData.result.list != null && searchData.result.list.size() > 1
					&& searchData.result.list.get(1).list != null && searchData.result.list.get(1).list.size() > 0) {
				// 数据显示
				layout_guess.setVisibility(View.VISIBLE);
				view1.setVisibility(View.VISIBLE);
				ArrayList<SubFindClass> list = searchData.result.list.get(1).list;
				initGuessData(list);
				isHideAll = false;
			} else {
				view1.setVisibility(View.GONE);
				layout_guess.setVisibility(View.GONE);
			}
			if (isHideAll) {
				// 隐藏各模块
				hideAllModel();
			}
		} else {
			// 隐藏各模块
			hideAllModel();
		}
		if (!DialogUtils.isDissMissLoading()) {
			DialogUtils.dismissLoading();
		}
	}

	/**
	 * 猜你喜欢处理
	 * 
	 * @param list
	 */
	private void initGuessData(final ArrayList<SubFindClass> list) {
		// Items form two rows: item1 and item2 on the first, item3 and item4 in layout2. With size
		// 3, item4 is made INVISIBLE, so item3 keeps its half width. With size 2, the whole second
		// row is removed. With size 1, item2 is INVISIBLE. Any entries beyond four are not shown.
		int size = list.size();
		ImageView img1 = (ImageView) searchClassView.findViewById(R.id.img1);
		TextView title1 = (TextView) searchClassView.findViewById(R.id.title1);
		LinearLayout iterm1 = (LinearLayout) searchClassView.findViewById(R.id.iterm1);
		ImageView img2 = (ImageView) searchClassView.findViewById(R.id.img2);
		TextView title2 = (TextView) searchClassView.findViewById(R.id.title2);
		LinearLayout iterm2 = (LinearLayout) searchClassView.findViewById(R.id.iterm2);
		ImageView img3 = (ImageView) searchClassView.findViewById(R.id.img3);
		TextView title3 = (TextView) searchClassView.findViewById(R.id.title3);
		LinearLayout iterm3 = (LinearLayout) searchClassView.findViewById(R.id.iterm3);
		ImageView img4 = (ImageView) searchClassView.findViewById(R.id.img4);
		TextView title4 = (TextView) searchClassView.findViewById(R.id.title4);
		LinearLayout iterm4 = (LinearLayout) searchClassView.findViewById(R.id.iterm4);
		View layout2_margin = searchClassView.findViewById(R.id.layout2_margin);
		LinearLayout layout2 = (LinearLayout) searchClassView.findViewById(R.id.layout2);
		// Visibility is reset first because an earlier load may have hidden some items.
		iterm2.setVisibility(View.VISIBLE);
		iterm4.setVisibility(View.VISIBLE);
		layout2.setVisibility(View.VISIBLE);
		layout2_margin.setVisibility(View.VISIBLE);
		gridView_guess.setVisibility(View.VISIBLE);
		if (size == 3) {
			iterm4.setVisibility(View.INVISIBLE);
		} else if (size == 2) {
			layout2.setVisibility(View.GONE);
			layout2_margin.setVisibility(View.GONE);
		} else if (size == 1) {
			layout2.setVisibility(View.GONE);
			layout2_margin.setVisibility(View.GONE);
			iterm2.setVisibility(View.INVISIBLE);
		} else if (size == 0) {
			gridView_guess.setVisibility(View.GONE);
		}
		if (size >= 1) {
			// The listener captures this load's list, so a tap uses the id that was shown when the
			// item was filled.
			iterm1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					jumpToCourseDetail(list.get(0).id);
				}
			});
			title1.setText(list.get(0).title);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course).showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course).cacheInMemory(true).cacheOnDisc(true).build();
			// The shared loader is set up with a default configuration only if nothing has done so
			// yet; later calls skip the init.
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited())
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			imageLoader.displayImage(list.get(0).photoUrl, img1, options);
		}
		if (size >= 2) {
			iterm2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					jumpToCourseDetail(list.get(1).id);
				}
			});
			title2.setText(list.get(1).title);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course).showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course).cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited())
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			imageLoader.displayImage(list.get(1).photoUrl, img2, options);
		}
		if (size >= 3) {
			iterm3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					jumpToCourseDetail(list.get(2).id);
				}
			});
			title3.setText(list.get(2).title);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course).showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course).cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited())
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			imageLoader.displayImage(list.get(2).photoUrl, img3, options);
		}
		if (size >= 4) {
			iterm4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					jumpToCourseDetail(list.get(3).id);
				}
			});
			title4.setText(list.get(3).title);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course).showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course).cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited())
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			imageLoader.displayImage(list.get(3).photoUrl, img4, options);
		}
	}

	/**
	 * 跳转到课程详情界面
	 * 
	 * @param courseId
	 */
	protected void jumpToCourseDetail(String courseId) {
		// The course id travels under the key "course_id".
		Intent intent = new Intent(context, CourseDetailActivity.class);
		intent.putExtra("course_id", courseId);
		startActivity(intent);
	}

	/**
	 * The list handed to the category list screen; it is rebuilt only by loads with more than six
	 * categories.
	 */
	private ArrayList<Category> categoryList = new ArrayList<Category>();

	/**
	 * 发现分类数据
	 * 
	 * @param list
	 */
	private void initCategoryData(final ArrayList<SubFindClass> list) {
		// With six or fewer categories, the expand button is hidden and categoryList is left as it
		// was.
		if (list.size() <= 6) {
			expand.setVisibility(View.GONE);
		} else {
			expand.setVisibility(View.VISIBLE);
			categoryList.clear();
			for (int i = 0; i < list.size(); i++) {
				Category category = new Category();
				category.setId(list.get(i).categoryId);
				category.setCategoryName(list.get(i).categoryName);
				category.setShowName(list.get(i).categoryName);
				category.setHasChild(false);
				category.setOnline(false);
				categoryList.add(category);
			}
			// An "all" entry with an empty id is put at index 0; for example, eight categories
			// give a nine-entry list with "全部" first.
			Category category = new Category();
			category.setId("");
			category.setCategoryName("");
			category.setShowName("全部");
			category.setHasChild(false);
			category.setOnline(false);
			categoryList.add(0, category);
		}
		// The adapter receives the raw list rather than categoryList, so grid positions match list
		// indexes in onItemClick.
		findClassCategoryAdapter = new FindClassCategoryAdapter(context, list);
		gridView_course_category.setAdapter(findClassCategoryAdapter);
		gridView_course_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// position indexes the same list the adapter was given, so no offset is needed for
				// the "all" entry.
				SubFindClass subFindClass = list.get(position);
				loadSubcategoryData(subFindClass.categoryId, subFindClass.categoryName);

			}
		});
	}

	/**
	 * 点击打开三级界面界面处理
	 * 
	 * @param categoryName
	 */
	protected void loadSubcategoryData(String categoryId, String categoryName) {
		// Network is checked before leaving the screen; when offline only a toast is shown.
		boolean isAvailable = UIUtils.isNetworkAvailable();
		if (!isAvailable) {
			ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
		} else {
			Intent intent = new Intent(context, SearchResultActivity.class);
			intent.putExtra("categoryId", categoryId);
			intent.putExtra("titleName", categoryName);
			// The course type and hasChild flag are fixed for every category opened from this
			// grid.
			intent.putExtra("courseType", "allpackage");
			intent.putExtra("hasChild", false);
			startActivity(intent);
		}
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		gridView_course_category = (GridViewInScrollView) searchClassView.findViewById(R.id.gridView_course_category);
		gridView_guess = (LinearLayout) searchClassView.findViewById(R.id.gridView_guess);
		// Keeps the grid from taking focus inside its scroll container.
		gridView_course_category.setFocusable(false);
		expand = (TextView) searchClassView.findViewById(R.id.expand);
		expand.setOnClickListener(this);
		layout_class = (LinearLayout) searchClassView.findViewById(R.id.layout_class);
		layout_guess = (LinearLayout) searchClassView.findViewById(R.id.layout_guess);
		shadow = searchClassView.findViewById(R.id.shadow);
		view1 = searchClassView.findViewById(R.id.view1);
		rel_no_data = (RelativeLayout) searchClassView.findViewById(R.id.rel_no_data);
	}

	@Override
	public void onClick(View view) {
		// Only the expand button is routed through this listener; category and course taps use
		// their own listeners.
		switch (view.getId()) {
		// 展开按钮监听
		case R.id.expand:
			jumpToListCategory();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate, on the same activity.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 跳转到分类展示界面
	 */
	private void jumpToListCategory() {
		// startActivity needs the fragment to be attached, so a detached fragment ignores the tap.
		if (isAdded()) {
			Intent intent = new Intent(context, CourseCategoryListActivity.class);
			intent.putExtra("courseType", "allpackage");
			intent.putExtra("categoryId", "");
			intent.putExtra("categoryName", "报班分类");
			// Sends the list built by the last load with more than six categories, including the
			// leading "all" entry.
			intent.putExtra("categoryList", categoryList);
			startActivity(intent);
		}
	}
}
