/*
 * Picks a degree or an age from a list, using the boolean "flag" extra (true or missing means
 * degree). lisData is the list bound to the adapter; degreeListData and ageListData keep the last
 * list loaded for each kind. On a new instance both caches are empty, so initData calls
 * requestDegreeOrAge, which loads the list over HTTP in an AsyncTask and parses it with JsonParse.
 * A tap sends back the caller's "position" extra and the chosen string as RESULT_OK, then
 * finishes.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.simpleness.adapter.NeedPerfectInfoAdapter;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;

//选择年龄和选择学位
public class NeedPerfectInfoActivity extends BaseActivity{

    private ArrayList<String> degreeListData = new ArrayList<String>();
    private ArrayList<String> ageListData = new ArrayList<String>();
    private ArrayList<String> lisData = new ArrayList<String>();
    private NeedPerfectInfoAdapter perfectAdapter;
    private ListView listView;
    private TextView txt_title,img_back;
    private boolean flag;
    private int txtposition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_perfect_info);
        flag = getIntent().getBooleanExtra("flag", true);
        // Defaults to -1 and is only passed back unchanged in the result.
        txtposition = getIntent().getIntExtra("position",-1);
        initView();
        initData();
    }

    private void initView(){
        txt_title = (TextView) findViewById(R.id.title);
        img_back = (TextView) findViewById(R.id.drawable_left);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.list);
        // The adapter holds lisData itself, so every list change goes through lisData followed by
        // notifyDataSetChanged.
        perfectAdapter = new NeedPerfectInfoAdapter(this, lisData);
        listView.setAdapter(perfectAdapter);
    }


    private void initData(){
        if(flag){
            txt_title.setText("选择学位");
        }else{
            txt_title.setText("选择年龄");
        }
        if(flag){
            if(degreeListData != null && degreeListData.size() > 0){
                lisData.clear();
                lisData.addAll(degreeListData);
                perfectAdapter.notifyDataSetChanged();
            }else{
                requestDegreeOrAge(flag);
            }
        }else{
            if(ageListData != null && ageListData.size() > 0){
                lisData.clear();
                lisData.addAll(ageListData);
                perfectAdapter.notifyDataSetChanged();
            }else{
                requestDegreeOrAge(flag);
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The component on this Intent plays no part, since setResult only hands its
                // extras back to the caller.
                Intent intent = new Intent(NeedPerfectInfoActivity.this,PerfectInfoActivity.class);
                intent.putExtra("position",txtposition);
                intent.putExtra("selectinfo",lisData.get(position));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    private void requestDegreeOrAge(boolean flag) {
        String url = null;
        // A final copy of the flag, so the anonymous task can read it in onPostExecute.
        final boolean idegree;
        if (flag) {
            url = UrlHelper.getDegreeUrl;
            idegree = true;
        }else{
            url = UrlHelper.getAgeUrl;
            idegree = false;
        }
        // Dismissed in onPostExecute whether or not the request succeeded.
        DialogUtils.loading(this,"正在加载");
        final String finalUrl = url;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Runs off the main thread; the returned string is handled in onPostExecute on the
                // main thread.
                return HttpHelper.doCookieGet(NeedPerfectInfoActivity.this, finalUrl);
            }
            @Override
            protected void onPostExecute(String s) {
                // A null response shows no message and only closes the loading dialog.
                if(s!=null){
                    ArrayList<String> data = JsonParse.getDegreeOrAge(s, idegree);
                    // An empty parse result leaves the shown list unchanged and shows a toast
                    // instead.
                    if(data.size() > 0){
                        if(idegree){
                            degreeListData.clear();
                            degreeListData.addAll(data);
                            lisData.clear();
                            lisData.addAll(degreeListData);
                        }else{
                            ageListData.clear();
                            ageListData.addAll(data);
                            lisData.clear();
                            lisData.addAll(ageListData);
                        }
                        perfectAdapter.notifyDataSetChanged();
                    }else{
                        ToastUtils.makeText(NeedPerfectInfoActivity.this,"没有可选",0);
                    }
                }
                // Dismisses only when the loading dialog is still marked as showing.
                if (!DialogUtils.isDissMissLoading()) {
                    DialogUtils.dismissLoading();
                }
                super.onPostExecute(s);
            }
        }.execute();
    }
}
