/*
 * Receives WeChat SDK callbacks: onCreate builds the API with APP_ID and passes the launching
 * intent to handleIntent, which reports results through onReq and onResp. Responses of type 2 go
 * to Mymmshare, which shows a toast for the share outcome by error code and then closes the
 * activity. Any other response type closes it at once. The handler shows a login-failure toast on
 * message 2; on message 3 it closes the activity and broadcasts the weiXinLoginFinish action.
 */
package com.veldelin.simpleness.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.veldelin.tbtifen2016.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;
    private SharedPreferences.Editor sharedata;
    private SharedPreferences publicSp;
    private String accountid;
    private Cursor cursor;
    private String json;
    private String code;
    private String nickname;

    Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case 2:
		Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
		WXEntryActivity.this.finish();
		break;
	    case 3:
		WXEntryActivity.this.finish();
		Intent intent = new Intent();
		intent.setAction("com.veldelin.weiXinLoginFinish.receiver");
		sendBroadcast(intent);
		break;
	    }
	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.wx_activity);

	api = WXAPIFactory.createWXAPI(this, APP_ID, false);
	// Must come after api is created, because the SDK parses the intent and calls back into this
	// activity as the event handler.
	api.handleIntent(getIntent(), this);
	publicSp = getSharedPreferences("public_token", MODE_PRIVATE);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
	Log.d("resp", "" + resp.getType());
	switch (resp.getType()) {
	case 2:
	    Mymmshare(resp);
	    break;
	default:
	    finish();
	    break;
	}
    }

    /**
     * Removes every space character. replaceAll treats its argument as a regular expression, here
     * a single literal space.
     */
    private static String deleteIt(String s) {
	return s.replaceAll(" ", "");
    }

    private void Mymmshare(BaseResp resp) {
	// Every branch ends in finish, so the activity closes after one share response; unknown codes
	// close it without a toast.
	switch (resp.errCode) {
	case BaseResp.ErrCode.ERR_OK:
	    Toast.makeText(WXEntryActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
	    finish();
	    break;
	case BaseResp.ErrCode.ERR_USER_CANCEL:
	    Toast.makeText(WXEntryActivity.this, "分享取消！", Toast.LENGTH_SHORT).show();
	    finish();
	    break;
	case BaseResp.ErrCode.ERR_AUTH_DENIED:
	    Toast.makeText(WXEntryActivity.this, "分享拒绝！", Toast.LENGTH_SHORT).show();
	    finish();
	    break;
	default:
	    finish();
	    break;
	}
    }
}
