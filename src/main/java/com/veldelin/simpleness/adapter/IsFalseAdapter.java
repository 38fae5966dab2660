/*
 * Lists the options of a judge exercise and colours them by whether the answer analysis is shown
 * for this page. The constructor splits the comma-separated correct answer into ranks. getView
 * reads the per-page show-analysis flag from the application context, falling back to the global
 * flag. It then either marks right and chosen options by text colour or highlights the chosen
 * row's background.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Option;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.tbtifen2016.R;

import java.util.List;

public class IsFalseAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mlInflater;
	private List<Option> data;
	/**
	 * Position of the chosen option; it is public so callers can reassign it before the list is
	 * redrawn.
	 */
	public int selectItem;
	/**
	 * The correct option ranks, compared as strings with each option's getRank.
	 */
	private String[] objectAnswer;
	private boolean isShowAnalysis;
	private AppContext appContext;
	/**
	 * Key into appContext.answerQuestion, used in its string form.
	 */
	private int pagerPosition;

	public IsFalseAdapter(Context context, List<Option> data, int selectItem,
			String objectAnswer,int position) {
		this.context = context;
		this.appContext = (AppContext) context.getApplicationContext();
		this.data = data;
		this.selectItem = selectItem;
		this.objectAnswer = StringUtils.convertStrToArray(objectAnswer, ",", -1);
		mlInflater = LayoutInflater.from(context);
		pagerPosition = position;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mlInflater.inflate(R.layout.exercise_judge_list_option, null);
            holder.rel_option = (RelativeLayout) convertView.findViewById(R.id.rel_option);
            holder.txt_option = (TextView)convertView.findViewById(R.id.txt_option);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A saved state for this page decides the analysis flag, and otherwise the
        // application-wide flag applies; the flag is read again on every bind.
        if(appContext.answerQuestion.get(""+pagerPosition) != null ){
			isShowAnalysis = appContext.answerQuestion.get(""+pagerPosition).isShowAnalysis;
		}else {
			isShowAnalysis = appContext.isShowAnalysis;
		}
        // In analysis mode the background goes back to white and only text colour marks options. A
        // correct chosen option is green and a correct unchosen one is red. A wrong chosen option
        // is red, and a wrong unchosen one keeps its current text colour.
        if(isShowAnalysis) {
        	holder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.white_color));
    		boolean isRight = false;
    		// An option is correct when its rank text equals any entry; for example, answer "1,3"
    		// with rank 3 gives isRight true.
    		for (int i = 0; i < objectAnswer.length; i++) {
    			if (objectAnswer[i].equals(data.get(position).getRank() + "")) {
    				isRight = true;
    				break;
    			}
    		}
    		// 正确答案
    		if (isRight) {
    			if (selectItem == position) {
    				holder.txt_option.setTextColor(context.getResources().getColor(
    						R.color.auxiliary_green));
    			} else {
    				holder.txt_option.setTextColor(context.getResources().getColor(R.color.red));
    			}
    		} else {
    			if (selectItem == position) {
    				holder.txt_option.setTextColor(context.getResources().getColor(R.color.red));
    			}
    		}
        }else {
			// Without analysis only the background marks the choice: a4 for the chosen row and
			// white for the rest.
			if (selectItem == position) {
				holder.rel_option
						.setBackgroundColor(context.getResources().getColor(
								R.color.a4));
			} else {
				holder.rel_option.setBackgroundColor(context.getResources()
						.getColor(R.color.white_color));
			}
		}
		holder.txt_option.setText(data.get(position).getContent());
		return convertView;
	}

	class ViewHolder {
        RelativeLayout rel_option;
        TextView txt_option;
    }
}
