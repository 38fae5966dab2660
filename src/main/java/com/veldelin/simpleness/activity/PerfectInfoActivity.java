/*
 * Shows a list of profile fields for the user to fill in, checks them and posts them to the server
 * as one JSON object. The rows come from the launching Intent or, failing that, from a background
 * request whose result reaches the main thread through mHandler. Picture fields go through camera
 * or gallery, then the system crop screen, then a resize and an upload; the returned photo path is
 * written into the adapter row at its stored photo position. Worker threads and the main thread
 * share the adapter's data, the cropped file sdCardPath and the verifyInfos buffer.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.PerfectInfoAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.PerfectInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UploadUtil;
import com.veldelin.simpleness.utils.VerifyUtils;
import com.veldelin.tbtifen2016.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectInfoActivity extends BaseActivityNotSwipe {

	private AppContext appContext;

	/**
	 * back is shown only when the screen is opened from a web view and not from login; change_org
	 * takes the other cases.
	 */
	private TextView back, title, drawable_right2;
	private ImageView change_org;
	private RelativeLayout rel_no_data;
	// ------------------------添加信息布局----------------------------//
	private ListView infoList;
	private PerfectInfoAdapter infoAdapter;
	/**
	 * Both flags are overwritten in onCreate from Intent extras, which default to false.
	 */
	private boolean isfromLogin = true, fromWap = false;//isfromLogin标记是不是从登录页面跳过来 fromWap是不是从webView跳过来的
	private ArrayList<PerfectInfo> perfectInfoList = new ArrayList<PerfectInfo>();
	/**
	 * Collects the labels of fields that failed format checks, each followed by "、"; cleared at
	 * the start of every submit and read by alertVerify.
	 */
	private StringBuffer verifyInfos = new StringBuffer();
	//----------------------------------------------------------------//
	
	//--------------上传完善信息-照相机，选择相册----------------------------//
	private Bitmap photo;
	/**
	 * Request codes for startActivityForResult; the camera or gallery result is passed to the crop
	 * screen, which comes back with PHOTORESOULT.
	 */
	public static final int PHOTOHRAPH = 7;// 拍照
	public static final int PHOTORESOULT = 9;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int PHOTOZOOM = 8; // 缩放
	/**
	 * Any cancelled result ends onActivityResult at once, whatever the request code.
	 */
	public static final int NONE = RESULT_CANCELED;
	public static final int SELECTED_INFO = 3;//从选择信息页面，返回
	/**
	 * sdCardPath is the crop output and upload source; temp is the camera capture file, deleted
	 * after cropping.
	 */
	public File sdCardPath,temp;
	public FileUtils fileUtils;
	/**
	 * Message codes handled by mHandler; a separate space from the request codes above.
	 */
	private final int UPLOAD_IMG_SUCCESS = 21;
	private final int UPLOAD_IMG_FAIL = 22;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_perfect_info);
		
		appContext = (AppContext) getApplication();
		
		// Read before iniView, which uses both flags to pick which header buttons show.
		isfromLogin = getIntent().getBooleanExtra("isfromLogin", false);
		fromWap = getIntent().getBooleanExtra("fromWap", false);
		
		iniView();
		
		infoAdapter = new PerfectInfoAdapter(this, this, perfectInfoList);
		infoList.setAdapter(infoAdapter);
		ArrayList<PerfectInfo> list = null;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// A non-empty list passed by the caller is used as is, so no network request is made.
			list = (ArrayList<PerfectInfo>) bundle.getSerializable("perfectInfoList");
		}
		if(list != null && list.size() > 0){
			perfectInfoList.addAll(list);
			infoAdapter.notifyDataSetChanged();
		} else {
			requestPerfectData();
		}
		
		initListener();
	}

	private void iniView() {
		back = (TextView) findViewById(R.id.drawable_left);
		change_org = (ImageView) findViewById(R.id.change_org);
		// Example: isfromLogin=false and fromWap=true shows back and hides change_org; every other
		// pair does the reverse.
		if (isfromLogin) {
			back.setVisibility(View.GONE);
			change_org.setVisibility(View.VISIBLE);
		} else {
			if (fromWap) {
				back.setVisibility(View.VISIBLE);
				change_org.setVisibility(View.GONE);
			} else {
				back.setVisibility(View.GONE);
				change_org.setVisibility(View.VISIBLE);
			}
		}
		// A positive netSchoolId hides change_org even when the flags above showed it.
		if (UrlHelper.netSchoolId > 0) {
			change_org.setVisibility(View.GONE);
		}
		title = (TextView) findViewById(org.xwalk.core.R.id.title);
		title.setText("完善信息");
		drawable_right2 = (TextView) findViewById(R.id.drawable_right2);
		drawable_right2.setText("完成");
		drawable_right2.setVisibility(View.VISIBLE);
		
		infoList = (ListView) findViewById(R.id.list);
		rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
	}

	private void initListener() {

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		change_org.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isfromLogin){
					startActivity(new Intent(PerfectInfoActivity.this, MyOnlineSchoolActivity.class).putExtra("isfromLogin", isfromLogin));
				} else {
					finish();
				}
			}
		});

		drawable_right2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				JSONObject jsonObject = new JSONObject();
				boolean isEmtry = false;
				boolean error = false;
				if(verifyInfos.length() > 0){
					verifyInfos.delete(0, verifyInfos.length());
				}
				// Rows with status "1" are required: an empty image URL or value stops the loop
				// with a toast. Optional rows pass when empty and are checked only when filled.
				// Each row reached before a break is added to the JSON, image rows by imageUrl and
				// others by value.
				verify:
				for (int i = 0; i < infoAdapter.data.size(); i++) {
					if ("1".equals(infoAdapter.data.get(i).status)) {// 必填项
						if (infoAdapter.data.get(i).imageType) {// 头像
							if (TextUtils.isEmpty(infoAdapter.data.get(i).imageUrl)) {
								isEmtry = true;
								ToastUtils.makeText(PerfectInfoActivity.this, "部分数据不能为空", Toast.LENGTH_SHORT);
								break verify;
							}
						} else {
							if (TextUtils.isEmpty(infoAdapter.data.get(i).value)) {
								isEmtry = true;
								ToastUtils.makeText(PerfectInfoActivity.this, "部分数据不能为空", Toast.LENGTH_SHORT);
								break verify;
							} else {
								// 字段验证
								if(!verifyInfo(infoAdapter.data.get(i).key, infoAdapter.data.get(i).value)){
									error = true;
								}
							}
						}
					} else {
						// The empty branch is left blank on purpose: an empty optional field is
						// fine.
						if (TextUtils.isEmpty(infoAdapter.data.get(i).value) || verifyInfo(infoAdapter.data.get(i).key, infoAdapter.data.get(i).value)) {
						} else{
							error = true;
						}
					}

					try {
						if (infoAdapter.data.get(i).imageType) {
							jsonObject.put(infoAdapter.data.get(i).key,infoAdapter.data.get(i).imageUrl);
						} else {
							jsonObject.put(infoAdapter.data.get(i).key,infoAdapter.data.get(i).value);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// error is set only after verifyInfo returned false, which always appends a label,
				// so alertVerify never sees an empty buffer. When a required field was empty and
				// no format error came first, the toast alone is shown and nothing is sent.
				if(error){
					alertVerify();
				} else if(!isEmtry && !error){
					DialogUtils.loading(PerfectInfoActivity.this, "正在提交...");
					final String netschoolId = SpUtils.getInstance(PerfectInfoActivity.this).get("netschoolId", "");
					final Map<String, String> map = new HashMap<String, String>();
					try {
						// The JSON is URL-encoded; if the charset is unsupported, the raw JSON
						// text is sent instead.
						map.put("info", URLEncoder.encode(jsonObject.toString(),"utf-8"));
					} catch (UnsupportedEncodingException e1) {
						map.put("info", jsonObject.toString());
						e1.printStackTrace();
					}
					map.put("organizationId", netschoolId);
					AppLog.d("PerfectInfoActivity", jsonObject.toString()+ "-------organizationId="+netschoolId);
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							// Runs on a pool thread; a null or non-JSON reply throws in the
							// JSONObject constructor and ends in the default failure toast.
							String json = HttpHelper.doCookiePost(
									PerfectInfoActivity.this,
									UrlHelper.saveRegisterInfoUrl, map);
							try {
								JSONObject jobj = new JSONObject(json);
								boolean success = jobj.optBoolean("success");
								// On success the main screen opens and this one closes; otherwise
								// the server's message is shown, unless it is empty or the text
								// "null".
								if(success){
									DialogUtils.dismissLoading();
									startActivity(new Intent(PerfectInfoActivity.this, MainActivity.class));
									finish();
								} else {
									String msg = jobj.optString("message");
									if(TextUtils.isEmpty(msg) || "null".equals(msg)){
										msg = "提交失败，请重新尝试";
									}
									DialogUtils.dismissLoading();
									ToastUtils.makeText(PerfectInfoActivity.this, msg, Toast.LENGTH_SHORT);
								}
							} catch (Exception e) {
								DialogUtils.dismissLoading();
								ToastUtils.makeText(PerfectInfoActivity.this, "提交失败，请重新尝试", Toast.LENGTH_SHORT);
								e.printStackTrace();
							}
							AppLog.d("PerfectInfoActivity", "json="+json);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Returns true for any key without a rule, so only mobile, postcode, QQ and IDNo are checked
	 * by format.
	 */
	private boolean verifyInfo(String key, String value){
		if("mobile".equals(key)){// 手机号
			if (!VerifyUtils.isMobile(value)) {
				verifyInfos.append("手机号码、");
				return false;
			}
		} else if("postcode".equals(key)){// 邮政编码
			if (!VerifyUtils.isPostcode(value)) {
				verifyInfos.append("邮编、");
				return false;
			}
		} else if("QQ".equals(key)){// QQ
			if (!VerifyUtils.isQQ(value)) {
				verifyInfos.append("QQ、");
				return false;
			}
		} else if("IDNo".equals(key)){// 身份证
			if (!VerifyUtils.isIDNo(value)) {
				verifyInfos.append("身份证、");
				return false;
			}
		}
		return true;
	}
	
	private void alertVerify(){
		final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
		dialogUtils.setDialog_ok("确定");
		dialogUtils.hideCancel();
		// Drops the last separator: "手机号码、邮编、" becomes "手机号码、邮编" followed by "格式不正确!".
		dialogUtils.setDialog_text(verifyInfos.toString().substring(0, verifyInfos.toString().length() -"、".length())+"格式不正确!");
		dialogUtils.setOnOkListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});
		dialogUtils.show();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == NONE){
			return;
		}
		try{
			// A picked value goes into the row at the returned position; position -1 or empty text
			// leaves the row unchanged.
			if(requestCode == SELECTED_INFO && resultCode == RESULT_OK && data.getExtras() != null){
				int position = data.getExtras().getInt("position", -1);
				String selectinfo = data.getExtras().getString("selectinfo", "");
				if(-1 != position && !TextUtils.isEmpty(selectinfo)){
					infoAdapter.data.get(position).value = selectinfo;
					infoAdapter.notifyDataSetChanged();
				}
			}
			
			// The camera wrote to temp.jpg on external storage, so that file is cropped; the
			// gallery case crops the picked Uri. Both return here with PHOTORESOULT.
			if (requestCode == PHOTOHRAPH) {// 拍照
				if (temp == null) {
					temp = new File(Environment.getExternalStorageDirectory(),
							"temp.jpg");
				}
				cropImageUri(Uri.fromFile(temp), PHOTORESOULT);
				return;
			} else if (requestCode == PHOTOZOOM) {// 读取相册缩放图片
				Uri uri = data.getData();
				cropImageUri(uri, PHOTORESOULT);
				return;
			}
	
			if (requestCode == PHOTORESOULT) {// 处理结果
				if (sdCardPath == null) {
					sdCardPath = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/uploadRegisterPic.jpg");
				}
				// The crop screen saved its output to sdCardPath. The image is reduced to at most
				// 650 and written through FileUtils at quality 80, then reduced again to 220 into
				// photo.
				photo = BitmapFactory.decodeFile(sdCardPath.getAbsolutePath());
				photo = setImageSize(photo, 650);
				if(fileUtils == null){
					fileUtils=new FileUtils(PerfectInfoActivity.this);
				}
				fileUtils.writeImage(photo, ".jpg", 80);
				photo = setImageSize(photo, 220);
				
				if (temp != null && temp.exists()) {
					fileUtils.deleteFile(temp.getAbsolutePath());
				}
				
				// The upload runs off the main thread. On success the returned photoPath is stored
				// in the row at the adapter's photo position before the handler refreshes the
				// list; any failure path but JSONException tells the handler to delete the cropped
				// file.
				ThreadPoolUtil.getInstance().execute(new Runnable(){
					@Override
					public void run() {
						try {
							String json = UploadUtil.uploadFile(PerfectInfoActivity.this, sdCardPath, "files", UrlHelper.uploadRegisterPic);
							AppLog.d("PerfectActivity", "上传完善图片返回的json="+json);
							JSONObject jobj = new JSONObject(json);
							boolean success = jobj.optBoolean("success");
							if(success){
								String imageUrl = jobj.optString("photoPath");
								if (!TextUtils.isEmpty(imageUrl)) {
									infoAdapter.data.get(infoAdapter.getPhotoPosition()).imageUrl = imageUrl;
									Message msg = new Message();
									msg.what = UPLOAD_IMG_SUCCESS;
									mHandler.sendMessage(msg);
								} else {
									mHandler.sendEmptyMessage(UPLOAD_IMG_FAIL);
								}
							} else {
								mHandler.sendEmptyMessage(UPLOAD_IMG_FAIL);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(UPLOAD_IMG_FAIL);
						}
					}
				});
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		

		// The superclass is called only when result data came back.
		if (data != null) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void cropImageUri(Uri uri, int requestCode) {
		// Asks the system crop activity for a 1:1 JPEG, written to the same sdCardPath that the
		// PHOTORESOULT branch reads and uploads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (sdCardPath == null) {
			sdCardPath = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/uploadRegisterPic.jpg");
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdCardPath));
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, requestCode);
	}
	
	private final int UPDATA_PERFECT_DATA = 9;
	private void requestPerfectData(){
		// Needs both the stored school id and a logged-in account id; if either is empty, no
		// request is made and no loading dialog opens.
		final String netschoolId = SpUtils.getInstance(this).get("netschoolId", "");
		String accountid = "";
		if(appContext.userInfo != null){
			accountid += appContext.userInfo.accountid;
		}
		if(!TextUtils.isEmpty(netschoolId) && !TextUtils.isEmpty(accountid)){
			DialogUtils.loading(this, "正在加载");
			final String s = accountid;
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					String result = HttpHelper.doCookieGet(PerfectInfoActivity.this, UrlHelper.getPerfectInfo(s, netschoolId));
					ArrayList<PerfectInfo> rows = null;
					if (result != null) {
						rows = JsonParse.getPerfectInfo(result, true);
					}
					// Sent even when the request returns null, so the loading dialog is always
					// closed and the empty view can show. The rows join the adapter's list on the
					// main thread.
					mHandler.obtainMessage(UPDATA_PERFECT_DATA, rows).sendToTarget();
				}
			});
		}
	}
	
	/**
	 * An empty list hides the list and the done button and shows the no-data view. The loading
	 * dialog is closed in both cases.
	 */
	private void initListData() {
		if (perfectInfoList.size() <= 0) {
			infoList.setVisibility(View.GONE);
			drawable_right2.setVisibility(View.GONE);
			rel_no_data.setVisibility(View.VISIBLE);
		} else {
			infoAdapter.notifyDataSetChanged();
		}

		if (!DialogUtils.isDissMissLoading()) {
			DialogUtils.dismissLoading();
		}
	}
	
	/**
	 * Built with no Looper argument, so it is bound to the thread that creates the activity, and
	 * handleMessage runs there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_PERFECT_DATA:
				if (msg.obj != null) {
					// A null obj (failed request or parse) adds nothing, so initListData shows the
					// empty view.
					perfectInfoList.addAll((ArrayList<PerfectInfo>) msg.obj);
				}
				initListData();
				break;
			case UPLOAD_IMG_SUCCESS:
				// The photo position is reset only after the refresh; the upload thread has
				// already used it to pick the row.
				infoAdapter.notifyDataSetChanged();
				infoAdapter.setPhotoPosition(-1);
				try {
					if (sdCardPath != null && sdCardPath.isFile()
							&& sdCardPath.exists()) {
						sdCardPath.delete();// 删除该文件
					}
				} catch (Exception e) {
					e.printStackTrace();
					sdCardPath = null;
				}
				break;
			case UPLOAD_IMG_FAIL:
				try {
					if (sdCardPath != null && sdCardPath.isFile()
							&& sdCardPath.exists()) {
						sdCardPath.delete();// 删除该文件
					}
				} catch (Exception e) {
					e.printStackTrace();
					sdCardPath = null;
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The adapter asked for camera permission with CAMERA_PERMISSION; once granted, the camera
		// opens for the row it stored.
		if (requestCode == PerfectInfoAdapter.CAMERA_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//有权限，打开相机
				infoAdapter.openCamera(infoAdapter.getPhotoPosition());
			} else {
				//没权限
				Toast.makeText(this, "请打开相机权限", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Only a side larger than supposeWidth is reduced. Example with 650: 800x800 becomes 650x650,
	 * 800x500 is asked for 800x650, and 500x800 for 650x800. A bitmap with a side exactly equal to
	 * 650 matches no case and is returned unchanged.
	 */
	private Bitmap setImageSize(Bitmap cropImage,int supposeWidth){
		if(cropImage.getWidth() > supposeWidth && cropImage.getHeight() > supposeWidth ){
			cropImage = ThumbnailUtils.extractThumbnail(cropImage,supposeWidth,supposeWidth);
		}else if (cropImage.getWidth() > supposeWidth && cropImage.getHeight() < supposeWidth){
			cropImage = ThumbnailUtils.extractThumbnail(cropImage,cropImage.getWidth(),supposeWidth);
		}else if (cropImage.getWidth() < supposeWidth && cropImage.getHeight() > supposeWidth){
			cropImage = ThumbnailUtils.extractThumbnail(cropImage,supposeWidth,cropImage.getHeight());
		}
		return cropImage;
	}
}
