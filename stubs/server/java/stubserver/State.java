package stubserver;

import static stubserver.Out.arr;
import static stubserver.Out.fmt;
import static stubserver.Out.list;
import static stubserver.Out.o;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The backend's state: the catalogue read from data.json and what the app changes (sessions, favourites, questions,
 * answers, progress, profiles, feedback, orders, registrations). Every answer is computed from it. Callers hold the
 * lock of this object.
 */
final class State {

	static final String WWW = "http://www.edu-platform.example/";
	static final String MEDIA = WWW + "media/";

	final JsonObject data;
	final JsonObject school;
	final int schoolId;

	final Map<Integer, Account> accounts = new LinkedHashMap<>();
	final Map<Integer, JsonObject> courses = new LinkedHashMap<>();
	final Map<Integer, JsonObject> lessons = new LinkedHashMap<>();
	final Map<Integer, Integer> lessonCourse = new HashMap<>();
	final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
	final Map<Integer, JsonObject> newsCategories = new LinkedHashMap<>();
	final Map<Integer, JsonObject> news = new LinkedHashMap<>();
	final Map<Integer, JsonObject> teachers = new LinkedHashMap<>();
	final Map<Integer, JsonObject> papers = new LinkedHashMap<>();
	final Map<Integer, Question> questions = new LinkedHashMap<>();
	final Map<Integer, Record> records = new LinkedHashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<Integer, String> latestSession = new HashMap<>();
	final Map<String, String> orders = new LinkedHashMap<>();
	final List<JsonObject> feedback = new ArrayList<>();
	final Map<String, String> sentCodes = new HashMap<>();
	final Map<String, byte[]> uploads = new LinkedHashMap<>();

	private int nextId = 90001;

	static final class Account {
		int id;
		String username, password, screenName, mobile, photoUrl = "";
		JsonObject profile = new JsonObject();
		final Set<Integer> favorites = new LinkedHashSet<>();
		final Set<Integer> courses = new LinkedHashSet<>();
		/** courseId -> last study, most recent last */
		final LinkedHashMap<Integer, Hist> history = new LinkedHashMap<>();
		final Map<Integer, Integer> seconds = new HashMap<>();
		final Set<Integer> done = new LinkedHashSet<>();
	}

	static final class Hist {
		int courseId, contentId, studyTime;
		String endTime;
	}

	static final class Session {
		String token, masuss;
		int accountId;
	}

	static final class Question {
		int id, courseId, accountId;
		String content, postTime;
		final List<Reply> replies = new ArrayList<>();
	}

	static final class Reply {
		int id, accountId;
		String content, postTime;
	}

	static final class Record {
		int id, accountId, paperId, contentId;
		/** answerSlotId -> the student's answer */
		final Map<String, String> answers = new HashMap<>();
		boolean submitted;
		long startTime, submitTime;
	}

	State(JsonObject data) {
		this.data = data;
		school = data.getAsJsonObject("school");
		schoolId = school.get("id").getAsInt();
		for (JsonElement e : data.getAsJsonArray("categories")) {
			categories.put(i(e, "id"), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("newsCategories")) {
			newsCategories.put(i(e, "id"), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("news")) {
			news.put(i(e, "id"), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("teachers")) {
			teachers.put(i(e, "id"), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("papers")) {
			papers.put(i(e, "id"), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("courses")) {
			JsonObject c = e.getAsJsonObject();
			courses.put(i(c, "id"), c);
			if (c.has("lessons")) {
				for (JsonElement l : c.getAsJsonArray("lessons")) {
					lessons.put(i(l, "id"), l.getAsJsonObject());
					lessonCourse.put(i(l, "id"), i(c, "id"));
				}
			}
		}
		for (JsonElement e : data.getAsJsonArray("accounts")) {
			JsonObject a = e.getAsJsonObject();
			Account acc = new Account();
			acc.id = i(a, "id");
			acc.username = s(a, "username");
			acc.password = s(a, "password").toLowerCase(Locale.ROOT);
			acc.screenName = s(a, "screenName");
			acc.mobile = s(a, "mobile");
			acc.photoUrl = s(a, "photoUrl");
			if (a.has("profile")) {
				acc.profile = a.getAsJsonObject("profile").deepCopy();
			}
			ints(a, "favorites", acc.favorites);
			ints(a, "courses", acc.courses);
			if (a.has("history")) {
				JsonArray h = a.getAsJsonArray("history");
				// listed newest first; kept oldest first so that a study moves its course to the end
				for (int k = h.size() - 1; k >= 0; k--) {
					JsonObject x = h.get(k).getAsJsonObject();
					Hist hist = new Hist();
					hist.courseId = i(x, "courseId");
					hist.contentId = i(x, "contentId");
					hist.studyTime = i(x, "studyTime");
					hist.endTime = s(x, "endTime");
					acc.history.put(hist.courseId, hist);
					acc.seconds.merge(hist.contentId, hist.studyTime, Integer::sum);
				}
			}
			accounts.put(acc.id, acc);
		}
		for (JsonElement e : data.getAsJsonArray("questions")) {
			JsonObject x = e.getAsJsonObject();
			Question q = new Question();
			q.id = i(x, "id");
			q.courseId = i(x, "courseId");
			q.accountId = i(x, "accountId");
			q.content = s(x, "content");
			q.postTime = s(x, "postTime");
			for (JsonElement re : x.getAsJsonArray("replies")) {
				Reply r = new Reply();
				r.id = i(re, "id");
				r.accountId = i(re, "accountId");
				r.content = s(re, "content");
				r.postTime = s(re, "postTime");
				q.replies.add(r);
			}
			questions.put(q.id, q);
		}
		// every account gets one record per listed paper, numbered in data order from 50001
		int rid = 50001;
		for (Account acc : accounts.values()) {
			for (JsonObject paper : papers.values()) {
				if (!b(paper, "courseOnly")) {
					Record r = new Record();
					r.id = rid++;
					r.accountId = acc.id;
					r.paperId = i(paper, "id");
					records.put(r.id, r);
				}
			}
		}
	}

	// ------------------------------------------------------------------ small readers

	static String s(JsonElement o, String k) {
		JsonElement v = o.getAsJsonObject().get(k);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	static int i(JsonElement o, String k) {
		JsonElement v = o.getAsJsonObject().get(k);
		return v == null || v.isJsonNull() ? 0 : v.getAsInt();
	}

	static double d(JsonElement o, String k) {
		JsonElement v = o.getAsJsonObject().get(k);
		return v == null || v.isJsonNull() ? 0 : v.getAsDouble();
	}

	static boolean b(JsonElement o, String k) {
		JsonElement v = o.getAsJsonObject().get(k);
		return v != null && !v.isJsonNull() && v.getAsBoolean();
	}

	private static void ints(JsonObject o, String k, Set<Integer> into) {
		if (o.has(k)) {
			for (JsonElement e : o.getAsJsonArray(k)) {
				into.add(e.getAsInt());
			}
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	static String md5(String s) {
		try {
			byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, h));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static int parse(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	int newId() {
		return nextId++;
	}

	static String img(String name) {
		return MEDIA + "img/" + name;
	}

	// ------------------------------------------------------------------ sessions and accounts

	Account session(Req r) {
		if (r.cookie == null) {
			return null;
		}
		for (String part : r.cookie.split("[;,]")) {
			String c = part.trim();
			int eq = c.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String name = c.substring(0, eq).trim();
			if (name.equals("JSESSIONID") || name.equals("MASUSS")) {
				Session s = sessions.get(c.substring(eq + 1).trim());
				if (s != null) {
					return accounts.get(s.accountId);
				}
			}
		}
		return null;
	}

	private Session sessionOf(Req r) {
		if (r.cookie == null) {
			return null;
		}
		for (String part : r.cookie.split("[;,]")) {
			String c = part.trim();
			int eq = c.indexOf('=');
			if (eq > 0 && (c.startsWith("JSESSIONID") || c.startsWith("MASUSS"))) {
				Session s = sessions.get(c.substring(eq + 1).trim());
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}

	Account byName(String name) {
		for (Account a : accounts.values()) {
			if (a.username.equalsIgnoreCase(name) || (!a.mobile.isEmpty() && a.mobile.equals(name))) {
				return a;
			}
		}
		return null;
	}

	/** passport login/<ts>: j_username, j_password (MD5 hex). Sets JSESSIONID and MASUSS. */
	Out login(Req r) {
		Account a = byName(r.get("j_username").trim());
		String pwd = r.get("j_password").trim().toLowerCase(Locale.ROOT);
		if (a == null || !a.password.equals(pwd)) {
			return Out.json(o("success", false, "message", "用户名或密码错误", "alertMessage", ""));
		}
		Session s = new Session();
		s.token = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
		s.masuss = UUID.randomUUID().toString().replace("-", "");
		s.accountId = a.id;
		sessions.put(s.token, s);
		sessions.put(s.masuss, s);
		latestSession.put(a.id, s.token);
		Out out = Out.json(o("success", true, "id", a.id, "username", a.username, "screenName", a.screenName,
				"message", "", "alertMessage", ""));
		out.cookies.add("JSESSIONID=" + s.token + "; Path=/; Domain=.edu-platform.example; HttpOnly");
		out.cookies.add("MASUSS=" + s.masuss + "; Path=/; Domain=.edu-platform.example");
		return out;
	}

	/** check.do?action=checkIfOut: isOverdue without a live session, isOut when a later log-in took the account. */
	Out checkIfOut(Req r) {
		Session s = sessionOf(r);
		if (s == null) {
			return Out.json(o("success", true, "isOverdue", true, "isOut", false));
		}
		boolean out = !s.token.equals(latestSession.get(s.accountId));
		return Out.json(o("success", true, "isOverdue", false, "isOut", out));
	}

	Out userInfo(Account a) {
		if (a == null) {
			return Out.status(401, "notLogin");
		}
		int exams = 0;
		for (Record rec : records.values()) {
			if (rec.accountId == a.id && rec.contentId == 0) {
				exams++;
			}
		}
		return Out.json(o("success", true, "accountid", a.id, "username", a.username, "screenName", a.screenName,
				"photoUrl", a.photoUrl, "mobile", a.mobile, "courseCount", a.courses.size(), "favoriteCount", a.favorites.size(),
				"studyHistoryCount", a.history.size(), "examCount", exams));
	}

	Out netSchoolList(Req r, Account a) {
		Account who = a != null ? a : byName(r.get("username"));
		JsonArray l = new JsonArray();
		if (who != null) {
			l.add(o("id", schoolId, "logoUrl", img(s(school, "logo")), "companyName", s(school, "companyName")));
		}
		return Out.json(o("success", true, "isRecommend", false, "totalCount", l.size(), "result", list(l)));
	}

	/** The school whose id is asked for (the app reads a missing id as "not found"). */
	Out organization(String id) {
		if (!id.equals(String.valueOf(schoolId))) {
			return Out.fail("未找到该网校");
		}
		return Out.json(o("success", true, "id", schoolId, "organizationId", schoolId, "companyName", s(school, "companyName"),
				"logoUrl", img(s(school, "logo")), "description", s(school, "description"),
				"homeUrl", WWW + "wap/wangxiao/index?orgId=" + schoolId));
	}

	// ------------------------------------------------------------------ registration, cards, profile

	Out sendCode(Req r) {
		String mobile = r.any("mobile", "phone", "mobileNumber", "telephone");
		if (mobile.isEmpty()) {
			return Out.jsonp(r, o("success", false, "message", "请输入手机号"));
		}
		sentCodes.put(mobile, s(data, "smsCode"));
		return Out.jsonp(r, o("success", true, "message", "验证码已发送"));
	}

	/** register.do: a registration, or (with a card number) the binding of a trial card, which is refused. */
	Out register(Req r) {
		if (!r.any("cardNo", "cardPwd").isEmpty()) {
			return Out.jsonp(r, o("success", false, "message", "体验卡无效或已过期，无法绑定"));
		}
		String username = r.any("username", "userName", "loginName", "j_username").trim();
		String password = r.any("password", "pwd", "j_password").trim();
		String mobile = r.any("mobile", "phone", "mobileNumber", "telephone").trim();
		String code = r.any("verifyCode", "code", "mobileCode", "validateCode", "checkCode", "verificationCode").trim();
		if (username.isEmpty() && !mobile.isEmpty()) {
			username = mobile;
		}
		if (username.isEmpty() || password.isEmpty()) {
			return Out.jsonp(r, o("success", false, "message", "用户名和密码不能为空"));
		}
		if (byName(username) != null) {
			return Out.jsonp(r, o("success", false, "message", "用户名已存在"));
		}
		if (!mobile.isEmpty() && byName(mobile) != null) {
			return Out.jsonp(r, o("success", false, "message", "该手机号已注册"));
		}
		if (!code.isEmpty() && !code.equals(s(data, "smsCode"))) {
			return Out.jsonp(r, o("success", false, "message", "验证码错误"));
		}
		Account a = new Account();
		a.id = newId();
		a.username = username;
		a.password = password.matches("[0-9a-fA-F]{32}") ? password.toLowerCase(Locale.ROOT) : md5(password);
		a.screenName = r.any("screenName", "nickName", "realName");
		if (a.screenName.isEmpty()) {
			a.screenName = username;
		}
		a.mobile = mobile;
		if (!mobile.isEmpty()) {
			a.profile.addProperty("mobile", mobile);
		}
		accounts.put(a.id, a);
		return Out.jsonp(r, o("success", true, "message", "注册成功", "accountId", a.id, "id", a.id, "username", a.username));
	}

	/** newAccountChecker.do: the answer contains "true" only when the name is free. */
	Out checkName(Req r) {
		String name = r.any("username", "userName").trim();
		if (name.isEmpty() || byName(name) != null) {
			return Out.jsonp(r, o("success", false, "message", "用户名已存在"));
		}
		return Out.jsonp(r, o("success", true, "message", "用户名可用"));
	}

	/** useCard.do: trial cards are always refused. */
	Out checkCard(Req r) {
		String no = r.get("cardNo");
		for (JsonElement c : data.getAsJsonArray("trialCards")) {
			if (s(c, "cardNo").equalsIgnoreCase(no)) {
				return Out.json(o("success", false, "message", "该体验卡已过期"));
			}
		}
		return Out.json(o("success", false, "message", "体验卡卡号或密码错误"));
	}

	/** altPass: resets the password of the account with that mobile when the code matches. Null when it does. */
	String resetPassword(String mobile, String code, String password) {
		Account a = null;
		for (Account x : accounts.values()) {
			if (!x.mobile.isEmpty() && x.mobile.equals(mobile)) {
				a = x;
			}
		}
		if (a == null) {
			return "该手机号未注册";
		}
		if (!code.equals(s(data, "smsCode"))) {
			return "验证码错误";
		}
		if (password.length() < 6) {
			return "新密码至少6位";
		}
		a.password = md5(password);
		return null;
	}

	Out perfectInfo(Req r, Account a) {
		Account who = a;
		if (who == null) {
			who = accounts.get(parse(r.get("userId"), -1));
		}
		if (who == null) {
			return Out.fail("notLogin");
		}
		JsonArray l = new JsonArray();
		boolean complete = true;
		for (JsonElement f : data.getAsJsonArray("profileFields")) {
			String key = s(f, "key");
			boolean image = b(f, "imageType");
			String value = who.profile.has(key) ? who.profile.get(key).getAsString() : "";
			if ("1".equals(s(f, "status")) && value.isEmpty()) {
				complete = false;
			}
			l.add(o("key", key, "name", s(f, "name"), "status", s(f, "status"), "imageType", image,
					"value", image ? "" : value, "imageUrl", image ? value : ""));
		}
		return Out.json(o("success", true, "hasInfo", complete, "infos", list(l)));
	}

	Out saveProfile(Req r, Account a) {
		if (a == null) {
			return Out.fail("notLogin");
		}
		String info = r.get("info").trim();
		if (!info.startsWith("{")) {
			info = Req.decode(info);
		}
		try {
			JsonObject j = JsonParser.parseString(info).getAsJsonObject();
			if (j.has("mobile") && !j.get("mobile").isJsonNull()) {
				Account other = byName(j.get("mobile").getAsString());
				if (other != null && other != a) {
					return Out.fail("该手机号已被其他账号使用");
				}
			}
			for (Map.Entry<String, JsonElement> e : j.entrySet()) {
				String v = e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
				a.profile.addProperty(e.getKey(), v);
				if (e.getKey().equals("mobile") && !v.isEmpty()) {
					a.mobile = v;
				}
			}
		} catch (Exception e) {
			return Out.fail("资料格式错误");
		}
		return Out.ok();
	}

	Out degreeOrAge(boolean degree) {
		JsonArray l = data.getAsJsonArray(degree ? "degrees" : "ages").deepCopy();
		return Out.json(o("success", true, degree ? "degree" : "age", list(l)));
	}

	Out regions(String parentId, boolean province) {
		JsonArray l = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("regions")) {
			if (s(e, "parentId").equals(province ? "0" : parentId)) {
				l.add(o("id", s(e, "id"), "parentId", s(e, "parentId"), "name", s(e, "name"), "createTime", "2016-01-01 00:00:00"));
			}
		}
		return Out.json(o("success", true, province ? "province" : "city", list(l)));
	}

	Out upload(Req r, Account a, boolean asPhoto) {
		if (a == null && asPhoto) {
			return Out.fail("notLogin");
		}
		if (r.file == null || r.file.length == 0) {
			return Out.fail("没有收到文件");
		}
		String name = "upload/" + newId() + ".png";
		uploads.put(name, r.file);
		String url = MEDIA + name;
		if (asPhoto) {
			a.photoUrl = url;
		}
		return Out.json(o("success", true, "message", "上传成功", "photoPath", url, "url", url, "path", url));
	}

	Out feedback(Req r, Account a) {
		String content = r.get("content").trim();
		if (content.isEmpty()) {
			return Out.fail("反馈内容不能为空");
		}
		feedback.add(o("accountId", a == null ? 0 : a.id, "content", content, "pageUrl", r.get("pageUrl"), "time", now()));
		return Out.ok();
	}

	// ------------------------------------------------------------------ catalogue

	JsonObject course(int id) {
		return courses.get(id);
	}

	static boolean isPackage(JsonObject c) {
		String t = s(c, "courseType");
		return !t.equals("course") && !t.equals("normal");
	}

	boolean owns(Account a, JsonObject c) {
		return a != null && a.courses.contains(i(c, "id")) && d(c, "price") == 0;
	}

	/** Free courses (price 0) play for everyone logged in; no account owns a paid one. */
	boolean canRead(Account a, JsonObject c) {
		return d(c, "price") == 0 || owns(a, c);
	}

	List<Integer> subtree(Map<Integer, JsonObject> cats, int root) {
		List<Integer> out = new ArrayList<>();
		out.add(root);
		for (int k = 0; k < out.size(); k++) {
			for (JsonObject c : cats.values()) {
				if (i(c, "parentId") == out.get(k)) {
					out.add(i(c, "id"));
				}
			}
		}
		return out;
	}

	List<JsonObject> children(Map<Integer, JsonObject> cats, int parent) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : cats.values()) {
			if (i(c, "parentId") == parent) {
				out.add(c);
			}
		}
		return out;
	}

	int contentCount(JsonObject c) {
		if (c.has("children")) {
			return c.getAsJsonArray("children").size();
		}
		int n = 0;
		if (c.has("lessons")) {
			for (JsonElement l : c.getAsJsonArray("lessons")) {
				if (i(l, "lessonType") != -1) {
					n++;
				}
			}
		}
		return n;
	}

	String teacherNames(JsonObject c) {
		StringBuilder sb = new StringBuilder();
		if (c.has("teacherIds")) {
			for (JsonElement t : c.getAsJsonArray("teacherIds")) {
				JsonObject te = teachers.get(t.getAsInt());
				if (te != null) {
					sb.append(sb.length() > 0 ? "、" : "").append(s(te, "name"));
				}
			}
		}
		return sb.toString();
	}

	static String photo(JsonObject c) {
		return img("course_" + i(c, "id") + ".png");
	}

	/** One row of a course list (search results, recommendations). */
	JsonObject brief(JsonObject c) {
		return o("serviceId", String.valueOf(i(c, "id")), "id", i(c, "id"), "title", s(c, "title"), "courseType", s(c, "courseType"),
				"price", fmt(d(c, "price")), "currentPrice", fmt(d(c, "currentPrice")), "coursePhotoUrl", photo(c), "photoUrl", photo(c),
				"contentCount", contentCount(c), "studyTimes", i(c, "studyTimes"), "createTime", c.get("createTime").getAsLong(),
				"teacherName", teacherNames(c), "description", s(c, "description"), "categoryId", i(c, "categoryId"));
	}

	/** org/app/course/list: search, categoryId, serviceType, sort (time/play/free/price), dir, chargeType=3, start, limit. */
	Out search(Req r) {
		String kw = r.get("search").trim().toLowerCase(Locale.ROOT);
		String type = r.get("serviceType").trim();
		String sort = r.get("sort").trim();
		boolean desc = "desc".equalsIgnoreCase(r.get("dir"));
		boolean free = "free".equals(sort) || "3".equals(r.get("chargeType"));
		int cat = parse(r.get("categoryId"), 0);
		List<Integer> cats = cat > 0 ? subtree(categories, cat) : null;
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject c : courses.values()) {
			String ct = s(c, "courseType");
			boolean typeOk;
			if (type.isEmpty() || type.equals("course")) {
				typeOk = !isPackage(c);
			} else if (type.equals("allpackage")) {
				typeOk = isPackage(c);
			} else {
				typeOk = ct.equals(type);
			}
			if (!typeOk || (cats != null && !cats.contains(i(c, "categoryId"))) || (free && d(c, "price") != 0)) {
				continue;
			}
			if (!kw.isEmpty()) {
				String hay = (s(c, "title") + " " + s(c, "description") + " " + c.get("tags") + " " + teacherNames(c)).toLowerCase(Locale.ROOT);
				if (!hay.contains(kw)) {
					continue;
				}
			}
			found.add(c);
		}
		Comparator<JsonObject> cmp = null;
		if (sort.equals("time")) {
			cmp = Comparator.comparingLong(c -> c.get("createTime").getAsLong());
		} else if (sort.equals("play")) {
			cmp = Comparator.comparingInt(c -> i(c, "studyTimes"));
		} else if (sort.equals("price")) {
			cmp = Comparator.comparingDouble(c -> d(c, "currentPrice"));
		}
		if (cmp != null) {
			found.sort(desc ? cmp.reversed() : cmp);
		} else if (desc) {
			Collections.reverse(found);
		}
		JsonArray l = new JsonArray();
		page(found, r).forEach(c -> l.add(brief(c)));
		return Out.json(o("success", true, "totalCount", found.size(), "asServiceCategoryDTOs", list(l)));
	}

	static <T> List<T> page(List<T> all, Req r) {
		int start = Math.max(0, r.getInt("start", 0));
		int limit = r.getInt("limit", 10);
		if (limit <= 0) {
			limit = 10;
		}
		if (start >= all.size()) {
			return new ArrayList<>();
		}
		return all.subList(start, Math.min(all.size(), start + limit));
	}

	/** org/app/course/getCategory: the children of categoryId (top level when empty). */
	Out category(Req r) {
		int parent = parse(r.get("categoryId"), 0);
		JsonArray l = new JsonArray();
		for (JsonObject c : children(categories, parent)) {
			l.add(o("id", String.valueOf(i(c, "id")), "categoryName", s(c, "name"), "isOnLine", true,
					"hasChild", !children(categories, i(c, "id")).isEmpty(), "parentId", parent));
		}
		return Out.json(o("success", true, "category", list(l)));
	}

	JsonObject catRow(Map<Integer, JsonObject> cats, JsonObject c) {
		return o("id", String.valueOf(i(c, "id")), "categoryName", s(c, "name"), "hasChild", !children(cats, i(c, "id")).isEmpty());
	}

	/** FirstFloor: {"result":{"list":[{id,categoryName,hasChild}]}} of the top categories. */
	Out topCategories(Map<Integer, JsonObject> cats) {
		JsonArray l = new JsonArray();
		for (JsonObject c : children(cats, 0)) {
			l.add(catRow(cats, c));
		}
		return Out.json(o("success", true, "result", list(l)));
	}

	/** OtherFSubCategory: {"success":true,"dtos":{"list":[{id,categoryName,hasChild,children:{list}}]}}. */
	Out childCategories(Map<Integer, JsonObject> cats, int parent) {
		JsonArray l = new JsonArray();
		for (JsonObject c : children(cats, parent)) {
			JsonArray kids = new JsonArray();
			for (JsonObject k : children(cats, i(c, "id"))) {
				kids.add(catRow(cats, k));
			}
			JsonObject row = catRow(cats, c);
			row.add("children", list(kids));
			l.add(row);
		}
		return Out.json(o("success", true, "dtos", list(l)));
	}

	/** SearchGuessLike: result.list[0] the course categories, [1] the guessed courses. */
	Out guessLike() {
		JsonArray cats = new JsonArray();
		for (JsonObject c : children(categories, 0)) {
			cats.add(o("categoryId", String.valueOf(i(c, "id")), "categoryName", s(c, "name"), "photoUrl", img("category_" + i(c, "id") + ".png"),
					"hasChild", !children(categories, i(c, "id")).isEmpty()));
		}
		JsonArray guess = new JsonArray();
		for (JsonElement id : data.getAsJsonArray("guessLike")) {
			JsonObject c = course(id.getAsInt());
			guess.add(o("serviceId", String.valueOf(i(c, "id")), "id", String.valueOf(i(c, "id")), "title", s(c, "title"), "photoUrl", photo(c),
					"price", fmt(d(c, "price"))));
		}
		return Out.json(o("success", true, "result", list(arr(list(cats), list(guess)))));
	}

	/** SearchFindClass: result.list[0] the class categories, [1] the recommended classes. */
	Out findClass() {
		JsonArray cats = new JsonArray();
		for (JsonObject c : children(categories, 0)) {
			cats.add(o("categoryId", String.valueOf(i(c, "id")), "categoryName", s(c, "name"), "photoUrl", img("category_" + i(c, "id") + ".png")));
		}
		JsonArray classes = new JsonArray();
		for (JsonElement id : data.getAsJsonArray("recommendClasses")) {
			JsonObject c = course(id.getAsInt());
			classes.add(o("id", String.valueOf(i(c, "id")), "serviceId", String.valueOf(i(c, "id")), "title", s(c, "title"), "photoUrl", photo(c),
					"price", fmt(d(c, "price"))));
		}
		return Out.json(o("success", true, "result", list(arr(list(cats), list(classes)))));
	}

	Out hotKeys() {
		JsonArray l = new JsonArray();
		for (JsonElement k : data.getAsJsonArray("hotKeywords")) {
			l.add(o("keywords", k.getAsString()));
		}
		return Out.json(o("success", true, "keywordList", list(l)));
	}

	Out searchTab() {
		return Out.json(o("success", true, "result", list(arr(o("showCourseGrade", "0", "orgId", schoolId)))));
	}

	// ------------------------------------------------------------------ course detail and study

	int progress(Account a, JsonObject lesson) {
		if (a == null) {
			return 0;
		}
		int id = i(lesson, "id");
		if (a.done.contains(id)) {
			return 100;
		}
		int len = i(lesson, "length");
		int sec = a.seconds.getOrDefault(id, 0);
		if (len <= 0) {
			return sec > 0 ? 100 : 0;
		}
		return Math.min(100, sec * 100 / len);
	}

	Record courseTest(Account a, int contentId, boolean create) {
		for (Record r : records.values()) {
			if (r.accountId == a.id && r.contentId == contentId) {
				return r;
			}
		}
		if (!create) {
			return null;
		}
		Record r = new Record();
		r.id = newId();
		r.accountId = a.id;
		r.contentId = contentId;
		r.paperId = i(lessons.get(contentId), "paperId");
		records.put(r.id, r);
		return r;
	}

	/** mobile course.do?action=getCourseDetail (and studyCenter showCustomCourseList for a presell item). */
	Out courseDetail(int id, Account a) {
		JsonObject c = course(id);
		if (c == null) {
			return Out.fail("课程不存在");
		}
		boolean canRead = canRead(a, c);
		int comments = 0;
		for (Question q : questions.values()) {
			if (q.courseId == id) {
				comments++;
			}
		}
		int total = 0;
		if (c.has("lessons")) {
			for (JsonElement l : c.getAsJsonArray("lessons")) {
				total += i(l, "length");
			}
		}
		JsonObject overview = o("id", String.valueOf(id), "courseTitle", s(c, "title"), "owner", teacherNames(c),
				"photoUrl", photo(c), "coursePhotoUrl", photo(c), "largeCoursePhoto", img("course_" + id + "_large.png"),
				"createTime", c.get("createTime").getAsLong(), "courseType", s(c, "courseType"), "totalLength", String.valueOf(total),
				"studyTimes", String.valueOf(i(c, "studyTimes")), "commentCnt", String.valueOf(comments), "canRead", canRead,
				"price", d(c, "currentPrice"), "currentPrice", d(c, "price"), "isExternalLink", false, "isFree", d(c, "price") == 0,
				"downloadEnabled", b(c, "downloadEnabled"));
		JsonArray topics = c.has("topics") ? c.getAsJsonArray("topics") : new JsonArray();
		JsonObject desc = o("FTopicTitle", topics.size() > 0 ? topics.get(0).getAsString() : "",
				"STopicTitle", topics.size() > 1 ? topics.get(1).getAsString() : "",
				"TTopicTitle", topics.size() > 2 ? topics.get(2).getAsString() : "", "description", s(c, "description"));
		JsonArray teacherList = new JsonArray();
		if (c.has("teacherIds")) {
			for (JsonElement t : c.getAsJsonArray("teacherIds")) {
				JsonObject te = teachers.get(t.getAsInt());
				teacherList.add(o("name", s(te, "name"), "description", s(te, "description"), "teacherPhotoPath", img(s(te, "photo"))));
			}
		}
		JsonObject out = o("success", true, "organizationId", String.valueOf(schoolId), "organizationName", s(school, "companyName"),
				"organizationLogo", img(s(school, "logo")), "collected", a != null && a.favorites.contains(id),
				"courseCount", contentCount(c), "overviewInfo", overview, "descriptionInfo", desc, "teacherList", list(teacherList),
				"tags", list(c.has("tags") ? c.getAsJsonArray("tags").deepCopy() : new JsonArray()));
		if (c.has("children")) {
			JsonArray kids = new JsonArray();
			for (JsonElement k : c.getAsJsonArray("children")) {
				JsonObject kc = course(k.getAsInt());
				kids.add(o("id", String.valueOf(i(kc, "id")), "courseTitle", s(kc, "title"), "description", s(kc, "description"),
						"photoUrl", photo(kc), "snapShotId", "", "courseContentCount", contentCount(kc)));
			}
			out.add("childrenCourseList", list(kids));
		}
		JsonArray contents = new JsonArray();
		if (c.has("lessons")) {
			for (JsonElement le : c.getAsJsonArray("lessons")) {
				JsonObject l = le.getAsJsonObject();
				int type = i(l, "lessonType");
				JsonObject row = o("id", i(l, "id"), "contentTitle", s(l, "title"), "lessonType", type, "contentType", s(l, "contentType"),
						"level", type == -1 ? 1 : 2, "lesson", type != -1, "parentId", i(l, "parentId"), "studyProgress", progress(a, l),
						"timesLeft", l.has("timesLeft") ? i(l, "timesLeft") : -1, "url", lessonUrl(l), "canSkipTest", true);
				if (type == 1 || type == 2) {
					row.addProperty("convertStatus", "done_success");
				}
				if (type == 7 || type == 8) {
					JsonObject paper = papers.get(i(l, "paperId"));
					row.addProperty("paperId", String.valueOf(i(l, "paperId")));
					row.addProperty("paperName", s(paper, "name"));
					row.addProperty("paperHasQuestion", "true");
					Record rec = a == null ? null : courseTest(a, i(l, "id"), false);
					row.addProperty("examStatus", rec != null && rec.submitted ? "submit" : "norecord");
					if (rec != null) {
						row.addProperty("examRecordId", rec.id);
						row.addProperty("courseTestRecordId", rec.id);
					}
				}
				contents.add(row);
			}
		}
		out.add("courseContentList", list(contents));
		if (c.has("faceClass")) {
			out.add("faceClassInfo", c.getAsJsonObject("faceClass").deepCopy());
		}
		return Out.json(out);
	}

	static String lessonUrl(JsonObject l) {
		switch (i(l, "lessonType")) {
		case 1:
			return MEDIA + "flv/" + i(l, "id") + ".mp4";
		case 2:
			return MEDIA + "pdf/" + i(l, "id") + ".pdf";
		case 5:
			return WWW + "wap/wangxiao/lessonText?id=" + i(l, "id");
		case 6:
			return s(l, "url");
		default:
			return "";
		}
	}

	/** The lesson a request names, and whether the account may study it. */
	private JsonObject lessonFor(Req r, String... keys) {
		for (String k : keys) {
			JsonObject l = lessons.get(parse(r.get(k), -1));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/** course.do?action=statistic: the per-play entitlement check. */
	Out statistic(Req r, Account a) {
		if (a == null) {
			return Out.fail("notLogin");
		}
		JsonObject l = lessonFor(r, "id");
		if (l == null) {
			return Out.fail("课件不存在");
		}
		JsonObject c = course(lessonCourse.get(i(l, "id")));
		if (!canRead(a, c)) {
			return Out.fail("您还没有购买该课程，请购买后观看");
		}
		a.courses.add(i(c, "id"));
		String uuid = UUID.randomUUID().toString();
		return Out.json(o("success", true, "message", "success", "uuid", uuid, "path", String.valueOf(i(l, "id")),
				"showPlayLogo", true, "playLogoPath", img(s(school, "logo")), "playLogoLocation", 1,
				"showMarquee", true, "marqueeFontSize", 14, "marqueeColor", "#FFFFFF", "timesLeft", l.has("timesLeft") ? i(l, "timesLeft") : -1));
	}

	/** course.do?action=videoUrlForAsApp (and getVideoUrlForOfflineDownload): the media file of a lesson. */
	Out videoUrl(Req r, Account a) {
		if (a == null) {
			return Out.fail("notLogin");
		}
		JsonObject l = lessonFor(r, "id", "courseId", "coursewareId", "courseContentId", "contentId");
		if (l == null) {
			return Out.fail("课件不存在");
		}
		JsonObject c = course(lessonCourse.get(i(l, "id")));
		if (!canRead(a, c)) {
			return Out.fail("您还没有购买该课程，请购买后观看");
		}
		int type = i(l, "lessonType");
		if (type != 1 && type != 2) {
			return Out.fail("该课件不支持在手机上播放");
		}
		String url = lessonUrl(l);
		// the offline copy comes from the download address, which the media host sends at a phone network's pace
		String path = "getVideoUrlForOfflineDownload".equals(r.get("action")) ? url + "?download=1" : url;
		return Out.json(o("success", true, "path", path, "url", path, "fileSize", type == 1 ? Media.VIDEO_SIZE : Media.pdf(i(l, "id")).length,
				"fileName", url.substring(url.lastIndexOf('/') + 1), "title", s(l, "title")));
	}

	/** course.do?action=batchDeductCourseAuthority&authoritiesToDeduct=[{courseContentId,timesToDeduct}] */
	Out deduct(Req r, Account a) {
		if (a == null) {
			return Out.fail("notLogin");
		}
		JsonArray l = new JsonArray();
		try {
			for (JsonElement e : JsonParser.parseString(r.get("authoritiesToDeduct")).getAsJsonArray()) {
				JsonObject lesson = lessons.get(i(e, "courseContentId"));
				if (lesson != null) {
					l.add(o("courseContentId", String.valueOf(i(lesson, "id")), "timesLeft", lesson.has("timesLeft") ? i(lesson, "timesLeft") : -1));
				}
			}
		} catch (Exception e) {
			return Out.fail("参数错误");
		}
		return Out.json(o("success", true, "deductOperList", list(l)));
	}

	void studied(Account a, JsonObject lesson, int seconds, boolean done) {
		int id = i(lesson, "id");
		if (seconds > 0) {
			a.seconds.merge(id, seconds, Integer::sum);
		}
		if (done) {
			a.done.add(id);
		}
		int courseId = lessonCourse.get(id);
		Hist h = a.history.remove(courseId);
		if (h == null) {
			h = new Hist();
			h.courseId = courseId;
		}
		h.contentId = id;
		h.studyTime += Math.max(0, seconds);
		h.endTime = now();
		a.history.put(courseId, h);
		if (canRead(a, course(courseId))) {
			a.courses.add(courseId);
		}
	}

	/** studyProgressForClient.do?result=[{id,type,uuid,studyTime,isPdf}] */
	Out studyProgress(Req r, Account a) {
		if (a == null) {
			return Out.fail("notLogin");
		}
		try {
			for (JsonElement e : JsonParser.parseString(r.get("result")).getAsJsonArray()) {
				JsonObject lesson = lessons.get(parse(s(e, "id"), -1));
				if (lesson != null) {
					studied(a, lesson, parse(s(e, "studyTime"), 0), "true".equals(s(e, "isPdf")));
				}
			}
		} catch (Exception e) {
			return Out.fail("参数错误");
		}
		return Out.ok();
	}

	/** ajax/course/study/studyCourseContentOfTextOrLink?id=&type=: opening a text, link or task lesson. */
	Out studyTextOrLink(Req r, Account a) {
		if (a == null) {
			return Out.fail("notLogin");
		}
		JsonObject l = lessonFor(r, "id");
		if (l == null) {
			return Out.fail("课件不存在");
		}
		studied(a, l, 0, true);
		return Out.ok();
	}

	Out studyHistory(Req r, Account a) {
		if (a == null) {
			return Out.fail("notLogin");
		}
		List<Hist> all = new ArrayList<>(a.history.values());
		Collections.reverse(all);
		JsonArray l = new JsonArray();
		for (Hist h : page(all, r)) {
			JsonObject c = course(h.courseId);
			JsonObject lesson = lessons.get(h.contentId);
			int sum = 0, n = 0;
			for (JsonElement le : c.getAsJsonArray("lessons")) {
				if (i(le, "lessonType") != -1) {
					sum += progress(a, le.getAsJsonObject());
					n++;
				}
			}
			l.add(o("title", s(c, "title"), "courseType", s(c, "courseType"), "itemId", h.courseId, "endTime", h.endTime,
					"studyTimeLength", String.valueOf(h.studyTime), "courseContentName", lesson == null ? "" : s(lesson, "title"),
					"percent", n == 0 ? 0 : (double) Math.round(sum * 10.0 / n) / 10, "largeCoursePhoto", img("course_" + h.courseId + "_large.png"),
					"courseContentCount", String.valueOf(n), "hasPercent", true));
		}
		return Out.json(o("success", true, "totalCount", all.size(), "result", list(l)));
	}

	/** {watched lessons, lessons} of a course for an account. */
	private int[] watched(Account a, JsonObject c) {
		int watched = 0, total = 0;
		if (c.has("lessons")) {
			for (JsonElement le : c.getAsJsonArray("lessons")) {
				if (i(le, "lessonType") != -1) {
					total++;
					if (progress(a, le.getAsJsonObject()) > 0) {
						watched++;
					}
				}
			}
		} else {
			total = contentCount(c);
		}
		return new int[] {watched, total};
	}

	/**
	 * optionalCourseList / optionalClassList: the account's courses or classes (Myclass rows); type=1 those still
	 * being studied, type=2 those finished (every lesson opened).
	 */
	Out myCourses(Req r, Account a, boolean classes) {
		if (a == null) {
			return Out.fail("notLogin");
		}
		String type = r.get("type");
		List<JsonObject> all = new ArrayList<>();
		for (int id : a.courses) {
			JsonObject c = course(id);
			if (c == null || isPackage(c) != classes) {
				continue;
			}
			int[] w = watched(a, c);
			boolean finished = w[1] > 0 && w[0] == w[1];
			if (("1".equals(type) && finished) || ("2".equals(type) && !finished)) {
				continue;
			}
			all.add(c);
		}
		JsonArray l = new JsonArray();
		for (JsonObject c : page(all, r)) {
			int[] w = watched(a, c);
			Hist h = a.history.get(i(c, "id"));
			l.add(o("courseId", i(c, "id"), "courseTitle", s(c, "title"), "coursePhotoUrl", photo(c), "courseContentCount", w[1],
					"watchCourseContentCount", w[0], "coursePrice", d(c, "currentPrice"), "courseSnapshotInfoId", 0,
					"studyProgress", w[1] == 0 ? "0" : String.valueOf(w[0] * 100 / w[1]), "courseType", isPackage(c) ? s(c, "courseType") : "normal",
					"dateLastStudy", h == null ? "" : h.endTime));
		}
		return Out.json(o("success", true, "totalCount", all.size(), "result", list(l)));
	}

	/** ajax/account/course/customCourseList: the opened courses (CustomerCourseInfo rows), by categoryId when given. */
	Out customCourses(Req r, Account a) {
		if (a == null) {
			return Out.fail("notLogin");
		}
		int cat = parse(r.get("categoryId"), 0);
		List<Integer> cats = cat > 0 ? subtree(categories, cat) : null;
		List<JsonObject> all = new ArrayList<>();
		for (int id : a.courses) {
			JsonObject c = course(id);
			if (c != null && (cats == null || cats.contains(i(c, "categoryId")))) {
				all.add(c);
			}
		}
		JsonArray l = new JsonArray();
		for (JsonObject c : page(all, r)) {
			int sum = 0, n = 0;
			if (c.has("lessons")) {
				for (JsonElement le : c.getAsJsonArray("lessons")) {
					if (i(le, "lessonType") != -1) {
						sum += progress(a, le.getAsJsonObject());
						n++;
					}
				}
			}
			l.add(o("courseId", i(c, "id"), "courseTitle", s(c, "title"), "courseType", s(c, "courseType"), "coursePhoto", photo(c),
					"studyProgress", n == 0 ? 0 : sum / n));
		}
		return Out.json(o("success", true, "totalCount", all.size(), "result", list(l)));
	}

	/** studyCenter.do?action=getAllCustomCourseCategoryInfo: category rows (categoryId, categoryName, hasChildren). */
	Out customCategories(Req r) {
		int parent = parse(r.get("categoryId"), 0);
		JsonArray l = new JsonArray();
		for (JsonObject c : children(categories, parent)) {
			l.add(o("categoryId", String.valueOf(i(c, "id")), "categoryName", s(c, "name"), "hasChildren", !children(categories, i(c, "id")).isEmpty()));
		}
		return Out.json(o("success", true, "result", list(l)));
	}

	// ------------------------------------------------------------------ favourites

	Out changeFavorite(Req r, Account a, boolean add) {
		if (a == null) {
			return Out.fail("notLogin");
		}
		int id = parse(r.get("id"), -1);
		if (id < 0 || course(id) == null) {
			return Out.fail("courseId is not number");
		}
		if (add) {
			if (!a.favorites.add(id)) {
				return Out.fail("您已经收藏了！");
			}
		} else if (!a.favorites.remove(id)) {
			return Out.fail("您已经取消过了");
		}
		return Out.ok();
	}

	/** The favourites list names course types by code (FavoriteInfo.serviceType). */
	static final Map<String, String> SERVICE_TYPES = Map.of("course", "cs", "normal", "cs", "package", "pk", "presell_package", "ps",
			"faceteach", "ftc");

	Out favorites(Req r, Account a) {
		if (a == null) {
			return Out.fail("notLogin");
		}
		List<Integer> ids = new ArrayList<>(a.favorites);
		Collections.reverse(ids);
		JsonArray l = new JsonArray();
		for (int id : page(ids, r)) {
			JsonObject c = course(id);
			l.add(o("id", id, "courseId", id, "courseName", s(c, "title"), "organizationName", s(school, "companyName"),
					"providerName", teacherNames(c), "courseDescription", s(c, "description"), "coursePhoto", photo(c),
					"serviceType", SERVICE_TYPES.get(s(c, "courseType")), "coursePrice", d(c, "currentPrice"), "courseContentCount", contentCount(c)));
		}
		return Out.json(o("success", true, "totalCount", ids.size(), "result", list(l)));
	}

	// ------------------------------------------------------------------ questions and replies

	String nameOf(int accountId) {
		Account a = accounts.get(accountId);
		return a == null ? "" : a.username;
	}

	String screenOf(int accountId) {
		Account a = accounts.get(accountId);
		return a == null ? "" : a.screenName;
	}

	String photoOf(int accountId) {
		Account a = accounts.get(accountId);
		return a == null || a.photoUrl.isEmpty() ? img("avatar.png") : a.photoUrl;
	}

	Out comments(Req r, Account a) {
		int courseId = parse(r.get("courseId"), -1);
		JsonObject c = course(courseId);
		if (c == null) {
			return Out.fail("课程不存在");
		}
		List<Question> all = new ArrayList<>();
		for (Question q : questions.values()) {
			if (q.courseId == courseId) {
				all.add(q);
			}
		}
		Collections.reverse(all);
		JsonArray l = new JsonArray();
		for (Question q : page(all, r)) {
			JsonArray replies = new JsonArray();
			for (Reply re : q.replies) {
				replies.add(o("id", re.id, "content", re.content, "screenName", screenOf(re.accountId), "userName", nameOf(re.accountId),
						"photoUrl", photoOf(re.accountId), "postTime", re.postTime, "respondentId", re.accountId,
						"canDelete", a != null && a.id == re.accountId));
			}
			l.add(o("id", q.id, "itemId", q.id, "itemType", "question", "content", q.content, "source", "android", "courseId", courseId,
					"courseTitle", s(c, "title"), "courseType", s(c, "courseType"), "postTime", q.postTime,
					"onlineQAUserId", q.accountId, "onlineQAUserName", nameOf(q.accountId), "onlineQAUserScreenName", screenOf(q.accountId),
					"photoUrl", photoOf(q.accountId), "canDelete", a != null && a.id == q.accountId, "canResponse", a != null,
					"responseDTOList", list(replies)));
		}
		return Out.json(o("success", true, "totalCount", all.size(), "result", list(l)));
	}

	Out saveQuestion(Req r, Account a) {
		if (a == null) {
			return Out.fail("请先登录");
		}
		int courseId = parse(r.get("courseId"), -1);
		String content = r.get("content").trim();
		if (course(courseId) == null) {
			return Out.fail("课程不存在");
		}
		if (content.isEmpty()) {
			return Out.fail("内容不能为空");
		}
		Question q = new Question();
		q.id = newId();
		q.courseId = courseId;
		q.accountId = a.id;
		q.content = content;
		q.postTime = now();
		questions.put(q.id, q);
		return Out.json(o("success", true, "result", o("id", q.id, "content", q.content, "questionerName", a.username,
				"questionerScreenName", a.screenName, "questionerPhoroUrl", photoOf(a.id), "issueTime", q.postTime,
				"myQuestion", true, "canResponse", true)));
	}

	Out reply(Req r, Account a) {
		if (a == null) {
			return Out.fail("请先登录");
		}
		Question q = questions.get(parse(r.get("questionId"), -1));
		String answer = r.get("answer").trim();
		if (q == null) {
			return Out.fail("该提问已删除");
		}
		if (answer.isEmpty()) {
			return Out.fail("内容不能为空");
		}
		Reply re = new Reply();
		re.id = newId();
		re.accountId = a.id;
		re.content = answer;
		re.postTime = now();
		q.replies.add(re);
		JsonArray l = new JsonArray();
		for (Reply x : q.replies) {
			l.add(o("id", x.id, "answer", x.content, "screenName", screenOf(x.accountId), "userName", nameOf(x.accountId),
					"answerTime", x.postTime, "canOperate", x.accountId == a.id));
		}
		return Out.json(o("success", true, "result", o("id", q.id, "answerList", list(l))));
	}

	Out deleteQuestion(Req r, Account a) {
		if (a == null) {
			return Out.fail("请先登录");
		}
		Question q = questions.get(parse(r.get("questionId"), -1));
		if (q == null) {
			return Out.fail("该提问已删除");
		}
		if (q.accountId != a.id) {
			return Out.fail("只能删除自己的提问");
		}
		questions.remove(q.id);
		return Out.ok();
	}

	Out deleteReply(Req r, Account a) {
		if (a == null) {
			return Out.fail("请先登录");
		}
		Question q = questions.get(parse(r.get("questionId"), -1));
		int id = parse(r.get("answerId"), -1);
		if (q != null) {
			for (Reply re : q.replies) {
				if (re.id == id) {
					if (re.accountId != a.id) {
						return Out.fail("只能删除自己的回复");
					}
					q.replies.remove(re);
					return Out.ok();
				}
			}
		}
		return Out.fail("该回复已删除");
	}

	// ------------------------------------------------------------------ payment (never paid)

	Out balance(Account a) {
		if (a == null) {
			return Out.fail("notLogin");
		}
		return Out.json(o("success", true, "balance", 0.0, "orgBalance", 0.0));
	}

	Out pay(Req r, Account a) {
		if (a == null) {
			return Out.fail("notLogin");
		}
		JsonObject c = course(parse(r.get("goodsId"), -1));
		if (c == null) {
			return Out.fail("课程不存在");
		}
		if (d(c, "price") == 0) {
			return Out.fail("免费课程无需购买");
		}
		return Out.fail("余额不足");
	}

	/** mobilepay/payInfo: an order that stays unpaid. */
	Out payInfo(Req r, Account a) {
		if (a == null) {
			return Out.fail("notLogin");
		}
		JsonObject c = course(parse(r.get("goodsId"), -1));
		if (c == null) {
			return Out.fail("课程不存在");
		}
		if (d(c, "price") == 0) {
			return Out.fail("免费课程无需购买");
		}
		String invoice = "INV" + newId();
		orders.put(invoice, "WAIT_PAY");
		String fee = fmt(d(c, "currentPrice"));
		String payInfo;
		if ("WX".equals(r.get("payChannel"))) {
			payInfo = Out.GSON.toJson(o("partnerid", "1900000109", "appid", "wx0000000000000000", "prepayid", "wx" + invoice,
					"noncestr", invoice, "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", md5(invoice)));
		} else {
			payInfo = "partner=\"2088000000000000\"&out_trade_no=\"" + invoice + "\"&subject=\"" + s(c, "title") + "\"&total_fee=\"" + fee
					+ "\"&sign=\"" + md5(invoice) + "\"";
		}
		return Out.json(o("success", true, "invoiceId", invoice, "payInfo", payInfo));
	}

	Out checkOrder(Req r) {
		String state = orders.get(r.get("invoiceId"));
		return Out.json(o("success", state != null, "message", state == null ? "CLOSE" : state));
	}

	// ------------------------------------------------------------------ news

	JsonObject post(int id) {
		return news.get(id);
	}

	List<JsonObject> posts(int categoryId) {
		List<Integer> cats = categoryId > 0 ? subtree(newsCategories, categoryId) : null;
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : news.values()) {
			if (cats == null || cats.contains(i(p, "categoryId"))) {
				out.add(p);
			}
		}
		out.sort(Comparator.comparing((JsonObject p) -> s(p, "publishTime")).reversed());
		return out;
	}

	Out newsList(Req r) {
		List<JsonObject> all = posts(parse(r.get("categoryId"), 0));
		JsonArray l = new JsonArray();
		for (JsonObject p : page(all, r)) {
			l.add(o("id", String.valueOf(i(p, "id")), "titleName", s(p, "title"), "publishTime", s(p, "publishTime"), "markRed", b(p, "markRed"),
					"hasPhoto", p.has("photo"), "photoUrl", p.has("photo") ? img(s(p, "photo")) : ""));
		}
		return Out.json(o("success", true, "totalCount", all.size(), "orgPostDTOs", list(l)));
	}

	Out newsDetail(Req r) {
		JsonObject p = post(parse(r.get("postId"), -1));
		if (p == null) {
			return Out.json(o("success", false, "message", "该资讯不存在或已删除"));
		}
		JsonArray att = new JsonArray();
		if (p.has("attachments")) {
			for (JsonElement e : p.getAsJsonArray("attachments")) {
				att.add(o("id", String.valueOf(i(e, "id")), "filename", s(e, "filename")));
			}
		}
		long secs;
		try {
			secs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(s(p, "publishTime")).getTime() / 1000;
		} catch (Exception e) {
			secs = 0;
		}
		return Out.json(o("success", true, "message", "", "post", o("id", String.valueOf(i(p, "id")), "title", s(p, "title"),
				"markRed", b(p, "markRed"), "appShowTime", String.valueOf(secs), "content", s(p, "content"), "attachmentDtos", list(att))));
	}

	// ------------------------------------------------------------------ app-level odds and ends

	String updateXml() {
		JsonObject u = data.getAsJsonObject("update");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n  <version>" + i(u, "version") + "</version>\n  <versionName>"
				+ s(u, "versionName") + "</versionName>\n  <url>http://stat.vendor.example/client/android/netschool/" + s(u, "apkName")
				+ "</url>\n  <apkName>" + s(u, "apkName") + "</apkName>\n  <updateContent>" + s(u, "updateContent")
				+ "</updateContent>\n</update>\n";
	}

	Out idcParams() {
		JsonArray l = data.getAsJsonArray("idc").deepCopy();
		return Out.json(o("success", true, "id", 1, "recIdcUrl", l.size() > 0 ? s(l.get(0), "idcUrl") : "", "result", list(l)));
	}

	Out soVersion(Req r) {
		double have;
		try {
			have = Double.parseDouble(r.get("version"));
		} catch (Exception e) {
			have = 0;
		}
		// code 0 would offer a download; no newer library is served
		return Out.json(o("success", true, "code", 1, "version", have, "lastVersion", String.valueOf(d(data, "soVersion")), "url", ""));
	}
}
