/*
 * Shows an exam paper's answer card as one row per big question, each with a numbered heading and
 * a nested grid of that section's question buttons. getView builds a new AnswerCardGridViewAdapter
 * for the row's section and hands it the paper's full subject list and both result-mode flags
 * unchanged. The grid adapter does the filtering to that section and the colouring of each button.
 */
package com.veldelin.simpleness.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.veldelin.simpleness.entity.BigQuestions;
import com.veldelin.simpleness.entity.ExamPaper;
import com.veldelin.tbtifen2016.R;

public class AnswerCardAdapter extends BaseAdapter {
	private LayoutInflater mlInflater;
	private Context context;
	private boolean isfromAnswerResult;
	private Activity activity;
	private boolean isCorrect;
	private ExamPaper examPaper;

	public AnswerCardAdapter(Activity activity, Context context,
			ExamPaper examPaper, boolean isfromAnswerResult, boolean isCorrect) {
		super();
		this.context = context;
		this.activity = activity;
		this.examPaper = examPaper;
		mlInflater = LayoutInflater.from(context);
		this.isfromAnswerResult = isfromAnswerResult;
		this.isCorrect = isCorrect;

	}

	@Override
	public int getCount() {
		return examPaper.getBigQuestionList().size();
	}

	@Override
	public Object getItem(int position) {
		return examPaper.getBigQuestionList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled through the ViewHolder stored as the view's tag, so findViewById runs
		// only when a row is first inflated.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mlInflater.inflate(
					R.layout.listview_item_answer_card, null);
			viewHolder.textview_number = (TextView) convertView
					.findViewById(R.id.textview_number);
			viewHolder.gridView = (GridView) convertView
					.findViewById(R.id.listview_item_gridview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BigQuestions bigQuestions = (BigQuestions) examPaper
				.getBigQuestionList().get(position);
		int count = 0;
		if (bigQuestions.getType().equals("6")
				|| bigQuestions.getType().equals("7")) {
			count = bigQuestions.getChildQuesitonCount();
		} else {
			count = bigQuestions.getQuesitonCount();
		}
		// The heading joins the 1-based row number, the section name and the total score. For
		// example, position 0, name "A" and score 20 give "1.A（总分：20分)".
		viewHolder.textview_number.setText((position + 1) + "."
				+ bigQuestions.getName() + "（总分："
				+ bigQuestions.getTotalScore() + "分)");

		// A new grid adapter is made on every call, recycled rows included, so a reused row is
		// rebound to this position's section instead of keeping the previous section's buttons.
		AnswerCardGridViewAdapter gridViewAdapter = new AnswerCardGridViewAdapter(
				activity,
				context,
				(BigQuestions) examPaper.getBigQuestionList().get(position),
				examPaper.getSubjectList(), examPaper, isfromAnswerResult,
				isCorrect);
		viewHolder.gridView.setAdapter(gridViewAdapter);
		return convertView;
	}

	class ViewHolder {
		TextView textview_number;
		GridView gridView;
	}
}
