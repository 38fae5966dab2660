package stubserver;

import static stubserver.Out.list;
import static stubserver.Out.o;
import static stubserver.State.b;
import static stubserver.State.d;
import static stubserver.State.i;
import static stubserver.State.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Papers, answer records and scoring. Question types as the app numbers them: 1 single choice, 2 multiple choice,
 * 3 true/false, 4 fill in the blanks, 6 cloze. A choice answer is the comma-separated zero-based option indexes.
 * Answer slot ids are questionId*10+1.., option ids slotId*10+0..
 */
final class Exams {

	private final State st;

	Exams(State st) {
		this.st = st;
	}

	static final String[] TYPE_NAMES = {"", "单选题", "多选题", "判断题", "填空题", "问答题", "完形填空", "综合题"};

	private Out fail(String m) {
		return Out.fail(m);
	}

	/** The record a request names, if it belongs to the account. */
	private State.Record record(Req r, State.Account a) {
		State.Record rec = st.records.get(State.parse(r.get("recordId"), -1));
		if (rec == null || a == null || rec.accountId != a.id) {
			return null;
		}
		return rec;
	}

	private JsonObject paper(State.Record rec) {
		return st.papers.get(rec.paperId);
	}

	static String norm(String answer) {
		TreeSet<Integer> set = new TreeSet<>();
		for (String p : answer.split(",")) {
			try {
				set.add(Integer.parseInt(p.trim()));
			} catch (NumberFormatException e) {
				// empty or -1 parts carry no choice
			}
		}
		set.remove(-1);
		StringBuilder sb = new StringBuilder();
		for (int x : set) {
			sb.append(sb.length() > 0 ? "," : "").append(x);
		}
		return sb.toString();
	}

	static int slotId(JsonObject q, int k) {
		return i(q, "id") * 10 + 1 + k;
	}

	/** {scored, right (1/0), answered (1/0)} of one question. */
	double[] score(JsonObject q, int type, State.Record rec) {
		double score = d(q, "score");
		if (type == 1 || type == 2 || type == 3) {
			String stu = rec.answers.get(String.valueOf(slotId(q, 0)));
			if (stu == null || norm(stu).isEmpty()) {
				return new double[] {0, 0, 0};
			}
			boolean right = norm(stu).equals(norm(s(q, "answer")));
			return new double[] {right ? score : 0, right ? 1 : 0, 1};
		}
		JsonArray parts = q.getAsJsonArray(type == 4 ? "blanks" : "slots");
		int good = 0;
		boolean answered = false;
		for (int k = 0; k < parts.size(); k++) {
			String stu = rec.answers.get(String.valueOf(slotId(q, k)));
			if (stu == null || stu.trim().isEmpty()) {
				continue;
			}
			answered = true;
			String want = type == 4 ? parts.get(k).getAsString() : s(parts.get(k), "answer");
			if (type == 4 ? stu.trim().equalsIgnoreCase(want.trim()) : norm(stu).equals(norm(want))) {
				good++;
			}
		}
		boolean right = good == parts.size();
		return new double[] {parts.size() == 0 ? 0 : score * good / parts.size(), right ? 1 : 0, answered ? 1 : 0};
	}

	private JsonArray options(int slotId, JsonArray opts) {
		JsonArray l = new JsonArray();
		for (int n = 0; n < opts.size(); n++) {
			l.add(o("id", String.valueOf(slotId * 10 + n), "content", opts.get(n).getAsString(), "rank", n, "answerSoltId", slotId));
		}
		return l;
	}

	/** The paper as getExamPaper/getPaperAnalysis answer it; answers and analysis only when reveal. */
	JsonObject paperJson(State.Record rec, boolean reveal, boolean onlyWrong) {
		JsonObject paper = paper(rec);
		JsonArray sections = new JsonArray();
		JsonArray secs = paper.getAsJsonArray("sections");
		for (int k = 0; k < secs.size(); k++) {
			JsonObject sec = secs.get(k).getAsJsonObject();
			int type = i(sec, "type");
			int sectionId = rec.paperId * 10 + k + 1;
			JsonArray qs = new JsonArray();
			double total = 0;
			JsonArray questions = sec.getAsJsonArray("questions");
			for (int n = 0; n < questions.size(); n++) {
				JsonObject q = questions.get(n).getAsJsonObject();
				double[] sc = score(q, type, rec);
				total += d(q, "score");
				if (onlyWrong && sc[1] == 1) {
					continue;
				}
				boolean right = sc[1] == 1 && (rec.submitted || reveal);
				JsonArray slots = new JsonArray();
				if (type == 1 || type == 2 || type == 3) {
					int id = slotId(q, 0);
					String stu = rec.answers.getOrDefault(String.valueOf(id), "");
					slots.add(o("id", String.valueOf(id), "rank", 1, "questionId", i(q, "id"), "questionType", type,
							"objectiveAnswer", reveal ? s(q, "answer") : "", "stuObjectiveAnswer", norm(stu), "isRight", right,
							"subjectiveAnswer", "", "stuSubjectiveAnswer", "", "analysis", reveal ? s(q, "analysis") : "",
							"optionList", list(options(id, q.getAsJsonArray("options")))));
				} else if (type == 4) {
					JsonArray blanks = q.getAsJsonArray("blanks");
					for (int b = 0; b < blanks.size(); b++) {
						int id = slotId(q, b);
						String stu = rec.answers.getOrDefault(String.valueOf(id), "");
						slots.add(o("id", String.valueOf(id), "rank", b + 1, "questionId", i(q, "id"), "questionType", type,
								"objectiveAnswer", "", "stuObjectiveAnswer", "", "subjectiveAnswer", reveal ? blanks.get(b).getAsString() : "",
								"stuSubjectiveAnswer", stu, "isRight", (rec.submitted || reveal) && stu.trim().equalsIgnoreCase(blanks.get(b).getAsString().trim()),
								"analysis", "", "optionList", list(new JsonArray())));
					}
				} else {
					JsonArray cl = q.getAsJsonArray("slots");
					for (int b = 0; b < cl.size(); b++) {
						int id = slotId(q, b);
						JsonObject slot = cl.get(b).getAsJsonObject();
						String stu = rec.answers.getOrDefault(String.valueOf(id), "");
						slots.add(o("id", String.valueOf(id), "rank", b + 1, "questionId", i(q, "id"), "questionType", type,
								"objectiveAnswer", reveal ? s(slot, "answer") : "", "stuObjectiveAnswer", norm(stu),
								"isRight", (rec.submitted || reveal) && !norm(stu).isEmpty() && norm(stu).equals(norm(s(slot, "answer"))),
								"subjectiveAnswer", "", "stuSubjectiveAnswer", "", "analysis", reveal ? s(q, "analysis") : "",
								"optionList", list(options(id, slot.getAsJsonArray("options")))));
					}
				}
				qs.add(o("id", i(q, "id"), "content", s(q, "content"), "audioUrl", "", "videoUrl", "", "rank", n + 1,
						"examTopicId", sectionId, "examTopicQuestionId", 100000 + i(q, "id"), "collected", false, "score", d(q, "score"),
						"type", String.valueOf(type), "isRight", right, "analysis", reveal ? s(q, "analysis") : "",
						"answerSlotList", list(slots)));
			}
			if (qs.size() > 0) {
				sections.add(o("id", String.valueOf(sectionId), "name", s(sec, "name"), "type", String.valueOf(type), "rank", k + 1,
						"totalScore", total, "quesitonCount", questions.size(), "lessChooseScore", 0, "description", "",
						"questionList", list(qs)));
			}
		}
		return o("success", true, "id", String.valueOf(rec.id), "examPaperNamId", String.valueOf(rec.paperId),
				"examPaperName", s(paper, "name"), "accountId", String.valueOf(rec.accountId), "examLength", i(paper, "examLength"),
				"autoSubmit", b(paper, "autoSubmit"), "startTime", String.valueOf(rec.startTime), "showMarquee", false,
				"marqueeColor", "#FF0000", "marqueeFontSize", 14, "showPlayLogo", false, "playLogoPath", "", "playLogoLocation", 1,
				"result", list(sections));
	}

	/** appExamPaper.do?action=getExamRecordList: examPaperType true = practice papers, else exams by examPaperStatus. */
	Out recordList(Req r, State.Account a) {
		if (a == null) {
			return fail("notLogin");
		}
		boolean exercise = "true".equals(r.get("examPaperType"));
		String status = r.get("examPaperStatus");
		for (JsonObject paper : st.papers.values()) {
			boolean has = false;
			for (State.Record rec : st.records.values()) {
				has |= rec.accountId == a.id && rec.paperId == i(paper, "id") && rec.contentId == 0;
			}
			if (!has && !b(paper, "courseOnly")) {
				State.Record rec = new State.Record();
				rec.id = st.newId();
				rec.accountId = a.id;
				rec.paperId = i(paper, "id");
				st.records.put(rec.id, rec);
			}
		}
		List<State.Record> all = new ArrayList<>();
		for (State.Record rec : st.records.values()) {
			JsonObject paper = paper(rec);
			if (rec.accountId != a.id || rec.contentId != 0 || b(paper, "exercise") != exercise) {
				continue;
			}
			if ("unsubmit".equals(status) && rec.submitted || "unscore".equals(status)) {
				// every question is marked on submission, so nothing waits for scoring
				continue;
			}
			all.add(rec);
		}
		JsonArray l = new JsonArray();
		for (State.Record rec : State.page(all, r)) {
			JsonObject paper = paper(rec);
			l.add(o("examPaperId", String.valueOf(rec.paperId), "examPaperName", s(paper, "name"), "examRecordId", rec.id,
					"isNew", rec.submitted ? "false" : "true", "submitTime", rec.submitted ? fmtTime(rec.submitTime) : "",
					"openTime", s(paper, "openTime"), "distTime", s(paper, "openTime"), "examStatus", rec.submitted ? "score" : "unsubmit",
					"orgName", s(st.school, "companyName"), "fromType", "org", "pictureUrl", State.img("paper_" + rec.paperId + ".png")));
		}
		return Out.json(o("success", true, "totalCount", all.size(), "result", list(l)));
	}

	static String fmtTime(long ms) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date(ms));
	}

	/** appExamPaper.do?action=getExamPaperDetail&recordId= (the ExamDetails entity). */
	Out detail(Req r, State.Account a) {
		State.Record rec = record(r, a);
		if (rec == null) {
			return Out.json(o("success", false, "status", "", "message", a == null ? "notLogin" : "试卷不存在"));
		}
		JsonObject paper = paper(rec);
		int[] count = new int[8];
		double[] score = new double[8];
		int questions = 0;
		double total = 0;
		for (JsonElement se : paper.getAsJsonArray("sections")) {
			int type = i(se, "type");
			for (JsonElement q : se.getAsJsonObject().getAsJsonArray("questions")) {
				count[type]++;
				score[type] += d(q, "score");
				questions++;
				total += d(q, "score");
			}
		}
		JsonObject res = o("id", rec.paperId, "name", s(paper, "name"), "description", s(paper, "description"), "totalScore", total,
				"examLength", i(paper, "examLength"), "examTime", i(paper, "examLength"), "autoSubmit", b(paper, "autoSubmit"),
				"type", b(paper, "exercise") ? 1 : 2, "enabled", true, "isSold", false, "randomSort", false, "price", 0,
				"orgName", s(st.school, "companyName"), "questionCount", questions, "createTime", o("time", 1464710400000L),
				"choiceCount", count[1], "choiceScore", score[1], "multichoiceCount", count[2], "multichoiceScore", score[2],
				"truefalseCount", count[3], "truefalseScore", score[3], "blankCount", count[4], "blankScore", score[4],
				"questionanswerCount", count[5], "questionanswerScore", score[5], "clozeCount", count[6], "clozeScore", score[6],
				"complexCount", count[7], "complexScore", score[7]);
		return Out.json(o("success", true, "status", rec.submitted ? "submit" : "norecord", "id", rec.id, "result", res));
	}

	/** appExamPaper.do?action=updateInfoForAppTest: a practice paper starts afresh. */
	Out start(Req r, State.Account a) {
		State.Record rec = record(r, a);
		if (rec == null) {
			return fail(a == null ? "notLogin" : "试卷不存在");
		}
		if (b(paper(rec), "exercise")) {
			rec.answers.clear();
			rec.submitted = false;
			rec.startTime = System.currentTimeMillis();
		}
		return Out.ok();
	}

	/** appExamPaper.do?action=getExamPaper */
	Out paperFor(Req r, State.Account a) {
		State.Record rec = record(r, a);
		if (rec == null) {
			return fail(a == null ? "notLogin" : "试卷不存在");
		}
		boolean exercise = b(paper(rec), "exercise");
		if (!exercise && rec.submitted) {
			return fail("您已经提交过该试卷，不能再次作答");
		}
		if (rec.startTime == 0) {
			rec.startTime = System.currentTimeMillis();
		}
		return Out.json(paperJson(rec, exercise, false));
	}

	/** appExamPaper.do?action=analyseQuestion: studentAnswer={"questionList":[{answerList:[{answerSlotId,answer}]}]} */
	Out answer(Req r, State.Account a) {
		State.Record rec = record(r, a);
		if (rec == null) {
			return fail(a == null ? "notLogin" : "试卷不存在");
		}
		if (rec.submitted && !b(paper(rec), "exercise")) {
			return fail("试卷已提交");
		}
		try {
			JsonObject j = JsonParser.parseString(r.get("studentAnswer")).getAsJsonObject();
			for (JsonElement q : j.getAsJsonArray("questionList")) {
				for (JsonElement ans : q.getAsJsonObject().getAsJsonArray("answerList")) {
					JsonObject x = ans.getAsJsonObject();
					if (x.has("answerSlotId")) {
						rec.answers.put(s(x, "answerSlotId"), s(x, "answer"));
					}
				}
			}
		} catch (Exception e) {
			return fail("答案格式错误");
		}
		return Out.ok();
	}

	/** appExamPaper.do?action=submitPaper; with isExercise (a course exercise being opened) it starts the record afresh. */
	Out submit(Req r, State.Account a) {
		State.Record rec = record(r, a);
		if (rec == null) {
			return fail(a == null ? "notLogin" : "试卷不存在");
		}
		JsonObject paper = paper(rec);
		if ("true".equals(r.get("isExercise"))) {
			rec.answers.clear();
			rec.submitted = false;
			rec.startTime = System.currentTimeMillis();
			return Out.ok();
		}
		if (rec.submitted && !b(paper, "exercise")) {
			return fail("试卷已提交，请勿重复提交");
		}
		rec.submitted = true;
		rec.submitTime = System.currentTimeMillis();
		if (rec.contentId > 0) {
			st.studied(a, st.lessons.get(rec.contentId), 0, true);
		}
		double[] t = totals(rec);
		return Out.json(o("success", true, "message", "提交成功", "recordId", rec.id, "scored", t[0], "totalScore", t[1]));
	}

	private double[] totals(State.Record rec) {
		double scored = 0, total = 0;
		for (JsonElement se : paper(rec).getAsJsonArray("sections")) {
			int type = i(se, "type");
			for (JsonElement q : se.getAsJsonObject().getAsJsonArray("questions")) {
				scored += score(q.getAsJsonObject(), type, rec)[0];
				total += d(q, "score");
			}
		}
		return new double[] {scored, total};
	}

	/** appExamPaper.do?action=getResultAnalysis (AnswerResult). */
	Out result(Req r, State.Account a) {
		State.Record rec = record(r, a);
		if (rec == null) {
			return fail(a == null ? "notLogin" : "试卷不存在");
		}
		if (!rec.submitted) {
			return fail("试卷尚未提交");
		}
		JsonArray stats = new JsonArray();
		for (JsonElement se : paper(rec).getAsJsonArray("sections")) {
			int type = i(se, "type");
			int num = 0, right = 0;
			double sum = 0, got = 0;
			for (JsonElement q : se.getAsJsonObject().getAsJsonArray("questions")) {
				double[] sc = score(q.getAsJsonObject(), type, rec);
				num++;
				right += (int) sc[1];
				sum += d(q, "score");
				got += sc[0];
			}
			stats.add(o("questionTypeId", type, "questionTypeName", s(se, "name").isEmpty() ? TYPE_NAMES[type] : s(se, "name"),
					"totalQuestionNum", num, "correctQuestionNum", right, "sumScore", sum, "sumCorrectScore", got));
		}
		double[] t = totals(rec);
		return Out.json(o("success", true, "recordId", rec.id, "scored", t[0], "totalScore", t[1], "isMarked", true,
				"questionTypeStatistics", list(stats)));
	}

	/** appExamPaper.do?action=getPaperAnalysis&isCorrect= (false: only the questions answered wrong). */
	Out analysis(Req r, State.Account a) {
		State.Record rec = record(r, a);
		if (rec == null) {
			return fail(a == null ? "notLogin" : "试卷不存在");
		}
		if (!rec.submitted) {
			return fail("试卷尚未提交");
		}
		JsonObject j = paperJson(rec, true, "false".equals(r.get("isCorrect")));
		if (j.getAsJsonObject("result").getAsJsonArray("list").size() == 0) {
			return fail("没有错题");
		}
		return Out.json(j);
	}

	/** myExamAndTest.do?action=beginTest&coursecontentId=&type=: the record of a course exercise (7) or test (8). */
	Out beginTest(Req r, State.Account a) {
		if (a == null) {
			return fail("请先登录");
		}
		JsonObject l = st.lessons.get(State.parse(r.get("coursecontentId"), -1));
		if (l == null || (i(l, "lessonType") != 7 && i(l, "lessonType") != 8)) {
			return fail("练习/测试不存在");
		}
		if (!st.canRead(a, st.course(st.lessonCourse.get(i(l, "id"))))) {
			return fail("请先购买课程");
		}
		State.Record rec = st.courseTest(a, i(l, "id"), true);
		return Out.json(o("success", true, "isExercise", i(l, "lessonType") == 7, "examId", rec.id, "courseTestRecordId", rec.id,
				"paperId", rec.paperId));
	}

	/** course.do?action=getTestDuringCourse&id=: the quiz a lesson's video ends with (its paper; it may be skipped). */
	Out testDuringCourse(Req r) {
		JsonArray l = new JsonArray();
		JsonObject lesson = st.lessons.get(State.parse(r.get("id"), -1));
		if (lesson != null && lesson.has("quizPaperId")) {
			l.add(o("paperId", String.valueOf(i(lesson, "quizPaperId")), "canSkipTest", true));
		}
		return Out.json(o("success", true, "result", list(l)));
	}

	/** examPaper.do?action=findPaperForApp: the practice papers. */
	Out practicePapers() {
		JsonArray l = new JsonArray();
		for (JsonObject p : st.papers.values()) {
			if (b(p, "exercise")) {
				l.add(o("examPaperId", i(p, "id"), "examPaperName", s(p, "name")));
			}
		}
		return Out.json(o("success", true, "result", list(l)));
	}

	/** examPaper.do?action=findQuestionsWithOutAuth: the choice and true/false questions of a paper (TestPaper). */
	Out questionsWithoutAuth(Req r) {
		JsonObject paper = st.papers.get(State.parse(r.any("examPaperId", "paperId", "id"), -1));
		if (paper == null) {
			return fail("试卷不存在");
		}
		JsonArray topics = new JsonArray();
		for (JsonElement se : paper.getAsJsonArray("sections")) {
			int type = i(se, "type");
			if (type > 3) {
				continue;
			}
			JsonArray qs = new JsonArray();
			for (JsonElement qe : se.getAsJsonObject().getAsJsonArray("questions")) {
				JsonObject q = qe.getAsJsonObject();
				JsonArray opts = new JsonArray();
				JsonArray src = q.getAsJsonArray("options");
				for (int n = 0; n < src.size(); n++) {
					opts.add(o("rank", String.valueOf(n), "content", list(Out.arr(o("type", "text", "content", src.get(n).getAsString())))));
				}
				qs.add(o("score", fmtScore(d(q, "score")), "audioName", Out.NULL,
						"content", list(Out.arr(o("type", "text", "content", plain(s(q, "content"))))),
						"analysis", list(Out.arr(o("type", "text", "content", plain(s(q, "analysis"))))),
						"answerSlotList", list(Out.arr(o("objectiveAnswer", s(q, "answer"), "optionList", list(opts))))));
			}
			topics.add(o("type", String.valueOf(type), "name", s(se, "name"), "questionList", list(qs)));
		}
		return Out.json(o("success", true, "result", o("id", String.valueOf(i(paper, "id")), "topicQuestions", list(topics))));
	}

	static String fmtScore(double d) {
		return Out.fmt(d);
	}

	static String plain(String html) {
		return html.replaceAll("<[^>]+>", "").trim();
	}

}
