package com.veldelin.simpleness.exercise;

import static org.junit.Assert.assertTrue;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;

public class MultiplechoiceActivity_PlayingTest extends AppJobs {

	@Test
	public void videoEndsInItsQuizWhoseAnswersAreThenListed() throws Exception {
		// The player's moving watermark repeats its animation without end; frames must wait for the clock, or the
		// looper never idles.
		logIn("student1", "123456");
		app.link("初中数学：一元一次方程精讲（免费）");
		app.item("listView_courseContent", 2);
		app.click("播放");
		for (int s = 0; s < 60 && !(app.current() instanceof MultiplechoiceActivity_Playing); s++) {
			app.waitSeconds(1); // the video plays by the clock
		}
		app.click("nextExercise"); // nothing chosen yet: the question stays
		assertTrue(app.screen(), app.screen().contains("问题1(单选题):"));

		app.item("listView_choiceContent", 1);
		app.click("下一题");
		app.item("listView_choiceContent", 0);
		app.item("listView_choiceContent", 2);
		app.click("下一题");
		app.item("listView_choiceContent", 1);
		app.click("提交");
		String answers = app.screen();
		assertTrue(answers, answers.contains("共3题，答对2题") && answers.contains("你的答案：AC | 正确答案：AC")
				&& answers.contains("你的答案：B | 正确答案：A"));
	}
}
