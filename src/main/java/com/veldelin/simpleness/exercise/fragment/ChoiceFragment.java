/*
 * Shows one single- or multiple-choice question as a ListView: a header holds the question HTML
 * and an optional audio player, each option is one row, and a footer holds the answer analysis.
 * onCreateView reads the question from the arguments, builds the option rows, restores any earlier
 * selection from appContext.answerQuestion (keyed by page position) and wires the listeners. Each
 * tap rewrites the comma-separated index string in the shared appContext.answer builder and copies
 * it into the stored record for this position. Showing the analysis fills the footer and sets
 * isEnabled, after which taps are ignored. Audio progress comes back through the handler given to
 * PlayerAuto.
 */
package com.veldelin.simpleness.exercise.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldelin.simpleness.activity.IJKPlayerActivity;
import com.veldelin.simpleness.adapter.ChoiceAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.ChildQuestion;
import com.veldelin.simpleness.entity.ChoiceEntity;
import com.veldelin.simpleness.entity.Option;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.entity.VideoMarqueeAnalysis;
import com.veldelin.simpleness.exercise.PlayerAuto;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.HtmlTextView;
import com.veldelin.tbtifen2016.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 选择题（单选/多选）
 */
public class ChoiceFragment extends Fragment {

	private View Choice;
	private ListView list_exercise;
	private ChoiceAdapter contentAdapter;
	private Context mContext;
	private HtmlTextView mathView;
	/**
	 * Option rows shared with the adapter; the row for ListView position p is data.get(p - 1),
	 * because the header takes position 0.
	 */
	List<ChoiceEntity> data = new ArrayList<ChoiceEntity>();
	private int pagerPosition; /** 当前第几道题 */
	private boolean isChoose; /** true 单选题，false 多选题 */
	private boolean isGeneral; /** true 取子题内容，false 取本题内容 */
	private Subject subject; /** 当前题 */
	/**
	 * Maps an option index to its display letter, so index 0 is "A" and index 2 is "C"; used for
	 * the option rows, the correct answer and the chosen answer.
	 */
	private String [] letters;
	private TextView txt_analysis,txt_select_answer;
	private LinearLayout lne_analysis;
	private HtmlTextView  mathview_answer,webview_answer_analysis;
	private ImageView img_play_analysis;
	private String textAnalys;
	private boolean isEnabled = false; //是否已显示解析，显示后不可再选择
	/**
	 * Shows or hides the button that opens the analysis; it is true when the argument is absent.
	 */
	private boolean examPaperType;
	
	/**
	 * 音频解析
	 */
	private FrameLayout frame_audio;
	private ProgressBar progress_audio;
	private ImageView img_audio;
	private String audioUrl;
	private PlayerAuto playerAuto;
	private AppContext appContext;
	private TextView txt_progress;
	private AnswerSlot answerSlot;
	private ChildQuestion childQuestion;
	private VideoMarqueeAnalysis videoMarqueeAnalysis;
	/**
	 * Filled by initAnalysisData from the child question or the subject, and read by the video
	 * click handler and gotoIJKPlayer.
	 */
	private String videoUrl = "";
	private DialogUtils dialogUtils;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order below matters: the header and footer views must exist before getData writes
		// into mathView and frame_audio, getData must fill data and answerSlot before the adapter
		// is built, and initOption adds to contentAdapter.selectAllItem, so it runs after the
		// adapter is created.
		Choice = inflater.inflate(R.layout.exercise, container,false);
		
		mContext = getActivity();
		appContext = (AppContext)mContext.getApplicationContext();
		list_exercise = (ListView)Choice.findViewById(R.id.list_exercise);
		// The position is the key for this question's saved record in appContext.answerQuestion,
		// stored as a string such as "3".
		pagerPosition = getArguments().getInt("position");
		isChoose = getArguments().getBoolean("isChoose");
		isGeneral = getArguments().getBoolean("isGeneral");
		subject = (Subject) getArguments().getSerializable("subject");
		letters = new String []{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T",
				"U","V","W","X","Y","Z"};
		// Defaults to true when the argument is missing, so the analysis button is shown.
		examPaperType = getArguments().getBoolean(ConstantUtils.examPaperType,true);
		videoMarqueeAnalysis = (VideoMarqueeAnalysis) getArguments().getSerializable("videoMarqueeAnalysis");
		initHeadView();
		initFootView();
		
		getData();
		
		contentAdapter = new ChoiceAdapter(mContext, data,
				answerSlot.getObjectiveAnswer(),pagerPosition);
		
		initOption();
		
		list_exercise.setAdapter(contentAdapter);
		
		initListener();
		
		return Choice;
	}
	
	private void initHeadView() {
		View headView = LayoutInflater.from(mContext).inflate(
				R.layout.exercise_list_header, null);
		
		mathView = (HtmlTextView) headView.findViewById(R.id.webview_question);
		
		/**
		 * 音频解析
		 */
		frame_audio = (FrameLayout)headView.findViewById(R.id.frame_audio);
		progress_audio = (ProgressBar)headView.findViewById(R.id.progress_audio);
		img_audio = (ImageView)headView.findViewById(R.id.img_audio);
		txt_progress = (TextView)headView.findViewById(R.id.txt_progress);
		
		// This header becomes list position 0, which is why the click handler ignores position 0
		// and shifts every other position down by one.
		list_exercise.addHeaderView(headView);
	}
	
	private void initFootView(){
		View footView = LayoutInflater.from(mContext).inflate(
				R.layout.exercise_list_footview_analysis, null);
		
		lne_analysis = (LinearLayout)footView.findViewById(R.id.lne_analysis);
		// The analysis block stays hidden until initAnalysisData makes it visible.
		lne_analysis.setVisibility(View.GONE);
		
		mathview_answer = (HtmlTextView)footView.findViewById(R.id.mathview_answer);
		txt_select_answer = (TextView)footView.findViewById(R.id.txt_select_answer);
		txt_select_answer.setVisibility(View.VISIBLE);
		webview_answer_analysis = (HtmlTextView)footView.findViewById(R.id.webview_answer_analysis);
		img_play_analysis = (ImageView)footView.findViewById(R.id.img_play_analysis);
		txt_analysis = (TextView)footView.findViewById(R.id.txt_analysis);
		if(examPaperType) {		
			txt_analysis.setVisibility(View.VISIBLE);
		} else {			
			txt_analysis.setVisibility(View.GONE);
		}
		
		// The footer is the last list position, and taps on it are ignored in onItemClick.
		list_exercise.addFooterView(footView);
		
	}
	
	private void getData() {
		String isChoiceString;
		// The grey label "(单选)" or "(多选)" is put in front of the question HTML.
		if(isChoose){//单选
			isChoiceString =  "<font color=\"#999999\" >(单选) </font>"; 
		}else{
			isChoiceString = "<font color=\"#999999\" >(多选) </font>"; 
		}
		
		String questionContent ;
		// For a general question the content, answer slot and audio come from the child question;
		// otherwise they come from the subject itself. In both cases only the first answer slot is
		// used.
		if(isGeneral){
			childQuestion = subject.getChildQuestion();
			answerSlot = (AnswerSlot) childQuestion.getAnswerList().get(0);
			questionContent = childQuestion.getContent();
			audioUrl = childQuestion.getAudioUrl();
		}else{
			answerSlot = (AnswerSlot) subject.getAnswerSlotList().get(0);
			questionContent = subject.getContent();
			audioUrl = subject.getAudioUrl();
		}
		
		// If the content starts with "<p>", the label moves inside that paragraph, so
		// "<p>text</p>" becomes "<p><font…>(单选) </font>text</p>" and the label does not sit on a
		// line of its own.
		if(questionContent.length() > 2 && "<p>".equals(questionContent.substring(0, 3))){
			isChoiceString = "<p>"+isChoiceString;
			questionContent = questionContent.substring(3);
		}
		
		mathView.setHtmlFromString(isChoiceString+questionContent);
		
		/**
		 * 音频解析
		 */
		if(!TextUtils.isEmpty(audioUrl) && !"null".equals(audioUrl)){

			// The audio player is shown only when there is an audio URL and it is not the literal
			// text "null".
			frame_audio.setVisibility(View.VISIBLE);
		}
		
		// Builds one unselected row per option. Option i gets letters[i] and keeps its rank as a
		// string; the multiple-choice rebuild path in onItemClick reads that rank.
		for (int i = 0; i < answerSlot.getOptionList().size(); i++) {
			ChoiceEntity choiceEntity = new ChoiceEntity();
			choiceEntity.option = letters[i];
			choiceEntity.optionContent = ((Option) answerSlot.getOptionList().get(i)).getContent();
			choiceEntity.isSelected = false;
			choiceEntity.rank = String.valueOf(((Option) answerSlot.getOptionList().get(i)).getRank());
			data.add(choiceEntity);
		}
	}
	
	private void initOption(){
		AppLog.d("ChoiceFragment", "第"+pagerPosition+"道题");
		//做过这道题
		if (appContext.answerQuestion.get(""+pagerPosition) != null){
			if( !TextUtils.isEmpty(appContext.answerQuestion.get(""+pagerPosition).answer)
					&& !appContext.answerQuestion.get(""+pagerPosition).answer.equals("null")){
				String [] strArray ;
				if(!isChoose){
					AppLog.d("ChoiceFragment多选题", appContext.answerQuestion.get(""+pagerPosition).answer);
					// Multiple choice: each index is re-selected unless it is null, "null" or
					// "-1", or is not below the number of options. For example, "0,2" selects rows
					// A and C.
					strArray = StringUtils.convertStrToArray(appContext.answerQuestion.get(""+pagerPosition).answer, ",", -1);
					if(strArray.length > 0){
						for(int i = 0; i < strArray.length; i++){
							if(	strArray[i] != null && !strArray[i].equals("null") && !strArray[i].equals("-1")){
								AppLog.d("ChoiceFragment 多选题每项", strArray[i]);
								if(Integer.parseInt(strArray[i]) < data.size()){
									contentAdapter.selectAllItem.add(data.get(Integer.parseInt(strArray[i])));
									data.get(Integer.parseInt(strArray[i])).isSelected = true;
								}						
							}					
						}
					}
				} else {
					AppLog.d("ChoiceFragment单选", appContext.answerQuestion.get(""+pagerPosition).answer);
					String singleAnswer = appContext.answerQuestion.get(""+pagerPosition).answer;
					// Single choice is stored with a trailing comma, so "2," is trimmed to "2"
					// before parsing, which selects option C.
					if(singleAnswer.endsWith(",")){
						singleAnswer = singleAnswer.substring(0, singleAnswer.length() - 1);
					}
					if(!TextUtils.isEmpty(singleAnswer) && !singleAnswer.equals("-1") && 
							Integer.parseInt(singleAnswer) < data.size()){
						contentAdapter.selectAllItem.add(data.get(Integer.parseInt(singleAnswer)));
						data.get(Integer.parseInt(singleAnswer)).isSelected = true;				
					}
				}
			} 
			
			// If the analysis was already opened for this question, it is opened again, which
			// locks the selection.
			if(appContext.answerQuestion.get(""+pagerPosition).isShowAnalysis){
				initAnalysisData();
			} else {
				isEnabled = false;
			}
			
		} else {
			isEnabled = false;
		}
	}
	
	private void initListener(){
		list_exercise.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored once the analysis is shown, and also on the header (position 0)
				// and the footer (the last position).
				if(isEnabled || position == 0 || list_exercise.getCount() - 1 == position){
					return;
				}
				
				// If the shared builder is empty but a saved answer exists, the builder is first
				// filled with that answer. A trailing comma is added if it lacks one, so the edits
				// below always work on the "i,j," form.
				if(TextUtils.isEmpty(appContext.answer) && appContext.answerQuestion.get(""+pagerPosition) != null
					&& !TextUtils.isEmpty(appContext.answerQuestion.get(""+pagerPosition).answer)
					&& !appContext.answerQuestion.get(""+pagerPosition).answer.equals("null")){
					if(!appContext.answerQuestion.get(""+pagerPosition).answer.endsWith(",")){
						appContext.answer.append(appContext.answerQuestion.get(""+pagerPosition).answer+",");
					} else {
						appContext.answer.append(appContext.answerQuestion.get(""+pagerPosition).answer);
					}
				}
				
				// Tapping a selected row deselects it. Single choice clears the whole answer.
				// Multiple choice removes just that index, or, when the index is not found in the
				// string, rebuilds the string from the rank of every row still selected.
				if(data.get(position - 1).isSelected){
					contentAdapter.selectAllItem.remove(data.get(position - 1));
					if(!isChoose){
						//多选题
						if((","+appContext.answer).contains(","+(position -1 )+",")){
							// This removes the whole matching entry and its comma. For example,
							// "0,2," with option 2 deselected becomes
							// "0,".
							int at = (","+appContext.answer).indexOf(","+(position-1)+",");
							appContext.answer.delete(at, at+(""+(position-1)).length()+1);
						}else {
							appContext.answer.delete(0, appContext.answer.length());
							for(int i = 0; i < contentAdapter.selectAllItem.size(); i++){
								appContext.answer.append(contentAdapter.selectAllItem.get(i).rank+",");
							}
						}
					}else{
						//单选
						appContext.answer.delete(0,appContext.answer.length());
					}
					data.get(position - 1).isSelected = false;
				} else {
					//单选题
					if(isChoose){
						// Single choice: picking a new option first clears the earlier pick from
						// the adapter, from the builder and from every row's flag, so that at most
						// one stays selected.
						if(contentAdapter.selectAllItem.size() > 0){
							contentAdapter.selectAllItem.clear();
							appContext.answer.delete(0, appContext.answer.length());
							for (int i = 0; i < data.size(); i++) {									
								data.get(i).isSelected = false;
							}	
						}			
					}
					
					contentAdapter.selectAllItem.add(data.get(position - 1));
					// The index of the row, not its rank, is appended with a trailing comma. For
					// example, tapping the second option appends "1,".
					appContext.answer.append((position-1)+",");
					data.get(position - 1).isSelected = true;
				}
				
				// When a record exists, the builder is copied into it and emptied. Without a
				// record, the builder keeps the selection, and initSelectOption falls back to it.
				if(appContext.answerQuestion.get(""+pagerPosition) != null){
					appContext.answerQuestion.get(""+pagerPosition).answer = appContext.answer.toString();
					appContext.answer.delete(0, appContext.answer.length());
				}
				
				contentAdapter.notifyDataSetChanged();
				
			}
		});
		txt_analysis.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initAnalysisData();
				
				// The opened state goes into this question's record when one exists, and otherwise
				// into the app-wide flag.
				if( appContext.answerQuestion.get(""+pagerPosition) != null){
					appContext.answerQuestion.get(""+pagerPosition).isShowAnalysis = true;
				}else {
					appContext.isShowAnalysis = true;
				}
				contentAdapter.notifyDataSetChanged();
				// Scrolls to the footer so the analysis that was just filled in can be seen.
				list_exercise.setSelection(list_exercise.getCount() - 1);
			}
		});
		
		/**
		 * 音频解析设置监听
		 */
		frame_audio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The first click with network creates the player and passes it this fragment's
				// handler for progress messages. Later clicks only switch the icon and progress
				// drawable according to isPausePlay().
				if(null==playerAuto){
					if(UIUtils.isNetworkAvailable()){
						playerAuto = PlayerAuto.getInstance();
						playerAuto.updateData(mContext,audioUrl,handler);
					}else{
						ToastUtils.makeText(mContext, "网络异常，请检查网络！", 1);
					}
					
				}else if(playerAuto.isPausePlay()){
					progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_layer));
					img_audio.setImageResource(R.drawable.onplay_auto_exam);
				}else{
					progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
					img_audio.setImageResource(R.drawable.onpause_auto_exam);
				}				
			}
		});
	}
	
	private void initAnalysisData(){
		// Turns the objective answer indices into letters and skips empty entries, so "0,2" is
		// shown as "AC".
		String objectAnswer [] = StringUtils.convertStrToArray(answerSlot.getObjectiveAnswer(), ",", -1);
		StringBuilder objectAnswerString = new StringBuilder();//正确答案
		for(int i = 0; i < objectAnswer.length; i++) {
			if(!TextUtils.isEmpty(objectAnswer[i])){
				objectAnswerString.append(letters[Integer.parseInt(objectAnswer[i])]);
			}
		}
		
		mathview_answer.setHtmlFromString(objectAnswerString.toString());
		
		txt_select_answer.setText("您选择："+initSelectOption());
		
		if(childQuestion != null){
			textAnalys = childQuestion.getAnalysis();
			videoUrl = childQuestion.getVideoUrl();
		} else {
			textAnalys = subject.getAnalysis();
			videoUrl = subject.getVideoUrl();
		}
		
		if(!TextUtils.isEmpty(textAnalys)){
			webview_answer_analysis.setVisibility(View.VISIBLE);
			
			webview_answer_analysis.setHtmlFromString(textAnalys);
		}else{
			webview_answer_analysis.setVisibility(View.GONE);
		}
		
		// The video button appears only for a URL that is non-empty and not "null".
		if(!TextUtils.isEmpty(videoUrl) && !"null".equals(videoUrl)){
			img_play_analysis.setVisibility(View.VISIBLE);
			img_play_analysis.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(UIUtils.isNetworkAvailable()){
						
						// Each pattern is a plain substring search. A URL containing "doing" or
						// "done_fail" gives a toast instead of starting playback.
						Pattern mpattern3= Pattern.compile("doing");  
			            Matcher mmatcher3 = mpattern3.matcher(videoUrl);
			            boolean doing = mmatcher3.find();
			            
			            Pattern mpattern4= Pattern.compile("done_fail");  
			            Matcher mmatcher4 = mpattern4.matcher(videoUrl);
			            boolean done_fail = mmatcher4.find();
			            
			            if(doing){
			            	ToastUtils.makeText(mContext, "该视频正在转换中", 1);
			            }else if(done_fail){
			            	ToastUtils.makeText(mContext, "该视频转换失败，无法播放", 1);
			            }else{
			            	// When the net state is 1 and the saved "netStatus" preference is
			            	// false, the carrier data warning dialog comes first. For net state 1
			            	// with the preference set, the player opens with isPrompt false; for
			            	// any other state, it opens with isPrompt true.
			            	if(UIUtils.getNetState() == 1){
			    				if(!SpUtils.getInstance(getActivity()).get("netStatus", false)){
			    					setDialog();
			    				}else {
			    					gotoIJKPlayer(false);
			    				}
			    			} else {
			    				gotoIJKPlayer(true);
			    			}
			            } 
						
					}else{
						ToastUtils.makeText(mContext, "网络异常，请检查网络！", 1);
					}
				}
			});
		} 
		
		// From here on the option list is locked, and the analysis button is hidden so it cannot
		// be pressed again.
		isEnabled = true;
		lne_analysis.setVisibility(View.VISIBLE);
		txt_analysis.setVisibility(View.GONE);
		list_exercise.setClickable(false);
	}
	
	private void gotoIJKPlayer(boolean isPrompt){
		// The title and marquee and logo settings from videoMarqueeAnalysis go to the player as
		// extras, so that argument has to have been supplied whenever a video URL is present.
		Intent intent=new Intent(getActivity(), IJKPlayerActivity.class);
		intent.putExtra("url", videoUrl);
		intent.putExtra("selected", 0);
		intent.putExtra("video_title", "视频解析");	
		intent.putExtra("marqueeFontSize", videoMarqueeAnalysis.getMarqueeFontSize());
		intent.putExtra("marqueeColor", videoMarqueeAnalysis.getMarqueeColor());
		intent.putExtra("showMarquee", videoMarqueeAnalysis.isShowMarquee());
		intent.putExtra("orgLogoUrl", videoMarqueeAnalysis.getPlayLogoPath());
		intent.putExtra("showOrgLogo", videoMarqueeAnalysis.isShowPlayLogo());
		intent.putExtra("orgLogoLocation", videoMarqueeAnalysis.getPlayLogoLocation());
		intent.putExtra("isPrompt", isPrompt);
		startActivity(intent);	
	}
	
	/**
	 * Builds the "您选择" letters. It prefers this question's saved answer and otherwise uses the
	 * shared builder. Indices that are not below the number of options are skipped, so "1,3" gives
	 * "BD".
	 */
	private String initSelectOption(){
		String selectAnswer;
		StringBuilder objectAnswerString = new StringBuilder();//所选答案
		if(appContext.answerQuestion.get(""+pagerPosition) != null){
			if(!TextUtils.isEmpty(appContext.answerQuestion.get(""+pagerPosition).answer) 
					&& !appContext.answerQuestion.get(""+pagerPosition).answer.equals("null")){
				selectAnswer = appContext.answerQuestion.get(""+pagerPosition).answer;
			}else {
				selectAnswer = appContext.answer.toString();
			}
		} else {
			selectAnswer = appContext.answer.toString();
		}
		
		if(!TextUtils.isEmpty(selectAnswer)){
			String objectAnswer [] = StringUtils.convertStrToArray(selectAnswer, ",", -1);
			
			for(int i = 0; i < objectAnswer.length; i++) {
				if(Integer.parseInt(objectAnswer[i]) < data.size()){
					objectAnswerString.append(letters[Integer.parseInt(objectAnswer[i])]);
				}			
			}
		}
		
		return objectAnswerString.toString();
	}
	
	/**
	 * Runs on the thread that created the fragment and receives the playback callbacks that
	 * PlayerAuto sends to this handler.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 997:
				//播放完成
				if(playerAuto != null){
					playerAuto = null;
				}
				if(isAdded()){
					progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
					img_audio.setImageResource(R.drawable.onpause_auto_exam);
				}
				break;
			case 998:
				progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_layer));
				img_audio.setImageResource(R.drawable.onplay_auto_exam);
				break;
			case 999:
				Bundle bundle = msg.getData();
				// Both values arrive in milliseconds and are turned into whole seconds. If the
				// position is past the duration or negative, the bar resets and only the duration
				// is shown.
				long current = bundle.getLong("currentPosition")/1000;
				long duration = bundle.getLong("duration")/1000;
				if(duration > 0){
					if(current > duration || current < 0){
						progress_audio.setProgress(0);
						txt_progress.setText(duration/60+":"+new DecimalFormat("00").format(duration%60));
					}else {
						// Scales the position to the bar's maximum. With a maximum of 100, 75 s of
						// 300 s gives 25 and the text "1:15/5:00".
						long pos = progress_audio.getMax() * current /duration;
						progress_audio.setProgress((int) pos);
						txt_progress.setText(current/60+":"+new DecimalFormat("00").format(current%60)+"/"+duration/60+":"+new DecimalFormat("00").format(duration%60));
					}
				}
				break;
			case 1000:
				// The total length comes in msg.obj in milliseconds. For example, 125000 becomes
				// "2:05/2:05", and the bar is set to 100.
				int duration1 = (Integer) msg.obj/1000;
				String postion = duration1/60+":"+new DecimalFormat("00").format(duration1%60);
				progress_audio.setProgress(100);
				txt_progress.setText(postion+"/"+postion);
				
				//播放完成
				img_audio.setImageResource(R.drawable.onpause_auto_exam);
				// The player reference is dropped here only when the network is down.
				if(!UIUtils.isNetworkAvailable() && playerAuto!=null){
					playerAuto = null;
				}
				
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the fragment stops the audio, resets the progress bar and time text, and drops
		// the player so that playback starts fresh on the next click.
		if (playerAuto!=null) {
			progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
			progress_audio.setProgress(0);
			txt_progress.setText("");
			img_audio.setImageResource(R.drawable.onpause_auto_exam);
			playerAuto.onPause();
			playerAuto= null;
		}	
	}
	
	private void setDialog(){
		// Builds a new confirmation dialog on each call that warns about carrier data charges.
		// Play opens the player with isPrompt false, while Cancel or Back dismisses both the
		// dialog and any loading indicator without playing.
		dialogUtils = new DialogUtils(getActivity(), R.style.dialog_user);
		dialogUtils.setDialog_text("您现在使用的是运营商网络，播放视频会产生超额流量费用");
		dialogUtils.setDialog_ok("播放");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setCanceledOnTouchOutside(false);
		dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Returning false leaves the key event to the dialog's default handling after
					// it has been dismissed.
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& keyCode == KeyEvent.KEYCODE_BACK) {
						dialogUtils.dismiss();
						DialogUtils.dismissLoading();
					}
					return false;
				}
			});
			
		dialogUtils.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				DialogUtils.dismissLoading();
				
			}
		});

		dialogUtils.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				gotoIJKPlayer(false);
			}
		});
		if(dialogUtils.isShowing()){
			dialogUtils.dismiss();
		}else {
			dialogUtils.show();
		}
	}
}
