/*
 * Shows a screen for entering without logging in, with a title, a domain input, a scan icon and an
 * entry button. onCreate sets up the views, calls JsonParse.getExamPaper with an empty string and
 * ignores its return value, then attaches the click listeners. Of these listeners, only the back
 * view's does anything: it finishes the activity.
 */
package com.veldelin.simpleness.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.tbtifen2016.R;

/**
 * 
 * <p/>
 * Description： [免登录进入]
 */

public class FreeLoginEntryActivity extends BaseActivity {
	private TextView title;
	private TextView drawable_left;
	private EditText edt_netschool_domain;
	private ImageView sweep_code;
	private Button btn_entry;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_free_login);
		initView();//初始化界面数据
		// Runs after initView and before initListener; its return value is not kept.
		JsonParse.getExamPaper("");
		initListener();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("免登录进入");
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		edt_netschool_domain = (EditText) findViewById(R.id.edt_netschool_domain);
		sweep_code = (ImageView) findViewById(R.id.sweep_code);
		btn_entry = (Button) findViewById(R.id.btn_entry);
	}

	private void initListener() {
		// The back view closes this screen without setting a result.
		drawable_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sweep_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//扫一扫
			}
		});
		btn_entry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				
			}
		});
	}

}
