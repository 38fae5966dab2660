/*
 * Startup screen that checks the network, then after a one-second delay fetches an update
 * descriptor, may offer an upgrade, and tries automatic login with stored credentials. It then
 * routes to login, the school list or the main screen. Each network step runs on ThreadPoolUtil
 * and reports to mHandler by message code: 108/109 for the update check, 1 for login, 2/3 for user
 * info and 4/5 for the school list, while -1 is handled as a request error. The update array and
 * myNetSchoolInfo are filled on worker threads and read on the main thread only after their
 * message arrives.
 */
package com.veldelin.simpleness.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.LoginResult;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.UpdateService;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.XmlUtil;
import com.veldelin.tbtifen2016.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SplashActivity extends BaseActivity {

	private AppContext appContext;
	/**
	 * Parsed update descriptor: index 0 is compared as an integer version code, 1 and 4 appear in
	 * the dialog text, and 3 goes to UpdateService as apkName.
	 */
	private String[] update;
	private List<MyNetSchoolInfo> myNetSchoolInfo = new ArrayList<MyNetSchoolInfo>();
	/**
	 * Set only by the dialog's OK button and read in the dismiss listener.
	 */
	private boolean needUpdate = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_splash);
		
		this.appContext = (AppContext) getApplication();
		
		// Without a network only a toast is shown and nothing below runs, so the splash screen
		// stays.
		if(!UIUtils.isNetworkAvailable()){
			ToastUtils.makeText(this, "请检查网络", 0);
		}else{
			welcomeToMain();	
		}	
	}

	private void welcomeToMain() {
		
		// Created on the main thread, so updataSoft starts there after 1000 ms; the request itself
		// goes to the pool.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				updataSoft();
			}
		}, 1000);
	}

	private void updataSoft(){
		
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = HttpHelper.doCookieGetIS(SplashActivity.this
							, "http://stat.app.example/client/android/customApps/tbtifen/update.xml");
					
					// A null connection and any exception both send 109, which skips the version
					// check and goes straight to login.
					if(conn!=null){
						update = XmlUtil.updateXml(conn);
						mHandler.sendEmptyMessage(108);	
					}else{
						mHandler.sendEmptyMessage(109);	
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(109);	
				}finally{
					// In finally so the connection is released on success and failure alike.
					if(conn!=null){
						conn.disconnect();
					}
				}
			}
		});
	}
	
	private void login(){
		
		// If either stored value is empty, login opens the login screen without any request.
		final String username = SpUtils.getInstance(SplashActivity.this).get("username", "");
		final String password = SpUtils.getInstance(SplashActivity.this).get("password", "");
		
		if(TextUtils.isEmpty(username)||TextUtils.isEmpty(password)){
			gotoLogin();
		}else{
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					// The result arrives as message 1, whose obj is read as a LoginResult.
					JsonParse.login(SplashActivity.this, username, password,mHandler);
				}
			});
		}
		
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				//请求接口出错跳转到登录页面
				ToastUtils.makeText(SplashActivity.this, "网络连接异常", 1);
				gotoLogin();
				break;
			case 108:
				//版本比对成功跳转
				
				updateData();
				
				break;
			case 109:
				//版本比对失败跳转
				
				login();
				
				break;
			case 1:
				//自动登录结果跳转
				
				LoginResult loginResult = (LoginResult)msg.obj;
				// Success starts CheckOnlineService and then fetches user info, which comes back
				// as message 2 or 3.
				if(loginResult.success){
					//自动登录成功,开启检测在线状态的服务
					startService(new Intent(SplashActivity.this, CheckOnlineService.class));
					
					//获取用户信息
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						
						@Override
						public void run() {
							JsonParse.getUserInfo(SplashActivity.this,mHandler);
						}
					});
					
				}else{
					ToastUtils.makeText(SplashActivity.this, "自动登录失败", 1);
					gotoLogin();
				}
				
				break;
			case 2:
				//获取用户信息成功
				appContext.userInfo = (UserInfo) msg.obj;
				
				if(!UIUtils.isNetworkAvailable()){
					ToastUtils.makeText(SplashActivity.this, "请检查网络", 0);
				}else{
					//请求网校列表
					requestNetSchool();
				}
				
				break;
			case 3:
				//获取用户信息失败
				ToastUtils.makeText(SplashActivity.this, "自动登录失败，请手动登录", 0);
				gotoLogin();
				break;
			case 4:
				//获取学校列表成功
				
				//获取记住账号的accoutid
				String accountid = SpUtils.getInstance(SplashActivity.this)
						.get("accountid","");
				
				//获取当前账号的accoutid
				String currentAccoutid = String.valueOf(appContext.userInfo.accountid);
				
				Log.e("-----Splash网校个数", ""+myNetSchoolInfo.size());
				
				//判断曾经是否记住该网校
				boolean isExit = AppContext.isExistNetSchool(SplashActivity.this,myNetSchoolInfo);
				
				// Same account as last time: a remembered school opens main, otherwise the list
				// opens with ISEXSIT_NET_SCHOOL false.
				if(accountid.equals(currentAccoutid)){
					
					if(isExit){
						//如果以前记住了该网校，则跳转到主页面
						gotoMain();
					}else{
						//如果以前没有记住，则跳转到网校列表
						gotoNetSchoolList(false);
					}
				}else{
					
					//当前账号与记住的账号不一致
					if(myNetSchoolInfo.size()==2||isExit){
						
						//记住第一个网校的id
						SpUtils.getInstance(SplashActivity.this).put("netschoolId", 
								String.valueOf(myNetSchoolInfo.get(0).getId()));
						//记住accountid
						SpUtils.getInstance(SplashActivity.this).put("accountid", 
								String.valueOf(appContext.userInfo.accountid));
						//记住companyName
						SpUtils.getInstance(SplashActivity.this).put("companyName", 
								myNetSchoolInfo.get(0).getCompanyName());
						
						gotoMain();
						
					}else{
						
						//如果拥有多个网校的时候，跳转到列表
						Intent intent = new Intent(SplashActivity.this, MyOnlineSchoolActivity.class);
						
						//如果网校个数为0个，需要展示无网校界面
						if(myNetSchoolInfo.size()==0){
							intent.putExtra("NOT_NET_SCHOOL", true);
						}
						
						startActivity(intent);
						finish();
					}
				}
				
				break;
			case 5:
				//获取学校列表失败
				ToastUtils.makeText(SplashActivity.this, "学校列表获取失败", 0);
				// A failed fetch still opens the school list, with no extras.
				gotoNetSchoolList();
				break;
			default:
				break;
			}
		};
	};
	
	private void gotoLogin(){
		startActivity(new Intent(SplashActivity.this, LoginActivity.class));
		finish();
	}
	
	private void gotoMain(){
		
		appContext.judgeDownloadService(SplashActivity.this);
		
		startActivity(new Intent(SplashActivity.this, MainActivity.class));
		finish();
	}

	private void gotoNetSchoolList(){
		startActivity(new Intent(SplashActivity.this, MyOnlineSchoolActivity.class));
		finish();
	}
	
	/**
	 * The only caller here passes false.
	 */
	private void gotoNetSchoolList(boolean isExsit){
		
		Intent intent = new Intent(this, MyOnlineSchoolActivity.class);
		intent.putExtra("ISEXSIT_NET_SCHOOL", isExsit);
		startActivity(intent);
		finish();
	}
	
	private void updateData(){
		
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(),
				    PackageManager.GET_CONFIGURATIONS);
			
			int versionCode = pinfo.versionCode;
			// Example: installed versionCode 5 with update[0] "6" shows the dialog, while "5" or
			// lower goes to login. A non-numeric or missing entry throws and is caught below, also
			// leading to login.
			if(versionCode<Integer.parseInt(update[0])){
				updateDialog();
			}else{
				login();
				}
		} catch (Exception e) {
			e.printStackTrace();
			login();
		} 
	}
	
	private void updateDialog(){
		final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
		
		dialogUtils.setDialog_ok("马上升级");
		dialogUtils.setDialog_cancel("以后再说");
		dialogUtils.setDialog_text("检查到新版本！最新版本是V "+update[1]+"\n更新内容：\n"+update[4]);

		dialogUtils.setOnCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});
		dialogUtils.setOnOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				needUpdate = true;
			}
		});
		
		// Both buttons dismiss the dialog, so login always continues from here. UpdateService
		// starts first only when OK set needUpdate.
		dialogUtils.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				if(needUpdate){
					Intent updateIntent = new Intent(SplashActivity.this, UpdateService.class);
					updateIntent.putExtra("serviceType", UpdateService.UPDATE);
					updateIntent.putExtra("apkName", update[3]);
					SplashActivity.this.startService(updateIntent);
				}
				
				login();
				
			}
		});
		
		dialogUtils.show();
	}
	
	/**
	 * 获取网校列表
	 */
	private void requestNetSchool() {
		// Posts the username with isFromNetSchool=true. A null response sends 5; otherwise the
		// list is refilled and 4 is sent.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("username", appContext.userInfo.username);
				params.put("isFromNetSchool", "true");
				String netSchoolListStr = HttpHelper.doCookiePost(SplashActivity.this, UrlHelper.netSchoolListUrl, params);
				Log.e("-----Splash网校列表", String.valueOf(netSchoolListStr));
				if(netSchoolListStr!=null){
					
					// Clearing first keeps entries from piling up if this runs again; case 4 reads
					// the list only after the message.
					myNetSchoolInfo.clear();
					myNetSchoolInfo.addAll(JsonParse.getNetSchoolList(netSchoolListStr));
					
					Message msg = new Message();
	   				msg.what = 4;//网校列表拉去成功
	   				mHandler.sendMessage(msg);
					
				}else{
					Message msg = new Message();
					msg.what = 5;//网校列表拉去失败
					mHandler.sendMessage(msg);
				}
			}
		});
	} 
}
