/*
 * Registers an account in two server steps after local checks. A tap on submit validates the
 * fields, shows a loading dialog and runs submit on the thread pool, and the name check answers
 * the handler with what 7, or 8 on failure. A reply containing "true" calls register, which posts
 * the form through post and comes back as SUBMIT. The verify-code button posts only the phone
 * number and comes back as VERIFY_CODE. Inputs are read on the main thread into the String fields
 * and sent later from worker threads; on success the account is saved and LoginActivity is opened.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.CountTimer;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.VerifyUtils;
import com.veldelin.tbtifen2016.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册：用户名、手机号、短信验证码和密码。注册成功后记住账号密码，回到登录页自动登录。
 * BindingPhoneNumberActivity 沿用此页面，只换提交的接口。
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for post replies; they must differ from 7 and 8, which handleMessage treats as
	 * replies to the name check.
	 */
	protected static final int VERIFY_CODE = 10;// 获取验证码返回
	protected static final int SUBMIT = 11;// 提交返回

	protected Context context;
	protected TextView title;
	protected TextView drawable_left;
	protected EditText et_username, et_phone, et_code, et_password;
	protected Button btn_get_code, btn_submit;
	/**
	 * Trimmed snapshots of the inputs: checkInput sets all four and getVerifyCode sets only phone,
	 * and the later background calls send whatever is stored here.
	 */
	protected String username, phone, code, password;
	/**
	 * Created anew on every verify-code request; it is null until the first request, which is why
	 * onDestroy checks it.
	 */
	private CountTimer countTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_register);
		context = this;
		title = (TextView) findViewById(R.id.title);
		title.setText("注册");
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		et_username = (EditText) findViewById(R.id.et_username);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_get_code = (Button) findViewById(R.id.btn_get_code);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		drawable_left.setOnClickListener(this);
		btn_get_code.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			finish();
			break;
		case R.id.btn_get_code:
			getVerifyCode();
			break;
		case R.id.btn_submit:
			// The loading dialog stays up through both the name check and the registration post;
			// only branches of the handler dismiss it.
			if (checkInput()) {
				DialogUtils.loading(context, "正在提交");
				submit();
			}
			break;
		}
	}

	private void getVerifyCode() {
		phone = et_phone.getText().toString().trim();
		if (!VerifyUtils.isMobile(phone)) {
			ToastUtils.makeText(context, "请输入正确的手机号", 0);
			return;
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(context, "请检查网络", 0);
			return;
		}
		// The countdown starts before the request goes out; the VERIFY_CODE failure branch stops
		// it again.
		countTimer = new CountTimer(btn_get_code, "重新获取", context);
		countTimer.start();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		post(UrlHelper.getverifyCodeUrl, params, VERIFY_CODE);
	}

	private boolean checkInput() {
		username = et_username.getText().toString().trim();
		phone = et_phone.getText().toString().trim();
		code = et_code.getText().toString().trim();
		password = et_password.getText().toString().trim();
		// Checks stop at the first failure and show a single toast; network availability is tested
		// last, so an empty field is reported even when offline.
		if ("".equals(username)) {
			ToastUtils.makeText(context, "用户名不能为空", 0);
		} else if (!VerifyUtils.isMobile(phone)) {
			ToastUtils.makeText(context, "请输入正确的手机号", 0);
		} else if ("".equals(code)) {
			ToastUtils.makeText(context, "验证码不能为空", 0);
		} else if ("".equals(password)) {
			ToastUtils.makeText(context, "密码不能为空", 0);
		} else if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(context, "请检查网络", 0);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 先查用户名是否可用（返回7/8），可用时再注册
	 */
	protected void submit() {
		// checkName is given the handler and answers on it, so submit returns at once while the
		// dialog from onClick stays shown.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				JsonParse.checkName(context, username, handler);
			}
		});
	}

	private void register() {
		// Registration sends the shared fields from getSubmitParams plus the ref field only.
		HashMap<String, String> params = getSubmitParams();
		params.put("ref", UrlHelper.REGISTERREF);
		post(UrlHelper.registerUrl, params, SUBMIT);
	}

	protected HashMap<String, String> getSubmitParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		// The server receives the UIUtils.get32MD5 value of the password, not the typed text;
		// loginWithNewAccount stores the same value.
		params.put("password", UIUtils.get32MD5(password));
		params.put("mobile", phone);
		params.put("verifyCode", code);
		return params;
	}

	/**
	 * 在线程中提交，结果（JSONP 去掉外壳后的 JSONObject，失败为null）以 what 交给 handler
	 */
	protected void post(final String url, final HashMap<String, String> params, final int what) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				String json = HttpHelper.doCookiePost(context, url, params);
				// Unwraps a JSONP-style reply. Example: in cb({"success":true}) the '(' is at
				// index 2 and ')' is the last character, so the substring is {"success":true}. A
				// reply that already starts with "{", or has no ')' after its first '(', is passed
				// on unchanged.
				if (json != null && !json.trim().startsWith("{") && json.indexOf('(') >= 0 && json.lastIndexOf(')') > json.indexOf('(')) {
					json = json.substring(json.indexOf('(') + 1, json.lastIndexOf(')'));
				}
				// A null HTTP result is sent as a null obj, which handleMessage routes into the
				// failure branch of VERIFY_CODE or SUBMIT.
				handler.sendMessage(handler.obtainMessage(what, json == null ? null : JsonParse.getRegisterResult(json)));
			}
		});
	}

	/**
	 * 记住新账号，回到登录页用它自动登录
	 */
	private void loginWithNewAccount() {
		SpUtils.getInstance(context).put("username", username);
		SpUtils.getInstance(context).put("password", UIUtils.get32MD5(password));
		Intent intent = new Intent(context, LoginActivity.class);
		// CLEAR_TOP brings an existing LoginActivity in the back stack to the front and removes
		// the activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("isShown", false);
		startActivity(intent);
		finish();
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it runs on the
	 * main thread's looper and may touch views and dialogs; worker threads only send messages to
	 * it.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only post replies carry a JSONObject; the name-check reply is a String and a failed
			// post is null, and both give a null result and an empty message.
			JSONObject result = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			String message = result == null ? "" : result.optString("message");
			switch (msg.what) {
			case 7:// 验证用户名返回
				// Here obj is read as the name check's String; any reply containing "true"
				// continues to register and leaves the loading dialog shown.
				if (((String) msg.obj).contains("true")) {
					register();
				} else {
					DialogUtils.dismissLoading();
					ToastUtils.makeText(context, "用户名已重复,请重新输入", 1);
				}
				break;
			case 8:// 网络异常
				DialogUtils.dismissLoading();
				ToastUtils.makeText(context, "服务器或网络异常,请稍后重试", 1);
				break;
			case VERIFY_CODE:
				if (result != null && result.optBoolean("success")) {
					ToastUtils.makeText(context, TextUtils.isEmpty(message) ? "验证码已发送" : message, 1);
				} else {
					// Cancelling and then calling onFinish directly runs the timer's finishing
					// step now instead of at the end of the countdown.
					countTimer.cancel();
					countTimer.onFinish();
					ToastUtils.makeText(context, TextUtils.isEmpty(message) ? "验证码获取失败" : message, 1);
				}
				break;
			case SUBMIT:
				DialogUtils.dismissLoading();
				// In both branches a non-empty server "message" is shown in place of the fixed
				// text.
				if (result != null && result.optBoolean("success")) {
					ToastUtils.makeText(context, TextUtils.isEmpty(message) ? "注册成功" : message, 0);
					loginWithNewAccount();
				} else {
					ToastUtils.makeText(context, TextUtils.isEmpty(message) ? "提交失败，请重新尝试" : message, 1);
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only after a code request, hence the null check; cancelling stops it
		// from running on after the activity is gone.
		if (countTimer != null) {
			countTimer.cancel();
		}
	}
}
