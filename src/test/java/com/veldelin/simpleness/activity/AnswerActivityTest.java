package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.simpleness.host.AppJobs;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * Taking papers: questions are answered on the pages of AnswerActivity's pager and reached through the answer card,
 * whose question buttons, like the options and blanks of a page, sit inside list rows.
 */
public class AnswerActivityTest extends AppJobs {

	@Test
	public void examAnsweredInEveryTypeIsSubmittedScoredAndAnalysed() throws Exception {
		startExam();
		choose(2); // single choice: B, right
		toQuestion(2);
		choose(1); // multiple choice: A and B, right
		choose(2);
		toQuestion(3);
		choose(2); // true/false: 错误, wrong
		toQuestion(4);
		blanks("4"); // right
		toQuestion(5);
		choose(0); // cloze, first gap: like, right
		toQuestion(6);
		choose(1); // second gap: is, right
		press("answer_card");
		until(() -> app.current() instanceof AnswerCardActivity);
		press("btn_submit_exam");
		press("是");
		until(() -> app.current() instanceof AnswerResultActivity && app.screen().contains("总分:"));
		String result = app.screen();
		assertTrue(result, result.contains("40分 | 总分:50分") && result.contains("判断题 | 答对0/1题 | 0/10分")
				&& result.contains("填空题 | 答对1/1题 | 10/10分") && result.contains("完形填空 | 答对1/1题 | 10/10分"));

		app.click("btn_answer_analysis");
		tapQuestion(3);
		until(() -> onQuestion(3));
		assertTrue(pageText(), pageText().contains("正确答案： | 正确 | 您选择：错误"));
	}

	@Test
	public void photoAnswerOfABlankIsShownAndUploadedBeforeThePaperIsHandedIn() throws Exception {
		startExam();
		toQuestion(4);
		press(R.id.img_take_photo);
		until(() -> app.current() instanceof TakePhoteActivity);
		app.photo(picture());
		until(() -> onQuestion(4));
		assertTrue(pageText(), page().findViewById(R.id.img_answer).isShown() && !pageText().contains("填写答案"));
		// handed in only once every photo answer has reached the server
		press("answer_card");
		until(() -> app.current() instanceof AnswerCardActivity);
		press("btn_submit_exam");
		press("是");
		until(() -> app.current() instanceof AnswerResultActivity && app.screen().contains("总分:"));
	}

	@Test
	public void backOnAQuestionAsksBeforeTheExamIsLeft() throws Exception {
		startExam();
		app.back();
		assertScreen("AnswerActivity");
		assertTrue(app.screen(), app.screen().contains("退出考试"));
	}

	@Test
	public void practicePaperShowsTheAnalysisOfAnAnswerAndHasNoSubmit() throws Exception {
		logIn("student1", "123456");
		app.link("在线测试");
		ListView practice = shownList();
		practice.performItemClick(null, 1, 1);
		app.settle(15000);
		app.click("start");
		until(() -> onQuestion(1));
		choose(1); // A, wrong
		press(R.id.txt_analysis);
		assertTrue(pageText(), pageText().contains("正确答案： | B | 您选择：A"));

		press("answer_card");
		until(() -> app.current() instanceof AnswerCardActivity);
		assertNull(app.screen(), app.find("btn_submit_exam"));
	}

	@Test
	public void courseTestFromTheCatalogIsScoredAndThenOnlyShowsItsResult() throws Exception {
		logIn("student1", "123456");
		app.link("初中数学：一元一次方程精讲（免费）");
		app.item("listView_courseContent", 8);
		app.click("start");
		press("是");
		until(() -> onQuestion(1));
		choose(1); // x = 0, right; the true/false question stays unanswered
		press("answer_card");
		until(() -> app.current() instanceof AnswerCardActivity);
		press("btn_submit_exam");
		press("是");
		until(() -> app.current() instanceof AnswerResultActivity && app.screen().contains("总分:"));
		assertTrue(app.screen(), app.screen().contains("50分 | 总分:100分"));

		app.back();
		app.back();
		app.item("listView_courseContent", 8);
		assertTrue(app.screen(), app.screen().contains("start TextView \"答题结果\""));
		app.click("start");
		assertScreen("AnswerResultActivity");
	}

	// ---- acting on the question pages and the answer card ------------------------------------------------------

	/** Logs in and starts exam 302 from the exam list; the first question is then shown. */
	private void startExam() {
		logIn("student1", "123456");
		app.link("在线测试");
		app.click("exam_paper");
		app.item("custom_course_class_list", 1);
		app.click("start");
		press("是");
		until(() -> onQuestion(1));
	}

	/**
	 * While an exam runs, its countdown ticks every second and the app is never quiet, so a step waits for the state it
	 * leads to rather than for quiet.
	 */
	private void until(BooleanSupplier state) {
		for (int i = 0; i < 200 && !state.getAsBoolean(); i++) app.waitSeconds(0.05);
		app.waitSeconds(0.1);
		assertTrue(app.screen(), state.getAsBoolean());
	}

	private void press(String target) {
		View v = app.find(target);
		assertTrue(app.screen(), v != null);
		v.performClick();
		app.waitSeconds(0.1);
	}

	private void press(int idOnPage) {
		page().findViewById(idOnPage).performClick();
		app.waitSeconds(0.1);
	}

	/** Whether AnswerActivity shows question n (1-based). */
	private boolean onQuestion(int n) {
		View pager = app.find("viewpager");
		return app.current() instanceof AnswerActivity && pager != null && ((ViewPager) pager).getCurrentItem() == n - 1
				&& pageOrNull() != null;
	}

	private View page() {
		View v = pageOrNull();
		assertTrue(app.screen(), v != null);
		return v;
	}

	/** The view of the question the pager shows. */
	private View pageOrNull() {
		int current = ((ViewPager) app.find("viewpager")).getCurrentItem();
		for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
			if (f != null && f.getView() != null && f.getArguments() != null && f.getArguments().getInt("position", -1) == current) {
				return f.getView();
			}
		}
		return null;
	}

	private String pageText() {
		StringBuilder sb = new StringBuilder();
		texts(page(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" | ").append(((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** Taps row n of the shown question's list (row 0 is the stem where the list shows one). */
	private void choose(int row) {
		ListView list = page().findViewById(R.id.list_exercise);
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
		app.waitSeconds(0.1);
	}

	/** Types into the blanks of the shown question, in order. */
	private void blanks(String... answers) {
		List<View> fields = new ArrayList<>();
		until(() -> {
			fields.clear();
			collect(page(), EditText.class, fields);
			return fields.size() >= answers.length;
		});
		for (int i = 0; i < answers.length; i++) ((EditText) fields.get(i)).setText(answers[i]);
		app.waitSeconds(0.1);
	}

	/** Opens the answer card and goes to question n. */
	private void toQuestion(int n) {
		press("answer_card");
		until(() -> app.current() instanceof AnswerCardActivity);
		tapQuestion(n);
		until(() -> onQuestion(n));
	}

	/** Taps question n on the shown answer card, scrolling its list to the section that holds it. */
	private void tapQuestion(int n) {
		ListView card = (ListView) app.find("listView");
		for (int row = 0; row < card.getCount(); row++) {
			card.setSelection(row);
			app.waitSeconds(0.1);
			List<View> buttons = new ArrayList<>();
			collect(card, Button.class, buttons);
			for (View b : buttons) {
				if (String.valueOf(n).equals(((Button) b).getText().toString())) {
					b.performClick();
					app.waitSeconds(0.1);
					return;
				}
			}
		}
		throw new AssertionError("no question " + n + " on the card");
	}

	/** The list of the page ExerciseActivity's pager shows (both pages hold a list of the same id). */
	private ListView shownList() {
		ViewPager pager = (ViewPager) app.find("viewpager");
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) return page.findViewById(R.id.custom_course_class_list);
		}
		throw new AssertionError("no page shown");
	}

	private static void collect(View v, Class<?> cls, List<View> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (cls.isInstance(v)) out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), cls, out);
		}
	}
}
