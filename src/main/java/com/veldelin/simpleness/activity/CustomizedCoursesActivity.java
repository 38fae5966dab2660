/*
 * Lists the current school's customised courses ten per page and lets the user narrow them by
 * category through an expandable panel. Category groups load once at start. A group with children
 * loads its third-level list the first time it is opened. Choosing a group or a child resets
 * paging and reloads from the first page. Network work runs on ThreadPoolUtil threads, and results
 * return to the UI thread through mHandler. Each course result is tagged with the category it was
 * requested for, so results for an old category are dropped.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.DingzhifenleiExpandAdapter;
import com.veldelin.simpleness.entity.CustomerCourseInfo;
import com.veldelin.simpleness.entity.CustomerDingzhifeilei;
import com.veldelin.simpleness.entity.Dingzhifenlei;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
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
 * 量身定制：为学员定制（开通）的课程，可按定制课程分类筛选。
 * 从学习卡开通课程进入时（fromStudyCard），返回时以RESULT_OK结束，WebActivity据此关闭开通页。
 */
public class CustomizedCoursesActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Message codes that the loader threads post to mHandler; LOAD_CATEGORY_FAIL covers both
	 * category requests.
	 */
	private static final int LOAD_COURSE_SUCCESS = 1;
	private static final int LOAD_COURSE_FAIL = 2;
	private static final int LOAD_CATEGORY_SUCCESS = 3;
	private static final int LOAD_CATEGORY_FAIL = 4;
	private static final int LOAD_CHILD_CATEGORY_SUCCESS = 5;

	private TextView title;
	private TextView drawable_left;
	private RelativeLayout layout_screen;
	private TextView txt_screen;
	private ListView listView;
	private RelativeLayout rel_no_data;
	private ExpandableListView expandListView_category;

	private CustomerCourseAdapter courseAdapter;
	private List<CustomerCourseInfo> courseList = new ArrayList<CustomerCourseInfo>();
	private DingzhifenleiExpandAdapter categoryAdapter;
	private List<CustomerDingzhifeilei> categoryList = new ArrayList<CustomerDingzhifeilei>();

	/** 当前筛选的分类，空为全部 */
	private String categoryId = "";
	/**
	 * Offset of the next page. After each successful page it equals the number of loaded courses,
	 * and a category change resets it to 0.
	 */
	private int start = 0;
	private int limit = 10;
	/**
	 * isLoading blocks a second scroll-triggered request while one is in flight. isLoadOver is set
	 * once a page comes back shorter than limit, and it stops further paging.
	 */
	private boolean isLoading = false;
	private boolean isLoadOver = false;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_customizedcourses);
		// 学习卡开通课程后进入：离开本页时通知WebActivity关闭开通页面
		if (getIntent().getBooleanExtra("fromStudyCard", false)) {
			setResult(RESULT_OK);
		}
		// The image loader must be ready before the list adapter's getView displays the first
		// photo.
		initImageLoader();
		initUI();
		DialogUtils.loading(this, "正在加载");
		// Both requests run in parallel. The loading dialog is dismissed by course results,
		// child-category results and category failures, but not by a category success.
		requestCategory();
		requestCourse();
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so it is initialised only if another screen has
		// not done so already.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		// Empty, failed and pending photos all show the same default course image; bitmaps use
		// RGB_565 and are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default_load_course)
				.showImageForEmptyUri(R.drawable.img_default_load_course)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.img_default_load_course)
				.displayer(new SimpleBitmapDisplayer())
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.build();
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("量身定制");
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(this);
		layout_screen = (RelativeLayout) findViewById(R.id.layout_screen);
		layout_screen.setOnClickListener(this);
		txt_screen = (TextView) findViewById(R.id.txt_screen);
		txt_screen.setText("全部");
		rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);

		listView = (ListView) findViewById(R.id.listView_customCourse);
		courseAdapter = new CustomerCourseAdapter();
		listView.setAdapter(courseAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停在最后一行时加载下一页
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !isLoading && !isLoadOver) {
					requestCourse();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		expandListView_category = (ExpandableListView) findViewById(R.id.expandListView_category);
		expandListView_category.setGroupIndicator(null);
		categoryAdapter = new DingzhifenleiExpandAdapter(this, categoryList, expandListView_category);
		categoryAdapter.setSelectedSecondCategoryId(categoryId);
		expandListView_category.setAdapter(categoryAdapter);
		// Returning true consumes every group click, so a group expands only through the explicit
		// calls below.
		expandListView_category.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				CustomerDingzhifeilei group = categoryList.get(groupPosition);
				// A group with children toggles open and closed and is never selected itself. A
				// childless group is selected directly and clears any third-level selection.
				if (group.hasChildren) {
					if (expandListView_category.isGroupExpanded(groupPosition)) {
						expandListView_category.collapseGroup(groupPosition);
					} else if (group.getDingzhifenleis().size() > 0) {
						// Children loaded by an earlier opening are reused without a new request.
						expandListView_category.expandGroup(groupPosition);
					} else {
						// 三级分类第一次展开时才去获取
						requestChildCategory(groupPosition);
					}
				} else {
					categoryAdapter.setSelectedSecondCategoryId(group.categoryId);
					categoryAdapter.setSelectedThirdCategoryId("");
					selectCategory(group.categoryId, group.showName);
				}
				return true;
			}
		});
		expandListView_category.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				CustomerDingzhifeilei group = categoryList.get(groupPosition);
				Dingzhifenlei child = (Dingzhifenlei) group.getDingzhifenleis().get(childPosition);
				// Marking both levels lets the adapter highlight the group and the child together.
				categoryAdapter.setSelectedSecondCategoryId(group.categoryId);
				categoryAdapter.setSelectedThirdCategoryId(child.categoryId);
				// 三级分类中的“全部”代表它的上级分类
				selectCategory(child.categoryId, childPosition == 0 ? group.categoryName : child.showName);
				return true;
			}
		});
	}

	/**
	 * 选中分类后收起分类面板，从第一页重新加载课程
	 */
	private void selectCategory(String selectedCategoryId, String name) {
		categoryAdapter.notifyDataSetChanged();
		expandListView_category.setVisibility(View.GONE);
		txt_screen.setText(name);
		// Order matters here. categoryId changes before requestCourse, so both the request and the
		// handler's staleness check see the new id. The list is cleared and start reset, so the
		// new category begins at offset 0. A request still in flight for the old category
		// finishes, but its result no longer matches categoryId and is dropped.
		categoryId = selectedCategoryId;
		courseList.clear();
		courseAdapter.notifyDataSetChanged();
		start = 0;
		isLoadOver = false;
		DialogUtils.loading(this, "正在加载");
		requestCourse();
	}

	private String getOrgId() {
		return SpUtils.getInstance(this).get("netschoolId", "");
	}

	/**
	 * 获取定制课程的分类（二级），第一项为“全部”
	 */
	private void requestCategory() {
		// An empty categoryId at the end requests the top-level categories; requestChildCategory
		// uses the same URL with a group's id.
		final String url = UrlHelper.customerCourseScreenUrl + "&orgId=" + getOrgId() + "&categoryId=";
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String json = HttpHelper.doCookieGet(CustomizedCoursesActivity.this, url);
				// A null response and a null parse result both become LOAD_CATEGORY_FAIL.
				List<CustomerDingzhifeilei> data = json == null ? null : JsonParse.getFenlei(json, "", "全部");
				Message msg = Message.obtain();
				if (data == null) {
					msg.what = LOAD_CATEGORY_FAIL;
				} else {
					msg.what = LOAD_CATEGORY_SUCCESS;
					msg.obj = data;
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 获取某个分类下的三级分类，第一项为代表该分类本身的“全部”
	 */
	private void requestChildCategory(final int groupPosition) {
		// The group is captured now, so the request uses the id and name of the group that was
		// tapped.
		final CustomerDingzhifeilei group = categoryList.get(groupPosition);
		final String url = UrlHelper.customerCourseScreenUrl + "&orgId=" + getOrgId() + "&categoryId="
				+ group.categoryId;
		DialogUtils.loading(this, "正在加载");
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String json = HttpHelper.doCookieGet(CustomizedCoursesActivity.this, url);
				List<Dingzhifenlei> data = json == null ? null : JsonParse.getFenlei2(json, group.categoryId,
						group.categoryName);
				Message msg = Message.obtain();
				if (data == null) {
					msg.what = LOAD_CATEGORY_FAIL;
				} else {
					msg.what = LOAD_CHILD_CATEGORY_SUCCESS;
					// The handler fills and expands the group at this position in categoryList.
					msg.arg1 = groupPosition;
					msg.obj = data;
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 分页获取当前分类下的定制课程
	 */
	private void requestCourse() {
		// With no network the request is skipped and isLoading is left unchanged, so a later
		// scroll can try again.
		if (!UIUtils.isNetworkAvailable()) {
			DialogUtils.dismissLoading();
			ToastUtils.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
			return;
		}
		isLoading = true;
		// Captured so the reply can be compared with whichever category is selected when it
		// arrives.
		final String requestCategoryId = categoryId;
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		params.put("categoryId", requestCategoryId);
		params.put("orgId", getOrgId());
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String json = HttpHelper.doCookiePost(CustomizedCoursesActivity.this, UrlHelper.customerCourseUrl,
						params);
				List<CustomerCourseInfo> data = json == null ? null : JsonParse.getCustomerCourseInfos(json);
				Message msg = Message.obtain();
				// A failure message carries only the category id; on success this is replaced by
				// an array holding that id and the page.
				msg.obj = requestCategoryId;
				if (data == null) {
					msg.what = LOAD_COURSE_FAIL;
				} else {
					msg.what = LOAD_COURSE_SUCCESS;
					Object[] result = { requestCategoryId, data };
					msg.obj = result;
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_COURSE_SUCCESS:
				DialogUtils.dismissLoading();
				isLoading = false;
				Object[] result = (Object[]) msg.obj;
				// 请求期间已换了分类时丢弃这次结果
				if (!categoryId.equals(result[0])) {
					break;
				}
				List<CustomerCourseInfo> data = (List<CustomerCourseInfo>) result[1];
				// A short page ends paging. With limit 10, pages of 10 and 7 give 17 courses,
				// start 17 and isLoadOver true; an empty page ends paging too.
				if (data.size() < limit) {
					isLoadOver = true;
				}
				courseList.addAll(data);
				// start follows the list size rather than adding limit, so it matches what was
				// actually received.
				start = courseList.size();
				courseAdapter.notifyDataSetChanged();
				showCourseList();
				break;
			case LOAD_COURSE_FAIL:
				DialogUtils.dismissLoading();
				isLoading = false;
				// A failure for a category that is no longer selected is ignored, with no toast.
				if (categoryId.equals(msg.obj)) {
					Toast.makeText(CustomizedCoursesActivity.this, "服务器异常,请重试", Toast.LENGTH_SHORT).show();
					showCourseList();
				}
				break;
			case LOAD_CATEGORY_SUCCESS:
				// The list is cleared and refilled in place rather than reassigned, which keeps
				// the list object that was passed to the adapter.
				categoryList.clear();
				categoryList.addAll((List<CustomerDingzhifeilei>) msg.obj);
				categoryAdapter.notifyDataSetChanged();
				break;
			case LOAD_CHILD_CATEGORY_SUCCESS:
				DialogUtils.dismissLoading();
				// Replaces any children the group already had, then expands the group to show
				// them.
				categoryList.get(msg.arg1).getDingzhifenleis().clear();
				categoryList.get(msg.arg1).getDingzhifenleis().addAll((List<Dingzhifenlei>) msg.obj);
				categoryAdapter.notifyDataSetChanged();
				expandListView_category.expandGroup(msg.arg1);
				break;
			case LOAD_CATEGORY_FAIL:
				DialogUtils.dismissLoading();
				Toast.makeText(CustomizedCoursesActivity.this, "获取分类失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Shows the empty view instead of the list when no course is loaded.
	 */
	private void showCourseList() {
		if (courseList.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			rel_no_data.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			rel_no_data.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			finish();
			break;
		case R.id.layout_screen:
			// 显示或收起分类面板
			if (expandListView_category.getVisibility() == View.VISIBLE) {
				expandListView_category.setVisibility(View.GONE);
			} else {
				expandListView_category.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (UIUtils.isNetworkAvailable()) {
			Intent intent = new Intent(this, CourseDetailActivity.class);
			// The position indexes courseList directly, since no header rows are added to the
			// list.
			intent.putExtra("course_id", courseList.get(position).courseId + "");
			startActivity(intent);
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 定制课程列表
	 */
	class CustomerCourseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return courseList.size();
		}

		@Override
		public Object getItem(int position) {
			return courseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(CustomizedCoursesActivity.this).inflate(
						R.layout.customer_course_list_item, parent, false);
				holder = new ViewHolder();
				holder.img_course_picture = (ImageView) convertView.findViewById(R.id.img_course_picture);
				holder.txt_course_title = (TextView) convertView.findViewById(R.id.txt_course_title);
				holder.txt_class_hour = (TextView) convertView.findViewById(R.id.txt_class_hour);
				holder.txt_progress = (TextView) convertView.findViewById(R.id.txt_progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CustomerCourseInfo info = courseList.get(position);
			// Empty or failed photos fall back to the default image set in options.
			imageLoader.displayImage(info.coursePhoto, holder.img_course_picture, options);
			holder.txt_course_title.setText(info.courseTitle);
			// 定制课程没有课时数
			holder.txt_class_hour.setVisibility(View.GONE);
			// A studyProgress of 35, for example, shows as 学习进度:35%.
			holder.txt_progress.setText("学习进度" + ":" + info.studyProgress + "%");
			return convertView;
		}
	}

	/**
	 * Holds a row's views in its tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView img_course_picture;
		TextView txt_course_title;
		TextView txt_class_hour;
		TextView txt_progress;
	}
}
