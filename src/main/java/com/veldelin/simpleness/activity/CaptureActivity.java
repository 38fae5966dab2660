/*
 * Opens the camera once the preview surface exists, and passes each preview frame through a busy
 * gate to a pool thread that tries a zxing QR decode. A decoded text comes back through mHandler,
 * which extracts the id and asks JsonParse, on another pool thread, for the organisation. The same
 * handler then opens that school or reports that none was found. busy stays true from a frame's
 * hand-off until that frame fails to decode or the lookup finds nothing, so at most one decode or
 * lookup runs at a time.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.OrganizationInfo;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.DownloadIcoService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.tbtifen2016.R;

/**
 * 扫一扫：相机预览帧用 zxing 解出网校二维码（网校id，或带 organizationId= 的链接），
 * 按 QRcodeNetSchool 取得该网校后切换到它并进入主页。调用方已取得相机权限。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Message code for a decoded text; 66 and 67 in the handler are the organisation lookup's
	 * answers.
	 */
	private static final int DECODED = 1;
	private AppContext appContext;
	private Camera camera;
	private Camera.Size previewSize;
	private final QRCodeReader reader = new QRCodeReader();
	/** 正在解码或已扫到二维码时不再处理新的预览帧 */
	private volatile boolean busy = false;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DECODED:
				requestOrganization((String) msg.obj);
				break;
			// When the id is not above 0 there is no break, so control falls through to case 67
			// and the code is handled as not found.
			case 66:// 网校信息，没有id时按未找到处理
				if (((OrganizationInfo) msg.obj).getId() > 0) {
					openSchool((OrganizationInfo) msg.obj);
					break;
				}
			case 67:
				DialogUtils.dismissLoading();
				ToastUtils.makeText(CaptureActivity.this, "未找到该网校", 0);
				// Reopens the gate so later preview frames are decoded again.
				busy = false;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_capture);
		appContext = (AppContext) getApplication();
		((TextView) findViewById(R.id.title)).setText("扫一扫");
		findViewById(R.id.drawable_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
			// Read once here; onPreviewFrame ignores frames until it is set.
			previewSize = camera.getParameters().getPreviewSize();
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请打开相机权限", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// Detaching the callback before release stops frames from reaching onPreviewFrame
			// afterwards.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (busy || previewSize == null) {
			return;
		}
		busy = true;
		final int width = previewSize.width;
		final int height = previewSize.height;
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				try {
					// Reads the first width×height bytes of the frame as luminance, the Y plane of
					// the preview data, uncropped and unmirrored.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
					String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
					mHandler.obtainMessage(DECODED, text).sendToTarget();
				} catch (Exception e) {
					// 这一帧里没有二维码，接着扫
					busy = false;
				}
			}
		});
	}

	private void requestOrganization(String text) {
		// For the text a=1&organizationId=12&b=2 the id is the part after the key up to the next
		// '&', here 12. Text without the key is used whole after trimming, so " 34 " gives 34.
		final String orgId = text.contains("organizationId=")
				? text.substring(text.indexOf("organizationId=") + "organizationId=".length()).split("&")[0]
				: text.trim();
		DialogUtils.loading(this);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				JsonParse.getOrganizationInfo(CaptureActivity.this, mHandler, UrlHelper.QRcodeNetSchool + orgId);
			}
		});
	}

	/**
	 * 与在“我的网校”中选中一个网校相同：记住网校，通知切换，重新进入主页
	 */
	private void openSchool(OrganizationInfo info) {
		DialogUtils.dismissLoading();
		SpUtils.getInstance(this).put("netschoolId", String.valueOf(info.getId()));
		SpUtils.getInstance(this).put("accountid", String.valueOf(appContext.userInfo.accountid));
		SpUtils.getInstance(this).put("companyName", info.getCompanyName());
		SpUtils.getInstance(this).put("logoUrl", info.getLogoUrl());
		Intent DownloadIntent = new Intent(this, DownloadService.class);
		DownloadIntent.putExtra("SwitchNetSchool", true);
		startService(DownloadIntent);
		startService(new Intent(this, DownloadIcoService.class));
		sendBroadcast(new Intent("com.veldelin.simpleness.switch.org.receiver"));
		Intent intent = new Intent(this, MainActivity.class);
		// Returns to an existing MainActivity in the task and finishes the activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
