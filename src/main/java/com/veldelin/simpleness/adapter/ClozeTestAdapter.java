/*
 * Renders the options of one cloze blank as list rows, labelling each row from the letters array
 * by position and showing the option's HTML content. Each getView call decides between plain
 * selection styling and answer analysis using the per-page entry in AppContext.answerQuestion,
 * falling back to the app-wide flag. Only one option can be selected, held as a row position in
 * selectItem; in analysis mode that selection is compared against the option ranks listed in
 * objectAnswer.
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
import com.veldelin.simpleness.view.HtmlTextView;
import com.veldelin.tbtifen2016.R;

import java.util.List;

public class ClozeTestAdapter extends BaseAdapter{
    private LayoutInflater mlInflater;
    private Context context;
    private List<Option> data;
    /**
     * Row labels indexed by position; must have at least data.size() entries or getView throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] letters;
    /**
     * Pieces of the answer string from StringUtils.convertStrToArray with a comma separator,
     * compared as strings with each option's rank.
     */
    private String[] objectAnswer;
    private AppContext appContext;
    private int pagerPosition;
    /**
     * Position of the selected row; as an int field it starts at 0, so the first option is drawn
     * as selected until a caller sets another value.
     */
    public int selectItem;
    private boolean isShowAnalysis;

    public ClozeTestAdapter (Context context,
                             List<Option> data,
                             String[] letters,
                             String answer,int pagerPosition) {
        this.context = context;
        appContext=(AppContext) context.getApplicationContext();
        this.data = data;
        this.letters = letters;
        objectAnswer=StringUtils.convertStrToArray(answer, ",", -1);
        mlInflater = LayoutInflater.from(context);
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
        // 加载　列表选项　布局
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mlInflater.inflate(R.layout.exercise_choice_list_option, null);

            viewHolder.txt_option = (TextView) convertView.findViewById(R.id.txt_option);
            viewHolder.rel_option=(RelativeLayout) convertView.findViewById(R.id.rel_option);
            viewHolder.webview_option_content=(HtmlTextView) convertView.findViewById(R.id.webview_option_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The label comes from letters, not from the option, so labels follow row order.
        viewHolder.txt_option.setText(letters[position]);
        viewHolder.webview_option_content.setHtmlFromString(data.get(position).getContent());
        if(appContext.answerQuestion.get(pagerPosition+"")!=null){
        	isShowAnalysis=appContext.answerQuestion.get(pagerPosition+"").isShowAnalysis;
        }else{
        	isShowAnalysis=appContext.isShowAnalysis;
        }
        if(isShowAnalysis){
        	viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.white_color));
        	boolean isRight=false;
			for(int j=0;j<objectAnswer.length;j++){
				// getRank() is concatenated with "" so the rank compares as text; rank 2 matches
				// the piece "2".
				if(objectAnswer[j].equals(""+data.get(position).getRank())){
					isRight=true;
					break;
				}
			}
			if(isRight){
				// Selected correct rows get the right-answer background, while unselected correct
				// rows and selected wrong rows get the wrong-answer one; rel_option was already
				// set white above, so only the label changes here.
				if(selectItem==position){
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
					viewHolder.txt_option.setBackgroundResource(R.drawable.bg_right_exercise_list_option);
				}else{
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
					viewHolder.txt_option.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
				}
			}else{
				if(selectItem==position){
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
					viewHolder.txt_option.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
				}else{
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.font_other_color));
					viewHolder.txt_option.setBackgroundResource(R.drawable.bg_unselect_exercise_list_option);
				}
			}
        }else{
	        // Outside analysis, only the selected row gets the highlight; all others are reset to
	        // plain so recycled views lose it.
	        if(selectItem==position){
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
     * Holds a row's child views so recycled rows skip findViewById.
     */
    class ViewHolder{
        TextView txt_option;
        RelativeLayout rel_option;
        HtmlTextView webview_option_content;
    }
}
