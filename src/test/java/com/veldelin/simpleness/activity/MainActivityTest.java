package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class MainActivityTest extends AppJobs {

	@Test
	public void tabsShowHomeDownloadsAndMe() {
		logIn("student1", "123456");
		app.click("lne_tab_download");
		assertTrue(app.screen(), app.screen().contains("title TextView \"下载\""));
		app.click("lne_tab_myself");
		assertTrue(app.screen(), app.screen().contains("txt_username TextView \"张同学\""));
		app.click("lne_tab_home");
		assertTrue(app.screen(), app.screen().contains("天天提分网校"));
	}

	/** The gallery and the crop screen are the device's: their answers are delivered as those apps give them. */
	@Test
	public void avatarFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
		logIn("student1", "123456");
		app.click("lne_tab_myself");
		app.click("user_head");
		app.item("select_dialog_listview", 0);
		Intent pick = app.outside.get(app.outside.size() - 1);
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		Activity main = app.current();
		File picture = picture(new File(main.getCacheDir(), "picked.png"));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		app.settle(3000);
		Intent crop = app.outside.get(app.outside.size() - 1);
		assertEquals("com.android.camera.action.CROP", crop.getAction());

		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(output.getPath()));
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
		app.settle(15000);
		// shown at the app's display size (220) only once the server has taken the upload
		ImageView head = (ImageView) app.find("user_head");
		assertEquals(220, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
	}

	/** A 300 x 300 picture as the gallery or the crop screen leaves it. */
	private static File picture(File f) throws Exception {
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	@Test
	public void backTwiceExits() {
		logIn("student1", "123456");
		pressBack();
		assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
		assertScreen("MainActivity");
		pressBack();
		assertNull(app.current());
	}

	/** The back key as the device delivers it (the activity reads it in dispatchKeyEvent). */
	private void pressBack() {
		Activity a = app.current();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		app.settle(3000);
	}
}
