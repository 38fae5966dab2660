/*
 * Shows one true/false question as a ListView. A header holds the question HTML and an audio
 * control, IsFalseAdapter rows hold the answer options, and a footer holds the answer and its
 * analysis. The chosen option index is stored as a string in appContext.answerQuestion, keyed by
 * the page position, and appContext.answer serves as a scratch buffer. onCreateView reads the
 * arguments, builds the header and footer, loads the question and stored choice, then attaches the
 * adapter and listeners. Audio progress comes back from PlayerAuto as handler messages, and the
 * analysis video opens IJKPlayerActivity.
 */
package com.veldelin.simpleness.exercise.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.veldelin.simpleness.activity.IJKPlayerActivity;
import com.veldelin.simpleness.adapter.IsFalseAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.ChildQuestion;
import com.veldelin.simpleness.entity.Option;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.entity.VideoMarqueeAnalysis;
import com.veldelin.simpleness.exercise.PlayerAuto;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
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
 * 主界面+判断
 *
 */
public class IsFalseFragment extends Fragment {
	
	private Context mContext;
	private AppContext appContext;
	private View IsFalse;
	private ListView list_exercise;
	private HtmlTextView mathView_topic;
	private FrameLayout frame_audio;
	private ImageView img_audio;
	private TextView txt_progress;
	private PlayerAuto playerAuto;
	private ProgressBar progress_audio;
	
	/**
	 * When true, the footer shows the button that reveals the analysis; initFootView reads it, so
	 * it must be set before that call.
	 */
	private boolean examPaperType;

	private HtmlTextView mathview_answer;
	private TextView txt_select_answer;
	private HtmlTextView webview_answer_analysis;
	private ImageView img_play_analysis;
	private TextView txt_analysis;
	
	/**
	 * Index into data of the selected option, or -1 for none; it equals the list row position
	 * minus one because the header occupies row 0.
	 */
	private int currentPosition;
	
	private List<Option> data;//选项内容
	private ChildQuestion childQuestion;//题干内容
	private AnswerSlot answerSlot;//答案
	private String audioUrl;//音频url
	private int pagerPosition;
	/**
	 * Set to true by initAnalysisData; while true, option row clicks are ignored, so the answer is
	 * frozen once the analysis is shown.
	 */
	private boolean isEnabled;
	private String sampleHtml =
		"<p>热问题<img src=\"http://static.example/content/pic/communitythreadphoto/2016/03/01/fec66872-94ed-4ae7-97db-ebddd60a2432.png\" _src=\"http://static.example/content/pic/communitythreadphoto/2016/03/01/fec66872-94ed-4ae7-97db-ebddd60a2432.png\"/>jjj</p><p>jfdsfh</p><p>hdjfsh</p><p>hfisdahfih</p><p><br/></p>\\[\\sqrt{{{b}^{2}}-4ac}\\frac{-b\\pm \\sqrt{{{b}^{2}}-4ac}}{2a}\\]"
		+"";

	/**
	 * Filled by initAnalysisData and read later by the video click listener and gotoIJKPlayer.
	 */
	private String videoUrl="";//视频存放路径
	private String textAnalys;//文本解析
	private DialogUtils dialogUtils;
	private boolean isGeneral;//是否是选择题中的判断题
	private Subject subject;

	private VideoMarqueeAnalysis videoMarqueeAnalysis;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The argument reads come first because initFootView needs examPaperType. Header and
		// footer are built before initData because it writes into their views. initOption runs
		// before the adapter is created because the adapter receives currentPosition.
		IsFalse =inflater.inflate(R.layout.exercise, container, false);
		mContext=getActivity();
		appContext=(AppContext)mContext.getApplicationContext();
		list_exercise=(ListView)IsFalse.findViewById(R.id.list_exercise);
		pagerPosition=getArguments().getInt("position");
		isGeneral=getArguments().getBoolean("isGeneral");
		subject=(Subject)getArguments().getSerializable("subject");
		examPaperType=getArguments().getBoolean(ConstantUtils.examPaperType);
		videoMarqueeAnalysis=(VideoMarqueeAnalysis)getArguments().getSerializable("videoMarqueeAnalysis");
		initHeadView();
		initFootView();
		initData();
		initOption();
		isFalseAdapter=new IsFalseAdapter(mContext, data,currentPosition, answerSlot.getObjectiveAnswer(),pagerPosition);
		isFalseAdapter.selectItem=currentPosition;
		list_exercise.setAdapter(isFalseAdapter);
		initListener();
		return IsFalse;
	}
	
	private void initHeadView(){
		// Inflated without a parent and added as a list header, so it takes list position 0.
		View view=LayoutInflater.from(mContext).inflate(R.layout.exercise_list_header, null);
		mathView_topic=(HtmlTextView)view.findViewById(R.id.webview_question);
		frame_audio=(FrameLayout)view.findViewById(R.id.frame_audio);
		progress_audio=(ProgressBar)view.findViewById(R.id.progress_audio);
		img_audio=(ImageView)view.findViewById(R.id.img_audio);
		txt_progress=(TextView)view.findViewById(R.id.txt_progress);
		list_exercise.addHeaderView(view);
	}
	
	private void initFootView(){
		// Added as the list footer, so it is the last list position; its analysis block stays
		// hidden until initAnalysisData runs.
		View  view= LayoutInflater.from(mContext).inflate(R.layout.exercise_list_footview_analysis, null);
		lne_analysis=(LinearLayout)view.findViewById(R.id.lne_analysis);
		lne_analysis.setVisibility(View.GONE);
		mathview_answer=(HtmlTextView)view.findViewById(R.id.mathview_answer);
		txt_select_answer=(TextView)view.findViewById(R.id.txt_select_answer);
		webview_answer_analysis=(HtmlTextView)view.findViewById(R.id.webview_answer_analysis);
		img_play_analysis=(ImageView)view.findViewById(R.id.img_play_analysis);
		txt_analysis=(TextView)view.findViewById(R.id.txt_analysis);
		/**试卷类型时显示答案解析按钮**/
		if(examPaperType){
			txt_analysis.setVisibility(View.VISIBLE);
		}else{
			txt_analysis.setVisibility(View.GONE);
		}
		list_exercise.addFooterView(view);
		
	}

	
	
	/**
	 * Only the first answer slot is used. For a judgement item embedded in a choice question
	 * (isGeneral), the content comes from the subject's child question, otherwise from the subject
	 * itself.
	 */
	private void initData() {
		data=new ArrayList<Option>();
		if(isGeneral){
			childQuestion=subject.getChildQuestion();
			answerSlot =childQuestion.getAnswerList().get(0);//答案
			mathView_topic.setHtmlFromString(childQuestion.getContent());
			audioUrl=childQuestion.getAudioUrl();
		}else{
			//判断
			answerSlot=subject.getAnswerSlotList().get(0);
			mathView_topic.setHtmlFromString(subject.getContent());
			audioUrl=subject.getAudioUrl();
		}
	
		data.addAll(answerSlot.getOptionList());
		
		// The audio frame is made visible only when the URL is neither empty nor the literal text
		// "null"; otherwise the layout's own visibility is kept.
		if(!TextUtils.isEmpty(audioUrl)&&!"null".equals(audioUrl)){
			frame_audio.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void initOption() {
		// Restores this page's earlier choice. A stored "1" gives currentPosition 1, the second
		// option, while empty or "null" gives -1. If the analysis was already shown, it is rebuilt
		// here, which also sets isEnabled.
		if(appContext.answerQuestion.get(""+pagerPosition)!=null){
			if(TextUtils.isEmpty(appContext.answerQuestion.get(""+pagerPosition).answer)||
					appContext.answerQuestion.get(""+pagerPosition).answer.equals("null")){
				currentPosition=-1;
			}else{
				currentPosition=Integer.parseInt(appContext.answerQuestion.get(""+pagerPosition).answer);
			}
			
			if(appContext.answerQuestion.get(""+pagerPosition).isShowAnalysis){
				initAnalysisData();
			}else{
				isEnabled=false;
			}
		}else{
			currentPosition=-1;
			isEnabled=false;
		}
		
	}
	
	private IsFalseAdapter isFalseAdapter;
	
	private void initListener() {
		
		list_exercise.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is the header and the last row is the footer, so taps on them are skipped.
				if(!isEnabled){
					if(position==0||list_exercise.getCount()-1==position){
						return;
					}else{
						
						// Copies a stored answer into the empty scratch buffer; both branches
						// below clear the buffer again before use.
						if(TextUtils.isEmpty(appContext.answer)&&appContext.answerQuestion.get(""+pagerPosition)!=null&&
								!TextUtils.isEmpty(appContext.answerQuestion.get(""+pagerPosition).answer)&&
								!appContext.answerQuestion.get(""+pagerPosition).answer.equals("null")){
							appContext.answer.append(appContext.answerQuestion.get(""+pagerPosition).answer);
						}
					
						//选择的题目对应默认评测题目
						if(currentPosition!=position-1){
							// Every pass assigns the same values that the line after the loop
							// assigns again.
							for(int i=0;i<parent.getCount();i++){
								View v=parent.getChildAt(i);
							    if(v!=null){
							    	currentPosition=position-1;
							    	isFalseAdapter.selectItem=currentPosition;
								}
							}
							appContext.answer.delete(0, appContext.answer.length());
							appContext.answer.append((position-1)+"");
							isFalseAdapter.selectItem=currentPosition=position-1;
							if(appContext.answerQuestion.get(""+pagerPosition)!=null){
								appContext.answerQuestion.get(""+pagerPosition).answer=appContext.answer.toString();
								appContext.answer.delete(0, appContext.answer.length());
							}
							isFalseAdapter.notifyDataSetChanged();
							
						}else{
							//不选择
							isFalseAdapter.selectItem=currentPosition=-1;
							appContext.answer.delete(0, appContext.answer.length());
							if(appContext.answerQuestion.get(""+pagerPosition)!=null){
								appContext.answerQuestion.get(""+pagerPosition).answer=appContext.answer.toString();
							}
							isFalseAdapter.notifyDataSetChanged();
						}
						
					}
					
				}
				
			}
			
		});
		
		
		//解析
		txt_analysis.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks the analysis as shown, on the page entry when one exists and otherwise on
				// the app-wide flag. It then scrolls to the footer.
				initAnalysisData();
				if(appContext.answerQuestion.get(""+pagerPosition)!=null){
					appContext.answerQuestion.get(""+pagerPosition).isShowAnalysis=true;
				}else{
					appContext.isShowAnalysis=true;
				}
				
				isFalseAdapter.selectItem=currentPosition;
				isFalseAdapter.notifyDataSetChanged();
				
				list_exercise.setSelection(list_exercise.getCount()-1);
				
				
			}
		});
	
	
	
		//音频播放
		frame_audio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first tap creates the PlayerAuto instance and hands it this fragment's
				// handler for progress messages. Later taps only set the drawables from
				// isPausePlay(): true gives the play-state images.
				if(playerAuto==null){
					if(UIUtils.isNetworkAvailable()){
						playerAuto=PlayerAuto.getInstance();
						playerAuto.updateData(mContext, audioUrl,handler);
					}else{
						ToastUtils.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_LONG);
					}
					
				}else{
					if(playerAuto.isPausePlay()){
						progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_layer));
						img_audio.setImageResource(R.drawable.onplay_auto_exam);
					}else{
						progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
						img_audio.setImageResource(R.drawable.onpause_auto_exam);
					}
					
				}
				
			}
		});
		
	}
	
	private LinearLayout lne_analysis;
	
	/**显示*/
	private void initAnalysisData(){
		if(!TextUtils.isEmpty(answerSlot.getObjectiveAnswer())&&!"null".equals(answerSlot.getObjectiveAnswer())){
			//有正确答案
			
			if("0".equals(answerSlot.getObjectiveAnswer())){
				mathview_answer.setHtmlFromString(answerSlot.getOptionList().get(0).getContent());
			}else if("1".equals(answerSlot.getObjectiveAnswer())){
				mathview_answer.setHtmlFromString(answerSlot.getOptionList().get(1).getContent());
			}
		}else{// 未发布答案
			mathview_answer.setHtmlFromString("");
		}
		txt_select_answer.setText("您选择："+initSelectOption());
		
		if(childQuestion!=null){
			textAnalys=childQuestion.getAnalysis();
			videoUrl=childQuestion.getVideoUrl();	
		}else{
			textAnalys=subject.getAnalysis();
			videoUrl=subject.getVideoUrl();	
		}
		
		// Only emptiness is checked here, unlike the "null" test used for the URLs.
		if(!TextUtils.isEmpty(textAnalys)){
			webview_answer_analysis.setVisibility(View.VISIBLE);
			webview_answer_analysis.setHtmlFromString(textAnalys);
		}else{
			webview_answer_analysis.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(videoUrl) && !"null".equals(videoUrl)){
			img_play_analysis.setVisibility(View.VISIBLE);
			img_play_analysis.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(UIUtils.isNetworkAvailable()){
						// find() does a plain substring search, so any URL containing "doing"
						// counts as still converting and any containing "done_fail" counts as
						// failed.
						Pattern mpattern3 = Pattern.compile("doing");
						Matcher mmatcher3 = mpattern3.matcher(videoUrl);
						boolean doing = mmatcher3.find();
						
						Pattern mpattern4 = Pattern.compile("done_fail");
						Matcher mmatcher4 = mpattern4.matcher(videoUrl);
						boolean done_fail = mmatcher4.find();
						if(doing){
							ToastUtils.makeText(mContext, "该视频正在转换中", Toast.LENGTH_LONG);
						}else if(done_fail){
							ToastUtils.makeText(mContext, "该视频转换失败，无法播放", Toast.LENGTH_LONG);
						}else{
							// When getNetState() returns 1 and the saved netStatus preference is
							// false, the confirmation dialog comes first. With the preference
							// true, playback starts with isPrompt false. Any other state starts
							// playback with isPrompt true.
							if(UIUtils.getNetState()==1){
								if(!SpUtils.getInstance(getActivity()).get("netStatus", false)){
									setDialog();
								}else{
									gotoIJKPlayer(false);
								}
							}else{
								gotoIJKPlayer(true);
							}
							
						}
					
					}else{
						ToastUtils.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_LONG);
					}
					
					
				}
			});
		}
		
		// After this, the row click listener ignores option taps and the reveal button is hidden.
		isEnabled=true;
		lne_analysis.setVisibility(View.VISIBLE);
		txt_analysis.setVisibility(View.GONE);
		list_exercise.setClickable(false);
	}
	
	
	private void gotoIJKPlayer(boolean isPrompt){
		// Sends the video URL, a fixed title, and the marquee and logo settings from
		// videoMarqueeAnalysis to the player; isPrompt is passed through unchanged.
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
	
	
	private String initSelectOption(){
		// Prefers the answer stored for this page and falls back to the scratch buffer. "0" or "1"
		// becomes that option's content; anything else returns an empty string.
		String selectAnswerString = new String();
		String selectAnswer;
		if(appContext.answerQuestion.get(""+pagerPosition)!=null){
			if(TextUtils.isEmpty(appContext.answerQuestion.get(""+pagerPosition).answer)||
					appContext.answerQuestion.get(""+pagerPosition).answer.equals("null")){
				//未作答的题
				selectAnswer=appContext.answer.toString();
			}else{
				//已作答的题
				selectAnswer=appContext.answerQuestion.get(""+pagerPosition).answer;
			}
		}else{
			//未作答的题
			selectAnswer=appContext.answer.toString();
		}
		if(!TextUtils.isEmpty(selectAnswer)){
			if("0".equals(selectAnswer)){
				selectAnswerString=answerSlot.getOptionList().get(0).getContent();
			}else if("1".equals(selectAnswer)){
				selectAnswerString=answerSlot.getOptionList().get(1).getContent();
			}
		}
		return selectAnswerString;
	}
	

	/**更新音频进度条*/
	Handler handler=new Handler(){
		// Receives playback events from PlayerAuto; the message codes below are the only ones
		// acted on.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Playback finished: milliseconds become "m:ss". For example, 75000 ms is 75 s, shown
			// as "1:15/1:15" with a full bar. If the network is down, the player reference is
			// dropped so the next tap creates a new one.
			case 1000:
				int duration=(Integer)msg.obj;
				int seconds=duration/1000;
				String postion=(seconds/60)+":"+new DecimalFormat("00").format(seconds%60);
				progress_audio.setProgress(100);
				txt_progress.setText(postion+"/"+postion);
				img_audio.setImageResource(R.drawable.onpause_auto_exam);
				if(UIUtils.isNetworkAvailable()){
					
				}else{
					if(playerAuto!=null){
						playerAuto=null;
					}
				}

				break;
			// Both values arrive in milliseconds and are cut to whole seconds. The bar position is
			// max*current/duration, so 30 s of 120 s with max 100 gives 25. A zero duration is
			// skipped, which avoids dividing by zero.
			case 999:
				long currentPosition = msg.getData().getLong("currentPosition");
				currentPosition=currentPosition/1000;
				long duration2=msg.getData().getLong("duration");
				duration2=duration2/1000;
				if(duration2>0){
					if(currentPosition<=duration2&&currentPosition>=0){
						long pos=(progress_audio.getMax()*currentPosition)/duration2;
						progress_audio.setProgress((int)pos);
						txt_progress.setText((currentPosition/60)+":"+new DecimalFormat("00").format(currentPosition%60)+"/"+(duration2/60)+":"+new DecimalFormat("00").format(duration2%60));
					}else{
						progress_audio.setProgress(0);
						txt_progress.setText((duration2/60)+":"+new DecimalFormat("00").format(duration2%60));
					}
			
				}
				break;
			// Switches the control to its playing look.
			case 998:
				progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_layer));
				img_audio.setImageResource(R.drawable.onplay_auto_exam);
				break;
			// Drops the player so the next tap recreates it. The drawables are changed only while
			// isAdded(), since getResources() needs an attached fragment.
			case 997:
				if(playerAuto!=null){
					playerAuto=null;
				}
				if(isAdded()){
					progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
					img_audio.setImageResource(R.drawable.onpause_auto_exam);
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onPause() {
		super.onPause();
		if(playerAuto!=null){
			progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
			progress_audio.setProgress(0);
			txt_progress.setText("");
			img_audio.setImageResource(R.drawable.onpause_auto_exam);
			playerAuto.onPause();
			playerAuto=null;
		}
			

	}
	
	/**
	 * Builds a new dialog on each call. Back and Cancel both dismiss it together with any loading
	 * indicator, while Play dismisses it and opens the player with isPrompt false.
	 */
	private void setDialog() {
		dialogUtils = new DialogUtils(getActivity(), R.style.dialog_user);
		dialogUtils.setDialog_text("您现在使用的是运营商网络，播放视频会产生超额流量费用");
		dialogUtils.setDialog_ok("播放");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setCanceledOnTouchOutside(false);
		dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
					dialogUtils.dismiss();
					DialogUtils.dismissLoading();
				}
				return false;
			}
		});
		
		dialogUtils.setOnCancelListener(new View.OnClickListener() {//取消
			
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				DialogUtils.dismissLoading();
			}
		});
		
		dialogUtils.setOnOkListener(new View.OnClickListener() {//播放
			
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				gotoIJKPlayer(false);
			}
		});
		
		// The instance was just created, so show() is the branch that normally runs.
		if (dialogUtils.isShowing()) {
			dialogUtils.dismiss();
		} else {
			dialogUtils.show();
		}
	}
	
	
	
}
