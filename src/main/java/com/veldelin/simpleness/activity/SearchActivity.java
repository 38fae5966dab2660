/*
 * Hosts a search screen: a ViewPager holding a course search page and a class search page, with a
 * tab row to switch between them. When isLogin is true and the username is not guest, initData
 * fetches the tab settings for the stored school id. ParseData then passes the first entry's
 * showCourseGrade to initTab, which decides which pages exist and whether the tab row shows. A
 * receiver registered in onCreate and unregistered in onDestroy lets broadcasts switch to the
 * first page or reload the tab settings. The two fragments are created once and reused each time
 * the pager adapter is rebuilt.
 */
package com.veldelin.simpleness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.simpleness.adapter.SearchPagerAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.SearchTab;
import com.veldelin.simpleness.fragment.SearchClassesFragment;
import com.veldelin.simpleness.fragment.SearchCourseFragment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.tbtifen2016.R;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 搜索页面 搜索课程，搜索班级；
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	private ViewPager search_viewpager;
	private LinearLayout layout_tab;
	private TextView search_key;
	private TextView tv_course,tv_class;
	/**
	 * pointerOffset, bmpW and pageOffset are set by initCursorPostion; currIndex is the page the
	 * indicator last moved to.
	 */
	private int pointerOffset;
	private int bmpW;
	private ArrayList<Fragment> fragments;
	private int currIndex;
	private int pageOffset;
	private SearchCourseFragment searchCourseFragment;
	private SearchClassesFragment searchClassesFragment;
	private SearchPagerAdapter searchPagerAdapter;
	private TextView drawable_left;
	private TextView title;
	private String netschoolId;
	private AppContext appContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.search_fragment);
		appContext = (AppContext) this.getApplication();
		mContext = this;
		IntentFilter filter = new IntentFilter();
		// move and moveToCourse both jump to the first page, and refreshOrg reruns initData.
		filter.addAction("com.veldelin.netSchool.move");
		filter.addAction("com.veldelin.netSchool.moveToCourse");
		filter.addAction("com.veldelin.netSchool.refreshOrg");
		registerReceiver(receiver, filter);
		initView();
		initData();
	}
	/**
	 * Rebuilds the pager with both pages and the tab row visible, whatever the server setting.
	 */
	private void initFragment(){
		if(searchPagerAdapter != null) {
			searchPagerAdapter = null;
		}
		
		// The list is cleared and reused and the fragment instances are kept, so each rebuild
		// reuses the same two fragments.
		if(fragments == null){
			fragments = new ArrayList<Fragment>();
		}
		fragments.clear();
		if(searchCourseFragment == null) {
			searchCourseFragment = new SearchCourseFragment();
		}
	
		if(searchClassesFragment == null ){
			searchClassesFragment = new SearchClassesFragment();
		}
		layout_tab.setVisibility(View.VISIBLE);
		search_viewpager.setCurrentItem(0);
		changeIcon(0);
		fragments.add(searchCourseFragment);
		fragments.add(searchClassesFragment);
        searchPagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), fragments);
        search_viewpager.setAdapter(searchPagerAdapter);
        search_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				changeIcon(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	
	}
	private void initData(){
		  // When isLogin is false or the username is guest, in any letter case, no request is made
		  // and the pager gets no adapter.
		  if(appContext.isLogin() && !"guest".equalsIgnoreCase(appContext.userInfo.username)){
			    DialogUtils.loading(this);
				netschoolId = SpUtils.getInstance(mContext).get("netschoolId", "");
				new AsyncTask<Void, Void, String>(){
					@Override
					protected String doInBackground(Void... params) {
						return HttpHelper.doCookieGet(mContext, UrlHelper.getSearchTabUrl(netschoolId));
					}
					@Override
					protected void onPostExecute(String result) {
						ParseData(result);
						super.onPostExecute(result);
					}
				}.execute();
		  }
	}
	
	/**
	 * Dismisses the loading dialog on both paths; a payload without a non-empty list, or with a
	 * null first entry, leaves the pager unchanged.
	 */
	protected  void ParseData(String result) {
		SearchTab searchTab;
		try {
			searchTab = new Gson().fromJson(result, SearchTab.class);
		} catch (Exception e) {
			if (!DialogUtils.isDissMissLoading()) {
				DialogUtils.dismissLoading();
			}
			return ;
		}
		if(searchTab !=null && searchTab.result !=null && searchTab.result.list !=null && !searchTab.result.list.isEmpty()){
			
			// Only the first entry's setting is used.
			SearchTab.Result.TabDetail detail = searchTab.result.list.get(0);
			
			if(detail !=null) {
				String showCourseGrade = detail.showCourseGrade;
				initTab(showCourseGrade);
			}
		}
		
		if (!DialogUtils.isDissMissLoading()) {
			DialogUtils.dismissLoading();
		}
	}
	
	
	 private void  initTab(String showCourseGrade){
		if(searchPagerAdapter != null) {
			searchPagerAdapter = null;
		}
		
		if(fragments == null){
			fragments = new ArrayList<Fragment>();
		}
		
		fragments.clear();
		
		
		if(searchCourseFragment == null) {
			searchCourseFragment = new SearchCourseFragment();
		}
	
		if(searchClassesFragment == null ){
			searchClassesFragment = new SearchClassesFragment();
		}
		
		// showCourseGrade is a decimal integer string; a missing or other value counts as -1. It is
		// stored before the pages are chosen so it can be read back from SpUtils later.
		int tabShowCourseGrade = -1;
		try {
			tabShowCourseGrade = Integer.parseInt(showCourseGrade);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		SpUtils.getInstance(mContext).put("showCourseGrade", tabShowCourseGrade);
		// Only 0 shows the tab row with both pages; 1 and 2 hide it and show a single page, and
		// any other value, including -1, leaves fragments empty.
		if(tabShowCourseGrade==0){//0 显示课程和班级
			layout_tab.setVisibility(View.VISIBLE);
			search_viewpager.setCurrentItem(0);
		    changeIcon(0);
			fragments.add(searchCourseFragment);
			fragments.add(searchClassesFragment);
			
		}else if(tabShowCourseGrade == 1){//1显示课程;
			layout_tab.setVisibility(View.GONE);
			fragments.add(searchCourseFragment);
		}else if(tabShowCourseGrade == 2){//2显示班级;
			layout_tab.setVisibility(View.GONE);
			fragments.add(searchClassesFragment);
		}
        
        
        // A new adapter is built on every call so the pager picks up the new page list.
        searchPagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), fragments);
        search_viewpager.setAdapter(searchPagerAdapter);
        // Page changes recolour the tab labels to match the selected page.
        search_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				changeIcon(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	 
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.veldelin.netSchool.move".equals(action)) {
				// Besides jumping to the first page, move sends a second broadcast with the expand
				// action.
				search_viewpager.setCurrentItem(0);
				sendExpandBroadcast();
			} else if ("com.veldelin.netSchool.moveToCourse".equals(action)) {
				search_viewpager.setCurrentItem(0);
			}else if("com.veldelin.netSchool.refreshOrg".equals(action)){
				// Reloading fetches the tab setting again and rebuilds the pager.
				initData();
			}

		}
	};
	private void sendExpandBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.veldelin.netSchool.expand");
		sendBroadcast(intent);
	}
	@SuppressWarnings("deprecation")
	private void initView(){
		drawable_left = (TextView)findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(this);
		title = (TextView)findViewById(R.id.title);
		title.setText("搜索课程");
		search_key = (TextView) findViewById(R.id.search_key);
		tv_course = (TextView)findViewById(R.id.tv_course);
		tv_class = (TextView) findViewById(R.id.tv_class);
		search_viewpager = (ViewPager) findViewById(R.id.search_viewpager);
		search_key.setOnClickListener(this);
		tv_course.setOnClickListener(this);
		tv_class.setOnClickListener(this);
		layout_tab = (LinearLayout) findViewById(R.id.layout_tab);
		
	}
	/**
	 * Returns for targets outside 0 to 2; otherwise it builds a 200 ms horizontal slide from
	 * currIndex*one to endPosition*one and records endPosition as currIndex, so an unchanged
	 * position does nothing.
	 */
	private void resetCursorPostion(int endPosition,int one){
		if(endPosition<0 || endPosition > 2){
			return;
		}
		if(currIndex != endPosition){
			Animation an = new TranslateAnimation(currIndex*one, endPosition*one, 0, 0);
			currIndex = endPosition;
			an.setFillAfter(true);
			an.setDuration(200);

		}
	}
	/**
	 * Centres an indicator bitmap within half the screen width: with a 1080 px screen and a 100 px
	 * bitmap, pointerOffset is (540 - 100) / 2 = 220 and pageOffset is 220 + 220 + 100 = 540, the
	 * distance between the two tabs' indicators.
	 */
	private void initCursorPostion(){
		bmpW =  BitmapFactory.decodeResource(getResources(), R.drawable.tiao).getWidth();
        DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        pointerOffset = (screenW/2 - bmpW )/2;
        Matrix matrix = new Matrix();  
        matrix.postTranslate(pointerOffset, 0);  
        pageOffset = pointerOffset + pointerOffset + bmpW;
        
	}
	/**
	 * Position 0 highlights the course label and position 1 the class label; other positions leave
	 * the colours as they are.
	 */
	private void changeIcon(int position) {
		
		switch (position) {
		case 0:
			tv_course.setTextColor(getResources().getColor(R.color.theme_blue));
			// A colour value of 0 makes the background transparent.
			tv_class.setBackgroundColor(0);
			tv_class.setTextColor(getResources().getColor(R.color.font_other_color));
			break;
		case 1:
			tv_course.setBackgroundColor(0);
			tv_course.setTextColor(getResources().getColor(R.color.font_other_color));
			tv_class.setTextColor(getResources().getColor(R.color.theme_blue));
			break;

		default:
			break;
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the search field opens the history screen, flagged as started from inside the
		// app.
		case R.id.search_key:
			Intent intent = new Intent(this, SearchHistoryActivity.class);
			intent.putExtra("isFromApp",true);
			startActivity(intent);
			
			break;
		case R.id.drawable_left:
			finish();
			break;
		// Each tab label selects its matching pager page.
		case R.id.tv_course:
			search_viewpager.setCurrentItem(0);
			break;
		case R.id.tv_class:
			search_viewpager.setCurrentItem(1);
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onCreate before the activity is torn down.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
