/*
 * Shows an exam paper summary. Position 0 is a header built from name_description: name,
 * description, total score and answer time. Each later position is one question type with its
 * count and score, read from three parallel lists at index position-1. getCount is one more than
 * the size of typeLists, so question_type and scoreLists must be at least as long as typeLists.
 * Scores are formatted by oneDecimalPlaces, and type codes 1 to 7 are turned into names by
 * getType.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;
import java.util.List;

public class ExamDetailsAdapter extends BaseAdapter{
	private List<Integer> typeLists = new ArrayList<Integer>();// 题型数目
	private List<Double> scoreLists = new ArrayList<Double>();// 分数
	private List<Integer> question_type = new ArrayList<Integer>();// 题型名字的type
	private String[] name_description = new String[4];//试卷名字，试卷描述，总分，答题时间
	
	private Context context;

	public ExamDetailsAdapter(Context context,
			List<Integer> typeLists,List<Double> scoreLists,String[] name_description,List<Integer> question_type){
		this.context=context;
		this.typeLists=typeLists;
		this.scoreLists=scoreLists;
		this.name_description=name_description;
		this.question_type=question_type;
	}
	
	@Override
	public int getCount() {
		// Adds 1 for the header row, so three question types give four rows.
		return typeLists.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			if(position==0){
				convertView = View.inflate(context,
						R.layout.examdetails_item_title, null);
				// The title id comes from the org.xwalk.core R class, not from the app's own R.
				holder.title=(TextView)convertView.findViewById(org.xwalk.core.R.id.title);
				holder.score_time=(TextView)convertView.findViewById(R.id.score_time);
				holder.description=(TextView)convertView.findViewById(R.id.description);
				holder.title.setText(name_description[0]);
				// An empty or null total score is shown as 0. Any other value is parsed as a
				// double, so it must be numeric.
				if (TextUtils.isEmpty(name_description[2])) {
					holder.score_time.setText("(总分"+oneDecimalPlaces(0.0)
							+ "    答题时间"+name_description[3] + "分钟)");	
				}else{
					holder.score_time.setText("(总分"+oneDecimalPlaces( Double.parseDouble(name_description[2]))
							+ "    答题时间"+name_description[3] + "分钟)");
				}			
				holder.description.setText(name_description[1]);
			}else{
				convertView = View.inflate(context,
						R.layout.examdetails_item, null);
				holder.question_type=(TextView)convertView.findViewById(R.id.question_type);
				holder.question_num=(TextView)convertView.findViewById(R.id.question_num);
				// Example: position 2 with question_type 3 and score 10.0 gives "02  判断题  (10分)",
				// with the position prefixed by "0".
				holder.question_type.setText(
						"0"+position+"  "+getType(question_type.get(position-1))+"  ("+oneDecimalPlaces(scoreLists.get(position-1))+")");
				holder.question_num.setText(String.valueOf(
						typeLists.get(position-1)) +"道");
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();		
		}
		return convertView;
	}

	class ViewHolder {
		TextView question_type, question_num;
		TextView title, score_time,description;

	}
	/**
	 * An unknown code gives an empty name.
	 */
	private String getType(int position) {
		String type = "";
		switch (position) {
		case 1:
			type = "单选题";
			break;
		case 2:
			type = "多选题";
			break;
		case 3:
			type = "判断题";
			break;
		case 4:
			type = "填空题";
			break;
		case 5:
			type = "问答题";
			break;
		case 6:
			type = "完形填空题";
			break;
		case 7:
			type = "综合题";
			break;
		}
		return type;
	}
	/**
	 * Rounds to one decimal by formatting with %.1f and parsing back, then drops a zero fraction.
	 * For example, 2.46 becomes 2.5 and gives "2.5分"; 3.0 gives 30 % 10 = 0 and so "3分"; 0.04
	 * becomes 0.0 and gives "0分".
	 */
	public String oneDecimalPlaces(double num) {
		num = Double.parseDouble(String.format("%.1f", num));

		if(((int) (num*10) )==0){
			return "0分";
		}else if((num*10)%10>0){
			return num+"分";
		}
		else{
			return (int)num +"分";
		}
	}
}
