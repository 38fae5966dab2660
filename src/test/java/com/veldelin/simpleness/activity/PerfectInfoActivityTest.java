/*
 * Drives the profile-completion screen through the shared driver. It covers picking a school and
 * then filling in name, age, education and city from pick lists, taking an ID photo that the app
 * then crops, and refusing an empty required field or a short mobile number. It also checks that
 * switching account from the school list signs out. Each test logs in with a fixed account and
 * acts on views by id name or shown text. Results are read back from the dumped screen text or the
 * latest toast.
 */
package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.MediaStore;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class PerfectInfoActivityTest extends AppJobs {

	/**
	 * Logs in and opens the school list. In this single-school build the log-in goes straight to the main screen and no
	 * screen offers the list (the home page shows its school switch only with several schools), so it is started.
	 */
	private void schoolList(String user) throws Exception {
		logIn(user, "123456");
		// start looks the simple name up in the app's activity packages, passes no extras and
		// settles for up to 15 seconds before returning.
		app.start("MyOnlineSchoolActivity", Collections.emptyMap());
	}

	@Test
	public void pickedSchoolAsksForTheProfileWhichIsSavedAndThenMain() throws Exception {
		schoolList("student2");
		app.item("gridview", 0);
		assertScreen("PerfectInfoActivity");
		app.type("edt_value", "李雷");
		// click finds a view by id name first, then by exact text, then by text containing the
		// target. The tap goes to the nearest ancestor that has a click listener.
		app.click("年龄");
		app.item("list", 1);
		app.click("最高学历");
		app.item("list", 4);
		app.click("所在城市");
		// The city takes two taps on the list id, the second on whatever list is showing after the
		// first; the assertion below expects 深圳市 as the result.
		app.item("list", 2);
		app.item("list", 1);
		app.click("完成");
		assertScreen("MainActivity");

		// The profile is reopened from the main page so that the values are read from what was
		// saved, not from the form just filled in.
		app.link("完善信息");
		String s = app.screen();
		assertTrue(s, s.contains("李雷") && s.contains("18-25岁") && s.contains("本科") && s.contains("深圳市"));
	}

	@Test
	public void idPhotoFromTheCameraIsCroppedUploadedAndSavedWithTheProfile() throws Exception {
		logIn("student2", "123456");
		app.link("完善信息");
		app.click("img_take");
		app.item("select_dialog_listview", 1);
		// photo answers the newest unanswered picture request. This call answers the camera
		// capture by copying the file to its EXTRA_OUTPUT. The next call answers the crop request
		// that the app raises after receiving the shot.
		app.photo(picture());
		app.photo(picture());
		assertNull(app.screen(), app.find("img_take"));
		app.type("edt_value", "李雷");
		app.click("完成");
		app.link("完善信息");
		assertNotNull(app.screen(), app.find("rel_photo"));
		assertNull(app.screen(), app.find("img_take"));
	}

	@Test
	public void cameraBackedOutOfAsksForNoCrop() throws Exception {
		logIn("student2", "123456");
		app.link("完善信息");
		app.click("img_take");
		app.item("select_dialog_listview", 1);
		// The camera result is delivered by hand as cancelled, under the activity's own request
		// code and with no data, so photo is not used.
		shadowOf(app.current()).callOnActivityResult(PerfectInfoActivity.PHOTOHRAPH, Activity.RESULT_CANCELED, null);
		app.settle(15000);
		// The newest intent handed outside is still the camera capture, so no crop request
		// followed the cancel.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, app.outside.get(app.outside.size() - 1).getAction());
		assertNotNull(app.screen(), app.find("img_take"));
	}

	@Test
	public void emptyRequiredFieldAndBadMobileAreNotSent() throws Exception {
		logIn("student2", "123456");
		app.link("完善信息");
		app.click("完成");
		assertEquals("部分数据不能为空", ShadowToast.getTextOfLatestToast());
		app.type("edt_value", "李雷");
		// The phone field is found by its shown number, because find falls back to matching text.
		// Its value is replaced with seven digits.
		app.type("13800000002", "1380000");
		app.click("完成");
		// screen includes the latest toast, so this passes whether the message shows as a toast or
		// in a view.
		assertTrue(app.screen(), app.screen().contains("手机号码格式不正确!"));
		assertScreen("PerfectInfoActivity");
	}

	@Test
	public void switchAccountFromTheSchoolListSignsOut() throws Exception {
		schoolList("student1");
		app.click("切换账号");
		assertScreen("LoginActivity");
		app.current().finish();
		// The log-in screen is closed and the app relaunched. The name must still be filled in,
		// while the password field shows only its hint, which text falls back to when an EditText
		// is empty.
		app.launch();
		assertScreen("LoginActivity");
		String s = app.screen();
		assertTrue(s, s.contains("username EditText \"student1\"") && s.contains("password EditText \"密码\""));
	}
}
