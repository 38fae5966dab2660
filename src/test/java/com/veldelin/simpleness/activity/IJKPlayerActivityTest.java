package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;

public class IJKPlayerActivityTest extends AppJobs {

	@Test
	public void freeVideoPlaysAfterTheMobileDataPromptAndItsStudyTimeIsRecorded() throws Exception {
		// The player's moving watermark repeats its animation without end; frames must wait for the clock, or the
		// looper never idles.
		logIn("student1", "123456");
		app.link("初中数学");
		app.item("listView_courseContent", 2);
		assertTrue(app.screen(), app.screen().contains("您现在使用的是运营商网络，播放视频会产生超额流量费用"));
		app.click("播放");
		app.waitSeconds(8); // the player counts the seconds watched on its one-second timer
		assertTrue(app.screen(), app.screen().contains("正在播放"));

		app.back();
		app.back();
		app.link("初中数学");
		assertTrue(app.screen(), app.screen().contains("1.1 什么是方程（视频） | 可看：无限次 | 进度：4"));
		assertFalse(app.screen(), app.screen().contains("进度：40%"));
	}
}
