/*
 * Shows two paged lists of papers in a two-page ViewPager: practice papers on page 0 and exams on
 * page 1. When the network is up, onCreate requests the first practice page, and the handler
 * requests the first exam page once that arrives, so the two first loads run one after the other.
 * requestData posts the query on a pool thread and reports back to mHandler through Message codes,
 * and each code picks which list and view state to update. Load-more advances an offset by limit,
 * the exam filter popup resets the offset and status and reloads, and a broadcast marks one exam
 * row as submitted.
 */
package com.veldelin.simpleness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.ExerciseAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.ExercisesName;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseActivity extends BaseActivity {

	/**
	 * Overlay that stays visible until the first exam page has been handled, which also ends the
	 * initial loading sequence.
	 */
	private View view_bg;
	private View exercise_layout;
	private View exam_layout;
	private TextView exercise_paper;
	private TextView exam_paper;

	/**
	 * Backing lists handed to the two ExerciseAdapters; the handler appends to them and the exam
	 * filter clears examListData, so adapters must be notified after each change.
	 */
	private List<ExercisesName> exercisesListData = new ArrayList<ExercisesName>();
	private List<ExercisesName> examListData = new ArrayList<ExercisesName>();

	/**
	 * Tab labels indexed by page number (0 practice, 1 exam), read by changeTabView.
	 */
	private LinkedList<TextView> txt_tab;
	private LinearLayout lne_no_network;

	private SingleLayoutListView exerciseList;
	private SingleLayoutListView examList;
	private TextView img_operate,title,drawable_left;

	private List<View> viewList = new ArrayList<View>();
	private ViewPager viewpager;
	private ExerciseAdapter exerciseAdapter,examAdapter;
	private int currIndex;

	/**
	 * Previous and current page indices, used to recolour the old and new tabs on a page switch.
	 */
	private int position_change;
	private int position_current;
	private AppContext appContext;

	/**
	 * Set to 1 once the user has triggered load-more; an empty or failed reply then yields the
	 * noMore toast instead of the normal handType message. examFlag goes back to 0 whenever the
	 * exam filter reloads.
	 */
	private int exercisreFlag = 0;
	private int examFlag = 0;

	/**
	 * Page size sent to the server, and also the step by which each offset advances.
	 */
	private int limit = 12;
	
    private RelativeLayout exercise_no_data;
    private RelativeLayout exam_no_data;
	
    /**
     * Server offsets for the next page of each list.
     */
    private int startExercise = 0;
    private int startExam = 0;
    /**
     * Index of the visible pager page; load-more and the noMore handling act only on the list of
     * this page.
     */
    private int choosed = 0;
	
	/**
	 * Message codes handled by mHandler; requestData receives one as handType, and the noMore*
	 * codes switch off a list's footer.
	 */
	private final int exerciseHandler = 1;
	private final int loadMoreExercise = 20;
	private final int noMoreExercise = 18;
	private final int examHandler = 2;
	private final int loadMoreExam = 21;
	private final int noMoreExam = 19;
	private final int screenExam = 22;
	private final int noMore = 100;
	
	private PopupWindow popupWindow;
	
	/**
	 * A Handler created with no Looper attaches to the thread that builds the activity, so every
	 * case below runs on the UI thread and may touch views and lists.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				DialogUtils.dismissLoading();
				ToastUtils.makeText(ExerciseActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
				break;
			// Clearing the exam list and resetting its status here makes the chained exam request
			// start from an empty list with the unfiltered status.
			case exerciseHandler://加载完题库后  再加载考试列表
				List<ExercisesName> exercises = (List<ExercisesName>) msg.obj;
				// A null obj means the reply was empty or failed, so the no-data panel replaces
				// the list.
				if(exercises!=null && exercises.size()>0){
					exercisesListData.addAll(exercises);
					exerciseList.setVisibility(View.VISIBLE);
					exercise_no_data.setVisibility(View.GONE);
				}else{
					exercise_no_data.setVisibility(View.VISIBLE);
					exerciseList.setVisibility(View.GONE);
				}
				// The first delivery creates the adapter over the shared list; later deliveries
				// only notify it and close the load-more footer.
				if(exerciseAdapter!=null){
					exerciseAdapter.notifyDataSetChanged();
					exerciseList.onLoadMoreComplete();
				}else{
					exerciseAdapter = new ExerciseAdapter(ExerciseActivity.this, exercisesListData,exerciseType);
					exerciseList.setAdapter(exerciseAdapter);
				}
				examListData.clear();
				examPaperStatus = "All";
				
				requestData(startExam, limit,examType,examHandler);
				break;
				
			case examHandler:
				List<ExercisesName> exams = (List<ExercisesName>) msg.obj;
				if(exams!=null && exams.size()>0){
					examListData.addAll(exams);
					examList.setVisibility(View.VISIBLE);
					exam_no_data.setVisibility(View.GONE);
				}else{
					exam_no_data.setVisibility(View.VISIBLE);
					examList.setVisibility(View.GONE);
				}
				if(examAdapter!=null){
					examAdapter.notifyDataSetChanged();
					examList.onLoadMoreComplete();
				}else{
					examAdapter = new ExerciseAdapter(ExerciseActivity.this, examListData,examType);
					examList.setAdapter(examAdapter);
				}
				// The loading dialog opened in onCreate is dismissed here, after both chained
				// requests have been handled.
				view_bg.setVisibility(View.GONE);
				DialogUtils.dismissLoading();
				
				break;
			// Appends a further page. A null obj still notifies the adapter and closes the footer,
			// so the list does not stay in its loading state.
			case loadMoreExercise:
				if (msg.obj != null) {
					exercisesListData.addAll((Collection<? extends ExercisesName>) msg.obj);
				}
				exerciseAdapter.notifyDataSetChanged();
				exerciseList.onLoadMoreComplete();
				break;
				
			case loadMoreExam:
				if (msg.obj != null) {
					examListData.addAll((Collection<? extends ExercisesName>) msg.obj);
				}
				examAdapter.notifyDataSetChanged();
				examList.onLoadMoreComplete();
				break;
				
			// Posted on the last page: stops auto load-more and removes the footer, so scrolling
			// no longer issues requests.
			case noMoreExercise:
				exerciseList.setAutoLoadMore(false);
				exerciseList.removeFooter();
				exerciseList.onLoadMoreComplete();
				break;
				
			case noMoreExam:
				examList.setAutoLoadMore(false);
				examList.removeFooter();
				examList.onLoadMoreComplete();
				break;
				
			// Result of a filter reload. The list was already cleared before the request, so these
			// rows replace the old ones; unlike examHandler, no adapter is created when none
			// exists.
			case screenExam:
				List<ExercisesName> screens = (List<ExercisesName>) msg.obj;
				if(screens!=null && screens.size()>0){
					examListData.addAll(screens);
					examList.setVisibility(View.VISIBLE);
					exam_no_data.setVisibility(View.GONE);
				}else{
					exam_no_data.setVisibility(View.VISIBLE);
					examList.setVisibility(View.GONE);
				}
				
				if(examAdapter!=null){
					examAdapter.notifyDataSetChanged();
					examList.onLoadMoreComplete();
				}
				DialogUtils.dismissLoading();
				break;
				
			// The toast appears only after a user-triggered load-more; the footer of the visible
			// page's list is completed either way.
			case noMore:
				if(exercisreFlag!=0 || examFlag!=0){
					Toast.makeText(ExerciseActivity.this, "没有更多的数据可加载", Toast.LENGTH_SHORT).show();
				}
				
				if(choosed==0){
					exerciseList.onLoadMoreComplete();
				}
				
				if(choosed==1){
					examList.onLoadMoreComplete();
				}
				
				DialogUtils.dismissLoading();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Type codes that tell requestData which query and which noMore* code to use. examPaperStatus
	 * holds the exam filter: "All", "unscore" or "unsubmit".
	 */
	private final int exerciseType = 1;
	private final int examType = 2;
	private String examPaperStatus = "All";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initListener, because the listeners attach to views that
		// initView looks up.
		setBaseContentView(R.layout.activity_exercise);
		appContext = (AppContext)getApplication();
		initView();
		initListener();
		// Without a network only the no-network layout is shown, and no request is made.
		if (!UIUtils.isNetworkAvailable()) {
			lne_no_network.setVisibility(View.VISIBLE);
		} else {
			DialogUtils.loading(ExerciseActivity.this);
			requestData(startExercise, limit,exerciseType,exerciseHandler);
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(updateExerciseStatus);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(receiver, intentFilter);
	}

	@Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Both pages inflate the same layout, so each page has its own list and its own no-data panel
     * under the same ids.
     */
    private void initView() {
		title = (TextView) findViewById(org.xwalk.core.R.id.title);
		title.setText("考试练习");
		drawable_left = (TextView)findViewById(R.id.drawable_left);
		img_operate = (TextView) findViewById(R.id.drawable_right1);
		img_operate.setText("筛选");
		// The filter button starts hidden; onPageSelected shows it only on the exam page.
		img_operate.setVisibility(View.INVISIBLE);

		view_bg = findViewById(R.id.view_bg);
		lne_no_network = (LinearLayout) findViewById(R.id.lne_no_network);
		exercise_layout = getLayoutInflater().inflate(R.layout.list_customized_course, null);
		exam_layout = getLayoutInflater().inflate(R.layout.list_customized_course, null);
		exercise_no_data = (RelativeLayout) exercise_layout.findViewById(R.id.rel_no_data);
		exam_no_data = (RelativeLayout) exam_layout.findViewById(R.id.rel_no_data);
		exerciseList = (SingleLayoutListView) exercise_layout.findViewById(R.id.custom_course_class_list);
		examList = (SingleLayoutListView) exam_layout.findViewById(R.id.custom_course_class_list);
		exerciseList.setAutoLoadMore(true);
		examList.setAutoLoadMore(true);

		txt_tab = new LinkedList<TextView>();
		exercise_paper = (TextView) findViewById(R.id.exercise_paper);
		exam_paper = (TextView) findViewById(R.id.exam_paper);
		txt_tab.add(exercise_paper);
		txt_tab.add(exam_paper);

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewList.add(exercise_layout);
		viewList.add(exam_layout);
		// The adapter constructor attaches itself to the pager, so the instance needs no field.
		new ViewPagerAdapter(viewList, viewpager);
		viewpager.setCurrentItem(0);

	}

	private void initListener() {
		
		drawable_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		img_operate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopupWindow();
			}
		});
		
		exercise_paper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(0);
			}
		});

		exam_paper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(1);
			}
		});
		/*题库加载更多*/
		exerciseList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				exercisreFlag = 1;// 已执行过加载更多
				
				// The offset is advanced before the request. Starting from 0, successive
				// load-mores ask for start 12, then 24, with limit 12.
				if(UIUtils.isNetworkAvailable() && choosed==0){
					// The offset steps by limit (12): pages start at 0, 12, 24…
					startExercise = startExercise + limit;
					requestData(startExercise,limit,exerciseType,loadMoreExercise);
				}else{
					ToastUtils.makeText(ExerciseActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
				}
			}
		});
		/*考试加载更多*/
		examList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				
				examFlag=1;// 已执行过加载更多
				
				if(UIUtils.isNetworkAvailable() && choosed==1){
					// Same stepping for exams; a filter reload sets startExam back to 0.
					startExam = startExam + limit;
					requestData(startExam,limit,examType,loadMoreExam);
				}else{
					ToastUtils.makeText(ExerciseActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
				}
				
			}
		});
		exerciseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The clicked position minus one is used as the data index, so position 1 opens
				// the first paper in exercisesListData.
				appContext.currentPager=0;
				Intent intent = new Intent(ExerciseActivity.this, ExamDetailsActivity.class);
				intent.putExtra("examPaperId", exercisesListData.get(position - 1).examPaperId);
				intent.putExtra("recordId", exercisesListData.get(position - 1).examRecordId);
				intent.putExtra(ConstantUtils.examPaperType, true);// true 考试练习
				startActivity(intent);
			}
		});

		examList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				appContext.currentPager=0;
				Intent intent = new Intent(ExerciseActivity.this, ExamDetailsActivity.class);
				intent.putExtra("examPaperId", examListData.get(position - 1).examPaperId);
				intent.putExtra("recordId", examListData.get(position - 1).examRecordId);
				intent.putExtra(ConstantUtils.examPaperType, false);// false 考试
				intent.putExtra("examStatus", examListData.get(position - 1).examStatus);
				// The data index is passed along so that a later broadcast can name the row to
				// mark as submitted.
				intent.putExtra(ConstantUtils.examItemPosition, position - 1);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the query on the calling thread, then runs the POST and the JSON parsing on a pool
	 * thread. Results reach the UI only through mHandler messages, with handType as the code for a
	 * normal result.
	 */
	private void requestData(final int start,final int limit,final int type,final int handType) {
		
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		Log.e("==exer",""+appContext.userInfo.accountid);
		params.put("accountId", String.valueOf(appContext.userInfo.accountid));
		// Practice requests always ask for every status with examPaperType "true"; exam requests
		// send the current filter status and "false".
		if(type==exerciseType){
			params.put("examPaperStatus", "All");
			params.put("examPaperType", "true");
		}else{
			params.put("examPaperStatus", examPaperStatus);
			params.put("examPaperType", "false");
		}
		params.put("orgId", SpUtils.getInstance(this).get("netschoolId", ""));
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					String json = HttpHelper.doCookiePost(ExerciseActivity.this, UrlHelper.exerciseUrl, params);
					AppLog.d("----课后练习题请求----", "json ="+json);
					JSONObject jsonObject = new JSONObject(json);
					JSONObject jsonObject2 = jsonObject.getJSONObject("result");
					JSONArray jsonArray = jsonObject2.getJSONArray("list");
					// An empty list first posts noMore* to close the footer, then either noMore
					// (after a user load-more) or handType with a null obj. For example, an empty
					// first practice page gives noMoreExercise, then exerciseHandler, which shows
					// no-data and still starts the exam request.
					if(json==null|| "".equals(json) || jsonArray.length()==0){
						switch (type) {
						case exerciseType:
							mHandler.sendEmptyMessage(noMoreExercise);
							if (exercisreFlag != 0) {
								Message m = new Message();
								m.what=noMore;
								mHandler.sendMessage(m);
							}
							else {
								Message msg = new Message();
								msg.what = handType;
								mHandler.sendMessage(msg);
							}

							break;
						
						case examType:
							mHandler.sendEmptyMessage(noMoreExam);
							if (examFlag != 0) {
								Message m = new Message();
								m.what = noMore;
								mHandler.sendMessage(m);
							}
							else {
								Message msg = new Message();
								msg.what = handType;
								mHandler.sendMessage(msg);
							}
							break;
						
						default:
							break;
						}
						
						return;
					}
					
					// Parses the full reply again into entities; the JSONArray above was only used
					// to test for emptiness.
					List<ExercisesName> exerciseInfos = JsonParse.getExerciseList(json);
					Message msg = new Message();
					msg.obj = exerciseInfos;
					// A short page, say 7 items with limit 12, is treated as the last one. The
					// noMore* message is queued before the data message, so the footer is removed
					// and the rows are still added.
					if (exerciseInfos.size() < limit) {
						switch (type) {
						case exerciseType:
							mHandler.sendEmptyMessage(noMoreExercise);
							break;
							
						case examType:
							mHandler.sendEmptyMessage(noMoreExam);
							break;
						default:
							break;
						}
					}
					msg.what = handType;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					switch (type) {
					case exerciseType:
						mHandler.sendEmptyMessage(noMoreExercise);
						if (exercisreFlag != 0) {
							Message m = new Message();
							m.what=noMore;
							mHandler.sendMessage(m);
						}
						else {
							Message msg = new Message();
							msg.what = handType;
							mHandler.sendMessage(msg);
						}

						break;
					
					case examType:
						mHandler.sendEmptyMessage(noMoreExam);
						if (examFlag != 0) {
							Message m = new Message();
							m.what=noMore;
							mHandler.sendMessage(m);
						}
						else {
							Message msg = new Message();
							msg.what = handType;
							mHandler.sendMessage(msg);
						}
						break;
					
					default:
						break;
					}
				}
			
				
			}
		});
		
	}

	/**
	 * Gives the previous tab the normal text colour and the current tab the theme colour.
	 */
	private void changeTabView(int position_change, int position_current) {
		txt_tab.get(position_change).setTextColor(getResources().getColor(R.color.font_other_color));
		txt_tab.get(position_current).setTextColor(getResources().getColor(R.color.theme_blue));
	}

	/**
	 * Supplies the two page views and also listens for page changes, so tabs, choosed and the
	 * filter button follow the pager.
	 */
	private class ViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		private List<View> viewLists; // 界面列表
		private ViewPager viewPager;

		public ViewPagerAdapter(List<View> list, ViewPager viewPager) {
			this.viewLists = list;
			this.viewPager = viewPager;
			// With a limit of 2, both pages are kept attached, so neither list is torn down and
			// rebuilt when the user swipes.
			this.viewPager.setOffscreenPageLimit(2);
			this.viewPager.setAdapter(this); // 设置适配器
			this.viewPager.setOnPageChangeListener(this); // 添加显示页面的监听器
		}

		/**
		 * 从ViewPager中删除集合中对应索引的View对象
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewLists.get(position));
		}

		/**
		 * 往ViewPager中添加集合中对应索引的View对象
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewLists.get(position), 0);
			// Returns the view itself as the page key, which isViewFromObject matches by identity.
			return viewLists.get(position);
		}

		/**
		 * 获取ViewPager中所有组件个数
		 */
		@Override
		public int getCount() {
			return viewLists.size();
		}

		/**
		 * 是否是由对象产生的视图
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/*切换页面时更新筛选按钮和标签颜色*/
		@Override
		public void onPageSelected(int position) {
			// Updates the visible page before the filter button visibility, the static page index
			// and the tab colours.
			if(choosed!=position){
				choosed = position;
			}
			if (choosed==0) {
				img_operate.setVisibility(View.GONE);
			} else if (1 == choosed){
				img_operate.setVisibility(View.VISIBLE);
			}
			currentPageIndex = position;
			position_change = position_current;
			position_current = position;
			changeTabView(position_change, position_current);
		}

	}

	/**
	 * Static, so its value is shared by all instances of this class.
	 */
	public static int currentPageIndex = 0;

	/**
	 * Builds a new popup on each tap of the filter button. Its three options run the same
	 * reset-and-reload sequence and differ only in the status string sent for exams.
	 */
	private void initPopupWindow(){
		View view = LayoutInflater.from(this).inflate(R.layout.popupwind_exam_type, null);
		popupWindow = new PopupWindow(view, (int)getResources().getDimension(R.dimen.dp230), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// Setting a background drawable lets a focusable PopupWindow close on an outside touch on
		// older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Returning false leaves touch handling to the popup's default behaviour.
		popupWindow.setTouchInterceptor(new android.view.View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
		return false;
		}
		});
        TextView all = (TextView) view.findViewById(R.id.all);
        all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				if(UIUtils.isNetworkAvailable()){
					// The offset returns to 0 and the list is cleared and notified so stale rows
					// disappear. The flag returns to 0 so an empty reply arrives as screenExam,
					// and auto-load is turned back on in case noMoreExam had turned it off.
					startExam = 0;
					DialogUtils.loading(ExerciseActivity.this);
					examListData.clear();
					if(examAdapter!=null){
						examAdapter.notifyDataSetChanged();
					}
					examFlag  = 0;
					examPaperStatus = "All";
					examList.setAutoLoadMore(true);
					requestData(startExam, limit,examType,screenExam);
				}else{
					ToastUtils.makeText(ExerciseActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
				}
			}
		});
        TextView complete = (TextView) view.findViewById(R.id.complete);
        complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				if(UIUtils.isNetworkAvailable()){
					startExam = 0;
					DialogUtils.loading(ExerciseActivity.this);
					examListData.clear();
					if(examAdapter!=null){
						examAdapter.notifyDataSetChanged();
					}
					examFlag  = 0;
					// Same reset as "All", but it requests exams with status "unscore".
					examPaperStatus = "unscore";
					examList.setAutoLoadMore(true);
					requestData(startExam, limit,examType,screenExam);
				}else{
					ToastUtils.makeText(ExerciseActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
				}
			}
		});
        TextView uncomplete = (TextView) view.findViewById(R.id.uncomplete);
        uncomplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				if(UIUtils.isNetworkAvailable()){
					startExam = 0;
					DialogUtils.loading(ExerciseActivity.this);
					examListData.clear();
					if(examAdapter!=null){
						examAdapter.notifyDataSetChanged();
					}
					examFlag  = 0;
					// Same reset again, requesting exams with status "unsubmit".
					examPaperStatus = "unsubmit";
					examList.setAutoLoadMore(true);
					requestData(startExam, limit,examType,screenExam);
				}else{
					ToastUtils.makeText(ExerciseActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
				}
			}
		});
		// Drops the popup just below the filter button.
		popupWindow.showAsDropDown(img_operate, 0, (int)getResources().getDimension(R.dimen.dp1));
	}

	/**
	 * Broadcast action this activity listens for; it is public and static so other screens can
	 * send it.
	 */
	public static String updateExerciseStatus = "action.refresh.exam.status";
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.e("----提交接受广播----", context.getPackageName()+"");
			if(intent!=null){
				// The extra holds the exam row index; the default of -1 means none was given, and
				// the update is then skipped.
				int examItemPosition = intent.getExtras().getInt("examItemPosition",-1);
				if(-1 != examItemPosition){
					// Marks that row as submitted in memory and refreshes the exam list without a
					// new request.
					examListData.get(examItemPosition).examStatus = "submit";
					examAdapter.notifyDataSetChanged();
				}
			}
		}
	};
}
