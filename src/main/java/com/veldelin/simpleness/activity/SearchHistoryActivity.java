/*
 * Runs the search entry screen. It shows an input box, two per-user search histories (course and
 * class) read through SearchHistoryUtils, and a grid of hot keywords fetched over HTTP. The text
 * of the `change` label, "课程" or "报班", is the mode that all later steps read: it decides which
 * history a submitted keyword is saved to and which courseType and titleName extras go to
 * SearchResultActivity. onCreate binds views first, then fixes the mode from intent extras and
 * stored settings, and only then loads data, because every history lookup needs `username`.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.HotSearchAdapter;
import com.veldelin.simpleness.adapter.SearchHistoryAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.SearchHotKey;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.SearchHistoryUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.GridViewInScrollView;
import com.veldelin.simpleness.view.ListViewInScrollView;
import com.veldelin.tbtifen2016.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class SearchHistoryActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Log tag, used when a hot-keyword response arrives.
	 */
	protected static final String TAG = "SearchHistoryActivity";
	private TextView title;
	private TextView drawable_left;
	private TextView search_btn;// 搜索
	private ListViewInScrollView search_history_listView, search_class_history_listView;
	private SearchHistoryAdapter searchHistoryAdapter;
	private TextView footview, class_footview;

	// 清除
	private ImageView edit_delete;
	private EditText mSearch_edit;
	/**
	 * Longest input allowed by the text watcher; typing past it shows a toast and removes the
	 * character before the cursor.
	 */
	private static final int MAX_COUNT = 100;
	/**
	 * Keyword shared by the IME action, the search button and both history lists. A history click
	 * at a position equal to the list size leaves the previous value in place.
	 */
	private String search_key;
	// 新搜索
	private LinearLayout search_change;// 弹出pop
	private PopupWindow popupWindow;
	private TextView course_type;// 弹出pop类型
	private TextView change;// 切换类型
	private GridViewInScrollView gridView_hot;//热门搜索
	private HotSearchAdapter  classHotSearchAdapter;
	private String netschoolId;
	/**
	 * Anchor for the type popup's dropdown; hidden in the course-only layout.
	 */
	private View position; 
	private String username;
	private LinearLayout layout_course,layout_class;
	private RelativeLayout rightLayout;
	private ImageView img_search;//搜索图片
	
	/**
	 * Read from the intent; when true, the stored "showCourseGrade" setting decides the layout
	 * instead of courseType.
	 */
	private boolean isFromApp =false;
	private String searchKey ="";
	private ImageView pop_choice;
	/**
	 * Taken from the intent extras; "course" selects the course-only layout when isFromApp is
	 * false.
	 */
	private String courseType = "";
	private ArrayList<String> mHistoryList;
	private ArrayList<String> mClassHistoryList;
	private SearchHistoryAdapter classSearchHistoryAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_search_history);
		initView();
		// initView has run, so the views used below are bound before the extras are applied.
		searchKey = getIntent().getStringExtra("search_key");
		isFromApp = getIntent().getBooleanExtra("isFromApp", false);
		if (!TextUtils.isEmpty(searchKey)) {
			mSearch_edit.setText(searchKey);
		}
		if (getIntent().getExtras()!=null) {
			courseType = getIntent().getExtras().getString("courseType");
		}
		// showCourseGrade 0 keeps the popup toggle. 1 locks the mode to "课程" and 2 locks it to
		// "报班", both with the toggle removed. The default -1, or any other value, leaves the
		// layout as initView set it.
		if (isFromApp) {	
			int showCourseGrade = SpUtils.getInstance(SearchHistoryActivity.this).get("showCourseGrade", -1);
			img_search.setVisibility(View.GONE);
			if (showCourseGrade ==0) {
				pop_choice.setVisibility(View.VISIBLE);
				search_change.setOnClickListener(this);
			}else if (showCourseGrade ==1) {
				pop_choice.setVisibility(View.INVISIBLE);
				changeLayout("课程",true,false);
				search_change.setOnClickListener(null);
			}else if (showCourseGrade ==2){
				pop_choice.setVisibility(View.INVISIBLE);
				changeLayout("报班",false,true);
				search_change.setOnClickListener(null);
			}
		}else if("course".equals(courseType)){
			// Course-only mode hides the anchor and the toggle, shows the search icon, and pads
			// the edit text by dp70 on the left and dp60 on the right so typed text clears both
			// icons.
			position.setVisibility(View.GONE);
			search_change.setVisibility(View.GONE);
			img_search.setVisibility(View.VISIBLE);
			mSearch_edit.setPadding(getResources().getDimensionPixelOffset(R.dimen.dp70), 
					0, getResources().getDimensionPixelSize(R.dimen.dp60), 0);
		}
		// Loaded last so that the histories are filtered by the user and shown in the layout
		// chosen above.
		initData();
	}

	private void initData() {
		// Read before any history load, because both stored histories are keyed by this user name.
		username = SpUtils.getInstance(this).get("username","");
		initSearchCourseHistoryData();
		initCourseHotSearchData();
		initSearchClassHistoryData();
	}

	/**
	 * Hot keywords are requested only when a netschoolId is stored. When offline, only a toast is
	 * shown. A failed request is ignored and the grid stays empty.
	 */
	private void initCourseHotSearchData() {
		netschoolId = SpUtils.getInstance(this).get("netschoolId", "");
		if(!TextUtils.isEmpty(netschoolId)){
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(
						this,
						getResources().getString(
								R.string.network_not_connected), Toast.LENGTH_SHORT);
			} else {
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.GET, UrlHelper.getSearchHotKeyUrl(netschoolId),
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result =responseInfo.result;
								AppLog.d(TAG,UrlHelper.getSearchHotKeyUrl(netschoolId));
								ParseData(result);
							}
							@Override
							public void onFailure(HttpException arg0, String arg1) {	
							}
				});
			}
		}
	}
	
	/**
	 * Malformed JSON makes Gson throw, and the method then returns silently; only a parsed object
	 * whose success flag is true fills the grid.
	 */
	protected void ParseData(String result) {
		final SearchHotKey hotKey;
		try {
			hotKey = new Gson().fromJson(result, SearchHotKey.class);
		} catch (Exception e) {
			return;
		}
		if (hotKey !=null) {
			if (hotKey.success) {
				initGridView(hotKey);
			}
		}
	}

	/**
	 * A tapped hot keyword is always saved to the course history, whatever the current mode. The
	 * list is then reloaded and the results screen opened.
	 */
	private void initGridView(final SearchHotKey hotKey) {
		HotSearchAdapter hotSearchAdapter = new HotSearchAdapter(this, hotKey.keywordList.list);
		gridView_hot.setAdapter(hotSearchAdapter);
		gridView_hot.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String keywords = hotKey.keywordList.list.get(position).keywords;
				SearchHistoryUtils.saveSearchHistoryToSP(SearchHistoryActivity.this, keywords, username);
				refreshHistoryData();
				jumpToSearchResult(keywords);
			}
		});
	}

	/**
	 * Rebuilds the course list from storage on every call, with a new list and a new adapter. A
	 * null or empty stored array gives an empty list and a hidden clear footer.
	 */
	private void initSearchCourseHistoryData() {
		String[] stringArray = SearchHistoryUtils
				.getSearchHistoryFromSP(SearchHistoryActivity.this,username);
		mHistoryList = new ArrayList<String>();
		if (stringArray != null && stringArray.length > 0) {
			for (int i = 0; i < stringArray.length; i++) {
				mHistoryList.add(stringArray[i]);
			}
		}
		initHistoryListView();
	}
	
	/**
	 * Same rebuild as the course history, reading the separately stored class history.
	 */
	protected void initSearchClassHistoryData() {
		String[] stringArray = SearchHistoryUtils
				.getSearchClassHistoryFromSP(SearchHistoryActivity.this,username);
		mClassHistoryList = new ArrayList<String>();
		if (stringArray != null&& stringArray.length > 0) {
			for (int i = 0; i < stringArray.length; i++) {
				mClassHistoryList.add(stringArray[i]);
			}
		}
		initClassHistoryListView();
	}

	private void initClassHistoryListView() {
		classSearchHistoryAdapter = new SearchHistoryAdapter(this,mClassHistoryList);
		if(mClassHistoryList.size()>0){
			class_footview.setVisibility(View.VISIBLE);
		}else{
			class_footview.setVisibility(View.GONE);
		}
		search_class_history_listView.setAdapter(classSearchHistoryAdapter);
		search_class_history_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The size check keeps an index equal to the list size from reaching get(); in
				// that case the earlier search_key is searched again.
				if (mClassHistoryList != null && mClassHistoryList.size() > 0) {
					if (mClassHistoryList.size() != position) {
						search_key = mClassHistoryList.get(position).toString();
					}
				}
				if (!StringUtils.isEmpty(search_key)) {
					jumpToSearchResult(search_key);
				}
			}
		});
		class_footview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClassHistoryList != null) {
					if (mClassHistoryList.size() > 0) {
						// Storage is cleared before the in-memory list, so the reload in
						// afterClassClickRemove finds nothing and the footer ends hidden.
						SearchHistoryUtils.clearSearchClassHistoryFromSP(SearchHistoryActivity.this,username);
						mClassHistoryList.clear();
						if (classSearchHistoryAdapter != null) {
							classSearchHistoryAdapter.refresh();
						}
						afterClassClickRemove();
					}
				}
			}
		});
	}

	private void initHistoryListView() {
		searchHistoryAdapter = new SearchHistoryAdapter(this,mHistoryList);
		if(mHistoryList.size()>0){
			footview.setVisibility(View.VISIBLE);
		}else{
			footview.setVisibility(View.GONE);
		}
		search_history_listView.setAdapter(searchHistoryAdapter);

		search_history_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (mHistoryList != null && mHistoryList.size() > 0) {
					if (mHistoryList.size() != position) {
						search_key = mHistoryList.get(position).toString();
					}
				}
				if (!StringUtils.isEmpty(search_key)) {
					jumpToSearchResult(search_key);
				}
			}
		});
		footview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHistoryList != null) {
					if (mHistoryList.size() > 0) {
						// Same order as the class footer: storage first, then the list, then the
						// reload.
						SearchHistoryUtils.clearSearchHistoryFromSP(SearchHistoryActivity.this,username);
						mHistoryList.clear();
						if (searchHistoryAdapter != null) {
							searchHistoryAdapter.refresh();
						}
						afterClickRemove();
					}
				}
			}
		});
	}

	/**
	 * Reloads the class history from storage; initClassHistoryListView also hides the footer when
	 * the list is empty, and the check here repeats that.
	 */
	protected void afterClassClickRemove() {
		initSearchClassHistoryData();
		if (mClassHistoryList.size() == 0) {
			class_footview.setVisibility(View.GONE);
		}
	}

	protected void afterClickRemove() {
		initSearchCourseHistoryData();
		if (mHistoryList.size() == 0) {
			footview.setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads the course history from storage, installing a fresh adapter, then notifies that
	 * adapter.
	 */
	protected void refreshHistoryData() {
		initSearchCourseHistoryData();
		if (searchHistoryAdapter != null) {
			searchHistoryAdapter.notifyDataSetChanged();
		}
	}
	
	protected void refreshClassHistoryData() {
		initSearchClassHistoryData();
		if (classHotSearchAdapter != null) {
			classHotSearchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The mode comes from the `change` label: "课程" sends courseType "course", and "报班" sends
	 * "allpackage". Any other label adds neither courseType nor titleName. This activity finishes,
	 * so Back from the results skips it.
	 */
	protected void jumpToSearchResult(String search_key) {
		Intent intent = new Intent(this,SearchResultActivity.class);
		intent.putExtra("search_key", search_key);
		String courseType = change.getText().toString();
		if ("课程".equals(courseType)) {
			intent.putExtra("courseType", "course");
			intent.putExtra("titleName", "搜索课程");
		} else if("报班".equals(courseType)){
			intent.putExtra("courseType", "allpackage");
			intent.putExtra("titleName", "搜索报班");
		}
		intent.putExtra("isSearch", true);
		startActivity(intent);
		finish();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		// Title starts as the course search; jumpToSearchResult sends its own titleName to the
		// results screen.
		title.setText("搜索课程");
		img_search = (ImageView)findViewById(R.id.img_search);
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(this);
		search_btn = (TextView)findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);
		search_history_listView = (ListViewInScrollView) findViewById(R.id.search_history_listView);
		search_class_history_listView = (ListViewInScrollView) findViewById(R.id.search_class_history_listView);
		footview = (TextView)findViewById(R.id.footview);
		class_footview = (TextView)findViewById(R.id.class_footview);
		edit_delete = (ImageView) findViewById(R.id.edit_delete);
		edit_delete.setOnClickListener(this);
		search_change = (LinearLayout) findViewById(R.id.search_change);
		search_change.setOnClickListener(this);
		mSearch_edit = (EditText) findViewById(R.id.search_edit);
		gridView_hot = (GridViewInScrollView)findViewById(R.id.gridView_hot);
		change = (TextView)findViewById(R.id.change);
		position = (View)findViewById(R.id.position);
		layout_course = (LinearLayout)findViewById(R.id.layout_course);
		layout_class  = (LinearLayout)findViewById(R.id.layout_class);
		pop_choice = (ImageView)findViewById(R.id.pop_choice);
		
		// Watches length, the clear button and cursor placement for the search box.
		mSearch_edit.addTextChangedListener(new PwdTextWatcher(mSearch_edit));
		mSearch_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is consumed, even when the field is empty.
				// Other actions return false and keep their default behaviour.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search_key = mSearch_edit.getText().toString().trim();
					if (TextUtils.isEmpty(search_key)) {
						ToastUtils.makeText(SearchHistoryActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT);
					}else{
						AppContext applicationContext = (AppContext) getApplication();
						// The keyboard is hidden before navigating away.
						UIUtils.hideSoftInput(applicationContext,SearchHistoryActivity.this.mSearch_edit);
						toSearchResult();
					}
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * The label decides which history receives the keyword: "课程" goes to the course history and
	 * "报班" to the class history. With any other label nothing is saved and the activity just
	 * finishes.
	 */
	private void toSearchResult() {
		String tips = change.getText().toString();
		//课程增加搜索记录--报班
		if ("课程".equals(tips)) {	
			if (!StringUtils.isEmpty(search_key)) {
				SearchHistoryUtils.saveSearchHistoryToSP(this,search_key, username);
				jumpToSearchResult(search_key);
				refreshHistoryData();
				mSearch_edit.setText("");
			}
		}else if ("报班".equals(tips)) {
			if (!StringUtils.isEmpty(search_key)) {
				SearchHistoryUtils.saveClassSearchHistoryToSP(this,search_key, username);
				jumpToSearchResult(search_key);
				refreshClassHistoryData();
				mSearch_edit.setText("");
			}
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			search_key = mSearch_edit.getText().toString().trim();
			if (TextUtils.isEmpty(search_key)) {
				ToastUtils.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT);
			} else {
				toSearchResult();
			}
			break;
		// The sort icon changes while the popup is open; the popup's dismiss listener restores it.
		case R.id.search_change:
			pop_choice.setImageResource(R.drawable.sortsmallicon);
			showPopMenu();
			break;
		case R.id.edit_delete:
			// Clearing the field fires the watcher, which then hides this clear button.
			search_key = mSearch_edit.getText().toString().trim();
			if (!TextUtils.isEmpty(search_key)) {
				search_key = "";
				mSearch_edit.setText(search_key);
			}
			break;
		case R.id.drawable_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new popup on each open, sized dp86 by dp63 and focusable. The background drawable
	 * lets a touch outside dismiss it. The interceptor returns false, so touches are handled
	 * normally.
	 */
	private void showPopMenu() {
		final View contentView = LayoutInflater.from(this).inflate(R.layout.popupmenu_subcategory, null);
		popupWindow = new PopupWindow(contentView, (int)(getResources().getDimension(R.dimen.dp86)), (int)(getResources().getDimension(R.dimen.dp63)), true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		course_type = (TextView) contentView.findViewById(R.id.course_type);
		// The single option offers the opposite of the current mode: "课程" shows "报班", and the
		// reverse.
		String type = change.getText().toString();
		if ("课程".equals(type)) {
			course_type.setText("报班");	
		}else if ("报班".equals(type)) {
			course_type.setText("课程");
		}
		course_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Choosing the option calls changeLayout, which relabels `change` and dismisses
				// the popup.
				if ("课程".equals(course_type.getText().toString())) {
					changeLayout(course_type.getText().toString(), true, false);
				}else if ("报班".equals(course_type.getText().toString())) {
					changeLayout(course_type.getText().toString(), false, true);
				}
			} 
		});
		// The dismiss listener is attached after the popup is shown; changeLayout's dismiss still
		// fires it, since it is set by the time a tap happens.
		popupWindow.showAsDropDown(position,0,0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				pop_choice.setImageResource(R.drawable.unsortsmallicon);
			}
		});
	}

	/**
	 * A true flag makes that layout visible. For example, ("课程", true, false) shows the course
	 * history and hides the class history.
	 */
	protected void changeLayout(String type, boolean isHideCourse, boolean isHideClass) {
		change.setText(type);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		if (isHideCourse) {
			layout_course.setVisibility(View.VISIBLE);
		}else{
			layout_course.setVisibility(View.GONE);
		}
		if (isHideClass) {
			layout_class.setVisibility(View.VISIBLE);
		}else{
			layout_class.setVisibility(View.GONE);
		}
	}

	/**
	 * onTextChanged stores the new text in temp, which afterTextChanged then checks against
	 * MAX_COUNT.
	 */
	class PwdTextWatcher implements TextWatcher {
		private EditText editText;
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		public PwdTextWatcher(EditText ediText) {
			editText = ediText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// When the text contains a space, the cursor is moved to the end.
			if (s.toString().contains(" ")) {
				int index = editText.getText().length();
				editText.setSelection(index);
			}
			if (mSearch_edit.getText().toString().equals("")) {
				edit_delete.setVisibility(View.GONE);
			} else {
				edit_delete.setVisibility(View.VISIBLE);
			}
			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();
			// Example: typing a 101st character at the end gives editStart 101, so index 100 is
			// deleted and the cursor is set to 100. The setText call fires the watcher again with
			// 100 characters, which passes the check.
			if (temp.length() > MAX_COUNT) {
				ToastUtils.makeText(SearchHistoryActivity.this, "长度不能超过100个字", Toast.LENGTH_SHORT);
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart - 1;
				editText.setText(s);
				editText.setSelection(tempSelection);
			}
		}
	}
	
	/**
	 * On each touch-down, hides the keyboard when the focused view is an EditText and the touch
	 * lands outside it; the event is still dispatched as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
		    View v = getCurrentFocus();
		    if (isShouldHideInput(v, ev)) {
		        hideSoftInput(v.getWindowToken());
		    }
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Compares the touch point with the view's box in window coordinates, using strict
	 * inequalities, so a touch on the border counts as outside. Example: a view at left 20, top
	 * 100, size 300 by 40 keeps the keyboard for a touch at (150, 120) and hides it for one at
	 * (150, 200). A focus that is not an EditText, or no focus, returns false.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
	    if (v != null && (v instanceof EditText)) {
	    	System.out.println("2----"+v.getClass());
	        int[] l = { 0, 0 };
	        v.getLocationInWindow(l);
	        int left = l[0],top = l[1],bottom = top + v.getHeight(),
	            right = left + v.getWidth();
	        if (event.getRawX() > left && event.getRawX() < right&& event.getRawY() > top && event.getRawY() < bottom) {
	            // 点击EditText的事件，忽略它。
	            return false;
	        } else {
	            return true;
	        }
	    }
	    return false;
	}

	private void hideSoftInput(IBinder token) {
	    // A view not yet attached has no window token, and then nothing is hidden.
	    if (token != null) {
	        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        im.hideSoftInputFromWindow(token,  InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
}
