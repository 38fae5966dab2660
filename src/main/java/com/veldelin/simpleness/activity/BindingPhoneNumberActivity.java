/*
 * Reuses the register screen's form and submit flow. onCreate retitles the form and locks the
 * username field, and submit sends the form parameters plus the card number and password taken
 * from the intent.
 */
package com.veldelin.simpleness.activity;

import android.os.Bundle;

import com.veldelin.simpleness.http.UrlHelper;

import java.util.HashMap;

/**
 * 体验卡开通账号的最后一步：为 SetCardUsernameActivity 选定的用户名绑定手机号并设置密码。
 * 页面与验证码同注册页，提交到 bindingInformationUrl，成功后同样用新账号自动登录。
 */
public class BindingPhoneNumberActivity extends RegisterActivity {

	private String cardNo;
	private String cardPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cardNo = getIntent().getStringExtra("cardNo");
		cardPwd = getIntent().getStringExtra("cardPwd");
		title.setText("绑定手机号");
		// 用户名已在上一步验证过，这里只显示
		et_username.setText(getIntent().getStringExtra("username"));
		et_username.setEnabled(false);
		btn_submit.setText("完成");
	}

	@Override
	protected void submit() {
		// Starts from the register form's parameters, so only the two card fields are added here.
		HashMap<String, String> params = getSubmitParams();
		params.put("cardNo", cardNo);
		params.put("cardPwd", cardPwd);
		post(UrlHelper.bindingInformationUrl, params, SUBMIT);
	}
}
