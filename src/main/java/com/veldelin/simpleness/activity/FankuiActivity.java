/*
 * Collects feedback text plus a second contact field and posts it to the server. initUI binds the
 * views and attaches a TextWatcher that sets the submit view's alpha, cuts input to 150 trimmed
 * characters and updates the counter. On submit the text is checked for blank and the network is
 * checked, then the POST runs on a pool thread. feedBack reads the "success" flag and posts
 * message 1 or 2 to mHandler, which closes the loading dialog, shows a toast and finishes the
 * activity in both cases.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.tbtifen2016.R;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class FankuiActivity extends BaseActivity implements  View.OnClickListener{
	private static final String TAG = "FankuiActivity";
	private TextView drawable_left;
	private TextView title;
	private TextView btn_yes;
	private EditText editText;
	private EditText editText2;
	private TextView Textnumber;
	/**
	 * Same limit as the literal 150 used in the watcher.
	 */
	private static final int MAX_COUNT = 150;
	/**
	 * Written on the UI thread in onClick before the pool Runnable reads it.
	 */
	private String feedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.fankui);
		init();
	}
	private void init(){
		initUI();
	}
	private void  initUI(){
		btn_yes = (TextView) findViewById(R.id.drawable_right1);
		btn_yes.setText("提交");
		title = (TextView) findViewById(R.id.title);
		title.setText("意见反馈");
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.fankui_text);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editText.setGravity(Gravity.TOP);
		editText.setSingleLine(false);
		editText.setHorizontallyScrolling(false);
		editText2 = (EditText) findViewById(R.id.qq);
		editText.addTextChangedListener(mTextWatcher);
		editText.setSelection(editText.length());
		Textnumber = (TextView) findViewById(R.id.Textnumber);
		Textnumber.setText(MAX_COUNT+"");
		// The submit view starts at half alpha until the watcher sees non-blank text.
		ViewHelper.setAlpha(btn_yes, (float) 0.5);
		btn_yes.setClickable(false);
		btn_yes.setOnClickListener(this);
	}
	/**
	 * Characters with codes 1 to 126 count as half and every other character as one, and the sum
	 * is rounded; "ab" plus one CJK character gives 0.5 + 0.5 + 1 = 2.
	 */
	private long calculateLength(CharSequence c) {  
	    double len = 0;  
	    for (int i = 0; i < c.length(); i++) {  
	        int tmp = (int) c.charAt(i);  
	        if (tmp > 0 && tmp < 127) {  
	            len += 0.5;  
	        } else {  
	            len++;  
	        }  
	    }  
	    return Math.round(len);  
	}  
	private void setLeftCount() {  
		// The remaining count is MAX_COUNT minus the weighted length from calculateLength.
		Textnumber.setText("您还可以输入" + String.valueOf(MAX_COUNT - getInputCount()) + "个字");
	}  
	private long getInputCount() {  
	    return calculateLength(editText.getText().toString());  
	}  
	private final TextWatcher mTextWatcher = new TextWatcher() {  
	    private int editStart;  
	    private int editEnd;  
	    // Uses the trimmed String length, not calculateLength. Blank input dims the submit view,
	    // up to 150 characters makes it fully opaque, and more is cut to the first 150 trimmed
	    // characters with the cursor moved to the end. The setText call fires the watcher again,
	    // and that pass falls into the 150-or-fewer branch.
	    public void afterTextChanged(Editable s) {  
	       if(editText.getText().toString().trim().length()==0){
	        	ViewHelper.setAlpha(btn_yes, (float) 0.5);
	    		btn_yes.setClickable(false);
	        }else if(editText.getText().toString().trim().length()<=150){
	        	ViewHelper.setAlpha(btn_yes, 1);
	    		btn_yes.setClickable(true);
	        }else if(editText.getText().toString().trim().length()>150){
	        	ViewHelper.setAlpha(btn_yes, 1);
	    		btn_yes.setClickable(true);
	        	editText.setText(editText.getText().toString().trim().substring(0,150));
	        	editText.setSelection(editText.getText().toString().trim().length());
	    		ToastUtils.makeText(FankuiActivity.this, "不能超过150个字", 0);
	        }
	        // The counter shows the limit minus the trimmed length, so 40 characters show 110.
	        int last = MAX_COUNT-editText.getText().toString().trim().length();
	  	  	Textnumber.setText(""+last);
	    }  
	    public void beforeTextChanged(CharSequence s, int start, int count,int after) {}  
	    
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
        }   
	};  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			// Hides the keyboard for both fields before finishing.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
			finish();
			break;
		case R.id.drawable_right1:
			feedback = editText.getText().toString().trim();
			// Blank or whitespace-only feedback is rejected with a toast and sends no request.
			if(!"".equals(feedback)){
				// The second field's text is added on a new line after a fixed label, even when
				// that field is empty.
				feedback+="\nQQ:"+editText2.getText().toString();
				DialogUtils.loading(FankuiActivity.this, "正在提交");
				// The network check runs after the dialog is shown, so the dialog is dismissed
				// before returning.
				if(!UIUtils.isNetworkAvailable()){
					DialogUtils.dismissLoading();
					ToastUtils.makeText(FankuiActivity.this, "网络不可用，请检查网络连接是否正常", 0);
					return;
				}
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						feedBack(feedback);
					}
				});
			}else{
				Toast.makeText(FankuiActivity.this, "内容不能为空", 0).show();
			}
			break;
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * Message 1 means success and 2 means failure, and both close the screen.
	 */
	Handler mHandler = new Handler(){
		@SuppressLint({"HandlerLeak", "HandlerLeak"})
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DialogUtils.dismissLoading();
				ToastUtils.makeTip(FankuiActivity.this, "感谢您对网校课堂的支持!", 0, false);
				finish();
				break;
			case 2:
				DialogUtils.dismissLoading();
				ToastUtils.makeText(FankuiActivity.this, "提交失败，请检查网络设置!", 0);
				finish();
				break;
			}
		};
	};
	
	/**
	 * Runs on a pool thread and sends the text as "content". optBoolean yields false when
	 * "success" is missing, and any exception, such as a response that is not valid JSON, also
	 * sends message 2.
	 */
	private void feedBack(String submitContent){
		String url = UrlHelper.feedBack;
		AppLog.d("Fan", "feedbackUrl--"+url);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("content", submitContent);
		String json = HttpHelper.doCookiePost(FankuiActivity.this, url, params);
		AppLog.i(TAG, "feedBack json = "+json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			boolean success = jsonObject.optBoolean("success");
			if(success){
				mHandler.sendEmptyMessage(1);
			}else{
				mHandler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(2);
		}
	}
}
