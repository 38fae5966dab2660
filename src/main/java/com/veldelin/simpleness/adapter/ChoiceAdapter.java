/*
 * Renders the options of one choice question as list rows, each showing its label and HTML
 * content, styled either as a plain selection or as an answer analysis. Every getView call rereads
 * the mode from AppContext: the per-page entry in answerQuestion wins when present, otherwise the
 * app-wide flag applies. In analysis mode, correctness comes from matching each option's rank
 * against objectAnswer; otherwise the highlight follows membership in selectAllItem, which nothing
 * in this class changes.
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
import com.veldelin.simpleness.entity.ChoiceEntity;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.view.HtmlTextView;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;
import java.util.List;

public class ChoiceAdapter extends BaseAdapter {
	private AppContext appContext;
	private Context context;
	private LayoutInflater mInflater;
	private List<ChoiceEntity> data;
	/**
	 * Pieces of the answer string produced by StringUtils.convertStrToArray with a comma
	 * separator; an option is correct when one piece equals its rank.
	 */
	private String[] objectAnswer;
	/**
	 * Key into appContext.answerQuestion once turned into a string, so page 3 looks up "3".
	 */
	private int pagerPosition;
	/**
	 * Shared by all rows and overwritten in each getView call.
	 */
	private boolean isShowAnalysis;
	/**
	 * contains() relies on ChoiceEntity.equals, so entries must match the objects in data under
	 * that method to be highlighted.
	 */
	public List<ChoiceEntity> selectAllItem= new ArrayList<ChoiceEntity>();
	public ChoiceAdapter(Context context, List<ChoiceEntity> data,String string,int pagerPosition) {
		this.context=context;
		appContext=(AppContext) context.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		this.data=data;
		objectAnswer=StringUtils.convertStrToArray(string, ",", -1);
		this.pagerPosition=pagerPosition;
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
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView=mInflater.inflate(R.layout.exercise_choice_list_option,null);
			viewHolder.txt_option = (TextView) convertView.findViewById(R.id.txt_option);
			viewHolder.rel_option=(RelativeLayout) convertView.findViewById(R.id.rel_option);
			viewHolder.webview_option_content=(HtmlTextView) convertView.findViewById(R.id.webview_option_content);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.txt_option.setText(data.get(position).option);
		viewHolder.webview_option_content.setHtmlFromString(data.get(position).optionContent);
		if(appContext.answerQuestion.get(pagerPosition+"")!=null){
			isShowAnalysis=appContext.answerQuestion.get(pagerPosition+"").isShowAnalysis;
		}else{
			isShowAnalysis=appContext.isShowAnalysis;
		}
		if(isShowAnalysis){
			viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.white_color));
			boolean isRight=false;
			// Linear scan; with pieces "2" and "4", an option of rank "4" is marked right on the
			// second comparison.
			for(int j=0;j<objectAnswer.length;j++){
				if(objectAnswer[j].equals(data.get(position).rank)){
					isRight=true;
					break;
				}
			}
			// A correct option gets the right-answer background only when selected; unselected
			// correct options and selected wrong ones both get the wrong-answer background, and
			// unselected wrong ones stay plain.
			if(isRight){
				if(data.get(position).isSelected){
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
					viewHolder.txt_option.setBackgroundResource(R.drawable.bg_right_exercise_list_option);
				}else{
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
					viewHolder.txt_option.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
				}
			}else{
				if(data.get(position).isSelected){
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
					viewHolder.txt_option.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
				}else{
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.font_other_color));
					viewHolder.txt_option.setBackgroundResource(R.drawable.bg_unselect_exercise_list_option);
					viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.white_color));
				}
			}
		}else{
			// Both branches set the label colour, label background and row background, so a
			// recycled row never keeps another option's highlight.
			if(selectAllItem.contains(data.get(position))){
				viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
				viewHolder.txt_option.setBackgroundResource(R.drawable.bg_selected_exercise_list_option);
				viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.a4));
			}else{
				viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.font_other_color));
				viewHolder.txt_option.setBackgroundResource(R.drawable.bg_unselect_exercise_list_option);
				viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.white_color));
			}
		}
		return convertView;
	}
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		TextView txt_option;
		RelativeLayout rel_option;
		HtmlTextView webview_option_content;
	}
}
