/*
 * Shows a payment dialog for one course and charges it through one of four channels: account
 * balance ("AS"), study card ("ORG"), WeChat ("WX") or Alipay ("ALI"). onCreate reads the
 * CourseInfo extra, fills the dialog, loads both balances on a pool thread and registers a
 * receiver for the WeChat result broadcast. Network work runs off the main thread and reports back
 * only through PayHandler messages, which update views, show toasts and finish the activity with
 * BUY_SUCCESS or BUY_FAIL as the result code. Third-party payments store the server's invoiceId,
 * and success is declared only after checkOrder, possibly followed by timed polls, reads the order
 * state from the server.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.tbtifen2016.R;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener {

	/**
	 * 3000表示余额加载成功
	 */
	public static final int LOAD_BALANCE_SUCCESS = 3000;
	/**
	 * 3001表示余额加载失败
	 */
	public static final int LOAD_BALANCE_FAIL = 3001;

	/**
	 * Message codes handled by PayHandler; BUY_SUCCESS and BUY_FAIL are also the result codes
	 * passed to setResult for the calling screen.
	 */
	public static final int BUY_SUCCESS = 4000;
	public static final int BUY_FAIL = 4001;
	/**
	 * BUY_SUCCESS_CHECKORDER asks for a server-side order check after an SDK reports success;
	 * BUY_SHOWDIALOG shows the "fetching result" loading dialog.
	 */
	public static final int BUY_SUCCESS_CHECKORDER = 4003;
	public static final int BUY_SHOWDIALOG = 4004;

	public static final int REQUEST_CODE_PAY = 3001;

	/**
	 * 支付宝支付返回结果
	 */
	private static final int SDK_PAY_FLAG = 3999;

	private AppContext appContext;

	private CheckBox studyCard_check;
	private CheckBox balance_check;
	private CheckBox wechat_check;
	private CheckBox alipay_check;

	/**
	 * 查询支付结果用的invoiceId
	 */
	public static String invoiceId;

	private CourseInfo courseInfo;

	private TextView paycard_not_enough;
	private TextView balance_not_enough;
	private TextView dialog_pay_studyCard;
	private TextView dialog_pay_balance;

	/**
	 * Boxed values written by the initData worker thread; they stay null until the balance request
	 * succeeds, and PayHandler reads them only on LOAD_BALANCE_SUCCESS.
	 */
	private Double orgBalance;
	private Double balance;

	/**
	 * Used only to create the WeChat API object; the appId passed to registerApp comes from the
	 * server's payInfo.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private WXPayResultReceiver wxPayResultReceiver;

	private PayHandler handler;

	/**
	 * Defaults to balance payment before any row is tapped; it picks the branch in the pay button
	 * and is sent as payChannel by balancePay.
	 */
	private String payMode = "AS";

	/**
	 * Poll counter for waitPayCheck, reset to 0 by checkOrder before the timer starts and then
	 * changed on the Timer thread.
	 */
	private int checkTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The extra must be present, because initUI dereferences courseInfo at once.
		courseInfo = intent.getParcelableExtra("courseInfo");
		appContext = (AppContext) getApplication();
		// Created before initUI and initData, whose worker threads post to it; built on the main
		// thread, so it handles messages there.
		handler = new PayHandler(this);
		setContentView(R.layout.dialog_simple_content_pay);
		initUI();
		initData();
		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// activity's life.
		initWXPay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wxPayResultReceiver);
	}

	private void initWXPay() {
		IntentFilter intentFilter = new IntentFilter();
		// Priority only affects ordered broadcasts; the action string must match the one used by
		// whatever broadcasts the WeChat response.
		intentFilter.setPriority(1000);
		intentFilter.addAction("WXPay_onResp");
		wxPayResultReceiver = new WXPayResultReceiver();
		registerReceiver(wxPayResultReceiver, intentFilter);
	}

	private void initUI() {
		// Touches outside the dialog-style window are ignored, so the user leaves only through
		// cancel or back, and both set BUY_FAIL.
		setFinishOnTouchOutside(false);

		Button m_dialog_ok_btn_id = (Button) findViewById(R.id.dialog_ok_btn_id);
		RelativeLayout dialog_pay_balance_layout = (RelativeLayout) findViewById(R.id.dialog_pay_balance_layout);
		Button m_dialog_cancel_btn_id = (Button) findViewById(R.id.dialog_cancel_btn_id);
		TextView dialog_msg_title = (TextView) findViewById(R.id.dialog_msg_title);
		TextView dialog_msg_courseTime = (TextView) findViewById(R.id.dialog_msg_courseTime);
		TextView dialog_msg_orgName = (TextView) findViewById(R.id.dialog_msg_orgName);
		TextView dialog_msg_price = (TextView) findViewById(R.id.dialog_msg_price);
		RelativeLayout dialog_pay_wechat = (RelativeLayout) findViewById(R.id.dialog_pay_wechat);
		RelativeLayout dialog_pay_alipay = (RelativeLayout) findViewById(R.id.dialog_pay_alipay);
		RelativeLayout dialog_pay_studyCard_layout = (RelativeLayout)findViewById(R.id.dialog_pay_studyCard_layout);

		paycard_not_enough = (TextView) findViewById(R.id.paycard_not_enough);
		balance_not_enough = (TextView) findViewById(R.id.balance_not_enough);
		dialog_pay_studyCard = (TextView) findViewById(R.id.dialog_pay_studyCard);
		dialog_pay_balance = (TextView) findViewById(R.id.dialog_pay_balance);

		studyCard_check = (CheckBox) findViewById(R.id.studyCard_check);
		balance_check = (CheckBox) findViewById(R.id.balance_check);
		wechat_check = (CheckBox) findViewById(R.id.wechat_check);
		alipay_check = (CheckBox) findViewById(R.id.alipay_check);


		// With a positive netSchoolId the WeChat row is hidden, so a tap can no longer switch
		// payMode to "WX".
		if (UrlHelper.netSchoolId>0) {
			dialog_pay_wechat.setVisibility(View.GONE);
		}

		dialog_pay_wechat.setOnClickListener(this);
		dialog_pay_alipay.setOnClickListener(this);
		dialog_pay_balance_layout.setOnClickListener(this);
		dialog_pay_studyCard_layout.setOnClickListener(this);

		m_dialog_ok_btn_id.setText("支付");
		m_dialog_cancel_btn_id.setText("取消");

		// Always two decimals, e.g. a price of 5 shows "5.00" and 12.5 shows "12.50".
		DecimalFormat df = new DecimalFormat("0.00");
		String price = df.format(courseInfo.getPrice());
		String orgName = courseInfo.getOwner();
		String time;
		// Total length is parsed as seconds; a non-numeric value throws from onCreate. Example:
		// 3725 gives hour 1 as "01", remainder 125 gives minute 2 as "02", seconds 5 as "05", so
		// "01:02:05"; 100 hours or more print three digits.
		int second = Integer.parseInt(courseInfo.getTotalLength());
		String hour = (second / 3600) < 10 ? "0" + (second / 3600) : "" + (second / 3600);
		second = second % 3600;
		String minite = (second / 60) < 10 ? "0" + (second / 60) : "" + (second / 60);
		second = second % 60;
		String second1 = second < 10 ? "0" + second : "" + second;
		time = hour + ":" + minite + ":" + second1;
		dialog_msg_courseTime.setText("课程时长:" + time);
		dialog_msg_price.setText(price);
		dialog_msg_orgName.setText(orgName);
		dialog_msg_title.setText(courseInfo.getCourseTitle());

		m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(BUY_FAIL);
				finish();
			}
		});

		m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog shown here is dismissed later by the BUY_SUCCESS or BUY_FAIL
				// handler, or by wxPay itself once the WeChat request is sent.
				if (UIUtils.isNetworkAvailable()) {
					DialogUtils.loading(PayActivity.this);
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							// Balance and study-card payment share balancePay because payMode
							// itself is sent as the channel.
							switch (payMode) {
								case "AS":
								case "ORG":
									balancePay();
									break;
								case "WX":
									wxPay();
									break;
								case "ALI":
									aliPay();
									break;
							}
						}
					});
				} else {
					Toast.makeText(PayActivity.this, "网络异常，请检查网络设置",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Back is reported to the caller as BUY_FAIL, like the cancel button.
	 */
	public void onBackPressed() {
		setResult(BUY_FAIL);
		super.onBackPressed();
	}

	/**
	 * 余额支付和学习卡支付
	 */
	private void balancePay() {
		try {
			String balancePayUrl = UrlHelper.payUrl + "&goodsId="
					+ courseInfo.getId() + "&payChannel=" + payMode;
			// Blocking request on the pool thread; any network or JSON error falls into the catch
			// below and becomes a generic BUY_FAIL.
			String balancePayResult = HttpHelper.doCookieGet(appContext,
					balancePayUrl);

			System.out.println(balancePayResult);
			JSONObject balancePayJson = new JSONObject(balancePayResult);

			// A server success is final here and goes straight to BUY_SUCCESS without checkOrder;
			// otherwise the server's message is forwarded, and the handler treats the text "余额不足"
			// specially.
			if (balancePayJson.getBoolean("success")) {
				handler.sendEmptyMessage(BUY_SUCCESS);
			} else {
				Message message = Message.obtain();
				message.obj = balancePayJson.getString("message");
				message.what = BUY_FAIL;
				handler.sendMessage(message);
			}

		} catch (Exception e) {
			Message message = Message.obtain();
			message.obj = "服务器异常，请重试";
			message.what = BUY_FAIL;
			handler.sendMessage(message);
		}
	}

	/**
	 * 微信支付
	 */
	private void wxPay() {
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(PayActivity.this, APP_ID);

		// Compares the API level reported by the installed WeChat app against a fixed minimum;
		// below it, or with no app, the request is never made and BUY_FAIL is posted.
		if (iwxapi.getWXAppSupportAPI() >= 570425345) {

			String wxPayUrl = UrlHelper.thirdPayUrl + "&goodsId="
					+ courseInfo.getId() + "&payChannel=WX";
			try {

				String wxPayOrderInfo = HttpHelper
						.doCookieGet(appContext, wxPayUrl);
				// The regex "\\\\" matches a single backslash, so replaceAll removes every
				// backslash; the same stripping at 271 lets payInfo be parsed as its own JSON
				// object.
				System.out.println("wxpay---"
						+ wxPayOrderInfo.replaceAll("\\\\", ""));
				JSONObject wxPayJson = new JSONObject(wxPayOrderInfo);

				if (wxPayJson.getBoolean("success")) {
					System.out.println("wxpay---" + wxPayJson.getString("invoiceId"));
					// Stored before sendReq so checkOrder can query this order when the result
					// broadcast arrives.
					invoiceId = wxPayJson.getString("invoiceId");
					String payInfo = wxPayJson.getString("payInfo");
					JSONObject payInfoJsonObject = new JSONObject(payInfo.replaceAll("\\\\", ""));
					PayReq req = new PayReq();

					// Lowercase payload keys are copied into the matching PayReq fields; a missing
					// key throws and ends in the catch below.
					req.partnerId = payInfoJsonObject.getString("partnerid");
					req.appId = payInfoJsonObject.getString("appid");
					req.prepayId = payInfoJsonObject.getString("prepayid");
					req.nonceStr = payInfoJsonObject.getString("noncestr");
					req.timeStamp = payInfoJsonObject.getString("timestamp");
					req.packageValue = payInfoJsonObject.getString("package");
					req.sign = payInfoJsonObject.getString("sign");
					req.extData = "app data"; // optional

					// After sendReq the outcome arrives later through WXPayResultReceiver, so the
					// loading dialog is dismissed here and no handler message is posted on this
					// path.
					iwxapi.registerApp(req.appId);
					iwxapi.sendReq(req);
					DialogUtils.dismissLoading();
				} else {
					Message message = Message.obtain();
					message.obj = wxPayJson.getString("message");
					message.what = BUY_FAIL;
					handler.sendMessage(message);
				}

			} catch (Exception e) {
				e.printStackTrace();

				Message message = Message.obtain();
				message.obj = "获取订单信息失败";
				message.what = BUY_FAIL;
				handler.sendMessage(message);
			}

		} else {
			Message msg = new Message();
			msg.what = BUY_FAIL;
			msg.obj = "未安装微信或微信版本不支持微信支付";
			handler.sendMessage(msg);

		}
	}

	/**
	 * 支付宝支付获取支付信息
	 */
	private void aliPay() {
		String aliPayUrl = UrlHelper.thirdPayUrl + "&goodsId="
				+ courseInfo.getId() + "&payChannel=ALI";
		try {
			String aliPayOrderInfo = HttpHelper.doCookieGet(appContext,
					aliPayUrl);
			JSONObject aliPayJson = new JSONObject(aliPayOrderInfo);

			if (aliPayJson.getBoolean("success")) {
				// The server's payInfo string is handed to PayTask unchanged.
				final String orderInfo = aliPayJson.getString("payInfo");
				invoiceId = aliPayJson.getString("invoiceId");
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {

						// PayTask.pay blocks until the Alipay flow ends, so it runs on a new plain
						// thread and the pool thread returns; the raw result string is posted as
						// SDK_PAY_FLAG.
						PayTask alipay = new PayTask(PayActivity.this);
						String result = alipay.pay(orderInfo, true);

						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				};
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			} else {
				Message message = Message.obtain();
				message.obj = aliPayJson.getString("message");
				message.what = BUY_FAIL;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();

			Message message = Message.obtain();
			message.obj = "获取订单信息失败";
			message.what = BUY_FAIL;
			handler.sendMessage(message);
		}

	}

	/**
	 * 验证订单结果
	 */
	private void checkOrder() {

		try {
			String orderPayResultString = HttpHelper
					.doCookieGet(this, UrlHelper.getCheckOrderUrl + invoiceId);
			AppLog.d("orderPayResultString", orderPayResultString);
			JSONObject jsonObject = new JSONObject(orderPayResultString);
			String trueResult = jsonObject.getString("message");

			// Maps the server message to 0 to 3; any other text leaves -1, which matches no case
			// below, and an exception is only printed, so neither posts a message.
			int orderState = -1;

			switch (trueResult) {
				case "DONE":
					orderState = 0;
					break;
				case "CLOSE":
					orderState = 1;
					break;
				case "WAIT_PAY":
					orderState = 2;
					break;
				case "PROCESS":
					orderState = 3;
					break;
			}

			switch (orderState) {
				case 0:
					handler.sendEmptyMessage(BUY_SUCCESS);
					break;
				case 1:
					Message msg = new Message();
					msg.what = BUY_FAIL;
					msg.obj = "支付失败，订单被篡改";
					handler.sendMessage(msg);
					break;
				case 2:
				case 3:
					// For WAIT_PAY or PROCESS the loading dialog is shown and the counter is reset
					// before waitPayCheck starts polling.
					handler.sendEmptyMessage(BUY_SHOWDIALOG);
					checkTime = 0;
					waitPayCheck();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 等待支付情况下，每3秒验证一次订单
	 */
	private void waitPayCheck() {
		// Ticks every 3000 ms after a first 3000 ms delay. checkTime is raised before each
		// request, so requests go out at checkTime 1 through 11; on the twelfth tick (checkTime
		// 11) the else branch cancels the timer and posts failure.
		final Timer waitPayCheckTimer = new Timer();
		waitPayCheckTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				if (checkTime <= 10) {
					checkTime++;
					try {
						// A thrown request posts BUY_FAIL but does not cancel the timer, so later
						// ticks keep polling.
						String orderPayResultString = HttpHelper
								.doCookieGet(PayActivity.this,
										UrlHelper.getCheckOrderUrl + invoiceId);
						JSONObject jsonObject = new JSONObject(orderPayResultString);
						String trueResult = jsonObject.getString("message");
						switch (trueResult) {
							// DONE and CLOSE cancel the timer at once; setting checkTime to 10 has
							// no further effect once the timer is cancelled.
							case "DONE":
								waitPayCheckTimer.cancel();
								handler.sendEmptyMessage(BUY_SUCCESS);
								checkTime = 10;
								break;
							case "WAIT_PAY":
								break;
							case "CLOSE":
								waitPayCheckTimer.cancel();
								checkTime = 10;
								Message msg = new Message();
								msg.what = BUY_FAIL;
								msg.obj = "订单被篡改";
								handler.sendMessage(msg);

								break;
							case "PROCESS":
								// PROCESS posts a failure only on the tenth request and leaves the
								// timer running, so the eleventh request and the final tick still
								// follow.
								if (checkTime == 10) {
									Message msg1 = new Message();
									msg1.what = BUY_FAIL;
									msg1.obj = "服务器异常，请刷新页面或联系客服查询购买状态";
									handler.sendMessage(msg1);
								}
								break;
							// Any unrecognised message stops polling and reports failure.
							default:
								waitPayCheckTimer.cancel();
								checkTime = 10;
								Message msg2 = new Message();
								msg2.what = BUY_FAIL;
								msg2.obj = "获取支付结果失败，请刷新页面或联系客服查询购买状态";
								handler.sendMessage(msg2);
						}
					} catch (Exception e) {

						e.printStackTrace();
						Message msg = new Message();
						msg.what = BUY_FAIL;
						msg.obj = "获取支付结果失败,请刷新页面或联系客服查询购买状态";
						handler.sendMessage(msg);
					}
				} else {
					waitPayCheckTimer.cancel();

					Message msg = new Message();
					msg.what = BUY_FAIL;
					msg.obj = "获取支付结果失败,请刷新页面或联系客服查询购买状态";
					handler.sendMessage(msg);
				}
			}
		}, 3000, 3000);
	}

	/**
	 * Static nested handler; the activity is read once from the weak reference in the constructor
	 * and held in context, which every case below uses.
	 */
	static class PayHandler extends Handler {

		private WeakReference<PayActivity> mOuter;

		private PayActivity context;

		public PayHandler(PayActivity activity) {
			mOuter = new WeakReference<>(activity);
			context = mOuter.get();
		}
		@Override
		public void handleMessage(Message msg) {
			String result;
			switch (msg.what) {
				case SDK_PAY_FLAG:
					result = (String) msg.obj;

					// Only a result containing resultStatus={9000} counts as SDK success, and even
					// then the order is confirmed on the server through BUY_SUCCESS_CHECKORDER;
					// every other status becomes a plain failure.
					if (result.contains("resultStatus={9000}")) {
						sendEmptyMessage(BUY_SUCCESS_CHECKORDER);
					} else {
						Message msg1 = new Message();
						msg1.what = BUY_FAIL;
						msg1.obj = "支付失败";
						sendMessage(msg1);
					}
					break;

				case LOAD_BALANCE_SUCCESS:
					if (context.orgBalance == 0d) {
						context.dialog_pay_studyCard.setText("余额支付(余额:0元)");
					}
					// Comparisons auto-unbox the Doubles; an equal balance counts as enough, e.g.
					// balance 30.0 against price 29.9 keeps the label hidden.
					if (context.balance < context.courseInfo.getPrice()) {
						context.balance_not_enough.setVisibility(View.VISIBLE);
					}
					if (context.orgBalance < context.courseInfo.getPrice()) {
						context.paycard_not_enough.setVisibility(View.VISIBLE);
					}

					// These texts replace the zero-balance text set above in all cases.
					context.dialog_pay_balance.setText("余额支付(余额:"
							+ context.balance + "元)");
					context.dialog_pay_studyCard.setText("学习卡支付(余额:"
							+ context.orgBalance + "元)");
					break;

				case LOAD_BALANCE_FAIL:
					DialogUtils.dismissLoading();
					// Both labels show the failure, but the pay button still works and the server
					// decides whether a balance payment succeeds.
					context.dialog_pay_balance.setText("余额支付(余额: 获取失败)");
					context.dialog_pay_studyCard.setText("学习卡支付(余额: 获取失败)");
					Toast.makeText(context, "获取余额信息失败，请重试", Toast.LENGTH_SHORT)
							.show();
					break;
				case BUY_SHOWDIALOG:
					DialogUtils.loading(context,"获取结果中...");
					break;

				case BUY_SUCCESS:
					DialogUtils.dismissLoading();
					Toast.makeText(context, "购买成功！", Toast.LENGTH_SHORT).show();
					// Fire-and-forget request to taskTriggerURL on the pool; its response is
					// ignored and the activity finishes without waiting for it.
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							HttpHelper.doCookieGet(context, UrlHelper.taskTriggerURL);
						}
					});

					context.setResult(BUY_SUCCESS);
					context.finish();
					break;
				case BUY_SUCCESS_CHECKORDER:
					// checkOrder makes a blocking network call, so it is moved off the main
					// thread.
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							context.checkOrder();
						}
					});
					break;

				case BUY_FAIL:
                    DialogUtils.dismissLoading();
					AppLog.d("BUY_FAIL", (String) msg.obj);
					// The cast holds because every BUY_FAIL sent in this class carries a String;
					// the exact server text "余额不足" gets a recharge hint, and other texts get a
					// "购买失败:" prefix.
					if (((String) msg.obj).equals("余额不足")) {
						Toast.makeText(context, "余额不足，请到网站充值",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "购买失败:" + msg.obj,
								Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each row sets payMode and checks only its own box, which keeps the four checkboxes
		// mutually exclusive.
		switch (v.getId()) {
			case R.id.dialog_pay_studyCard_layout:
				payMode = "ORG";
				studyCard_check.setChecked(true);
				balance_check.setChecked(false);
				wechat_check.setChecked(false);
				alipay_check.setChecked(false);
				break;
			case R.id.dialog_pay_balance_layout:
				payMode = "AS";
				studyCard_check.setChecked(false);
				balance_check.setChecked(true);
				wechat_check.setChecked(false);
				alipay_check.setChecked(false);
				break;
			case R.id.dialog_pay_wechat:
				payMode = "WX";
				studyCard_check.setChecked(false);
				balance_check.setChecked(false);
				wechat_check.setChecked(true);
				alipay_check.setChecked(false);
				break;
			case R.id.dialog_pay_alipay:
				payMode = "ALI";
				studyCard_check.setChecked(false);
				balance_check.setChecked(false);
				wechat_check.setChecked(false);
				alipay_check.setChecked(true);
				break;
		}
	}

	/**
	 * 接收微信支付结果广播
	 */
	public class WXPayResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing errCode defaults to 404 and so reaches the default branch as "错误码404".
			int code = intent.getIntExtra("errCode",404);
			Message message = Message.obtain();

			switch (code) {
				case -2:
					message.obj = "用户取消支付";
					message.what = PayActivity.BUY_FAIL;
					handler.sendMessage(message);
					break;
				case 0:
					// The order check is queued before the loading dialog message; wxPay already
					// dismissed its dialog, so this one covers the server check.
					handler.sendEmptyMessage(BUY_SUCCESS_CHECKORDER);
					handler.sendEmptyMessage(BUY_SHOWDIALOG);
					break;
				default:
					message.obj = "错误码" + code;
					message.what = PayActivity.BUY_FAIL;
					handler.sendMessage(message);
			}

		}

	}

	private void initData() {
		//获取余额
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// "organizationId=" is appended with no separator, so getBalanceUrl must
					// already end with "?" or "&".
					String getMoneyUrl = UrlHelper.getBalanceUrl
							+ "organizationId="
							+ courseInfo.getOrganizationId();
					String moneyInfo = HttpHelper.doCookieGet(appContext,
							getMoneyUrl);

					JSONObject moneyObject = new JSONObject(moneyInfo);
					if (moneyObject.getBoolean("success")) {
						// getDouble throws if either field is missing, which is reported as
						// LOAD_BALANCE_FAIL by the catch below.
						balance = moneyObject.getDouble("balance");
						orgBalance = moneyObject.getDouble("orgBalance");
						handler.sendEmptyMessage(LOAD_BALANCE_SUCCESS);
					} else {
						handler.sendEmptyMessage(LOAD_BALANCE_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_BALANCE_FAIL);
				}
			}
		});
	}

}
