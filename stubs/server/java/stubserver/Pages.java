package stubserver;

import static stubserver.Out.o;
import static stubserver.State.WWW;
import static stubserver.State.b;
import static stubserver.State.i;
import static stubserver.State.s;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The H5 pages the app's web screens load. Plain HTML: a title, some text, and links. The links into native screens
 * are the app's jump commands, http://ablejump/?{"pageIndex":N,"data":{...}} with the JSON %-encoded.
 */
final class Pages {

	private final State st;

	Pages(State st) {
		this.st = st;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The jump command for pageIndex; data may be null; extra are top-level keys (needFinish, fromStudyCard). */
	static String jump(int pageIndex, JsonObject data, Object... extra) {
		JsonObject j = o("pageIndex", pageIndex);
		if (data != null) {
			j.add("data", data);
		}
		for (int k = 0; k + 1 < extra.length; k += 2) {
			Out.put(j, (String) extra[k], extra[k + 1]);
		}
		return "http://ablejump/?" + URLEncoder.encode(Out.GSON.toJson(j), StandardCharsets.UTF_8).replace("+", "%20");
	}

	static String a(String href, String text) {
		return "<li><a href=\"" + esc(href) + "\">" + esc(text) + "</a></li>\n";
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head>\n<body>\n<h3>" + esc(title) + "</h3>\n" + body + "</body></html>\n";
	}

	static String section(String head, String items) {
		return items.isEmpty() ? "" : "<h4>" + esc(head) + "</h4>\n<ul>\n" + items + "</ul>\n";
	}

	private String org() {
		return String.valueOf(st.schoolId);
	}

	private String courseLinks(List<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			JsonObject c = st.course(id);
			String price = State.d(c, "price") == 0 ? "免费" : "￥" + Out.fmt(State.d(c, "currentPrice"));
			sb.append(a(jump(110, o("courseId", String.valueOf(id))), s(c, "title") + "（" + price + "）"));
		}
		return sb.toString();
	}

	private List<Integer> ids(boolean packages) {
		List<Integer> out = new java.util.ArrayList<>();
		for (JsonObject c : st.courses.values()) {
			if (State.isPackage(c) == packages) {
				out.add(i(c, "id"));
			}
		}
		return out;
	}

	private String categoryLinks(boolean isClass) {
		StringBuilder sb = new StringBuilder();
		for (JsonObject c : st.children(st.categories, 0)) {
			sb.append(a(jump(111, o("categoryId", String.valueOf(i(c, "id")), "categoryName", s(c, "name"), "isClass", isClass)),
					(isClass ? "报班分类：" : "课程分类：") + s(c, "name")));
		}
		return sb.toString();
	}

	/** wap/wangxiao/index?orgId= — the school home, with one link for each screen the app can open. */
	String home() {
		JsonObject firstPost = st.posts(0).get(0);
		JsonObject alarm = st.data.getAsJsonArray("alarms").get(0).getAsJsonObject();
		JsonObject leaf = st.categories.get(12);
		StringBuilder menu = new StringBuilder();
		menu.append(a(jump(101, o("url", WWW + "wap/wangxiao/courseindex?orgId=" + org(), "newOpen", true)), "课程中心（新窗口）"));
		menu.append(a(jump(101, o("url", WWW + "wap/wangxiao/information?orgId=" + org(), "newOpen", false)), "本页打开资讯"));
		menu.append(a(jump(102, null), "扫一扫"));
		menu.append(a(jump(103, null), "个人中心"));
		menu.append(a(jump(104, null), "学习记录"));
		menu.append(a(jump(105, null), "学霸闹钟"));
		menu.append(a(jump(106, null), "课程主页"));
		menu.append(a(jump(107, null), "全部报班"));
		menu.append(a(jump(108, null), "在线测试"));
		menu.append(a(jump(109, null), "资讯中心"));
		menu.append(a(jump(113, o("postId", String.valueOf(i(firstPost, "id")))), "资讯：" + s(firstPost, "title")));
		menu.append(a(jump(114, o("categoryId", "402")), "考试资讯列表"));
		menu.append(a(jump(115, o("title", "热门课程")), "热门课程"));
		menu.append(a(jump(116, o("title", "爆款好课")), "爆款好课"));
		menu.append(a(jump(117, null), "量身定制"));
		menu.append(a(jump(119, null), "我的直播"));
		menu.append(a(jump(201, null), "已购课程"));
		menu.append(a(jump(202, null), "我的班级"));
		menu.append(a(jump(204, null), "我的收藏"));
		menu.append(a(jump(205, o("title", s(st.school, "companyName"), "desc", s(st.school, "description"),
				"url", WWW + "wap/wangxiao/index?orgId=" + org(), "photoUrl", State.img(s(st.school, "logo")))), "分享网校"));
		menu.append(a(jump(206, null), "完善信息"));
		menu.append(a(jump(207, null), "设置"));
		menu.append(a(jump(208, o("postId", s(alarm, "postId"), "title", s(alarm, "title"), "time", s(alarm, "time"))), "闹钟：" + s(alarm, "title")));
		menu.append(a(jump(209, o("title", "优惠课程")), "优惠课程"));
		menu.append(a(jump(210, o("title", "优惠班级")), "优惠班级"));
		menu.append(a(jump(211, o("categoryId", String.valueOf(i(leaf, "id")), "categoryName", s(leaf, "name"), "isClass", false)),
				"分类列表：" + s(leaf, "name")));
		menu.append(a(jump(211, null), "搜索课程"));
		StringBuilder live = new StringBuilder();
		for (JsonObject c : st.courses.values()) {
			if (b(c, "live")) {
				live.append(a(jump(112, o("courseId", String.valueOf(i(c, "id")))), "直播：" + s(c, "title")));
			}
		}
		String body = "<p>" + esc(s(st.school, "description")) + "</p>\n" + section("导航", menu.toString())
				+ section("推荐课程", courseLinks(ids(false))) + section("推荐班级", courseLinks(ids(true))) + section("正在直播", live.toString())
				+ section("课程分类", categoryLinks(false)) + section("报班分类", categoryLinks(true));
		return page(s(st.school, "companyName"), body);
	}

	/** wap/wangxiao/courseindex?orgId= — the course home (pageType 106). */
	String courseIndex() {
		StringBuilder menu = new StringBuilder();
		menu.append(a(jump(107, null), "全部报班"));
		menu.append(a(jump(115, o("title", "热门课程")), "热门课程"));
		menu.append(a(jump(116, o("title", "爆款好课")), "爆款好课"));
		menu.append(a(jump(209, o("title", "优惠课程")), "优惠课程"));
		menu.append(a(jump(210, o("title", "优惠班级")), "优惠班级"));
		menu.append(a(jump(211, null), "搜索课程"));
		menu.append(a(jump(117, null, "fromStudyCard", true), "学习卡开通课程"));
		StringBuilder leafs = new StringBuilder();
		for (JsonObject c : st.categories.values()) {
			if (st.children(st.categories, i(c, "id")).isEmpty()) {
				leafs.append(a(jump(211, o("categoryId", String.valueOf(i(c, "id")), "categoryName", s(c, "name"), "isClass", false)),
						"分类列表：" + s(c, "name")));
			}
		}
		String body = section("课程导航", menu.toString()) + section("课程分类", categoryLinks(false)) + section("分类直达", leafs.toString())
				+ section("全部课程", courseLinks(ids(false))) + section("全部班级", courseLinks(ids(true)));
		return page("课程", body);
	}

	private String postLinks(List<JsonObject> posts) {
		StringBuilder sb = new StringBuilder();
		for (JsonObject p : posts) {
			sb.append(a(jump(113, o("postId", String.valueOf(i(p, "id")))), s(p, "title") + "（" + s(p, "publishTime").substring(0, 10) + "）"));
		}
		return sb.toString();
	}

	/** wap/wangxiao/information?orgId= — news home (pageType 109). */
	String information() {
		StringBuilder cats = new StringBuilder();
		for (JsonObject c : st.newsCategories.values()) {
			cats.append(a(jump(114, o("categoryId", String.valueOf(i(c, "id")))), "栏目：" + s(c, "name")));
		}
		cats.append(a(jump(114, null), "栏目：全部资讯"));
		return page("资讯", section("资讯栏目", cats.toString()) + section("最新资讯", postLinks(st.posts(0))));
	}

	/** wap/wangxiao/infolist?orgId=&titleId= */
	String infoList(String titleId) {
		int id = State.parse(titleId, 0);
		JsonObject cat = st.newsCategories.get(id);
		List<JsonObject> posts = st.posts(cat == null ? 0 : id);
		String body = posts.isEmpty() ? "<p>暂无资讯</p>\n" : section("资讯列表", postLinks(posts));
		return page(cat == null ? "全部资讯" : s(cat, "name"), body);
	}

	/** wap/wangxiao/infoDetail?postId= */
	String infoDetail(String postId) {
		JsonObject p = st.post(State.parse(postId, -1));
		if (p == null) {
			return page("资讯不存在", "<p>该资讯不存在或已删除</p>\n");
		}
		StringBuilder links = new StringBuilder();
		if (p.has("attachments")) {
			for (JsonElement e : p.getAsJsonArray("attachments")) {
				links.append(a(WWW + "organizationRedirect.do?action=downloadHelpCenterAttachment&organizationId=" + org() + "&contentId=" + i(e, "id"),
						"附件：" + s(e, "filename")));
			}
		}
		links.append(a(jump(205, o("title", s(p, "title"), "desc", Exams.plain(s(p, "content")), "url",
				WWW + "wap/wangxiao/infoDetail?postId=" + i(p, "id"), "photoUrl", State.img(s(st.school, "logo")))), "分享本文"));
		links.append(a(jump(208, o("postId", String.valueOf(i(p, "id")), "title", s(p, "title"), "time", s(p, "publishTime").substring(0, 16))), "设置提醒"));
		int cat = i(p, "categoryId");
		links.append(a(jump(114, o("categoryId", String.valueOf(cat))), "更多同类资讯"));
		String body = "<p>" + esc(s(p, "publishTime")) + "</p>\n<div>" + s(p, "content") + "</div>\n" + section("相关操作", links.toString());
		return page(s(p, "title"), body);
	}

	/** wap/wangxiao/alarmclocklist?orgId= */
	String alarms() {
		StringBuilder sb = new StringBuilder();
		for (JsonElement e : st.data.getAsJsonArray("alarms")) {
			sb.append(a(jump(208, o("postId", s(e, "postId"), "title", s(e, "title"), "time", s(e, "time"))), "闹钟：" + s(e, "title") + " " + s(e, "time")));
		}
		return page("学霸闹钟", section("闹钟列表", sb.toString()));
	}

	/** wap/myLiveCourse?orgId= */
	String liveCourses() {
		StringBuilder sb = new StringBuilder();
		for (JsonObject c : st.courses.values()) {
			if (b(c, "live")) {
				sb.append(a(jump(112, o("courseId", String.valueOf(i(c, "id")))), "直播：" + s(c, "title")));
			}
		}
		return page("我的直播", section("直播课程", sb.toString()));
	}

	/** wap/wangxiao/topersonal?organizationId= — the header of the Me tab. */
	String personal(State.Account a) {
		StringBuilder sb = new StringBuilder();
		sb.append(a(jump(104, null), "学习记录"));
		sb.append(a(jump(201, null), "已购课程"));
		sb.append(a(jump(202, null), "我的班级"));
		sb.append(a(jump(204, null), "我的收藏"));
		sb.append(a(jump(108, null), "在线测试"));
		sb.append(a(jump(117, null), "公开课"));
		sb.append(a(jump(119, null), "我的直播"));
		sb.append(a(jump(206, null), "完善信息"));
		sb.append(a(jump(207, null), "设置"));
		String who = a == null ? "<p>未登录</p>\n" : "<p>" + esc(a.screenName) + "（" + esc(a.username) + "）</p>\n<p>已学课程 "
				+ a.history.size() + " 门，收藏 " + a.favorites.size() + " 门</p>\n";
		return page("个人中心", who + section("我的", sb.toString()));
	}

	/** wap/wangxiao/customTask?courseContentId=&type= (done=1 marks the task finished). */
	String customTask(State.Account a, String contentId, boolean done) {
		JsonObject l = st.lessons.get(State.parse(contentId, -1));
		if (l == null || i(l, "lessonType") != 9) {
			return page("任务不存在", "<p>该学习任务不存在</p>\n");
		}
		String status;
		if (a == null) {
			status = "<p>请先登录后完成任务</p>\n";
		} else {
			if (done) {
				st.studied(a, l, 0, true);
			}
			status = a.done.contains(i(l, "id")) ? "<p>任务已完成</p>\n"
					: "<ul>\n" + a(WWW + "wap/wangxiao/customTask?courseContentId=" + i(l, "id") + "&type=nc&done=1", "完成任务") + "</ul>\n";
		}
		String back = "<ul>\n" + a(jump(110, o("courseId", String.valueOf(st.lessonCourse.get(i(l, "id")))), "needFinish", true), "返回课程") + "</ul>\n";
		return page(s(l, "title"), "<p>" + esc(s(l, "text")) + "</p>\n" + status + back);
	}

	/** wap/wangxiao/lessonText?id= — a text lesson. */
	String lessonText(String id) {
		JsonObject l = st.lessons.get(State.parse(id, -1));
		if (l == null) {
			return page("课件不存在", "<p>该课件不存在</p>\n");
		}
		return page(s(l, "title"), "<div>" + s(l, "text") + "</div>\n");
	}

	/** wap/wangxiao/altPass — password recovery by mobile and code; success offers the re-login jump (118). */
	String altPass(Req r) {
		String mobile = r.get("mobile").trim();
		String code = r.get("verifyCode").trim();
		String pwd = r.get("password").trim();
		String form = "<form action=\"" + WWW + "wap/wangxiao/altPass\" method=\"get\">\n"
				+ "<p>手机号 <input name=\"mobile\" value=\"" + esc(mobile) + "\"></p>\n"
				+ "<p>验证码 <input name=\"verifyCode\"></p>\n<p>新密码 <input name=\"password\" type=\"password\"></p>\n"
				+ "<p><input type=\"submit\" value=\"确认修改\"></p>\n</form>\n";
		if (mobile.isEmpty()) {
			return page("找回密码", "<p>请输入注册手机号，获取验证码后设置新密码。</p>\n" + form);
		}
		String err = st.resetPassword(mobile, code, pwd);
		if (err != null) {
			return page("找回密码", "<p>" + esc(err) + "</p>\n" + form);
		}
		return page("密码修改成功", "<p>密码已修改，请使用新密码登录。</p>\n<ul>\n"
				+ a(jump(118, o("mobile", mobile, "password", pwd), "needFinish", true), "使用新密码登录") + "</ul>\n");
	}

	/** kecheng/detail_<id> — the web page of a course (the link the app shares). */
	String webCourse(int id) {
		JsonObject c = st.course(id);
		if (c == null) {
			return page("课程不存在", "<p>该课程不存在</p>\n");
		}
		return page(s(c, "title"), "<p>" + esc(s(c, "description")) + "</p>\n<ul>\n" + a(jump(110, o("courseId", String.valueOf(id))), "在应用中打开")
				+ "</ul>\n");
	}

	/** www.customer-school.example/... — the external pages link lessons point at. */
	String external(String path) {
		return page("拓展阅读", "<p>一元一次方程的历史：方程的思想最早见于《九章算术》。</p>\n<p>" + esc(path) + "</p>\n");
	}

	String loginPage() {
		return page("登录", "<p>请在应用中登录。</p>\n");
	}
}
