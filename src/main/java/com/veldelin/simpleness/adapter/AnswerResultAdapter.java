/*
 * Binds one QuestionTypeStatistics per row into three text views, caching them in a ViewHolder
 * kept as the row's tag so recycled rows skip the lookups. The list belongs to the caller and is
 * read on every call.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.simpleness.entity.QuestionTypeStatistics;
import com.veldelin.tbtifen2016.R;

import java.util.List;

/**
 * 答题结果中每种题型的答对题数和得分
 */
public class AnswerResultAdapter extends BaseAdapter {
	private List<QuestionTypeStatistics> list;
	private LayoutInflater inflater;

	public AnswerResultAdapter(Context context, List<QuestionTypeStatistics> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_answer_result_item, parent, false);
			holder.txt_type_name = (TextView) convertView.findViewById(R.id.txt_type_name);
			holder.txt_correct_num = (TextView) convertView.findViewById(R.id.txt_correct_num);
			holder.txt_type_score = (TextView) convertView.findViewById(R.id.txt_type_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QuestionTypeStatistics statistics = list.get(position);
		holder.txt_type_name.setText(statistics.questionTypeName);
		// With 8 correct out of 10 questions the row reads "答对8/10题"; the score line follows the
		// same pattern, e.g. 16 of 20 points gives "16/20分".
		holder.txt_correct_num.setText("答对" + statistics.correctQuestionNum + "/" + statistics.totalQuestionNum + "题");
		holder.txt_type_score.setText(statistics.sumCorrectScore + "/" + statistics.sumScore + "分");
		return convertView;
	}

	/**
	 * Attached only to rows inflated in getView, so every recycled convertView is expected to
	 * carry one as its tag.
	 */
	class ViewHolder {
		TextView txt_type_name;
		TextView txt_correct_num;
		TextView txt_type_score;
	}
}
