/*
 * Launches the camera once to save a photo at an external-storage path built from the "fileName"
 * extra, and keeps that path across recreation through onSaveInstanceState. onActivityResult
 * returns the path with RESULT_OK only if the camera answered OK and the file exists; in every
 * other case, including no camera app, it finishes with RESULT_CANCELED.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

/**
 * 拍照作答：用相机把照片存到调用方给的文件名（netschool/answerPic/ 下），
 * 成功时以 RESULT_OK 返回，extra "path" 为照片的完整路径。
 */
public class TakePhoteActivity extends Activity {
	private static final int REQUEST_CAMERA = 1;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// 相机返回前本页被回收重建，不再重复打开相机
			path = savedInstanceState.getString("path");
			return;
		}
		String fileName = getIntent().getStringExtra("fileName");
		// The directory is created before launching so the camera app has a place to write the
		// output file.
		String dirPath = Environment.getExternalStorageDirectory().getPath() + "/netschool/answerPic/";
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		path = dirPath + fileName;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT asks the camera to write the full image straight to path instead of
		// returning it in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA) {
			// Requiring the file to exist means a RESULT_OK reply never carries a path with no
			// photo behind it.
			if (resultCode == RESULT_OK && path != null && new File(path).exists()) {
				Intent result = new Intent();
				result.putExtra("path", path);
				setResult(RESULT_OK, result);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}
}
