/*
 * Builds the rows of a profile-completion form from a list of PerfectInfo entries, using one of
 * three row layouts for each entry: a tap-to-choose row for age, degree and city, a free-text row,
 * and a photo row. Edits go straight back into the shared data list: typed text is stored on its
 * entry as it changes, and deleting a photo clears the entry's imageUrl. Choices and photos are
 * handed to the hosting PerfectInfoActivity through startActivityForResult and requestPermissions,
 * each with its own request code. The adapter remembers which row asked for a photo, and it sets
 * the activity's sdCardPath, fileUtils and temp fields before a picker or the camera starts.
 */
package com.veldelin.simpleness.adapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.activity.AddressActivity;
import com.veldelin.simpleness.activity.NeedPerfectInfoActivity;
import com.veldelin.simpleness.activity.PerfectInfoActivity;
import com.veldelin.simpleness.entity.PerfectInfo;
import com.veldelin.simpleness.utils.CameraUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.tbtifen2016.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

/**
 * 完善资料的adapter
 */

public class PerfectInfoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Shared with the caller: free-text rows and photo deletion write into these entries directly,
	 * so the list holds the current form state and not only what was loaded.
	 */
	public ArrayList<PerfectInfo> data;
	private Context context;
	/**
	 * Every startActivityForResult and requestPermissions call goes through this activity, so
	 * results and permission answers come back to it rather than to the adapter.
	 */
	private PerfectInfoActivity activity;
	
	private final ImageLoader imageLoader;
	/**
	 * Rebuilt each time a photo row is drawn and then passed to displayImage; it shows the school
	 * placeholder while loading, for an empty URI and when loading fails.
	 */
	private DisplayImageOptions options;
	/**
	 * Request code used when a photo row's take button asks for the camera permission; the
	 * dialog's camera option asks with code 1 instead.
	 */
	public static int CAMERA_PERMISSION = 5;
	
	//记录用户点击的是几号位置,用来设置图片位置的bitmap
	private int position = -1;

	/**
	 * Values matched against PerfectInfo.key: AGE, DEGREE and CITY select the picker row type, and
	 * MOBILE, QQ and POSTCODE get a numeric keyboard.
	 */
	public final String AGE = "age";
	public final String DEGREE = "degree";
	public final String CITY = "city";
	public final String IDNO = "IDNo";
	public final String POSTCODE = "postcode";
	public final String MOBILE = "mobile";
	public final String QQ = "QQ";

	public PerfectInfoAdapter(Context context, PerfectInfoActivity activity,
			ArrayList<PerfectInfo> data) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
		this.activity = activity;
		this.context = context;
		
		// The loader is a process-wide singleton, and initialising it only when it is not yet
		// inited lets several adapters share it without calling init twice.
		imageLoader = ImageLoader.getInstance();
		if(!imageLoader.isInited()){
	        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// imageType is checked first, so an image entry is type 3 even if its key is age, degree
		// or city; any other entry is type 1 for those three keys and type 2 otherwise. Example:
		// key "mobile" with imageType false gives 2.
		int type;
		if(data.get(position).imageType){
			type = 3;//所有图片的
		}else{
			String key = data.get(position).key;
			if(AGE.equals(key) || DEGREE.equals(key) || CITY.equals(key)){
				type = 1;//进入某个页面进行选择的
			}else{
				type = 2;//自己填写的
			}
		}
		return type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused: each call inflates a fresh row for its type, so the listeners
		// attached below belong only to this row, and only the holder for the current type is
		// non-null.
		ViewHolderFirstType firstHolder = null;
		ViewHolderSecondType secondHolder = null;
		ViewHolderThirdType thirdHolder = null;
		
		final int type = getItemViewType(position);
		switch (type) {
		case 1:
			convertView = mInflater.inflate(R.layout.item_perfect_first_type, parent, false);
			firstHolder = new ViewHolderFirstType();
			firstHolder.rel_info = (RelativeLayout) convertView.findViewById(R.id.rel_info);
			firstHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			firstHolder.txt_value = (TextView) convertView.findViewById(R.id.txt_value);
			
			break;
		case 2:
			convertView = mInflater.inflate(R.layout.item_perfect_second_type, parent, false);
			secondHolder = new ViewHolderSecondType();
			secondHolder.edt_value = (EditText) convertView.findViewById(R.id.edt_value);
			//设置最大长度
			if(MOBILE.equals(data.get(position).key) || QQ.equals(data.get(position).key) || POSTCODE.equals(data.get(position).key)){
				//如果是手机号、QQ或邮编的，设置为键盘中的数字，长度为50位
				secondHolder.edt_value.setInputType(InputType.TYPE_CLASS_NUMBER);
				// Numeric entries get the same 50-character limit as every other text field;
				// setFilters replaces any filters set on the view before.
				secondHolder.edt_value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
			}else{
				//其他的都要设置长度为50位
				secondHolder.edt_value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
			}
			break;
		case 3:
			//初始化图片
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_load_school_ico)
			.showImageForEmptyUri(R.drawable.default_load_school_ico)
			.imageScaleType(ImageScaleType.EXACTLY)
			.showImageOnFail(R.drawable.default_load_school_ico)
			.displayer(new SimpleBitmapDisplayer()) // default
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)
			.build();
			
			convertView = mInflater.inflate(R.layout.item_perfect_third_type, parent, false);
			thirdHolder = new ViewHolderThirdType();
			thirdHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			thirdHolder.img_take = (ImageView) convertView.findViewById(R.id.img_take);
			thirdHolder.rel_photo = (RelativeLayout) convertView.findViewById(R.id.rel_photo);
			thirdHolder.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
			thirdHolder.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);
			
			break;
		default:
			break;
		}
		
		switch (type) {
		case 1:
			//必填     1 
			//非必填 2
			if("2".equals(data.get(position).status)){
				// Status "2" marks an optional entry, which gets the (非必填) suffix; any other
				// status, null included, shows the bare name.
				firstHolder.txt_name.setText(data.get(position).name + "(非必填)");
			}else{
				firstHolder.txt_name.setText(data.get(position).name);
			}
			firstHolder.txt_value.setText(data.get(position).value);
			
			// Each choice opens with request code 3 and passes the row index as the "position"
			// extra; age and degree both open NeedPerfectInfoActivity and differ only in the
			// boolean "flag" extra (false for age, true for degree), while city opens
			// AddressActivity.
			firstHolder.rel_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(AGE.equals(data.get(position).key)){
						Intent intent_age = new Intent(context,NeedPerfectInfoActivity.class);
						intent_age.putExtra("position",position);
						intent_age.putExtra("flag",false);
						activity.startActivityForResult(intent_age,3);
					}else if(DEGREE.equals(data.get(position).key)){
						Intent intent_degree = new Intent(context,NeedPerfectInfoActivity.class);
						intent_degree.putExtra("position",position);
						intent_degree.putExtra("flag",true);
						activity.startActivityForResult(intent_degree,3);
					}else if(CITY.equals(data.get(position).key)){
						Intent intent_address = new Intent(context,AddressActivity.class);
						intent_address.putExtra("position",position);
						activity.startActivityForResult(intent_address,3);
					}
				}
			});
			
			break;
		case 2:
			String txtString = "";
			if("2".equals(data.get(position).status)){//非必填
				txtString = "(非必填)";
			}
			// The name and the optional suffix go into the hint, so they show only while the field
			// is empty.
			secondHolder.edt_value.setHint(data.get(position).name + txtString);
			// An empty or null stored value leaves the field blank so that the hint stays visible.
			if(!TextUtils.isEmpty(data.get(position).value)){
				secondHolder.edt_value.setText(data.get(position).value);
			}
			// The watcher is added after setText, so putting back the stored value does not fire
			// it.
			secondHolder.edt_value.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Every edit is trimmed and saved on the entry at once, and since rows are
					// rebuilt from data, this is what keeps typed text when a row is drawn again.
					// Example: typing " 123 " stores "123".
					data.get(position).value = s.toString().trim();
				}
			});
			break;
		case 3:
			//必填     1 
			//非必填 2
			if("2".equals(data.get(position).status)){
				thirdHolder.txt_name.setText(data.get(position).name + "(非必填)");
			}else{
				thirdHolder.txt_name.setText(data.get(position).name);
			}
			//如果有图片，就显示出来
			if(!TextUtils.isEmpty(data.get(position).imageUrl)){
				// A non-empty imageUrl shows the photo panel and hides the take button; an empty
				// or null one does the reverse, so the two are never shown together.
				imageLoader.displayImage(data.get(position).imageUrl,thirdHolder.img_photo,options);
				thirdHolder.img_take.setVisibility(View.GONE);
				thirdHolder.rel_photo.setVisibility(View.VISIBLE);
			}else{
				thirdHolder.img_take.setVisibility(View.VISIBLE);
				thirdHolder.rel_photo.setVisibility(View.GONE);
			}
			
			thirdHolder.img_take.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row index is saved before the permission prompt because the permission
					// answer reaches the activity with only the request code; with permission
					// already granted, or below SDK 23, openCamera shows the source dialog, unless
					// CameraUtils.isCameraCanUse returns false, which shows a toast instead.
					if(Build.VERSION.SDK_INT >= 23){
						if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							//使用的是6.0以上版本的，并且没有权限
							setPhotoPosition(position);
							activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
						}else{
							//6.0以上已有权限，直接打开相机
							openCamera(position);
						}
					}else{
						//6.0以下版本没有权限，直接判断能不能打开相机
						if(CameraUtils.isCameraCanUse()){
							//相机能使用打开相机
							openCamera(position);
						}else {
							Toast.makeText(context, "请打开相机权限", Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			
			// A final copy is needed so that the anonymous delete listener can reach this row's
			// views.
			final ViewHolderThirdType finalThirdHolder = thirdHolder;
			thirdHolder.img_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finalThirdHolder.rel_photo.setVisibility(View.GONE);
					finalThirdHolder.img_take.setVisibility(View.VISIBLE);
					// With imageUrl set to an empty string, the next getView for this entry takes
					// the empty branch above and shows the take button; the visibility swap here
					// updates the row without waiting for a redraw.
					data.get(position).imageUrl = "";
				}
			});
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	/**
	 * 上传相册
	 * 从相册中选择
	 * 拍照上传
	 */
	public void openCamera(final int position) {
			// The target file is chosen before the dialog opens: the app's external Pictures
			// directory when external storage is mounted, otherwise the internal files directory,
			// with uploadRegisterPic.jpg as the name in both cases. The file is stored on the
			// activity together with a new FileUtils.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				activity.sdCardPath = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/uploadRegisterPic.jpg");
			}else{
				activity.sdCardPath = new File(context.getFilesDir(), "/uploadRegisterPic.jpg");
			}
			activity.fileUtils = new FileUtils(context);
			
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Item 0 picks from the gallery and item 1 takes a photo; the position parameter here
		// shadows the field, and the gallery and camera paths save it into the field before their
		// activity starts.
		builder.setItems(new String[]{"从相册选择","拍照上传"}, new DialogInterface.OnClickListener() {
			protected Object clone() throws CloneNotSupportedException {
				return super.clone();
			}
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					setPhotoPosition(position);
					if (Build.VERSION.SDK_INT >= 19) {
						Intent imageIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						activity.startActivityForResult(imageIntent,8);
					} else {
						Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
						imageIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						activity.startActivityForResult(imageIntent,8);
					}
					break;
				case 1:
					if (Build.VERSION.SDK_INT >= 23) {
						// A missing camera permission is requested here with code 1, not the code
						// 5 used from the row, and the camera is not launched in this call.
						if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							//使用的是6.0以上版本的，并且没有权限
							activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
						}else{
							camera(position);
						}
					}else{
						//6.0以下版本，直接判断能不能打开相机
						if(CameraUtils.isCameraCanUse()){
							//相机能使用打开相机
							camera(position);
						}else {
							Toast.makeText(context, "请打开相机权限", Toast.LENGTH_LONG).show();
						}
					}
					break;
				default:
					break;
				}
			}
		});
		builder.show();
	}
	
	/**
	 * Launches the system camera with request code 7 and tells it to write to temp.jpg in the
	 * external storage root, which is also kept on the activity as temp; when external storage is
	 * not mounted it only shows a toast and leaves the saved position unchanged.
	 */
	private void camera(int position) {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			setPhotoPosition(position);
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			activity.temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.temp));
			activity.startActivityForResult(getImageByCamera,7);
		}else{
			Toast.makeText(context, "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stores the row index of the pending photo request, which matches the photo or permission
	 * result to its row.
	 */
	public void setPhotoPosition(int position){
		this.position = position;
	}
	
	/**
	 * Returns -1 until a photo row has asked for the camera, the gallery or the permission.
	 */
	public int getPhotoPosition(){
		return this.position;
	}
	
	private class ViewHolderFirstType {
		RelativeLayout rel_info;
		TextView txt_name;
		TextView txt_value;
	}
	private class ViewHolderSecondType {
		EditText edt_value;
	}
	private class ViewHolderThirdType {
		TextView txt_name;
		ImageView img_take;
		RelativeLayout rel_photo;
		ImageView img_photo;
		ImageView img_delete;
	}
	
}
