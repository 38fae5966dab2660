/*
 * Shows a paged list of courses or classes for a search or category query, with a three-level
 * category picker, a sort or class-type filter popup and, depending on the launch extras, an
 * editable search box. onCreate reads the intent extras, sets up the title and search controls,
 * then calls loadSearchData. Its AsyncTask fetches one page and hands it to one of three parsers:
 * parseSearchData builds a fresh list and adapter, parseSearchPullData refills the list in place
 * for refresh, sort and filter, and parseSearchMoreData appends a page. The fields search_key,
 * categoryId, sortType, courseType and start form the query that every reload repeats. Category
 * lists come from requestCategory on a pool thread and reach the UI through mHander, which files
 * them into per-level caches that initCategoryData copies into listData when the picker opens.
 * isFirstEntry ties the two flows together on the first load and decides who closes the loading
 * dialog.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.veldelin.simpleness.adapter.CourseCategoryListAdapter;
import com.veldelin.simpleness.adapter.SearchResultAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.entity.SearchResultDetail;
import com.veldelin.simpleness.entity.SearchResultDetail.AsServiceCategoryDTOs;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.veldelin.simpleness.view.SingleLayoutListView.OnLoadMoreListener;
import com.veldelin.simpleness.view.SingleLayoutListView.OnRefreshListener;
import com.veldelin.tbtifen2016.R;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SearchResultActivity  extends BaseActivity implements OnClickListener{
    protected static final String TAG = "SearchResultActivity";
    /**
     * Stays true until mHander handles the first category response. While it is true, the search
     * callback leaves the loading dialog open for mHander to close, requestCategory shows no
     * dialog of its own, and fetched categories fill only the level caches, not the visible list.
     */
    private boolean isFirstEntry=true;
    /**
     * Rebuilt on every tap of the sort control. It holds either the course sort popup or the
     * class-type filter popup.
     */
    private PopupWindow popupWindow;
    /**
     * Built once, on the first call to showCourseCategory, and then reused. mHander also dismisses
     * it when a drill-down returns no child categories.
     */
    private PopupWindow categoryPopup;
    /**
     * Character limit for search_edit, enforced by PwdTextWatcher against the text it last saw in
     * onTextChanged.
     */
    private final int MAX_COUNT=100;
    /**
     * Set from the intent, where it defaults to true only when extras exist; with no extras it
     * keeps the field default false. False disables the category menu in onCreate. It is forwarded
     * by jumpCategorySearch and reset on each category pick.
     */
    private boolean hasChild;
    private RelativeLayout rel_search;
    private EditText search_edit;
    private TextView search_txt;
    private ImageView edit_delete;
    private TextView search_btn;
    private TextView txt_title;
    private LinearLayout menu;
    private TextView txt_menu;
    private ImageView img_menu;
    private LinearLayout sort;
    private TextView txt_sort;
    private ImageView img_sort;
    private View location;
    private TextView back;
    private SearchResultAdapter resultAdapter;
    private SingleLayoutListView search_result_list;
    private CourseCategoryListAdapter categoryAdapter;
    private RelativeLayout no_data_layout;
    private boolean isSearch=false;
    private boolean isCategorySearch=false;
    private String search_key="";
    /**
     * Offset of the next page request. Each fresh query sets it to 0, and load-more sets it to the
     * number of rows already shown.
     */
    private int start=0;
    private final int limit=10;
    private String searchResultUrl;
    private String orgId;
    /**
     * Empty means no category filter. It is replaced when a leaf category is picked and passed on
     * to the next search by jumpCategorySearch.
     */
    private String categoryId="";
    /**
     * Holds "", "time", "play", "free" or "price", as set by the sort popup.
     */
    private String sortType="";
    private String dir="asc";
    /**
     * Rows shown by resultAdapter. parseSearchData replaces this list, while refresh and load-more
     * fill the existing instance so the current adapter keeps seeing it.
     */
    private ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> resultDetailList;
    /**
     * "course" selects the sort popup and course categories. Any other value is a class type; the
     * filter popup sets it to "allpackage", "faceteach", "package" or "presell_package".
     */
    private String courseType="course";
    /**
     * Name of the chosen category. It labels the menu and becomes the titleName of the activity
     * that jumpCategorySearch starts.
     */
    private String mCategoryName="";
    private ListView category_list;
	/**
	 * titleName and titleCategoryId hold the category this screen was opened for. Outside search
	 * mode they are the root id and name for category requests.
	 */
	private String titleName="";
	private String titleCategoryId="";
	/**
	 * Requests the next page, using the current row count as the offset.
	 */
	private final OnLoadMoreListener mOnLoad = new OnLoadMoreListener() {
		
		@Override
		public void onLoadMore() {
			if(UIUtils.isNetworkAvailable()){
				// With 20 rows loaded this asks for start=20, limit=10, which are rows 20 to 29 of
				// the result set.
				start=resultDetailList.size();
				loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType, courseType, dir,false, true);
			}else{
				ToastUtils.makeText(SearchResultActivity.this, getResources().getString(R.string.network_not_connected), 0);
                // Stops the list from retrying automatically while offline. mOnRefresh turns auto
                // load-more back on.
                search_result_list.setAutoLoadMore(false); 
			}
		}
	};
	/**
	 * Pull-to-refresh reloads page one through parseSearchPullData, which refills resultDetailList
	 * in place.
	 */
	private final OnRefreshListener mOnRefresh = new OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			 if(UIUtils.isNetworkAvailable()){
				 // Ignored until the first page has been parsed, because parseSearchPullData works
				 // on the existing list.
				 if(resultDetailList != null){
			    start = 0;
			    // Re-enables load-more and re-attaches its listener, since an offline load-more
			    // may have turned it off.
			    search_result_list.setAutoLoadMore(true);
			    search_result_list.setOnLoadListener(mOnLoad);
				loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType, courseType, dir,true, false);
				 }
			 }else{
			    ToastUtils.makeText(SearchResultActivity.this, getResources().getString(R.string.network_not_connected), 0);
			 }
		}
	};
	/**
	 * Backing list of categoryAdapter. It is only cleared and refilled, never reassigned, so the
	 * adapter always sees the current level.
	 */
	private ArrayList<Category> listData=new ArrayList<Category>();
	private boolean isCourse;
	/**
	 * Category list from the "categoryList" extra. initCategoryData uses it only for class types
	 * outside search and category-search mode.
	 */
	private ArrayList<Category> categoryListData;
	/**
	 * Per-level caches of the last categories fetched. Only the level-one cache is reused when the
	 * picker is reopened.
	 */
	private ArrayList<Category> firstCategoryData = new ArrayList<Category>();
	private ArrayList<Category> secondCategoryData = new ArrayList<Category>();
	private ArrayList<Category> thirdCategoryData = new ArrayList<Category>();
	private final int REQUEST_CATEGORY = 0x00;
	/**
	 * Written by requestCategory on a pool thread and read by mHander on the main thread after
	 * REQUEST_CATEGORY arrives.
	 */
	private ArrayList<Category> data;
	/**
	 * Handles category responses on the thread that created the activity, which is the thread
	 * allowed to touch the adapter and popup.
	 */
	private Handler mHander = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_CATEGORY:
				if (data != null && data.size()> 0) {
					// Callers raise the adapter level before calling requestCategory, so the level
					// shows which cache the response belongs to.
					if(1 == categoryAdapter.getCategoryLevel()){
						firstCategoryData.clear();
						// Copies rather than keeps a reference, because the next requestCategory
						// clears data.
						firstCategoryData.addAll(data);
						categoryAdapter.setCategoryLevel(1);
					}else if( 2 == categoryAdapter.getCategoryLevel()){
						secondCategoryData.clear();
						secondCategoryData.addAll(data);
						categoryAdapter.setCategoryLevel(2);
					}else if(3 == categoryAdapter.getCategoryLevel()){
						thirdCategoryData.clear();
						thirdCategoryData.addAll(data);
						categoryAdapter.setCategoryLevel(3);
					}
					// On the first load only the cache is filled. The visible list is filled
					// later, when initCategoryData runs as the picker opens.
					if (!isFirstEntry) {
						listData.clear();
						listData.addAll(data);
						categoryAdapter.notifyDataSetChanged();
					}
				} else {
					// An empty response on the first load means there are no categories, so the
					// menu is disabled. Later it means a drill-down found nothing, so the picker
					// closes with a toast.
					if(isFirstEntry){
						setCategoryunUsed();
						isFirstEntry = false;
					}else{
						categoryPopup.dismiss();
						ToastUtils.makeText(SearchResultActivity.this, "没有可选分类", 0); 
					}
				}
				// Cleared in both branches, so every later search and category request opens and
				// closes its own dialog.
				isFirstEntry = false;
				// Closes the dialog opened either by the first search load or by requestCategory.
				if(!DialogUtils.isDissMissLoading()){
					DialogUtils.dismissLoading();
				}
				break;
			}
		};
	};
    /**
     * Reads the launch extras, configures the title and search controls for the mode, then starts
     * the first page load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_search_reasult);
        Intent intent=getIntent();
        // Read once here. getSchoolId returns null when no school id is stored.
        orgId=getSchoolId();
        // Must run before the extras are applied, because the lines below write to these views.
        initView();
        if(intent.getExtras()!=null){
        	courseType=intent.getExtras().getString("courseType","course");
            isSearch=intent.getExtras().getBoolean("isSearch",false);
            search_key=intent.getExtras().getString("search_key","");
            titleName =intent.getExtras().getString("titleName", "");
            categoryId =intent.getExtras().getString("categoryId","");
            isCategorySearch =intent.getBooleanExtra("isCategorySearch",false);
            // hasChild defaults to true only here; with no extras the field keeps false and the
            // menu is disabled below.
            hasChild = intent.getExtras().getBoolean("hasChild",true);
        }
        if(!hasChild){
        	//只有一层 分类置灰 
        	setCategoryunUsed();
        }
        if ("course".equals(courseType)) {
			txt_sort.setText("排序");
		}else{
			txt_sort.setText("筛选");
		}
        // Title rule: an empty titleName shows the all-courses or all-classes label. Otherwise a
        // keyword search launched by jumpCategorySearch (isSearch false, isCategorySearch true)
        // shows the keyword, and any other launch shows titleName.
        if(TextUtils.isEmpty(titleName)){
        	if ("course".equals(courseType)) {
        		isCourse = true;
				txt_title.setText("全部课程");
			}else{
				isCourse = false;
				txt_title.setText("全部报班");
			}
        }else{
        	if(isSearch||!isCategorySearch){
        		txt_title.setText(titleName);
        	}else{
        		txt_title.setText(search_key);
        	}
        	if ("course".equals(courseType)) {
        		isCourse = true;
			}else{
				isCourse = false;
			}
        }
    	if(!TextUtils.isEmpty(search_key)){
            search_edit.setText(search_key);
        }
        // In search mode the box is read-only text. Tapping it reopens the search history screen.
        if(isSearch){
            if(!TextUtils.isEmpty(search_key)){
                search_txt.setText(search_key);
            }else{
                search_txt.setText("请输入搜索内容");
                search_txt.setTextColor(Color.parseColor("#d5d5d5"));
            }
            search_txt.setVisibility(View.VISIBLE);
            search_txt.setOnClickListener(this);
            search_edit.setVisibility(View.GONE);
            edit_delete.setVisibility(View.GONE);
            search_btn.setVisibility(View.GONE);
        }else{
        	// Outside search mode, remembers the starting category as the menu label and the root
        	// for category requests.
        	mCategoryName=titleName;
        	titleCategoryId = categoryId;
        	if (isCategorySearch) {
        		// A keyword search inside a category hides the search bar altogether.
        		rel_search.setVisibility(View.GONE);
			}else{
				categoryListData = (ArrayList<Category>) getIntent().getSerializableExtra("categoryList");
				initEditLister();
				search_btn.setOnClickListener(this);
				search_txt.setVisibility(View.GONE);
				search_edit.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(search_key)){
					search_edit.setSelection(search_key.length());
				}
			}
        }
        // Passes neither the pull nor the load-more flag, so onPostExecute takes the first-entry
        // path.
        loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType, courseType,dir,false, false);
    }
    /**
     * Keeps search_edit within MAX_COUNT characters and shows the clear icon only while the box
     * has text.
     */
    class PwdTextWatcher implements TextWatcher {
   	 
        public PwdTextWatcher(EditText edittext) {
            editText = edittext;
        }
 
        private EditText editText = null;
        private int editStart;
        private int editEnd;
        private CharSequence temp;
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Records the text after each change, for the length check in afterTextChanged.
            temp=s;
        }
 
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
 
        @Override
        public void afterTextChanged(Editable s) {
        	// If the text contains a space, the cursor is moved to the end of the text.
        	if(s.toString().contains(" "))
            { 
        		editText.setSelection(editText.getText().length());
            }
        	if(search_edit.getText().toString().equals("")){
              edit_delete.setVisibility(View.GONE);
            }
            else{
            edit_delete.setVisibility(View.VISIBLE);
            }
            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();
            // A length of 101 or more is over the limit of 100.
            if (temp.length() > MAX_COUNT) {
                ToastUtils.makeText(SearchResultActivity.this,"长度不能超过100个字", 0);
                // Removes the one character just before the cursor and puts the cursor just after
                // the kept text. setText runs this watcher again on the shortened text.
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart - 1;
                editText.setText(s);
                editText.setSelection(tempSelection);
            }
        }
        
    }
	/**
	 * Wires the length watcher and the keyboard search key. A non-blank query opens a new result
	 * screen.
	 */
	private void initEditLister() {
		this.search_edit.addTextChangedListener(new PwdTextWatcher(search_edit));
		this.search_edit.setOnEditorActionListener(new OnEditorActionListener() {
			public 
			boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(TextUtils.isEmpty(search_edit.getText().toString().trim())){
						ToastUtils.makeText(SearchResultActivity.this, "请输入搜索内容", 0);
					}else {
						AppContext ac = (AppContext) getApplication();
						UIUtils.hideSoftInput(ac, search_edit);
						jumpCategorySearch();
					}
					// Consumes the search action; any other editor action returns false and keeps
					// its default handling.
					return true;
				}
				return false;
			}
		});
	}
	/**
	 * Turns a missing or empty stored school id into null.
	 */
	private String getSchoolId() {
	String netschoolId=SpUtils.getInstance(this).get("netschoolId","");
	if(TextUtils.isEmpty(netschoolId)){
		netschoolId=null;
	}
		return netschoolId;
	}
    /**
     * Fetches one page of results off the main thread and routes the response by flags. loadMore
     * appends, pullrefresh refills in place, and neither rebuilds the list. URL values come from
     * the parameters; callers pass the current fields.
     */
    private void loadSearchData(boolean isFree, String mKeyStr, String categoryId, String orgId, int start, int limit, String sortType, String courseType,String dir,final boolean pullrefresh,final boolean loadMore) {
        String netschoolId=SpUtils.getInstance(this).get("netschoolId","");
        // Without a stored school id it returns before any dialog or request, so nothing is
        // loaded.
        if(TextUtils.isEmpty(netschoolId)){
            return;
        }
        if(UIUtils.isNetworkAvailable()){
    	DialogUtils.loading(this,"加载中");
        searchResultUrl = UrlHelper.getSearchResultUrl(mKeyStr, categoryId, courseType, sortType, dir, orgId, start, limit);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPostExecute(String result) {
            	// On the first load the dialog stays open until mHander has handled the category
            	// response.
            	if(!DialogUtils.isDissMissLoading()&&!isFirstEntry){
            		DialogUtils.dismissLoading();
            	}
            	AppLog.d(TAG, "pullrefresh="+pullrefresh+"loadMore="+loadMore);
            	if (loadMore) {
            		parseSearchMoreData(result);
				}else{
            		if (pullrefresh) {
                		parseSearchPullData(result);
                	}else{
                		if (isFirstEntry) {
                			// The first load creates the category adapter at level one and starts
                			// the category fetch.
                			categoryAdapter = new CourseCategoryListAdapter(SearchResultActivity.this, listData);
                			categoryAdapter.setCategoryLevel(1);
                   			// Search mode asks for categories from the root, with an empty id and
                   			// name. Otherwise it starts from the category the screen was opened
                   			// for.
                   			if (isSearch) {
								requestCategory("", "");
							}else{
								requestCategory(titleCategoryId, titleName);
							}
                			// parseSearchData finishes first: mHander's message can only run on
                			// the main thread after this callback returns.
                			parseSearchData(result);
						}else{
							parseSearchData(result);
						}
                	}
				}
            	super.onPostExecute(result);
            }

            @Override
            protected String doInBackground(Void... params) {
                return HttpHelper.doCookieGet(SearchResultActivity.this,searchResultUrl);
            }
        }.execute();
      }else{
    	  ToastUtils.makeText(this, getResources().getString(R.string.network_not_connected), 0);
      }
    }
    /**
     * Replaces resultDetailList with the parsed page and builds a new adapter for it. If the JSON
     * fails to parse, or has no asServiceCategoryDTOs, the current list and adapter are left
     * unchanged.
     */
    protected void parseSearchData(String result) {
        SearchResultDetail resultDetailData;
        try {
        	resultDetailData = new Gson().fromJson(result,SearchResultDetail.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
        if(resultDetailData!=null){
            if(resultDetailData.asServiceCategoryDTOs!=null){
                resultDetailList=resultDetailData.asServiceCategoryDTOs.list;
                showOrHideNodata();
                initListView();
            }
        }
    }
	/**
	 * Shows the empty-state layout instead of the list whenever resultDetailList has no rows.
	 */
	private void showOrHideNodata() {
		if(resultDetailList.size() <= 0){
		    no_data_layout.setVisibility(View.VISIBLE);
		    search_result_list.setVisibility(View.GONE);
		}else{
		    no_data_layout.setVisibility(View.GONE);
		    search_result_list.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Handles refresh and every sort or filter change. The old rows are replaced by the first page
	 * of the new query.
	 */
	protected void parseSearchPullData(String result) {
		// Clears in place rather than replacing, so the current adapter keeps the same list. When
		// no earlier load built resultAdapter, initListView builds it below.
		if(resultDetailList != null){
			resultDetailList.clear();
		}else{
			resultDetailList = new ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail>();
		}
        SearchResultDetail resultDetailData;
        ArrayList<AsServiceCategoryDTOs.detail> list = null;
        try {
        	resultDetailData = new Gson().fromJson(result,SearchResultDetail.class);
		} catch (Exception e) {
			if (resultAdapter != null) {
				resultAdapter.notifyDataSetChanged();
			}
			search_result_list.onRefreshComplete();
			return;
		}
        if(resultDetailData!=null){
            if(resultDetailData.asServiceCategoryDTOs!=null){
            	list = resultDetailData.asServiceCategoryDTOs.list;
                resultDetailList.addAll(list);
            }
        }
        if(list != null){
        	// The items were already copied into resultDetailList, so clearing the parsed list
        	// leaves the shown rows intact.
        	list.clear();
        }
        showOrHideNodata();
        if (resultAdapter == null) {
        	initListView();
        } else {
        	resultAdapter.notifyDataSetChanged();
        }
        search_result_list.onRefreshComplete();
        // With fewer than six rows, for example a page of 4, the load-more footer is removed.
        if(resultDetailList.size()<6){
        	search_result_list.removeFooter();
        }
        
	}
	/**
	 * Appends the next page. An empty page ends paging by removing the footer and showing a done
	 * toast.
	 */
	protected void parseSearchMoreData(String result) {
		SearchResultDetail resultDetailData;
		ArrayList<AsServiceCategoryDTOs.detail> list = null;
		try {
			resultDetailData = new Gson().fromJson(result,SearchResultDetail.class);
		} catch (Exception e) {
			search_result_list.onLoadMoreComplete();
			return;
		}
		if(resultDetailData!=null){
			if(resultDetailData.asServiceCategoryDTOs!=null){
				list = resultDetailData.asServiceCategoryDTOs.list;
				resultDetailList.addAll(list);
			}
		}
		if (list != null && list.size() == 0) {
			search_result_list.removeFooter();
			search_result_list.onLoadMoreComplete();
			ToastUtils.makeText(this, "加载完成", 0);
		}else{
			resultAdapter.notifyDataSetChanged();
			search_result_list.onLoadMoreComplete();
	        if(resultDetailList.size()<6){
	        	search_result_list.removeFooter();
	        }
	        if (list != null) {
				list.clear();
			}
		}
	}
    /**
     * Attaches a new adapter over resultDetailList and wires paging, refresh and row taps.
     */
    private void initListView() {
        resultAdapter=new SearchResultAdapter(this,resultDetailList);
        search_result_list.setAdapter(resultAdapter);
        search_result_list.setAutoLoadMore(true);
        search_result_list.setOnLoadListener(mOnLoad);
		search_result_list.setOnRefreshListener(mOnRefresh);
		search_result_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// The row position is shifted down by one before indexing, so list position 1
				// opens the first result.
				jumpToCourseDetail(resultDetailList.get(position - 1).serviceId);
			}
		});
        if(resultDetailList.size()<6){
        	search_result_list.removeFooter();
        }
    }
    /**
     * Opens the detail screen for the tapped result's serviceId.
     */
    protected void jumpToCourseDetail(String id) {
        Intent intent=new Intent(this,CourseDetailActivity.class);
        intent.putExtra("course_id", id);
        startActivity(intent);
    }
    /**
     * Looks up the views and registers this activity as click listener for back, menu, sort and
     * the clear icon.
     */
    private void initView() {

        search_result_list = (SingleLayoutListView) findViewById(R.id.search_result_list);
        back=(TextView) findViewById(R.id.drawable_left);
        back.setOnClickListener(this);
        txt_title=(TextView) findViewById(org.xwalk.core.R.id.title);
        menu=(LinearLayout) findViewById(R.id.menu);
        menu.setOnClickListener(this);
        txt_menu=(TextView) findViewById(R.id.txt_menu);
        img_menu=(ImageView) findViewById(R.id.img_menu);
        sort=(LinearLayout) findViewById(R.id.sort);
        sort.setOnClickListener(this);
        txt_sort=(TextView) findViewById(R.id.txt_sort);
        img_sort=(ImageView) findViewById(R.id.img_sort);
        location=findViewById(R.id.location);
        edit_delete=(ImageView)findViewById(R.id.edit_delete);
        edit_delete.setOnClickListener(this);
        search_btn=(TextView) findViewById(R.id.search_btn);
        rel_search = (RelativeLayout) findViewById(R.id.rel_search);
        search_edit=(EditText) findViewById(R.id.search_edit);
        search_txt=(TextView)findViewById(R.id.search_txt);
        no_data_layout=(RelativeLayout) findViewById(R.id.rel_no_data);
    }
    /**
     * Routes taps for the search button, clear icon, search text, category menu, sort control and
     * back button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                jumpCategorySearch();
                break;
            case R.id.edit_delete:
                // Clearing the box also empties search_key, so later refresh, load-more and sort
                // requests run without a keyword.
                search_key=search_edit.getText().toString().trim();
                if(!TextUtils.isEmpty(search_key)){
                    search_key="";
                    search_edit.setText(search_key);
                }
                break;
            case R.id.search_txt:
                // Hands the current text to the search history screen and closes this one.
                Intent intent=new Intent(this,SearchHistoryActivity.class);
                intent.putExtra("isFromApp", true);
                intent.putExtra("search_key", search_edit.getText().toString().trim());
                startActivity(intent);
                finish();
                break;
            case R.id.menu:
            	// Highlights the control. The popup's dismiss listener restores the black text and
            	// the unsorted icon.
            	txt_menu.setTextColor(getResources().getColor(R.color.theme_blue));
                img_menu.setImageResource(R.drawable.sortsmallicon);
                showCourseCategory();
                break;
            case R.id.sort:
            	txt_sort.setTextColor(getResources().getColor(R.color.theme_blue));
                img_sort.setImageResource(R.drawable.sortsmallicon);
                if ("course".equals(courseType)) {
                	initSortPopupWindow();
				}else{
                	initPopupWindow();
				}
                break;
            case R.id.drawable_left:
            	finish();
            	break;
            default:
            	break;
        }
    }

    //跳转搜索结果
    private void jumpCategorySearch() {
        // Opens another instance of this screen as a keyword search within the current category
        // and class type, then clears the box. An empty trimmed keyword only shows a toast.
        String key=search_edit.getText().toString().trim();
        if(!TextUtils.isEmpty(key)){
            Intent intent=new Intent(this,SearchResultActivity.class);
            intent.putExtra("isSearch",false);
            intent.putExtra("search_key",key);
            intent.putExtra("categoryId",categoryId);
            intent.putExtra("titleName",mCategoryName);
            intent.putExtra("isCategorySearch",true);
            intent.putExtra("courseType",courseType);
            intent.putExtra("hasChild",hasChild);
            startActivity(intent);
            search_edit.setText("");
        }else{
            ToastUtils.makeText(SearchResultActivity.this,"请输入搜索关键字",0);
        }
    }
    /**
     * Builds the class-type filter popup. Each choice sets courseType, resets the offset and
     * reloads page one in place.
     */
    private void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwind_recommend_class, null);
        popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // PopupWindow needs a background drawable on older Android versions for an outside touch
        // to dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch reach the popup's normal handling.
                return false;
            }
        });
        TextView all = (TextView) view.findViewById(R.id.all);
        all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                txt_sort.setText("所有报班");
                courseType = "allpackage";
                start = 0;
                loadSearchData(false, search_key, categoryId, orgId, start, limit, sortType, courseType,dir,true, false);
            }
        });
        TextView face = (TextView) view.findViewById(R.id.face);
        face.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                txt_sort.setText("面授班");
                courseType = "faceteach";
                start = 0;
                loadSearchData(false, search_key, categoryId, orgId, start, limit, sortType, courseType,dir,true, false);
            }
        });
        TextView net = (TextView) view.findViewById(R.id.net);
        net.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                txt_sort.setText("网络班");
                courseType = "package";
                start = 0;
                loadSearchData(false, search_key, categoryId, orgId, start, limit, sortType, courseType,dir,true, false);
            }
        });
        TextView pre = (TextView) view.findViewById(R.id.pre) ;
        pre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                txt_sort.setText("预售班");
                courseType = "presell_package";
                start = 0;
                loadSearchData(false, search_key, categoryId, orgId, start, limit, sortType, courseType,dir,true,false);
            }
        });
        popupWindow.showAsDropDown(location,0,0);
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                txt_sort.setTextColor(getResources().getColor(R.color.black));;
                img_sort.setImageResource(R.drawable.unsortsmallicon);
            }
        });
    }

    /**
     * Builds the course sort popup. Each choice sets sortType, resets the offset and reloads page
     * one in place through the pull-refresh path.
     */
    private void initSortPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwind_sort, null);
        popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        TextView all = (TextView) view.findViewById(R.id.all);
        all.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) {
    			popupWindow.dismiss();
    			txt_sort.setText("综合");
    			start = 0;
    			sortType = "";
	            loadSearchData(false, search_key, categoryId, orgId, start, limit, sortType, courseType,dir,true, false);
    		}
    	});
    	TextView thenew = (TextView) view.findViewById(R.id.thenew);
    	thenew.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) {
    			popupWindow.dismiss();
    			txt_sort.setText("最新");
    			start = 0;
    			sortType = "time";
    			loadSearchData(false, search_key, categoryId, orgId, start, limit, sortType, courseType,dir,true, false);
    		}
    	});
    	TextView peopleair = (TextView) view.findViewById(R.id.peopleair);
    	peopleair.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) {
    			popupWindow.dismiss();
    			txt_sort.setText("人气");
    			start = 0;
    			sortType = "play";
    			loadSearchData(false, search_key, categoryId, orgId, start, limit, sortType, courseType,dir,true, false);
    		}
    	});
    	TextView free = (TextView) view.findViewById(R.id.free);
    	free.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) {
    			popupWindow.dismiss();
    			txt_sort.setText("免费");
    			start = 0;
    			sortType = "free";
    			loadSearchData(true, search_key, categoryId, orgId, start, limit, sortType, courseType, dir,true, false);
    		}
    	});
    	TextView price = (TextView) view.findViewById(R.id.price);
    	price.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) {
    			popupWindow.dismiss();
    			txt_sort.setText("价格");
    			start = 0;
    			sortType = "price";
    			loadSearchData(false, search_key, categoryId, orgId, start, limit, sortType, courseType,dir,true, false);
    		}
    	});
        popupWindow.showAsDropDown(location,0,0);
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                txt_sort.setTextColor(getResources().getColor(R.color.black));;
                img_sort.setImageResource(R.drawable.unsortsmallicon);
            }
        });
    }

    /**
     * Creates the category popup on first use, then refreshes its contents and shows it below the
     * location view.
     */
    private void showCourseCategory() {
    	if (categoryPopup == null) {
    		View view = LayoutInflater.from(this).inflate(R.layout.popup_course_category, null);
    		categoryPopup = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
    		categoryPopup.setOutsideTouchable(true);
    		categoryPopup.setTouchable(true);
    		categoryPopup.setBackgroundDrawable(new BitmapDrawable());
    		categoryPopup.setTouchInterceptor(new OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				return false;
    			}
    		});
    		category_list  = (ListView) view.findViewById(R.id.category_list);
    		categoryPopup.setOnDismissListener(new OnDismissListener() {
    			@Override
    			public void onDismiss() {
    				txt_menu.setTextColor(getResources().getColor(R.color.black));;
    				img_menu.setImageResource(R.drawable.unsortsmallicon);
    			}
    		});  
    		// The adapter usually exists already, because the first search load creates it.
    		if (categoryAdapter == null) {
    			categoryAdapter = new CourseCategoryListAdapter(this, listData);
			}
    		category_list.setAdapter(categoryAdapter);
    	}
    	// Runs on every open, so the picker restarts from the top level instead of the last
    	// drilled-down level.
    	initCategoryData();
    	categoryPopup.showAsDropDown(location);
    }
	/**
	 * Fills listData for the picker. Course mode uses the level-one cache or requests the root.
	 * Class types use level three, so any tap selects; they take the intent list, then the cache,
	 * then a request.
	 */
	private void initCategoryData() {
		if("course".equals(courseType)){
			if (firstCategoryData != null && firstCategoryData.size()> 0) {
				listData.clear();
				listData.addAll(firstCategoryData);
				categoryAdapter.setCategoryLevel(1);
				categoryAdapter.notifyDataSetChanged();
			}else{
				categoryAdapter.setCategoryLevel(1);
				if (isSearch) {
					requestCategory("", "");
				}else{
					requestCategory(titleCategoryId, titleName);
				}
			}
		}else{
			categoryAdapter.setCategoryLevel(3);
			if (isSearch) {
				if(firstCategoryData != null && firstCategoryData.size()> 0){
					listData.clear();
					listData.addAll(firstCategoryData);
					categoryAdapter.notifyDataSetChanged();
				}else{
					requestCategory("", "");
				}
			}else{
				if (categoryListData != null && categoryListData.size()> 0) {
					listData.clear();
					listData.addAll(categoryListData);
					categoryAdapter.notifyDataSetChanged();
				}else{
					if (firstCategoryData != null && firstCategoryData.size()> 0) {
						listData.clear();
						listData.addAll(firstCategoryData);
						categoryAdapter.notifyDataSetChanged();
					}else{
						requestCategory(titleCategoryId, titleName);
					}
				}
			}
		}
		// Replaces the previous item listener each time the picker opens.
		category_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// At levels one and two, a row with children raises the level and fetches them. A
				// leaf row becomes the category filter and reloads the results.
				if(1 == categoryAdapter.getCategoryLevel()){
					if (listData.get(position).hasChild) {
						categoryAdapter.setCategoryLevel(2);
						requestCategory(listData.get(position).getId(),listData.get(position).getCategoryName());
					}else{
						start = 0;
						mCategoryName=listData.get(position).getCategoryName();
						categoryId = listData.get(position).getId();
						// Only the first row leaves hasChild true; any other row sets it false for
						// the next jumpCategorySearch.
						if (position == 0) {
							hasChild = true;
						}else{
							hasChild = false;
						}
						categoryPopup.dismiss();
						setCategoryName();
						// Uses neither flag, so parseSearchData builds a new adapter for the
						// filtered results.
						loadSearchData(false, search_key, categoryId, orgId, start, limit, sortType, courseType, dir,false, false);
					}
				}else if(2 == categoryAdapter.getCategoryLevel()){
					if (listData.get(position).hasChild) {
						categoryAdapter.setCategoryLevel(3);
						requestCategory(listData.get(position).getId(),listData.get(position).getCategoryName());
					}else{
						start = 0;
						mCategoryName=listData.get(position).getCategoryName();
						categoryId = listData.get(position).getId();
						if (position == 0) {
							hasChild = true;
						}else{
							hasChild = false;
						}
						categoryPopup.dismiss();
						setCategoryName();
						loadSearchData(false, search_key, categoryId, orgId, start, limit, sortType, courseType, dir,false, false);
					}
				}else if(3 == categoryAdapter.getCategoryLevel()){
					start = 0;
					mCategoryName=listData.get(position).getCategoryName();
					categoryId = listData.get(position).getId();
					if (position == 0) {
						hasChild = true;
					}else{
						hasChild = false;
					}
					categoryPopup.dismiss();
					setCategoryName();
					loadSearchData(false, search_key, categoryId, orgId, start, limit, sortType, courseType, dir,false, false);
				}
			}
		});
	}
	/**
	 * Fetches a category level on the pool thread and reports back through mHander. The caller
	 * must set the adapter level first so mHander knows which cache to fill.
	 */
	private void requestCategory(final String id, final String name) {
		if(!isFirstEntry){
			DialogUtils.loading(this,"正在加载");
		}
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Query values are read when the task runs: current search_key, orgId and
				// isCourse.
				String result = HttpHelper.doCookieGet(SearchResultActivity.this, UrlHelper.getCategory(search_key, orgId, id, isCourse));
				if (data != null && data.size() > 0) {
	            	data.clear();
	            }
				// A null response leaves data empty or null, so mHander takes the no-category
				// branch.
				if(result != null){
	                 data = JsonParse.getCategory(result, id, name);
				}
                 mHander.sendEmptyMessage(REQUEST_CATEGORY);
			}
		});
	}
	/**
	 * Shows the chosen category name on the menu, or the default label when it is empty.
	 */
	private void setCategoryName() {
		if (TextUtils.isEmpty(mCategoryName)) {
			txt_menu.setText("分类");
		}else{
			txt_menu.setText(mCategoryName);
		}
	}
	/**
	 * Greys the menu, hides its icon and removes its click listener, so the picker cannot be
	 * opened.
	 */
	private void setCategoryunUsed(){
    	txt_menu.setTextColor(getResources().getColor(R.color.dark_gray));;
    	img_menu.setVisibility(View.GONE);
    	menu.setOnClickListener(null);
    }
}
