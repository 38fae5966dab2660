package com.veldelin.simpleness.exercise;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 课中测验的答案：按作答时的顺序（单选、多选、是非）列出每题的作答和正确答案
 */
public class AnswersListActivity extends BaseActivity {
	private TestPaper testPaper;
	private final List<ExercisesContent> exercisesContents = new ArrayList<ExercisesContent>();
	private final List<String> types = new ArrayList<String>();
	private LinkedList<LinkedList<Integer>> userCheckedAnswerList;
	private int rightCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_answers_list);
		TextView title = (TextView) findViewById(org.xwalk.core.R.id.title);
		title.setText("测验答案");
		TextView drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		testPaper = (TestPaper) getIntent().getSerializableExtra("testPaper");
		userCheckedAnswerList = testPaper.getUserCheckedAnswerList();
		// 试卷中没有的题型为null
		addContents(testPaper.getSingleList() == null ? null : testPaper.getSingleList().getExercisesContentList(), "单选题");
		addContents(testPaper.getMultipleList() == null ? null : testPaper.getMultipleList().getExercisesContentList(), "多选题");
		addContents(testPaper.getJudgeList() == null ? null : testPaper.getJudgeList().getExercisesContentList(), "是非题");
		for (int i = 0; i < exercisesContents.size(); i++) {
			if (isRight(i)) {
				rightCount++;
			}
		}
		TextView txt_result = (TextView) findViewById(R.id.txt_result);
		txt_result.setText("共" + exercisesContents.size() + "题，答对" + rightCount + "题");
		ListView listView = (ListView) findViewById(R.id.list_answers);
		listView.setAdapter(new AnswersAdapter());
	}

	private void addContents(List<ExercisesContent> contents, String type) {
		if (contents == null) {
			return;
		}
		for (ExercisesContent content : contents) {
			exercisesContents.add(content);
			types.add(type);
		}
	}

	/**
	 * 正确答案是选项的 rank，逗号分隔；换算成选项的序号
	 */
	private List<Integer> getRightPositions(ExercisesContent content) {
		List<Integer> positions = new ArrayList<Integer>();
		List<String> ranks = new ArrayList<String>(content.getOptionContent().keySet());
		if (content.getAnswer() == null) {
			return positions;
		}
		for (String answer : content.getAnswer().split(",")) {
			int position = ranks.indexOf(answer.trim());
			if (position != -1) {
				positions.add(position);
			}
		}
		Collections.sort(positions);
		return positions;
	}

	private List<Integer> getUserPositions(int index) {
		List<Integer> positions = new ArrayList<Integer>();
		if (userCheckedAnswerList != null && userCheckedAnswerList.size() > index) {
			positions.addAll(userCheckedAnswerList.get(index));
		}
		Collections.sort(positions);
		return positions;
	}

	private boolean isRight(int index) {
		List<Integer> user = getUserPositions(index);
		return !user.isEmpty() && user.equals(getRightPositions(exercisesContents.get(index)));
	}

	private String toLetters(List<Integer> positions) {
		StringBuilder sb = new StringBuilder();
		for (int position : positions) {
			sb.append((char) ('A' + position));
		}
		return sb.length() == 0 ? "未作答" : sb.toString();
	}

	class AnswersAdapter extends BaseAdapter {
		private final LayoutInflater inflater = LayoutInflater.from(AnswersListActivity.this);

		@Override
		public int getCount() {
			return exercisesContents.size();
		}

		@Override
		public Object getItem(int position) {
			return exercisesContents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listview_answers, parent, false);
				holder = new ViewHolder();
				holder.txt_question = (TextView) convertView.findViewById(R.id.txt_question);
				holder.txt_options = (TextView) convertView.findViewById(R.id.txt_options);
				holder.txt_user_answer = (TextView) convertView.findViewById(R.id.txt_user_answer);
				holder.txt_right_answer = (TextView) convertView.findViewById(R.id.txt_right_answer);
				holder.txt_analysis = (TextView) convertView.findViewById(R.id.txt_analysis);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ExercisesContent content = exercisesContents.get(position);
			holder.txt_question.setText("问题" + (position + 1) + "(" + types.get(position) + "):"
					+ content.getQuestionContent());
			StringBuilder options = new StringBuilder();
			int i = 0;
			for (String option : content.getOptionContent().values()) {
				if (i > 0) {
					options.append("\n");
				}
				options.append((char) ('A' + i)).append(". ").append(option);
				i++;
			}
			holder.txt_options.setText(options.toString());
			holder.txt_user_answer.setText("你的答案：" + toLetters(getUserPositions(position)));
			holder.txt_user_answer.setTextColor(isRight(position) ? Color.parseColor("#4CAF50") : Color.parseColor("#E53935"));
			holder.txt_right_answer.setText("正确答案：" + toLetters(getRightPositions(content)));
			if (content.getAnalysis() != null && content.getAnalysis().trim().length() > 0) {
				holder.txt_analysis.setVisibility(View.VISIBLE);
				holder.txt_analysis.setText("解析：" + content.getAnalysis());
			} else {
				holder.txt_analysis.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView txt_question;
		TextView txt_options;
		TextView txt_user_answer;
		TextView txt_right_answer;
		TextView txt_analysis;
	}
}
