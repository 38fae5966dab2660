/*
 * Settings screen that shows the stored download path and lets the user change it, toggles the
 * saved "netStatus" preference, checks for updates, opens feedback and logs out. The update check
 * shows a loading dialog and starts UpdateService; the handler's message 108 or 109 closes that
 * dialog, and 108 goes on to updateData, which compares the installed version with the update
 * array and may open updateDialog. The path label is read from SpUtils under "downloadPathName"
 * both in onResume and in onDismiss, because the activity registers itself as the path dialog's
 * dismiss listener.
 */
package com.veldelin.simpleness.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.dialog.CheckDownloadPathDialog;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.service.UpdateService;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.tbtifen2016.R;

/**
 * 我的-设置
 */
public class MySetActivitty extends BaseActivity implements DialogInterface.OnDismissListener{

    private RelativeLayout rel_feedback,rel_check_update,rl_setting_sd;
    private TextView title,setting_sd;
    private TextView drawable_left;
    /**
     * Filled in initView; stays null if the package lookup fails, and updateData then throws on
     * the versionCode read and swallows it.
     */
    private PackageInfo pinfo = null;
    /**
     * Read by index 0, 1, 3 and 4, so it must hold at least five entries when updateData or
     * updateDialog runs.
     */
    private String[] update;
    private Button btn_logout;
    private AppContext appContext;
    private CheckBox check_net;
    private DownloadDao dao;
    /**
     * Replaced by a new path dialog on each click of rl_setting_sd.
     */
    private Dialog dialog;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both codes close the loading dialog opened by the update-check click; only 108 goes
            // on to compare versions, while 109 shows a failure toast.
            switch (msg.what) {
                case 108:
                    DialogUtils.dismissLoading();
                    updateData();
                    break;
                case 109:
                    DialogUtils.dismissLoading();
                    ToastUtils.makeText(MySetActivitty.this,"检查失败",0);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_myset);
        appContext = (AppContext) getApplication();
        dao = new DownloadDao(MySetActivitty.this);
        initView();
        initListener();
        // Runs after initView because it needs check_net to be bound.
        settingNetCheck();
    }

    @Override
	protected void onResume() {
		super.onResume();
        // Refreshes the path label each time the screen returns to the front, with an empty label
        // if no path was stored.
        String pathName = SpUtils.getInstance(this).get("downloadPathName", "");
        setting_sd.setText(pathName);
	}

	private void initView(){
        title = (TextView) findViewById(R.id.title);
        title.setText("设置");
        drawable_left = (TextView) findViewById(R.id.drawable_left);
        rl_setting_sd = (RelativeLayout) findViewById(R.id.rl_setting_sd);
        setting_sd = (TextView) findViewById(R.id.setting_sd);
        check_net = (CheckBox) findViewById(R.id.check_net);
        rel_check_update = (RelativeLayout) findViewById(R.id.rel_check_update);
        rel_feedback = (RelativeLayout) findViewById(R.id.rel_feedback);
        btn_logout = (Button) findViewById(R.id.btn_logout);

        // GET_CONFIGURATIONS is passed, but only versionCode is used later.
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 控制设置按钮的状态
     */
    private void settingNetCheck() {
        // The saved value is restored before the listener is attached, so restoring it neither
        // writes back nor pauses downloads.
        check_net.setChecked(SpUtils.getInstance(this).get("netStatus", false));
        check_net.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("==Myset==",""+isChecked);
                // The new value is stored on every change, before the pause check runs.
                SpUtils.getInstance(MySetActivitty.this).put("netStatus",isChecked);
				// Downloads are paused only when getNetState returns 1 and the box has just been
				// unchecked.
				if (UIUtils.getNetState() == 1 && !isChecked) {
					// The school id is stored as a string with default "-1"; a stored value that
					// is not numeric makes parseInt throw out of the listener.
					int orgId = Integer.parseInt(SpUtils.getInstance(MySetActivitty.this).get("netschoolId", "-1"));
					// Counts courseware for this account and school in status "0" or "1"; if
					// either count is above zero, all statuses are updated, statuFlag is set to 6
					// and DownloadService is started with allPause true.
					if (dao.hasCoursewareInStatus("" + appContext.userInfo.accountid, "" + orgId, "0") > 0 || dao.hasCoursewareInStatus("" + appContext.userInfo.accountid, "" + orgId, "1") > 0) {
						dao.updateAllStatus("" + appContext.userInfo.accountid, "" + orgId);
						appContext.statuFlag = 6;
						ToastUtils.makeTip(MySetActivitty.this, "已为您暂停所有下载的课件", 1, false);
						Intent intentDownload = new Intent(MySetActivitty.this, DownloadService.class);
						intentDownload.putExtra("allPause", true);
						startService(intentDownload);
					}
				}
            }
        });
    }

	private void initListener(){
        rl_setting_sd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is the dismiss listener, so onDismiss refreshes the path label
                // after the dialog closes.
                dialog = new CheckDownloadPathDialog(MySetActivitty.this,R.style.my_dialog);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnDismissListener(MySetActivitty.this);
                Window dialogWindow = dialog.getWindow();
                dialogWindow.getAttributes();
                WindowManager m = getWindowManager();
                Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                // For example, a display 1080 px wide gives a dialog 918 px wide.
                p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
                dialogWindow.setAttributes(p);
                dialog.show();
            }
        });
        drawable_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rel_check_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network, only a toast is shown and no loading dialog is opened, so
                // there is none left for the handler to close.
                if (UIUtils.isNetworkAvailable()) {
                    DialogUtils.loading(MySetActivitty.this, "正在检查中");
                    Intent updateIntent = new Intent(MySetActivitty.this, UpdateService.class);
                    updateIntent.putExtra("serviceType", "check_update");
                    updateIntent.putExtra("isfromSetting", true);
                    startService(updateIntent);
                } else {
                    ToastUtils.makeText(MySetActivitty.this, "网络异常，请检查网络设置", 1);
                }
            }
        });
        rel_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MySetActivitty.this,FankuiActivity.class));
            }
        });

        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored password, login flag, both cookies and userInfo, starts
                // DownloadService with no extras, stops CheckOnlineService, then clears the
                // activity stack before opening LoginActivity with isShown false.
                SpUtils.getInstance(MySetActivitty.this).put("password", "");
                SpUtils.getInstance(MySetActivitty.this).put("isLogin", false);
                AppContext.Cookie = null;
                AppContext.webCookie = null;
                appContext.userInfo = null;
                Intent DownloadIntent = new Intent(MySetActivitty.this, DownloadService.class);
                startService(DownloadIntent);
                Intent CheckOnlineIntent = new Intent(MySetActivitty.this, CheckOnlineService.class);//停止在线时长服务
                stopService(CheckOnlineIntent);

                ExitAppUtils.getInstance().clearAllActiviy();
                Intent intent = new Intent(MySetActivitty.this,LoginActivity.class);
                intent.putExtra("isShown",false);
                startActivity(intent);
            }
        });
    }


    /**
     * For example, versionCode 12 with update[0] "13" opens the upgrade dialog; with "12" or lower
     * it shows the up-to-date tip. A parse failure or a missing entry is printed and ignored, with
     * no dialog and no tip.
     */
    private void updateData(){
        try {
            int versionCode = pinfo.versionCode;
            if(versionCode<Integer.parseInt(update[0])){
                updateDialog();
            }else{
                ToastUtils.makeTip(MySetActivitty.this, "当前已经是最新版本!", 0, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The text shows update[1] as the version and update[4] as the notes; "OK" starts
     * UpdateService with update[3] as apkName and no serviceType extra, unlike the check request.
     */
    private void updateDialog(){
        final DialogUtils dialogUtils = new DialogUtils(MySetActivitty.this, R.style.dialog_user);
        dialogUtils.setDialog_ok("马上升级");
        dialogUtils.setDialog_cancel("以后再说");
        dialogUtils.setDialog_text("检查到新版本！最新版本是V "+update[1]+"" +
                "\n更新内容：" +"\n"+
                update[4]);
        dialogUtils.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtils.dismiss();
            }
        });
        dialogUtils.setOnOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent updateIntent = new Intent(MySetActivitty.this,UpdateService.class);
                updateIntent.putExtra("apkName",update[3]);
                startService(updateIntent);
                dialogUtils.dismiss();
            }
        });
        dialogUtils.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        String pathName = SpUtils.getInstance(this).get("downloadPathName", "");
        setting_sd.setText(pathName);
    }
}
