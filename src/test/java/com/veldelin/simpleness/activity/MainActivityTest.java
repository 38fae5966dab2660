package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests the main screen: its three tabs, changing the avatar through picking, cropping and upload,
 * and the back key. On the back key, a first press only warns and a second one closes the app.
 */
public class MainActivityTest extends AppJobs {

	@Test
	public void tabsShowHomeDownloadsAndMe() {
		logIn("student1", "123456");
		app.click("lne_tab_download");
		assertTrue(app.screen(), app.screen().contains("title TextView \"下载\""));
		app.click("lne_tab_myself");
		String me = app.screen();
		// the Me page is the signed-in student's
		assertTrue(me, me.contains("txt_username TextView \"张同学\"") && me.contains("张同学（student1）"));
		app.link("学习记录");
		assertScreen("StudyRecordActivity");
		app.back();
		app.click("lne_tab_home");
		assertTrue(app.screen(), app.screen().contains("天天提分网校"));
	}

	@Test
	public void avatarFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
		logIn("student1", "123456");
		app.click("lne_tab_myself");
		app.click("user_head");
		app.item("select_dialog_listview", 0);
		app.photo(picture());
		// The first photo answers the pick, and the app then sends a crop request as its last
		// outside intent. The second photo answers that crop.
		assertEquals("com.android.camera.action.CROP", app.outside.get(app.outside.size() - 1).getAction());
		app.photo(picture());
		// shown at the app's display size (220) only once the server has taken the upload
		ImageView head = (ImageView) app.find("user_head");
		// A width of 220 shows the uploaded picture is displayed at the app's size, not the picked
		// one's.
		assertEquals(220, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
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
