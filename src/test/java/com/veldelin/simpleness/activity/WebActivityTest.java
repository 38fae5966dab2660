/*
 * Follows the news drawer to a category's posts and one post, and checks the share link. Sharing
 * is handed outside the app, so the test reads the last outside intent: a chooser wrapping an
 * ACTION_SEND whose text starts with the school's name line and ends with its address.
 */
package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;

public class WebActivityTest extends AppJobs {

	@Test
	public void newsDrawerLeadsToACategorysPostsAndThePost() throws Exception {
		logIn("student1", "123456");
		app.link("资讯中心");
		// The drawer is opened, a first-level category is picked, and then an entry in the
		// expanded list below it.
		app.click("category_list");
		app.item("frist_class_list", 1);
		app.item("expand_list", 2);
		assertScreen("WebActivity");
		assertTrue(app.screen(), app.screen().contains("web_title TextView \"获奖喜报\""));
		app.link("我校学员获数学竞赛一等奖");
		assertTrue(app.screen(), app.screen().contains("祝贺张小明同学在市数学竞赛中获得一等奖。"));
	}

	@Test
	public void shareHandsTheSchoolsTitleAndLinkToTheSystemSheet() throws Exception {
		logIn("student1", "123456");
		app.link("分享网校");
		// The chooser resolves to no activity of this app, so the driver records it under outside
		// rather than starting it.
		Intent chooser = app.outside.get(app.outside.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("天天提分网校\n") && text.endsWith("/wap/wangxiao/index?orgId=11532"));
	}
}
