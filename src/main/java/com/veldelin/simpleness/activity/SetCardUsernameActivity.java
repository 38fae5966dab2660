/*
 * Collects a username during card registration, checks it locally, then asks the server whether it
 * is free before moving on to phone binding. A valid tap on next shows a loading dialog and runs
 * JsonParse.checkName on a pool thread. The reply comes back through the handler as message 7 or
 * 8. The handler then opens BindingPhoneNumberActivity or shows a toast. The username field is
 * written by checkName and read later by the handler.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.tbtifen2016.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetCardUsernameActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * The trimmed name saved by checkName; the handler forwards this value, not the text the field
	 * holds when the reply arrives.
	 */
	private String username;
	/**
	 * Card number and password from the launching intent; they are only passed on.
	 */
	private String cardNo;
	private String cardPwd;
	
	private TextView next;
	private TextView title;
	private TextView drawable_left;
	
	private ImageView img_delete_username;
	private EditText et_username;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.set_card_username);
		context = this;
		getintent();
		init();
		initlistener();
	}
	private void getintent() {
		Intent intent = getIntent();
		cardNo = intent.getStringExtra("cardNo");
		cardPwd = intent.getStringExtra("cardPwd");
	}
	private void init() {
		title = (TextView) findViewById(R.id.title);
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		title.setText("设置用户名");
		next = (TextView) findViewById(R.id.next);
		et_username = (EditText) findViewById(R.id.et_username);
		img_delete_username = (ImageView) findViewById(R.id.img_delete_username);
	}
	private void initlistener() {
		drawable_left.setOnClickListener(this);
		img_delete_username.setOnClickListener(this);
		et_username.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			// The clear icon shows only while the field has focus and holds non-blank text;
			// because of trim, whitespace alone counts as empty. Clearing through the icon also
			// runs this, and both branches then hide it.
			public void afterTextChanged(Editable s) {
				if(et_username.hasFocus()){
					String phone = et_username.getText().toString().trim();
					if(TextUtils.isEmpty(phone)){
						img_delete_username.setVisibility(View.GONE);
					}else{
						img_delete_username.setVisibility(View.VISIBLE);
					}
				}else{
					img_delete_username.setVisibility(View.GONE);
				}
			}
		});
		next.setOnClickListener(this);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_delete_username:
			et_username.setText("");
			break;
		case R.id.drawable_left:
			finish();
			break;
		case R.id.next:
			// A failed check shows a toast and returns false, so no dialog or request starts.
			if(checkName()){
				DialogUtils.loading(context);
				loginThread();
			}
			break;
		default:
			break;
		}
		
	}
	private void loginThread() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				// The Handler was created on the main thread, so its replies are handled there
				// even though this call runs on a pool thread.
				JsonParse.checkName(context, username, handler);
			}
		});
		
	}
	
	/**
	 * Rules run in a fixed order and only the first failure's toast appears. Examples: "ab" fails
	 * length, "123" fails all-digits, "_abc" fails the leading character, and "ab c" fails the
	 * final whitelist because of the space.
	 */
	private boolean checkName(){
		username = et_username.getText().toString().trim();
		Pattern p = Pattern.compile("^\\d+$");
		Matcher m = p.matcher(username);
		boolean isAllInt = m.matches();
		// With matches(), the whole name must lie in U+2E80–U+9FFF; mixed names fall through to
		// the whitelist.
		p = Pattern.compile("[\u2E80-\u9FFF]+$");
		m = p.matcher(username);
		boolean isChina = m.matches();
		// With matches(), true for names of zero to two characters.
		p = Pattern.compile(".{0,2}$");
		m = p.matcher(username);
		boolean isLevelTrue = m.matches();
		p = Pattern.compile("^[-_]{1}.*");
		m = p.matcher(username);
		boolean isStartWithSpecialWord = m.matches();
		p = Pattern.compile("^[-_0-9a-zA-Z]+$");
		m = p.matcher(username);
		boolean isOnlyLetterNumberLowAndMid = m.matches();
		if(username.equals("")){
			ToastUtils.makeText(context, "用户名不能为空!", 1);
			return false;
		}else if(isLevelTrue){
			ToastUtils.makeText(context, "用户名至少3位字符!", 1);
			return false;
		}else if(isChina){
			ToastUtils.makeText(context, "用户名不能包含汉字!", 1);
			return false;
		}else if(isAllInt){
			ToastUtils.makeText(context, "用户名不能全部为数字!", 1);
			return false;
		}else if(isStartWithSpecialWord){
			ToastUtils.makeText(context, "用户名不能以‘-’或‘_’开头!", 1);
			return false;
		}else if(!isOnlyLetterNumberLowAndMid){
			ToastUtils.makeText(context, "用户名只能使用字母,数字,下划线'-'和'_'组成!", 1);
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Message 7 carries the reply String in obj; any reply containing "true" counts as available.
	 * Message 8 means a server or network error.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 7://验证用户名返回
				if(((String)msg.obj).contains("true")){
					Intent intent = new Intent(context, BindingPhoneNumberActivity.class);
					intent.putExtra("username", username);
					intent.putExtra("cardNo", cardNo);
					intent.putExtra("cardPwd", cardPwd);
					DialogUtils.dismissLoading();
					startActivity(intent);
				}else{
					ToastUtils.makeText(context, "用户名已重复,请重新输入", 1);
				}
				DialogUtils.dismissLoading();
				break;
			case 8://网络异常
				ToastUtils.makeText(context, "服务器或网络异常,请稍后重试", 1);
				DialogUtils.dismissLoading();
				break;
			default:
				break;
			}
		};
	};
}
