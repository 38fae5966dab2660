/*
 * Checks downloading the free maths course under different networks. On Wi-Fi every lesson
 * downloads at once, and the video later plays with no network while the PDF goes to an outside
 * viewer. On mobile data the downloads wait, are resumed by hand, paused, finished and deleted.
 * Once mobile data is allowed in settings, downloads start at once. Tests that never call network
 * run on the shadow's default network, which the second test expects to count as mobile data.
 */
package com.veldelin.simpleness.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veldelin.simpleness.host.AppJobs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class DownloadFragmentTest extends AppJobs {

	/**
	 * The video lesson's title, used both to find its row and to match its dumped status text.
	 */
	private static final String VIDEO = "1.1 什么是方程（视频）";

	/** The device's network: a ConnectivityManager type, or -1 for none. */
	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// -1 leaves no active network. Any other type becomes a connected network of that type.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** From the course's page: the download popup, every lesson checked, confirmed. */
	private void downloadAllOfTheFreeCourse() throws Exception {
		app.link("初中数学");
		app.click("layout_download");
		app.click("checkAll");
		app.click("quedingxiazai");
	}

	/**
	 * Back from the course page, then the download tab, then its list of downloads.
	 */
	private void openDownloadTab() {
		app.back();
		app.click("lne_tab_download");
		app.click("switch_layout");
	}

	@Test
	public void freeCourseLessonsDownloadAndTheVideoPlaysOffline() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		logIn("student1", "123456");
		downloadAllOfTheFreeCourse();
		assertEquals("已经缓存到下载列表", ShadowToast.getTextOfLatestToast());
		openDownloadTab();
		assertTrue(app.screen(), app.screen().contains(VIDEO + " | 200.00k/200.00k | 下载完成"));

		network(-1);
		app.click(VIDEO);
		assertTrue(app.screen(), app.screen().contains("正在播放"));
		app.back();
		app.click("1.2 方程讲义（PDF）");
		// The PDF is handed to the device as a view intent. Its file is read from the Uri path,
		// and the header is checked in ISO-8859-1 so that each byte maps to one character.
		Intent view = app.outside.get(app.outside.size() - 1);
		assertEquals("application/pdf", view.getType());
		byte[] pdf = Files.readAllBytes(new File(view.getData().getPath()).toPath());
		assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
	}

	@Test
	public void onMobileDataDownloadsWaitAndArePausedResumedAndDeleted() throws Exception {
		logIn("student1", "123456");
		downloadAllOfTheFreeCourse();
		assertTrue(app.screen(), app.screen().contains("当前为移动网络，下载已暂停"));
		app.click("只在wifi下载");
		openDownloadTab();
		assertFalse(app.screen(), app.screen().contains("下载完成"));

		app.click(VIDEO);
		assertTrue(app.screen(), app.screen().contains("继续下载将消耗手机流量"));
		// performClick is used instead of click so that no 15-second settle follows. Only two
		// seconds then run, and the download stops part way.
		app.find("继续下载").performClick(); // the user looks on while it downloads
		app.waitSeconds(2);
		app.click(VIDEO);
		// Tapping a downloading row pauses it, leaving partial progress out of 200.00k.
		assertTrue(app.screen(), app.screen().contains("/200.00k | 暂停下载"));
		app.click(VIDEO);
		app.click("继续下载");
		assertTrue(app.screen(), app.screen().contains(VIDEO + " | 200.00k/200.00k | 下载完成"));

		app.click("编辑");
		app.click(VIDEO);
		app.click("1.2 方程讲义（PDF）");
		// The second 删除 is looked up afresh, in an open popup or dialog before the window, so it
		// confirms what the first tap opened.
		app.click("删除");
		app.click("删除");
		assertTrue(app.screen(), app.screen().contains("还没有下载的课程哦~"));
	}

	@Test
	public void onceMobileDataIsAllowedInSettingsDownloadsStartAtOnce() throws Exception {
		logIn("student1", "123456");
		app.link("设置");
		app.click("rl_setting_sd");
		app.click("手机存储");
		// check_net allows downloads on mobile data, so no wait follows.
		app.click("check_net");
		app.back();
		downloadAllOfTheFreeCourse();
		assertEquals("已经缓存到下载列表", ShadowToast.getTextOfLatestToast());
		openDownloadTab();
		assertTrue(app.screen(), app.screen().contains(VIDEO + " | 200.00k/200.00k | 下载完成"));
	}
}
