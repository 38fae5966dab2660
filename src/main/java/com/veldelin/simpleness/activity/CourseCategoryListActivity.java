/*
 * Shows a drill-down list of categories up to three levels deep and opens a search result screen
 * when a leaf or the first row is tapped. Intent extras choose course or class-signup mode and the
 * starting category; onCreate builds the views before initData fills the list. The adapter's
 * category level is the shared state: the item click handler, the back button and the network
 * callback all branch on it. Each fetched level is kept in its own list so that going back can
 * restore the previous level without a new request. In class-signup mode, a category list passed
 * in the intent is shown directly at level 3.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.simpleness.adapter.CourseCategoryListAdapter;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;

/**
 * 课程分类列表
 * */
public class CourseCategoryListActivity extends BaseActivity{


    /**
     * Any value other than "course" selects class-signup mode, and isCourse caches that choice for
     * the URL builder.
     */
    private String courseType = "course";//默认是课程，另一种是报班
    /**
     * Id of the category whose children are fetched next. It is empty on first launch and is then
     * overwritten by each tapped row.
     */
    private String categoryId = "";
    private String categoryName = "";
    private boolean isCourse;
    
    private ListView listView;
    private CourseCategoryListAdapter categoryAdapter;

    /**
     * Rows currently backing the adapter. The adapter was built with this same list, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<Category> listData = new ArrayList<Category>();
    /**
     * Snapshots of each level's last successful fetch, which the back button uses to restore a
     * level.
     */
    private ArrayList<Category> firstCategoryData = new ArrayList<Category>();
    private ArrayList<Category> secondCategoryData = new ArrayList<Category>();
    private ArrayList<Category> thirdCategoryData = new ArrayList<Category>();
    private TextView txt_title;
    private TextView img_back;
    private RelativeLayout rel_no_data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_perfect_info);
        // Without extras the defaults above stay, which means course mode at the root category.
        if(getIntent().getExtras()!=null){
            courseType = getIntent().getExtras().getString("courseType","course");
            categoryId = getIntent().getExtras().getString("categoryId","");
            categoryName = getIntent().getExtras().getString("categoryName","");
        }
        if ("course".equals(courseType)) {
            isCourse = true;
        }else {
            isCourse = false;
        }
        initView();
        initData();
    }
    /**
     * The title falls back to a mode-specific label only when categoryName is empty; otherwise it
     * shows the current category name.
     */
    private void setTitle() {
        if ("course".equals(courseType)) {
            if (TextUtils.isEmpty(categoryName)) {
                txt_title.setText("课程分类");
            } else{
                txt_title.setText(categoryName);
            }
        } else {
            if (TextUtils.isEmpty(categoryName)) {
                txt_title.setText("报班分类");
            } else{
                txt_title.setText(categoryName);
            }
        }
    }
    private void initView() {
        txt_title = (TextView)findViewById(org.xwalk.core.R.id.title);
        img_back = (TextView)findViewById(R.id.drawable_left);
        // This listener is temporary: initData installs a level-aware back listener on the same
        // view, and that one replaces it.
        img_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               finish();
            }
        });
        listView = (ListView) findViewById(R.id.list);
        categoryAdapter = new CourseCategoryListAdapter(this, listData);
        listView.setAdapter(categoryAdapter);
        rel_no_data = (RelativeLayout)findViewById(R.id.rel_no_data);
    }
    /**
     * Must run after initView because it uses the adapter, the list view and the title view.
     */
    private void initData() {
        setTitle();
        if("course".equals(courseType)){
            // Course mode always starts at level 1 and fetches the root categories for the empty
            // categoryId.
            categoryAdapter.setCategoryLevel(1);
            requestCategory();
        }else{//如果说是报班分类，取前面传过来的数据
            @SuppressWarnings("unchecked")
            ArrayList<Category> data = (ArrayList<Category>) getIntent().getSerializableExtra("categoryList");
            // A non-empty passed list is shown as level 3 with no network call, and it is not
            // copied into thirdCategoryData.
            if(data!=null && data.size()>0){
                listData.addAll(data);
                categoryAdapter.setCategoryLevel(3);
                categoryAdapter.notifyDataSetChanged();
            }else{
                //若是没有分类数据，用获取课程分类的接口；前传categoryId,categoryName
                categoryAdapter.setCategoryLevel(3);
                requestCategory();
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // At levels 1 and 2, a row with children descends one level by fetching with the
                // tapped id, and a leaf opens the search results. Example: at level 1, tapping row
                // 2 with no children sets categoryId to that row's id and calls
                // jumpToSearchResult(false).
                if(1 == categoryAdapter.getCategoryLevel()){
                    categoryName = listData.get(position).getCategoryName();
                    categoryId = listData.get(position).getId();
                    if (listData.get(position).hasChild) {
                        categoryAdapter.setCategoryLevel(2);
                        requestCategory();
                    } else {
                        // The flag passed on is whether the tapped row is the first one, not the
                        // row's hasChild value, so row 0 gives true.
                        if (position == 0) {
                            jumpToSearchResult(true);
                        } else {
                            jumpToSearchResult(false);
                        }
                    }
                } else if(2 == categoryAdapter.getCategoryLevel()){
                    categoryName = listData.get(position).getCategoryName();
                    categoryId = listData.get(position).getId();
                    if (listData.get(position).hasChild) {
                        categoryAdapter.setCategoryLevel(3);
                        requestCategory();
                    } else {
                        if (position == 0) {
                            jumpToSearchResult(true);
                        } else {
                            jumpToSearchResult(false);
                        }
                    }
                } else if(3 == categoryAdapter.getCategoryLevel()){
                    categoryName = listData.get(position).getCategoryName();
                    categoryId = listData.get(position).getId();
                    if (position == 0) {//点击的是第一项，进入列表搜索结果
                        jumpToSearchResult(true);
                    } else {//从第三级的搜索详情
                        jumpToSearchResult(false);
                    }
                }
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back steps up one level by restoring that level's saved list and resetting the
                // title from its first row. At level 1 it closes the screen.
                if(1 == categoryAdapter.getCategoryLevel()){
                    finish();
                }else if(2 == categoryAdapter.getCategoryLevel()){
                    listData.clear();
                    listData.addAll(firstCategoryData);
                    categoryAdapter.setCategoryLevel(1);
                    categoryAdapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    rel_no_data.setVisibility(View.GONE);
                    // Going back reuses firstCategoryData without a request, so that list must
                    // have been filled by an earlier level-1 fetch.
                    categoryName = firstCategoryData.get(0).getCategoryName();
                    setTitle();
                }else if(3 == categoryAdapter.getCategoryLevel()){
                    // Class-signup mode enters at level 3 directly, so there is no saved level 2
                    // to return to.
                    if (!"course".equals(courseType)) {//若是报班三级分类，直接返回，
                        finish();
                    }else{//如果是课程，回到第二级
                        listData.clear();
                        listData.addAll(secondCategoryData);
                        categoryAdapter.setCategoryLevel(2);
                        categoryAdapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                        rel_no_data.setVisibility(View.GONE);
                        categoryName = secondCategoryData.get(0).getCategoryName();
                        setTitle();
                    }
                }
            }
        });
    }
    /**请求课程分类数据*/
    private void requestCategory() {
        // The loading dialog opened here is dismissed in onPostExecute whatever the result.
        DialogUtils.loading(this, "正在加载");
        String netschoolId = SpUtils.getInstance(this).get("netschoolId", "");
        // The request uses the current categoryId, so callers must set it and the adapter level
        // before calling. The level decides which snapshot list the response fills.
        final String url = UrlHelper.getCategory("", netschoolId, categoryId, isCourse);
        new AsyncTask<Void, Void, String>() {
            
            @Override
            protected String doInBackground(Void... params) {

                // Runs off the main thread, and a null return is treated as a failure below.
                String categoryResult = HttpHelper.doCookieGet(CourseCategoryListActivity.this, url);
                return categoryResult;
            }
            @Override
            protected void onPostExecute(String result) {
                if(result != null){
                    // Parsing also receives the current id and name, and the first parsed row's
                    // name becomes the title.
                    ArrayList<Category> data = JsonParse.getCategory(result, categoryId,categoryName);
                    if (data.size()>0) {
                        // The caller set the level before the request, so this files the response
                        // under that level; setting it again leaves it unchanged.
                        if(1 == categoryAdapter.getCategoryLevel()){
                            firstCategoryData.clear();
                            firstCategoryData.addAll(data);
                            categoryAdapter.setCategoryLevel(1);
                        }else if(2 == categoryAdapter.getCategoryLevel()){
                            secondCategoryData.clear();
                            secondCategoryData.addAll(data);
                            categoryAdapter.setCategoryLevel(2);
                        }else if(3 == categoryAdapter.getCategoryLevel()){
                            thirdCategoryData.clear();
                            thirdCategoryData.addAll(data);
                            categoryAdapter.setCategoryLevel(3);
                        }
                        listData.clear();
                        listData.addAll(data);
                        categoryAdapter.notifyDataSetChanged();
                        categoryName = listData.get(0).getCategoryName();
                        setTitle();
                    } else {//没有数据，直接跳到课程列表
                        // With an empty response, the screen shows the empty state, opens search
                        // results for the current category with the first-row flag false, and
                        // closes itself.
                        initNoDataUI();
                        jumpToSearchResult(false);
                        finish();
                    }
                } else {
                    // A failed request only shows the empty state; the rows and the level stay as
                    // they were.
                    initNoDataUI();
                }
                // Dismisses the dialog only when isDissMissLoading reports false.
                if (!DialogUtils.isDissMissLoading()) {
                    DialogUtils.dismissLoading();
                }
                super.onPostExecute(result);
            }
            
        }.execute();
    }
    /**
     * 跳转到搜索结果
     * */
    private void jumpToSearchResult(boolean hasChild) {
        // Passes the current mode, category id and name, and categoryName doubles as the result
        // screen's title.
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("courseType", courseType);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("titleName", categoryName);
        intent.putExtra("hasChild", hasChild);
        if (hasChild && !"course".equals(courseType)) {//如果是报班的，且有下级，把数据传给搜索结果界面
            // listData goes as a Serializable ArrayList under the same categoryList key that
            // initData reads.
            intent.putExtra("categoryList", listData);
        }
        startActivity(intent);
    }
    /**
     * Hides the list and shows the empty-state layout; the back handler at levels 2 and 3 reverses
     * this.
     */
    private void initNoDataUI() {
        listView.setVisibility(View.GONE);
        rel_no_data.setVisibility(View.VISIBLE);
    }
}
