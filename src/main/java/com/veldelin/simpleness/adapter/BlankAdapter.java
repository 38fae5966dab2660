/*
 * Edits the answer of one question page, identified by pagerPosition, as one row per AnswerSlot.
 * Each row holds either typed text or a photo. Slot values live in blankAnswer. After each text
 * change or photo deletion, all slots are joined with ",,," after each one and written to that
 * page's appContext.answerQuestion entry, with appContext.answer as a shared scratch builder.
 * Taking a photo goes through the host fragment: first a camera permission request, then
 * startActivityForResult with request code 3. The public fileName field holds the full path chosen
 * for the pending photo.
 */
package com.veldelin.simpleness.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.activity.TakePhoteActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.utils.CameraUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.tbtifen2016.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.List;

public class BlankAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<AnswerSlot> answerSlotList;

	/**
	 * Set by opCamera to the full external-storage path of the photo being taken; public so the
	 * host can read it when the camera result arrives.
	 */
	public String fileName = null;
	private boolean isShowAnalysis;
	private AppContext appContext;
	/**
	 * Compared against blankAdapterType in getView, so any value other than 1 gets the qa layout.
	 */
	private int adapterType;

	private int pagerPosition;

	/**
	 * One entry per slot, indexed like answerSlotList. null means nothing was restored, and " " is
	 * the placeholder for an empty slot. Any other value is typed text, a pictureQuestion key, or
	 * an image path or URL.
	 */
	public String[] blankAnswer = null;

	private Fragment fragment;
	public static final int blankAdapterType = 1;
	public static final int qaAdapterType = 2;

	/**
	 * Passed to fragment.requestPermissions, so the fragment's permission callback receives this
	 * code.
	 */
	public static int REQUEST_PERMISSION_CAMERA_CODE = 5;
	
	public BlankAdapter(Fragment fragment, Context context,
			List<AnswerSlot> answerSlotList, int adapterType, int pagerPosition) {
		super();
		this.appContext = (AppContext) context.getApplicationContext();
		this.fragment=fragment;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.answerSlotList = answerSlotList;
		this.adapterType = adapterType;
		this.pagerPosition = pagerPosition;
		// Restores the saved answer. In qa mode the whole string, minus a trailing ",,,", goes into slot 0. In blank mode
		// it is split on ",,," into answerSlotList.size() parts. An empty saved answer leaves
		// every slot null.
		blankAnswer = new String[answerSlotList.size()];
		if (appContext.answerQuestion.get(pagerPosition + "") != null
				&& !TextUtils.isEmpty(appContext.answerQuestion
						.get(pagerPosition + "").answer)) {
			if (adapterType == qaAdapterType) {
				String saved = appContext.answerQuestion.get(pagerPosition
						+ "").answer;
				// Example: a saved answer of "abc,,," restores as "abc".
				blankAnswer[0] = saved.endsWith(",,,") ? saved.substring(0,
						saved.length() - 3) : saved;
			}
			else
				blankAnswer = StringUtils.convertStrToArray(
						appContext.answerQuestion.get(pagerPosition + "").answer,
						",,,", answerSlotList.size());
		}
	}

	@Override
	public int getCount() {
		return answerSlotList.size();
	}

	@Override
	public Object getItem(int position) {
		return answerSlotList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so listeners and the
		// TextWatcher are never added twice to the same EditText.
		View view = mInflater.inflate(R.layout.exercise_blank_list_option,
				parent, false);
		TextView txt_number = (TextView) view.findViewById(R.id.txt_number);
		final EditText edt_blank_answer = (EditText) view
				.findViewById(R.id.edt_blank_answer);
		final ImageView img_answer = (ImageView) view
				.findViewById(R.id.img_answer);
		final ImageView img_delete_answer = (ImageView) view
				.findViewById(R.id.img_delete_answer);
		final ImageView img_take_photo = (ImageView) view
				.findViewById(R.id.img_take_photo);
		// Blank mode shows the 1-based slot number and a shorter box; qa mode hides the number and
		// uses a taller box with less left padding.
		if (adapterType == blankAdapterType) {
			edt_blank_answer.setMinHeight(context.getResources()
					.getDimensionPixelSize(R.dimen.dp100));
			edt_blank_answer.setPadding(context.getResources()
					.getDimensionPixelSize(R.dimen.dp78), context
					.getResources().getDimensionPixelSize(R.dimen.dp30),
					context.getResources().getDimensionPixelSize(R.dimen.dp74),
					0);
			txt_number.setText((position + 1) + "");
		} else {
			txt_number.setVisibility(View.GONE);
			edt_blank_answer.setMinHeight((int) context.getResources()
					.getDimension(R.dimen.dp400));
			edt_blank_answer.setPadding(context.getResources()
					.getDimensionPixelSize(R.dimen.dp24), context
					.getResources().getDimensionPixelSize(R.dimen.dp30),
					context.getResources().getDimensionPixelSize(R.dimen.dp74),
					0);
		}

		// The page's own isShowAnalysis flag wins; the app-wide flag is used only when the page
		// has no answer entry. When the flag is true, all four controls are disabled, so the row
		// is read-only.
		if (appContext.answerQuestion.get(pagerPosition + "") != null) {
			isShowAnalysis = appContext.answerQuestion.get(pagerPosition + "").isShowAnalysis;
		} else {
			isShowAnalysis = appContext.isShowAnalysis;
		}

		if (isShowAnalysis) {
			edt_blank_answer.setFocusable(false);
			edt_blank_answer.setClickable(false);
			edt_blank_answer.setEnabled(false);

			img_answer.setFocusable(false);
			img_answer.setClickable(false);
			img_answer.setEnabled(false);

			img_delete_answer.setFocusable(false);
			img_delete_answer.setClickable(false);
			img_delete_answer.setEnabled(false);

			img_take_photo.setFocusable(false);
			img_take_photo.setClickable(false);
			img_take_photo.setEnabled(false);

		}

		// Checks run in this order. A pictureQuestion key shows that entry's path. A value
		// containing "<slotId>_<position>" (the suffix opCamera gives photo names) or an
		// http/https URL is shown as an image directly. Anything else is text, with the " " and
		// ",,," placeholders shown as an empty box. A null slot becomes " " so the joined answer
		// keeps a place for it, e.g. {"a", null, "c"} later joins as "a,,, ,,,c,,,".
		if (blankAnswer != null && blankAnswer.length > position) {
			if (blankAnswer[position] != null) {
				if (appContext.pictureQuestion.get(blankAnswer[position]) != null) {
					showAnswerImage(img_delete_answer, img_take_photo,
							edt_blank_answer, img_answer,
							appContext.pictureQuestion.get(blankAnswer[position]).path);
				} else if (blankAnswer[position]
						.contains(answerSlotList.get(position).getId() + "_"
								+ position)
						|| blankAnswer[position].contains("http://")
						|| blankAnswer[position].contains("https://")) {
					showAnswerImage(img_delete_answer, img_take_photo,
							edt_blank_answer, img_answer, blankAnswer[position]);
				} else {
					if (!blankAnswer[position].equals(" ")
							&& !blankAnswer[position].equals(",,,"))
						edt_blank_answer.setText(blankAnswer[position]);
					img_answer.setVisibility(View.GONE);
					edt_blank_answer.setVisibility(View.VISIBLE);
				}
			} else {// 为空的问题
				blankAnswer[position] = " ";
			}
		}

		// The watcher is attached after the restored text is set, so restoring does not write the
		// answer back.
		edt_blank_answer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Rebuilds the whole page answer from every slot, e.g. {"a", " "} gives "a,,,
				// ,,,". It is written back only when the page has an answerQuestion entry, and the
				// builder is cleared only after that write.
				blankAnswer[position] = s.toString();
				if (appContext.answer.length() > 0) {
					appContext.answer.delete(0, appContext.answer.length());
				}

				for (int i = 0; i < blankAnswer.length; i++) {
					appContext.answer.append(blankAnswer[i] + ",,,");
				}

				if (appContext.answerQuestion.get(pagerPosition + "") != null) {
					appContext.answerQuestion.get(pagerPosition + "").answer = appContext.answer
							.toString();
					appContext.answer.delete(0, appContext.answer.length());
				}
			}
		});

		img_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 23及以上进行运行时权限检测，低于23则先检测相机是否可用
				 */
				if (Build.VERSION.SDK_INT >= 23) {
					if (ContextCompat.checkSelfPermission(context,
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						fragment.requestPermissions(
								new String[] { Manifest.permission.CAMERA },
								REQUEST_PERMISSION_CAMERA_CODE);
					} else {
						opCamera(position);
					}
				} else {
					if (CameraUtils.isCameraCanUse()) {
						opCamera(position);
					} else {
						Toast.makeText(context, "请打开相机权限", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});

		img_delete_answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the picture is removed, the row returns to text entry. The setText("")
				// below fires the watcher, which stores "" for this slot in place of the " " set
				// by deletePicture and rewrites the page answer again.
				deletePicture(position);

				edt_blank_answer.setVisibility(View.VISIBLE);
				img_answer.setVisibility(View.GONE);

				img_take_photo.setVisibility(View.VISIBLE);

				img_delete_answer.setVisibility(View.GONE);

				edt_blank_answer.setHint("填写答案");
				edt_blank_answer.setText("");

			}
		});
		return view;
	}

	/**
	 * 拍照
	 * 
	 * @param position
	 */
	public void opCamera(int position) {
		// The local fileName shadows the field. The activity receives only the name, timestamp +
		// slot id + "_" + position (e.g. slot id "9" at position 2 ends in "9_2"). The field gets
		// the full path from getPhotopath. Request code 3 reaches the fragment's onActivityResult.
		long dateTaken = System.currentTimeMillis();
		String fileName = DateFormat.format("yyyyMMddkk.mm.ss", dateTaken)
				.toString();
		this.fileName = getPhotopath(fileName, answerSlotList.get(position)
				.getId(), position);
		Intent intent = new Intent(context, TakePhoteActivity.class);
		intent.putExtra("fileName", fileName
				+ answerSlotList.get(position).getId() + "_" + position);
		fragment.startActivityForResult(intent, 3);

	}

	/**
	 * Makes sure the answerPic directory exists and returns the path string; the photo file itself
	 * is not created here.
	 */
	private String getPhotopath(String fileName, String id, int position) {
		String filePath = Environment.getExternalStorageDirectory().getPath()
				+ "/netschool/answerPic/";

		String fileName_ = filePath + fileName + id + "_" + position;
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return fileName_;
	}

	private void showAnswerImage(ImageView img_delete_answer,
			ImageView img_take_photo, EditText edt_blank_answer,
			ImageView img_answer, String path) {
		img_answer.setVisibility(View.VISIBLE);
		edt_blank_answer.setVisibility(View.GONE);

		img_take_photo.setVisibility(View.GONE);

		edt_blank_answer.setHint("");
		edt_blank_answer.setText("");

		if (path.contains("http://") || path.contains("https://")) {
			img_delete_answer.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(path))
				Picasso.with(context).load(path).transform(new MyTransformation())
						.error(R.drawable.img_default_load_course)
						.placeholder(R.drawable.img_default_load_course)
						.error(R.drawable.img_default_load_course)
						.into(img_answer);
			else
				img_answer.setImageResource(R.drawable.img_default_load_course);
		} else {
			img_delete_answer.setVisibility(View.VISIBLE);
			Picasso.with(context).load("file://" + path).into(img_answer);
		}

	}

	/**
	 * 删除照片
	 * 
	 * @param position
	 */
	private void deletePicture(int position) {

		if (appContext.pictureQuestion != null
				&& appContext.pictureQuestion.size() > 0
				&& appContext.pictureQuestion.get(blankAnswer[position]) != null) {
			// If pictureQuestion has an entry for the slot value, that value is used as its key. Otherwise the
			// slot value itself is taken as the file path. Afterwards the slot resets to " " and
			// the page answer is rebuilt, the same way typing does.
			String picPath = appContext.pictureQuestion.get(blankAnswer[position]).path;
			// The map entry is removed as well as the file, so the slot no longer resolves to a
			// picture on later binds.
			appContext.pictureQuestion.remove(blankAnswer[position]);
			File file = new File(picPath);
			if (file.exists()) {
				file.delete();
			}
		} else {
			String picPath = blankAnswer[position];
			File file = new File(picPath);
			if (file.exists()) {
				file.delete();
			}
		}

		blankAnswer[position] = " ";
		if (appContext.answer.length() > 0) {
			appContext.answer.delete(0, appContext.answer.length());
		}

		for (int i = 0; i < blankAnswer.length; i++) {
			appContext.answer.append(blankAnswer[i] + ",,,");
		}

		if (appContext.answerQuestion.get(pagerPosition + "") != null) {
			appContext.answerQuestion.get(pagerPosition + "").answer = appContext.answer
					.toString();
			appContext.answer.delete(0, appContext.answer.length());
		}
	}


	/**
	 * Scales a loaded image to the screen width minus dp40, keeping its aspect ratio. Example: a
	 * 1080 px screen with dp40 = 120 px gives a target width of 960, so a 480×320 image becomes
	 * 960×640. The source is returned unchanged when its width already matches. Otherwise it is
	 * recycled after scaling, as Picasso expects when a transformation returns a new bitmap.
	 */
	public class MyTransformation implements Transformation {
		public Bitmap transform(Bitmap source) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int imgWidth = source.getWidth();
			int imgHeight = source.getHeight();
			int setWidth = dm.widthPixels
					- context.getResources().getDimensionPixelSize(R.dimen.dp40);

			int setHeight = 0;
			if (imgWidth == setWidth) {
				return source;
			} else {
				setWidth = dm.widthPixels
						- context.getResources().getDimensionPixelSize(R.dimen.dp40);
				setHeight = (int) (((double) setWidth / (double) imgWidth) * imgHeight);
				Bitmap bm = Bitmap
						.createScaledBitmap(source, setWidth, setHeight, true);
				if (source != null)
					source.recycle();
				return bm;
			}
		}

		@Override
		public String key() {
			// Picasso uses this string in its cache key; because it is constant, results of every
			// instance are cached under the same transformation name.
			return "square()";
		}
	}
}
