/*
 * Hosts a single WebFragment that WebFragmentUtils picks from the pageType and weburl intent
 * extras, and hands every key event to it. When a child activity started with request code
 * OPEN_COURSE returns RESULT_OK, this activity finishes one second later.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.veldelin.simpleness.fragment.WebFragment;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.veldelin.tbtifen2016.R;

// 打开h5界面的Activity
public class WebActivity extends BaseActivityNotSwipe {
	private WebFragment wepFragment;
    private int wapFragmentType;
    private String weburl;
    
    
    public static int OPEN_COURSE = 0;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Dropping the saved fragment state before super.onCreate stops the framework from
			// restoring the old fragment, since a new one is added below on every create.
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_web);
		wapFragmentType = getIntent().getIntExtra("pageType", 0);
		weburl = getIntent().getStringExtra("weburl");
		wepFragment = WebFragmentUtils.getWebFragment(wapFragmentType, weburl);
		getSupportFragmentManager().beginTransaction().add(R.id.linear_fragment, wepFragment).commit();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The activity's own key handling is not called; the fragment's return value decides
		// whether the event is consumed.
		return wepFragment.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == OPEN_COURSE && resultCode == RESULT_OK){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
		}
	}

}
