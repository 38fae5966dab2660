/*
 * Walks the user through every question of a serialized test paper, one screen at a time.
 * Single-choice questions come first, then multiple-choice, then true/false, and currentNum is the
 * 1-based position across all three. InitData rebuilds the screen for currentNum: it picks the
 * question, parses its correct answer, refills the option lists that ChoiceContentAdapter reads,
 * and rewires the previous and next buttons. Checkbox changes in the adapter write the chosen
 * option positions into userCheckedAnswerList, whose per-question lists persist across navigation
 * and enable the next button. On the last question the next button becomes a submit that hands the
 * paper, with these answers attached, to AnswersListActivity.
 */
package com.veldelin.simpleness.exercise;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class MultiplechoiceActivity_Playing extends BaseActivity implements OnClickListener{
	private String type;
	private int typeNum;
	private boolean canSkipTest;
	/**
	 * Parsed correct answer per question, indexed by currentNum-1 and filled only as questions are
	 * visited.
	 */
	private final LinkedList<LinkedList<Integer>> correctAnswer = new LinkedList<LinkedList<Integer>>(); // 正确答案的list集合
	private int allCount = 0;
	private LinearLayout layout;
	private int currentNum =1; // 设置当前的问题序号
	private final List<Integer> answerList = new ArrayList<Integer>(); // 一个List集合存储对应选项答案的序号
	/**
	 * One list per question, pre-sized in onCreate. Entries are 0-based option positions in
	 * display order.
	 */
	private final LinkedList<LinkedList<Integer>> userCheckedAnswerList = new LinkedList<LinkedList<Integer>>(); // 用户选择的答案集合
	private TextView textView_questionType,title, nextExercise,lastExercise,skip;
	/**
	 * One single-entry map per option, holding the option key and its text.
	 */
	private final LinkedList<Map<String,String>> optionContentsAndRank = new LinkedList<Map<String,String>>();
	/**
	 * Option texts in the question map's iteration order. An index here is the adapter position
	 * and also the value stored as the user's choice.
	 */
	private final LinkedList<String> optionContents = new LinkedList<String>();
	private ListView listView_choiceContent;
	private ChoiceContentAdapter choiceContentAdapter;
	private ScrollView scrollView_multiplechoice;
	private LinkedList<ExercisesContent> singleExercisesContents=new LinkedList<>();
	private LinkedList<ExercisesContent> judgeExercisesContents=new LinkedList<>();
	private LinkedList<ExercisesContent> MultipleExercisesContents=new LinkedList<>();
	private TestPaper testPaper;
	private ExercisesContent thisExercisesContent;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so back cannot leave a test that is not
		// skippable.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 点击返回键的时候
			if(!canSkipTest){
				return true;
			}else{
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.answers_multiplechoice_playing);
		scrollView_multiplechoice = (ScrollView) findViewById(R.id.scrollView_multiplechoice);
		nextExercise = (TextView) findViewById(R.id.nextExercise);
		lastExercise=(TextView) findViewById(R.id.lastExercise);
		textView_questionType = (TextView) findViewById(R.id.textView_questionType);
		skip=(TextView) findViewById(R.id.skip);
		skip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must hold the serialized paper, or this line throws.
		testPaper = (TestPaper)bundle.getSerializable("testPaper");
		canSkipTest = bundle.getBoolean("canSkipTest");
		if(!canSkipTest){
			skip.setVisibility(View.GONE);
		}
		// A paper without one of the three sections leaves that section's list empty.
		if(testPaper.getSingleList()!=null) singleExercisesContents = testPaper.getSingleList().getExercisesContentList();
		if(testPaper.getJudgeList()!=null) judgeExercisesContents=testPaper.getJudgeList().getExercisesContentList();
		if(testPaper.getMultipleList()!=null) MultipleExercisesContents=(LinkedList)testPaper.getMultipleList().getExercisesContentList();
		// For example, 3 single, 2 multiple and 4 true/false questions give allCount 9, so
		// currentNum ranges over 1 to 9.
		allCount=singleExercisesContents.size()+judgeExercisesContents.size()+MultipleExercisesContents.size();
		// Pre-fills one empty answer list per question, so every index from 0 to allCount-1 exists
		// before InitData or the adapter reads it.
		for(int i=0;i<allCount;i++){
			LinkedList<Integer> userCheckedAnswers = new LinkedList<>();
			userCheckedAnswerList.add(i, userCheckedAnswers);
		}
		InitData();
	}

	/**
	 * Rebuilds the screen for currentNum. It runs once from onCreate and again after every
	 * previous or next click, so everything it resets (option lists, adapter, button listeners) is
	 * per question.
	 */
	private void InitData() {
		nextExercise.setText("下一题");
		nextExercise.setTextColor(getResources().getColor(R.color.theme_blue));
		lastExercise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentNum --;
				InitData();
			}
		});
		nextExercise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentNum ++;
				InitData();
			}
		});
		// On the last question, the advance listener just set is replaced by the submit listener.
		if(currentNum==allCount){
			nextExercise.setText("提交");
			nextExercisesSetOnclick();
		}
		// Runs after the listeners are set, so an unanswered question always shows a greyed, inert
		// next button until a checkbox change re-enables it.
		if(userCheckedAnswerList.get(currentNum-1).size()==0){
			nextExercise.setTextColor(Color.parseColor("#555555"));
			nextExercise.setOnClickListener(null);
		}
		nextExercise.setVisibility(View.VISIBLE);
		lastExercise.setVisibility(View.VISIBLE);
		if(currentNum==1){
			lastExercise.setVisibility(View.GONE);
		}
		optionContents.clear();
		optionContentsAndRank.clear();
		answerList.clear();
		title = (TextView) findViewById(R.id.title);
		listView_choiceContent = (ListView) findViewById(R.id.listView_choiceContent);
		layout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.answers_multiplechoice, null);
		thisExercisesContent=new ExercisesContent();
		// With 3 single and 2 multiple questions, currentNum 5 picks multiple index 5-3-1=1, and
		// currentNum 6 picks true/false index 6-3-2-1=0.
		if(currentNum<=singleExercisesContents.size()){
			thisExercisesContent=singleExercisesContents.get(currentNum-1);
			type="单选题";
			// typeNum 1 keeps one option at a time (single and true/false questions), while 2
			// allows several.
			typeNum=1;
		}else if(currentNum<=singleExercisesContents.size()+MultipleExercisesContents.size()){//题目类型为多选题
			thisExercisesContent=MultipleExercisesContents.get(currentNum-singleExercisesContents.size()-1);
			type="多选题";
			typeNum=2;
		}else{
			thisExercisesContent=judgeExercisesContents.get(currentNum-singleExercisesContents.size()-MultipleExercisesContents.size()-1);
			type="是非题";
			typeNum=1;
		}
		textView_questionType.setText("问题" + currentNum + "(" + type + "):");
		title.setText(thisExercisesContent.getQuestionContent());
		LinkedHashMap<String, String> map = thisExercisesContent.getOptionContent();
		 // The answer is comma-separated integers, e.g. "0,2" gives [0, 2]. A non-numeric part
		 // throws NumberFormatException.
		 String[] answers=thisExercisesContent.getAnswer().split(",");
		 LinkedList<Integer> list = new LinkedList<Integer>();
		 for(int i=0;i<answers.length;i++){
			 list.add(Integer.parseInt(answers[i]));
		 }
		 // A revisited question overwrites its slot, and a first visit appends. The append lines
		 // up because currentNum moves by one and reaching a new question requires passing through
		 // every earlier one.
		 if(correctAnswer.size()>currentNum - 1){
			 correctAnswer.set(currentNum - 1,list);
		 }else{
			 correctAnswer.add(currentNum - 1,list);
		 }
		 Set<Map.Entry<String, String>> set = map.entrySet();
			// Each option becomes a one-entry map of key to text, plus its text alone, both in the
			// map's insertion order.
			for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
				Map<String, String> optionRank = new LinkedHashMap<String, String>();
				optionRank.put(entry.getKey(), entry.getValue());
				optionContentsAndRank.add(optionRank);
				optionContents.add(entry.getValue());
			}
			choiceContentAdapter = new ChoiceContentAdapter();
			listView_choiceContent.setAdapter(choiceContentAdapter);
			// Posted so the scroll to the top runs after the new list is laid out, returning each
			// question to its start.
			scrollView_multiplechoice.post(new Runnable() {
				@Override
				public void run() {
					scrollView_multiplechoice.fullScroll(ScrollView.FOCUS_UP);
				}
			});
	}

	private void InitAnswerData(){
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void nextExercisesSetOnclick(){
		nextExercise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submit handler: the paper is passed on to the answer list screen.
				Intent intent = new Intent(MultiplechoiceActivity_Playing.this,AnswersListActivity.class);
				intent.putExtra("testPaper", testPaper);
				// The answers are attached to the paper before the next screen starts. finish
				// removes this screen, so back does not return to the quiz.
				testPaper.setUserCheckedAnswerList(userCheckedAnswerList);
				startActivity(intent);
				finish();
			}
		});
	}
	/**
	 * Converts full-width characters to half-width. The ideographic space U+3000 becomes an ASCII
	 * space, and each code from U+FF01 to U+FF5E drops by 0xFEE0, e.g. '！' (65281) becomes '!'
	 * (33). All other characters are kept.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	/**
	 * Swaps full-width 【】 and ！ for ASCII brackets and '!', deletes every 『 and 』, then trims
	 * surrounding whitespace.
	 */
	public static String StringFilter(String str) throws PatternSyntaxException {
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!");
		String regEx = "[『』]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	/**
	 * Turns comma-separated decimal codes into characters, e.g. "72,105" gives "Hi". A non-numeric
	 * part throws NumberFormatException.
	 */
	public static String asciiToString(String value)
	  {
	   StringBuffer sbu = new StringBuffer();
	   String[] chars = value.split(","); //以","作为分隔符  
	   for (int i = 0; i < chars.length; i++) {
	    sbu.append((char) Integer.parseInt(chars[i]));
	   }
	   return sbu.toString();
	  } 
	class ChoiceContentAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		public ChoiceContentAdapter() {
			inflater = LayoutInflater.from(MultiplechoiceActivity_Playing.this.getApplicationContext());
		}

		@Override
		public int getCount() {
			// One row per option of the current question.
			return optionContents.size();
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
			// a fresh row is inflated every time, convertView is not reused
			View view = null;
			ViewHolder viewHolder = null;
			if (null == view) {
				view = inflater.inflate(R.layout.item_listview_multiplechoice, parent,false);
				viewHolder = new ViewHolder();
				viewHolder.optionName = (TextView) view.findViewById(R.id.optionName);
				viewHolder.optionContent = (TextView) view.findViewById(R.id.optionContent);
				viewHolder.optionCheckBox = (CheckBox) view.findViewById(R.id.optionCheckBox);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// 65 + position yields the letter label: position 0 passes "65", which becomes 'A',
			// and position 2 becomes 'C'.
			viewHolder.optionName.setText(asciiToString((65 + position)+""));
			viewHolder.optionContent.setText(optionContents.get(position));
			viewHolder.optionContent.setTextColor(Color.parseColor("#555555"));
			// Restores a stored choice before the listener is attached, so this setChecked does
			// not itself record an answer.
			for(int i=0;i<userCheckedAnswerList.get(currentNum-1).size();i++){
				if(userCheckedAnswerList.get(currentNum-1).get(i)==position){
					viewHolder.optionCheckBox.setChecked(true);
				}
			}
			viewHolder.optionCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							if(isChecked){
								switch(typeNum){
									case 1:
										// Single choice: clearing then adding keeps exactly one
										// position. The redraw below then unticks the other rows,
										// since rows are rebuilt from this list.
										userCheckedAnswerList.get(currentNum - 1).clear();
										userCheckedAnswerList.get(currentNum - 1).add(position);
										nextExercise.setTextColor(getResources().getColor(R.color.theme_blue));
										// On the last question the button submits instead of
										// advancing.
										if(currentNum!=allCount){
											nextExercise.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													currentNum++;
													InitData();
												}
											});
										}else{
											nextExercisesSetOnclick();
										}
										break;
									case 2:
										// Multiple choice: a position is added only once, so
										// ticking it again cannot duplicate it.
										if(!userCheckedAnswerList.get(currentNum-1).contains(position)){
											userCheckedAnswerList.get(currentNum - 1).add(position);
											nextExercise.setTextColor(getResources().getColor(R.color.theme_blue));
											if(currentNum!=allCount){
												nextExercise.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														currentNum++;
														InitData();
													}
												});
											}else{
												nextExercisesSetOnclick();
											}
										}
										break;
								}
							}else{
								// Removes the stored occurrence of this unticked position.
								for(int i=0;i<userCheckedAnswerList.get(currentNum-1).size();i++){
									if(userCheckedAnswerList.get(currentNum-1).get(i)==position){
										userCheckedAnswerList.get(currentNum-1).remove(i);
									}
								}
								// With nothing left ticked, the next button is greyed and disabled
								// again, matching InitData.
								if(userCheckedAnswerList.get(currentNum-1).size()==0){
									nextExercise.setTextColor(Color.parseColor("#555555"));
									nextExercise.setOnClickListener(null);
								}
							}
							// Rebuilds every row from userCheckedAnswerList, so the checkboxes
							// show the stored choices.
							choiceContentAdapter.notifyDataSetChanged();
						}
							});
			return view;
		}
		class ViewHolder {
			TextView optionName;
			TextView optionContent;
			CheckBox optionCheckBox;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		 
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
