/*
 * Shows one answer-card section as numbered buttons, one per question in that section. The
 * constructor picks the section's questions out of the whole exam list and remembers each one's
 * 1-based number in the paper. getView colours each button from appContext.answerQuestion, keyed
 * by that number minus one as a string. A click either opens AnswerActivity at that question or
 * returns the number to the calling activity as its result.
 */
package com.veldelin.simpleness.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.veldelin.simpleness.activity.AnswerActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.BigQuestions;
import com.veldelin.simpleness.entity.ExamPaper;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.tbtifen2016.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnswerCardGridViewAdapter extends BaseAdapter {
	private Context context;
	private Activity activity;
	/**
	 * Questions of this section in exam order; pageIndexList holds their 1-based numbers in the
	 * whole paper at the same positions.
	 */
	private List<Subject> subjectList;
	private List<Integer> pageIndexList; // 每一道小题在整个试卷中的下标
	private LayoutInflater inflater;
	private AppContext appContext;
	private boolean isfromAnswerResult;
	private boolean isCorrect;
	private ExamPaper examPaper;

	public AnswerCardGridViewAdapter(Activity activity, Context context,
			BigQuestions data, List<Subject> examSubjectList,
			ExamPaper examPaper, boolean isfromAnswerResult, boolean isCorrect) {
		super();
		this.context = context;
		this.activity = activity;
		this.appContext = (AppContext) context.getApplicationContext();

		inflater = LayoutInflater.from(context);

		subjectList = new ArrayList<Subject>();
		pageIndexList = new ArrayList<Integer>();

		// Matching is by string: examTopicId is concatenated with "" and compared to the section
		// id. For example, list index 3 with examTopicId 12 and section id "12" adds that subject
		// and the number 4.
		for (int i = 0; i < examSubjectList.size(); i++) {
			if (data.getId().equals(
					"" + examSubjectList.get(i).getExamTopicId())) {
				subjectList.add(examSubjectList.get(i));
				pageIndexList.add(i + 1);
			}
		}

		this.examPaper = examPaper;
		this.isfromAnswerResult = isfromAnswerResult;
		this.isCorrect = isCorrect;
	}

	@Override
	public int getCount() {
		return subjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return subjectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_item_answer_card,
					null, false);
			holder.button = (Button) convertView
					.findViewById(R.id.gridview_item_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (subjectList == null || holder.button == null)
			return convertView;

		holder.button.setText(pageIndexList.get(position) + "");
		// Button "4" reads answer key "3". With no entry, the button gets the unselected look.
		// With an empty answer it shows as wrong in result mode and unselected otherwise. Any
		// other answer gives white text, coloured right or wrong by isRight in result mode and
		// selected otherwise.
		if (appContext.answerQuestion
				.get((pageIndexList.get(position) - 1) + "") != null) {
			if (appContext.answerQuestion
					.get((pageIndexList.get(position) - 1) + "").answer
					.equals("")) {// 未作答
				if (isfromAnswerResult) {
					holder.button.setTextColor(context.getResources().getColor(
							R.color.white_color));
					holder.button
							.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
				} else {
					holder.button.setTextColor(context.getResources().getColor(
							R.color.font_other_color));
					holder.button
							.setBackgroundResource(R.drawable.bg_unselect_exercise_list_option);
				}

			} else {
				holder.button.setTextColor(context.getResources().getColor(
						R.color.white_color));
				if (isfromAnswerResult) {
					if (appContext.answerQuestion.get((pageIndexList
							.get(position) - 1)
							+ "").isRight) {// 回答正确
						holder.button
								.setBackgroundResource(R.drawable.bg_right_exercise_list_option);
					} else {
						holder.button
								.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
					}
				} else {
					holder.button
							.setBackgroundResource(R.drawable.bg_selected_exercise_list_option);
				}

			}
		} else {

			holder.button.setTextColor(context.getResources().getColor(
					R.color.font_other_color));
			holder.button
					.setBackgroundResource(R.drawable.bg_unselect_exercise_list_option);
		}

		// questionNumber carries the 1-based number. In result mode, when ExitAppUtils reports
		// false, a new AnswerActivity is started with the flags and the paper. In every other case
		// the intent becomes this activity's RESULT_OK result and the activity finishes, so the
		// caller reads questionNumber from the returned data.
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AnswerActivity.class);
				intent.putExtra("questionNumber", (Serializable) pageIndexList.get(position));
				if (isfromAnswerResult) {
					if (!ExitAppUtils.getInstance().isExitAnswerActivity()) {
						intent.putExtra(ConstantUtils.isfromAnswerResult,
								isfromAnswerResult);
						intent.putExtra(ConstantUtils.isCorrect, isCorrect);
						intent.putExtra("examPaper", examPaper);
						activity.startActivity(intent);
					} else {
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					}
				} else {
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}

			}
		});

		return convertView;
	}

	private class ViewHolder {
		Button button;
	}

}
