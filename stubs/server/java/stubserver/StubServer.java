/*
 * Serves canned HTTP replies from in-memory State built from a JSON file, which is found through
 * the stubserver.data property, then stubs/server/data.json in the working directory or a parent,
 * then the class path. An HttpServer listens on a free loopback port behind Front, which is given
 * the requested port. Each request becomes a Req and is routed while holding the State lock, by
 * host and then by path and action, to State, Exams, Pages or the media and attachment handlers. A
 * null result becomes a 404 and an exception becomes a 500. For a 200 reply that is neither JSON
 * nor text, a "bytes=" Range header cuts out that slice and sends it as a 206. Replies to requests
 * with a download parameter are written in 8192-byte chunks, one every 200 ms.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app's backend hosts (*.edu-platform.example, stat.app.example, stat.vendor.example,
 * www.customer-school.example), reached through the JVM's proxy settings. Requests are answered by host, path and
 * the action parameter from the in-memory state seeded from stubs/server/data.json.
 */
public class StubServer {

	private final HttpServer server;
	private final ExecutorService pool;
	private final State state;
	private final Exams exams;
	private final Pages pages;
	private final Front front;

	private StubServer(int port, JsonObject data) throws IOException {
		state = new State(data);
		exams = new Exams(state);
		pages = new Pages(state);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::serve);
		server.start();
		front = new Front(port, server.getAddress().getPort());
	}

	/** Starts the backend on port (0 = a free one), seeded from data.json. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port, loadData());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return front.port();
	}

	public void stop() {
		front.stop();
		server.stop(0);
		pool.shutdownNow();
		try {
			pool.awaitTermination(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Prints the port on its first line and keeps serving. */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		StubServer s = start(port);
		System.out.println(s.port());
		System.out.flush();
	}

	/**
	 * The data file: -Dstubserver.data=PATH, else stubs/server/data.json under the working directory or one of its
	 * parents, else the class-path resource stubserver/data.json.
	 */
	static JsonObject loadData() throws IOException {
		String prop = System.getProperty("stubserver.data");
		if (prop != null && !prop.isEmpty()) {
			return read(new File(prop));
		}
		for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File f = new File(dir, "stubs/server/data.json");
			if (f.isFile()) {
				return read(f);
			}
		}
		try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json")) {
			if (in != null) {
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		}
		throw new IOException("stubs/server/data.json not found (working directory " + new File("").getAbsolutePath() + ")");
	}

	private static JsonObject read(File f) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private void serve(HttpExchange ex) throws IOException {
		Out out;
		Req r = null;
		try {
			r = new Req(ex);
			synchronized (state) {
				out = route(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = Out.status(500, "error: " + e);
		}
		if (out == null) {
			out = Out.status(404, "not found");
		}
		byte[] body = out.body;
		int code = out.code;
		ex.getResponseHeaders().set("Content-Type", out.type);
		for (String c : out.cookies) {
			ex.getResponseHeaders().add(SET_COOKIE, c);
		}
		if (out.disposition != null) {
			ex.getResponseHeaders().set("Content-Disposition", out.disposition);
		}
		if (code == 200 && r != null && r.range != null && r.range.startsWith("bytes=") && !out.type.startsWith("application/json")
				&& !out.type.startsWith("text/")) {
			// "bytes=FROM-" or "bytes=FROM-TO": the part asked for, as a 206
			String[] fromTo = r.range.substring(6).split("-", 2);
			try {
				int from = Integer.parseInt(fromTo[0].trim());
				int to = fromTo.length > 1 && !fromTo[1].trim().isEmpty() ? Integer.parseInt(fromTo[1].trim()) : body.length - 1;
				to = Math.min(to, body.length - 1);
				if (from <= to) {
					byte[] part = new byte[to - from + 1];
					System.arraycopy(body, from, part, 0, part.length);
					ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
					body = part;
					code = 206;
				}
			} catch (NumberFormatException e) {
				// an unreadable range gets the whole file
			}
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				if (r != null && !r.get("download").isEmpty()) {
					pace(os, body);
				} else {
					os.write(body);
				}
			}
		}
		ex.close();
	}

	/** A download address's file, sent at 40 KB/s (a 200 KB lesson video takes 5 s), so a download can be paused. */
	private static void pace(OutputStream os, byte[] body) {
		try {
			for (int i = 0; i < body.length; i += 8192) {
				os.write(body, i, Math.min(8192, body.length - i));
				os.flush();
				Thread.sleep(200);
			}
		} catch (IOException e) {
			// the app stopped the download (pause) and closed the connection
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * "Set-Cookie" as the wire must spell it. The JDK server writes header names as "Set-cookie" (first letter upper,
	 * the rest lower), and the app looks the header up case-sensitively. U+0143 is left alone by that normalisation and
	 * goes out as its low byte, 'C' (JDK 17). JDKs whose server checks header characters on output
	 * (sun.net.httpserver.Utils.checkHeader) would refuse it; there the name goes out normalised.
	 */
	private static final String SET_COOKIE = checksHeaders() ? "Set-Cookie" : "Set-\u0143ookie";

	private static boolean checksHeaders() {
		try {
			for (java.lang.reflect.Method m : Class.forName("sun.net.httpserver.Utils").getDeclaredMethods()) {
				if (m.getName().equals("checkHeader")) {
					return true;
				}
			}
		} catch (Throwable e) {
			// no such class: the JDK 17 server, which writes names as given
		}
		return false;
	}

	private Out route(Req r) {
		String host = r.host;
		String path = r.path;
		String action = r.get("action");
		State.Account me = state.session(r);
		if (path.startsWith("/latex/math")) {
			return new Out(200, "image/png", Media.png("latex:" + r.get("latex")));
		}
		if (host.startsWith("passport.")) {
			if (path.startsWith("/login/") || path.equals("/login")) {
				return state.login(r);
			}
			if (path.equals("/check.do") && action.equals("checkIfOut")) {
				return state.checkIfOut(r);
			}
			return null;
		}
		if (host.startsWith("stat.")) {
			if (path.endsWith("/update.xml")) {
				return Out.xml(state.updateXml());
			}
			if (path.startsWith("/client/android/netschool/")) {
				Out o = new Out(200, "application/vnd.android.package-archive", Media.apk(path.substring(path.lastIndexOf('/') + 1)));
				return o;
			}
			return null;
		}
		if (host.equals("www.customer-school.example")) {
			return Out.html(pages.external(path));
		}
		if (host.startsWith("mobile.")) {
			return mobile(r, path, action, me);
		}
		if (path.startsWith("/exam/")) {
			return exam(r, path.substring(5), action, me);
		}
		return www(r, path, action, me);
	}

	private Out mobile(Req r, String path, String action, State.Account me) {
		switch (path + "?" + action) {
		case "/studyCenter.do?getStudyCenterTotalCount":
			return state.userInfo(me);
		case "/studyCenter.do?getAllCustomCourseCategoryInfo":
			return state.customCategories(r);
		case "/myFavorite.do?listFavoritesOfOrganization":
			return state.favorites(r, me);
		case "/changeFavorite.do?addCourseToFavourite":
			return state.changeFavorite(r, me, true);
		case "/changeFavorite.do?deleteCourseFromFavourite":
			return state.changeFavorite(r, me, false);
		case "/studyHistory.do?getStudyHistory":
			return state.studyHistory(r, me);
		case "/course.do?getCourseDetail":
			return state.courseDetail(State.parse(r.get("courseId"), -1), me);
		case "/course.do?batchDeductCourseAuthority":
			return state.deduct(r, me);
		case "/orgWebSchool.do?saveRegisterInfo":
			return state.saveProfile(r, me);
		case "/orgWebSchool.do?getDegree":
			return state.degreeOrAge(true);
		case "/orgWebSchool.do?getAge":
			return state.degreeOrAge(false);
		case "/orgWebSchool.do?toRegisterInfo":
			return state.perfectInfo(r, me);
		case "/orgWebSchool.do?getOrgHomePageInfo":
			return state.organization(r.get("orgId"));
		case "/orgWebSchool.do?guessLikeOfCourse":
			return state.guessLike();
		case "/orgWebSchool.do?getPackageOfLike":
			return state.findClass();
		case "/orgWebSchool.do?searchForApp":
			return state.newsList(r);
		case "/orgWebSchool.do?getDetailForApp":
			return state.newsDetail(r);
		case "/orgWebSchool.do?getClassAndCourseControlInfo":
			return state.searchTab();
		default:
			return null;
		}
	}

	private Out exam(Req r, String path, String action, State.Account me) {
		switch (path + "?" + action) {
		case "/appExamPaper.do?getExamRecordList":
			return exams.recordList(r, me);
		case "/appExamPaper.do?getExamPaper":
			return exams.paperFor(r, me);
		case "/appExamPaper.do?analyseQuestion":
			return exams.answer(r, me);
		case "/appExamPaper.do?submitPaper":
			return exams.submit(r, me);
		case "/appExamPaper.do?updateInfoForAppTest":
			return exams.start(r, me);
		case "/appExamPaper.do?getResultAnalysis":
			return exams.result(r, me);
		case "/appExamPaper.do?getPaperAnalysis":
			return exams.analysis(r, me);
		case "/appExamPaper.do?getExamPaperDetail":
			return exams.detail(r, me);
		case "/examPaper.do?findPaperForApp":
			return exams.practicePapers();
		case "/examPaper.do?findQuestionsWithOutAuth":
			return exams.questionsWithoutAuth(r);
		case "/communityapi.do?uploadAnswerPicture":
			return state.upload(r, me, false);
		default:
			return null;
		}
	}

	private Out www(Req r, String path, String action, State.Account me) {
		if (path.startsWith("/media/")) {
			return media(path.substring(7), me);
		}
		if (path.startsWith("/kecheng/detail_")) {
			return Out.html(pages.webCourse(State.parse(path.substring(16), -1)));
		}
		switch (path) {
		case "/mobile/listMyOrganization":
			return state.netSchoolList(r, me);
		case "/register.do":
			return state.register(r);
		case "/newAccountChecker.do":
			return state.checkName(r);
		case "/useCard.do":
			return state.checkCard(r);
		case "/ajax/account/course/customCourseList":
			return state.customCourses(r, me);
		case "/ajax/account/course/optionalClassList":
			return state.myCourses(r, me, true);
		case "/ajax/account/course/optionalCourseList":
			return state.myCourses(r, me, false);
		case "/ajax/course/study/studyCourseContentOfTextOrLink":
			return state.studyTextOrLink(r, me);
		case "/seekFeedback.do":
			return state.feedback(r, me);
		case "/mobilepay/pay":
			return state.pay(r, me);
		case "/mobilepay/payInfo":
			return state.payInfo(r, me);
		case "/mobilepay/balance":
			return state.balance(me);
		case "/mobilepay/checkOrder":
			return state.checkOrder(r);
		case "/onlineQA.do":
			return state.comments(r, me);
		case "/taskTrigger.do":
		case "/appStatistic.do":
			return Out.ok();
		case "/studyProgressForClient.do":
			return state.studyProgress(r, me);
		case "/myExamAndTest.do":
			return exams.beginTest(r, me);
		case "/idcParams.do":
			return state.idcParams();
		case "/clientVersion.do":
			return state.soVersion(r);
		case "/wap/getProvince":
			return state.regions("0", true);
		case "/wap/getCity":
			return state.regions(r.get("parentId"), false);
		case "/org/app/course/getKeyWords":
			return state.hotKeys();
		case "/org/app/course/list":
			return state.search(r);
		case "/org/app/course/getTopCategoryList":
			return state.topCategories(state.categories);
		case "/org/app/course/getChildCategory":
			return state.childCategories(state.categories, State.parse(r.get("categoryId"), 0));
		case "/org/app/course/getCategory":
			return state.category(r);
		case "/orgpost/getHelpCenterTitleTop":
			return state.topCategories(state.newsCategories);
		case "/orgpost/getHelpCenterTitleList":
			return state.childCategories(state.newsCategories, State.parse(r.get("titleId"), 0));
		case "/organizationRedirect.do":
			return attachment(r);
		case "/login.do":
			return Out.html(pages.loginPage());
		case "/wap/wangxiao/uploadRegisterPic":
			return state.upload(r, me, false);
		case "/wap/wangxiao/index":
			return Out.html(pages.home());
		case "/wap/wangxiao/courseindex":
			return Out.html(pages.courseIndex());
		case "/wap/wangxiao/information":
			return Out.html(pages.information());
		case "/wap/wangxiao/infolist":
			return Out.html(pages.infoList(r.get("titleId")));
		case "/wap/wangxiao/infoDetail":
			return Out.html(pages.infoDetail(r.get("postId")));
		case "/wap/wangxiao/alarmclocklist":
			return Out.html(pages.alarms());
		case "/wap/myLiveCourse":
			return Out.html(pages.liveCourses());
		case "/wap/wangxiao/topersonal":
			return Out.html(pages.personal(me));
		case "/wap/wangxiao/customTask":
			return Out.html(pages.customTask(me, r.get("courseContentId"), "1".equals(r.get("done"))));
		case "/wap/wangxiao/lessonText":
			return Out.html(pages.lessonText(r.get("id")));
		case "/wap/wangxiao/altPass":
			return Out.html(pages.altPass(r));
		default:
			break;
		}
		switch (path + "?" + action) {
		case "/course.do?videoUrlForAsApp":
		case "/course.do?getVideoUrlForOfflineDownload":
			return state.videoUrl(r, me);
		case "/course.do?statistic":
			return state.statistic(r, me);
		case "/course.do?checkIfExistShareContent":
			return Out.json(Out.o("success", true, "hasShareContent", false, "message", ""));
		case "/course.do?getTestDuringCourse":
			return exams.testDuringCourse(r);
		case "/question.do?reply":
			return state.reply(r, me);
		case "/question.do?saveQuestion":
			return state.saveQuestion(r, me);
		case "/question.do?deleteQuestion":
			return state.deleteQuestion(r, me);
		case "/question.do?deleteReply":
			return state.deleteReply(r, me);
		case "/studyCenter.do?showCustomCourseList":
			return state.courseDetail(State.parse(r.get("ccgId"), -1), me);
		case "/account.do?uploadPhoto":
			return state.upload(r, me, true);
		case "/account.do?getMobileVerificationCode":
			return state.sendCode(r);
		case "/orgWebSchool.do?getOrganizationByTwodimensional":
			return state.organization(r.get("organizationId"));
		default:
			return null;
		}
	}

	/** media/img/NAME.png, media/flv/ID.mp4, media/pdf/ID.pdf, media/upload/N.png; lessons of paid courses need the course. */
	private Out media(String name, State.Account me) {
		if (name.startsWith("upload/")) {
			byte[] b = state.uploads.get(name);
			return b == null ? null : new Out(200, "image/png", b);
		}
		if (name.startsWith("img/")) {
			return new Out(200, "image/png", Media.png(name));
		}
		boolean video = name.startsWith("flv/") && name.endsWith(".mp4");
		boolean pdf = name.startsWith("pdf/") && name.endsWith(".pdf");
		if (!video && !pdf) {
			return null;
		}
		int id = State.parse(name.substring(4, name.length() - 4), -1);
		JsonObject lesson = state.lessons.get(id);
		if (lesson == null || State.i(lesson, "lessonType") != (video ? 1 : 2)) {
			return null;
		}
		if (!state.canRead(me, state.course(state.lessonCourse.get(id)))) {
			return Out.status(403, "forbidden");
		}
		return video ? new Out(200, "video/mp4", Media.video(id)) : new Out(200, "application/pdf", Media.pdf(id));
	}

	private Out attachment(Req r) {
		int id = State.parse(r.get("contentId"), -1);
		for (JsonObject p : state.news.values()) {
			if (p.has("attachments")) {
				for (com.google.gson.JsonElement e : p.getAsJsonArray("attachments")) {
					if (State.i(e, "id") == id) {
						Out o = new Out(200, "application/pdf", Media.pdf(id));
						o.disposition = "attachment; filename*=UTF-8''" + URLEncoder.encode(State.s(e, "filename"), StandardCharsets.UTF_8).replace("+", "%20");
						return o;
					}
				}
			}
		}
		return null;
	}

}
