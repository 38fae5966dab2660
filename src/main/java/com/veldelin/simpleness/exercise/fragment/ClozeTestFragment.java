/*
 * Shows one single-choice question of a paged exercise as a list of options, with a footer holding
 * the correct answer, the user's choice and the explanation. onCreateView reads the page position,
 * the subject, the mode flag and the video settings from the arguments, builds the footer, copies
 * the options and restores any stored choice before it binds the adapter and listeners. Choices
 * are stored as option-index strings in appContext.answerQuestion, keyed by the page position as a
 * string, and are staged through the shared appContext.answer builder. Once the explanation is
 * shown, isEnabled becomes true and taps on options no longer change the answer.
 */
package com.veldelin.simpleness.exercise.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.activity.IJKPlayerActivity;
import com.veldelin.simpleness.adapter.ClozeTestAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.Option;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.entity.VideoMarqueeAnalysis;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.HtmlTextView;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 填空题
 */
public class ClozeTestFragment extends Fragment {

	/**
	 * Labels indexed by option position, so a stored answer of "2" is shown as "C"; both the
	 * adapter and the analysis footer rely on this mapping.
	 */
	private String[] letters;
	//视频解析
	private ImageView img_play_analysis;
	private VideoMarqueeAnalysis videoMarqueeAnalysis;
	private TextView txt_select_answer,txt_analysis;
	private HtmlTextView mathview_answer;
	private HtmlTextView webview_answer_analysis;
	private LinearLayout lne_analysis;
	/**
	 * Taken from the arguments; it supplies the AnswerSlot with the options, the correct answer
	 * and the analysis, plus the video URL.
	 */
	private Subject subject;

	private Context mContext;
	private ListView list_exercise;
	private List<Option> data;
	//试题解析分装类
	private AnswerSlot answerSlot;
	//获取AppContext对象
	private AppContext appContext;
	//ClozeTestAdapter适配器
	private ClozeTestAdapter clozeTestAdapter;
	//区分不同练习 练习调用，测验调用
	private boolean examPaperType;
	//视图
	private View ClozeTest;
	//页面对应的当前位置
	private int pagerPosition;
	//被选选项
	private int currentPosition;
	//定义是否可以点击
	private boolean isEnabled = false;

	private DialogUtils dialogUtils;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ClozeTest = inflater.inflate(R.layout.exercise, container, false);

		this.mContext = getActivity();
		appContext = (AppContext) mContext.getApplicationContext();
		list_exercise = (ListView) ClozeTest.findViewById(R.id.list_exercise);
		
		// Its string form is the key into appContext.answerQuestion throughout this fragment.
		pagerPosition = getArguments().getInt("position");
		subject = (Subject) getArguments().getSerializable("subject");
		letters = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };
		examPaperType = getArguments().getBoolean(ConstantUtils.examPaperType);
		videoMarqueeAnalysis = (VideoMarqueeAnalysis)getArguments().getSerializable("videoMarqueeAnalysis");

		// The order matters: the footer needs examPaperType and list_exercise set first,
		// initOption may call initAnalysisData, which reads answerSlot from initData, and the
		// adapter is built afterwards so that selectItem receives the restored currentPosition.
		initFootView();
		initData();
		initOption();
		//初始化ClozeTest
		clozeTestAdapter = new ClozeTestAdapter(mContext, data, letters,answerSlot.getObjectiveAnswer(),pagerPosition);
		clozeTestAdapter.selectItem = currentPosition;

		list_exercise.setAdapter(clozeTestAdapter);

		initListener();
		return ClozeTest;
	}

	/**
	 * The footer is added as the list's last row, which is why the click handler treats position
	 * getCount()-1 as the footer; the analysis block inside it stays hidden until initAnalysisData
	 * runs.
	 */
	private void initFootView() {
		View footView = LayoutInflater.from(mContext).inflate(R.layout.exercise_list_footview_analysis, null);
		//解析布局
		lne_analysis = (LinearLayout)footView.findViewById(R.id.lne_analysis);
		lne_analysis.setVisibility(View.GONE);
		//解析试题答案
		mathview_answer = (HtmlTextView)footView.findViewById(R.id.mathview_answer);
		//您选择
		txt_select_answer=(TextView)footView.findViewById(R.id.txt_select_answer);
		//解析内容
		webview_answer_analysis = (HtmlTextView)footView.findViewById(R.id.webview_answer_analysis);
		//视频播放
		img_play_analysis=(ImageView)footView.findViewById(R.id.img_play_analysis);
		//查看解析
		txt_analysis = (TextView)footView.findViewById(R.id.txt_analysis);
		// Only the mode where examPaperType is true offers the button that reveals the analysis.
		if(examPaperType){
			txt_analysis.setVisibility(View.VISIBLE);
		}else{
			txt_analysis.setVisibility(View.GONE);
		}
		list_exercise.addFooterView(footView);
	}

	private void initData() {
		data = new ArrayList<Option>();
		answerSlot = subject.getAnswerSlot();
		data.addAll(answerSlot.getOptionList());

	}
	/**
	 * Restores this page's state; for example, a stored answer "1" makes currentPosition 1, while
	 * an empty answer, no entry or the text "null" gives -1 (nothing selected). If isShowAnalysis
	 * was saved, the analysis is reopened, which also locks the options.
	 */
	private void initOption(){
		if(appContext.answerQuestion.get(pagerPosition+"") != null){
			//单选未作答内容
			if(TextUtils.isEmpty(appContext.answerQuestion.get(pagerPosition+"").answer) || 
					appContext.answerQuestion.get(pagerPosition+"").answer.equals("null")){//选项为空
				currentPosition = -1;
			}else{
				// Stored answers are expected to be decimal option indexes written by the click
				// handler.
				currentPosition = Integer.parseInt(appContext.answerQuestion.get(pagerPosition+"").answer);
			}
			if(appContext.answerQuestion.get(pagerPosition+"").isShowAnalysis){
				//初始化解析数据
				initAnalysisData();
			}else{
				isEnabled = false;
			}
		}else{
			currentPosition = -1;
			isEnabled = false;
		}
	}





	private void initListener() {

		list_exercise.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				//点击动作是否可以执行
				if(!isEnabled){
					if(list_exercise.getCount() -1 == position){
						//点击footview不响应
					}else{
						//恢复已保存的答案
						if(TextUtils.isEmpty(appContext.answer)){
							if (appContext.answerQuestion.get(pagerPosition + "") != null && !TextUtils.isEmpty(appContext.answerQuestion.get(pagerPosition + "").answer)&&!appContext.answerQuestion.get(pagerPosition + "").answer.equals("null")) {
								appContext.answer.append(appContext.answerQuestion.get(pagerPosition + "").answer);
							}
						}
						// Tapping a new option selects it, and tapping the selected one clears it;
						// for example, with currentPosition 1, tapping row 3 stores "3", and
						// tapping row 3 again stores "" and resets the selection to -1.
						if (currentPosition != position) {
							for (int i = 0; i < parent.getCount(); i++) {
								View currentView = parent.getChildAt(i);
								if (currentView != null) {
									clozeTestAdapter.selectItem = currentPosition = position;
								}
							}
							// The builder is cleared before the new index is written and cleared
							// again once the value is copied into the page's entry, so it does not
							// carry over to another page; without an entry, the value stays in the
							// builder, where initSelectOption falls back to it.
							appContext.answer.delete(0, appContext.answer.length());
							appContext.answer.append(position+"");
							clozeTestAdapter.selectItem = currentPosition = position;
							//保存相应的答案
							if (appContext.answerQuestion.get(pagerPosition + "") != null) {
								appContext.answerQuestion.get(pagerPosition + "").answer = appContext.answer.toString();
								appContext.answer.delete(0, appContext.answer.length());
							}

							clozeTestAdapter.notifyDataSetChanged();

						} else {
							clozeTestAdapter.selectItem = currentPosition = -1;
							//清空已选答案
							appContext.answer.delete(0,appContext.answer.length());

							if (appContext.answerQuestion.get(pagerPosition + "") != null) {
								appContext.answerQuestion.get(pagerPosition + "").answer = appContext.answer.toString();
							}
							clozeTestAdapter.notifyDataSetChanged();
						}
					}
				}
			}

		});
		//点击解析 初始化list中footview Item的数据
		txt_analysis.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// initAnalysisData locks the options; the flag is saved on the page's entry so
				// that initOption reopens the analysis when the page is rebuilt, or on the
				// application object when no entry exists.
				initAnalysisData();
				//保存当前item的解析数据
				if (appContext.answerQuestion.get(pagerPosition + "") != null) {
					appContext.answerQuestion.get(pagerPosition + "").isShowAnalysis = true;
				}else{
					appContext.isShowAnalysis = true;
				}
				clozeTestAdapter.selectItem=currentPosition;
				clozeTestAdapter.notifyDataSetChanged();
				// Scrolls to the footer, the last row, so the newly shown analysis is visible.
				list_exercise.setSelection(list_exercise.getCount() - 1);
			}
		});

	}

	//加载解析
	private void initAnalysisData(){
		// Converts the stored correct index into a letter, for example "0" into "A"; an empty
		// answer or the text "null" leaves the answer view untouched.
		if(!TextUtils.isEmpty(answerSlot.getObjectiveAnswer()) && !"null".equals(answerSlot.getObjectiveAnswer())){
			mathview_answer.setHtmlFromString(letters[Integer.parseInt(answerSlot.getObjectiveAnswer())]);
		}
		txt_select_answer.setText("您选择："+initSelectOption());
		if(!TextUtils.isEmpty(answerSlot.getAnalysis()) && !"null".equals(answerSlot.getAnalysis())){
			webview_answer_analysis.setVisibility(View.VISIBLE);
			webview_answer_analysis.setHtmlFromString(answerSlot.getAnalysis());
		}else{
			webview_answer_analysis.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(subject.getVideoUrl()) && !"null".equals(subject.getVideoUrl())){

			img_play_analysis.setVisibility(View.VISIBLE);
			img_play_analysis.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(UIUtils.isNetworkAvailable()){
						String url = subject.getVideoUrl();
						// Plain substring searches anywhere in the URL; "doing" is checked before
						// "done_fail", so a URL containing both reports that conversion is in
						// progress.
						Pattern doingPattern = Pattern.compile("doing");
						Matcher doingMatcher = doingPattern.matcher(url);
						boolean doing = doingMatcher.find();
						Pattern mpattern4 = Pattern.compile("done_fail");
						Matcher mmatcher4 = mpattern4.matcher(url);
						boolean doneFail = mmatcher4.find();
						if(doing){
							ToastUtils.makeText(mContext, "该视频正在转换中", Toast.LENGTH_LONG); 
						}else if(doneFail){
							ToastUtils.makeText(mContext, "该视频转换失败，无法播放", Toast.LENGTH_LONG);
						}else {
							//移动网络
							if (UIUtils.getNetState() == 1) {
								//设置默认播放：默认不播放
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
		}else{
			img_play_analysis.setVisibility(View.GONE);
		}
		// Marks the question as answered and locked, and replaces the reveal button with the
		// analysis block.
		isEnabled = true;
		lne_analysis.setVisibility(View.VISIBLE);
		txt_analysis.setVisibility(View.GONE);
		list_exercise.setClickable(false);
	}
	/**
	 * Passes the URL, the title and the marquee and logo settings to the player;
	 * videoMarqueeAnalysis comes from the arguments and is dereferenced here without a check.
	 */
	private void gotoIJKPlayer(boolean isPrompt){
		Intent intent = new Intent(getActivity(), IJKPlayerActivity.class);
		intent.putExtra("url", subject.getVideoUrl());
		intent.putExtra("selected", 0);
		intent.putExtra("video_title","视频解析");
		intent.putExtra("marqueeFontSize",videoMarqueeAnalysis.getMarqueeFontSize());
		intent.putExtra("marqueeColor",videoMarqueeAnalysis.getMarqueeColor());
		intent.putExtra("showMarquee",videoMarqueeAnalysis.isShowMarquee());
		intent.putExtra("orgLogoUrl",videoMarqueeAnalysis.getPlayLogoPath());
		intent.putExtra("showOrgLogo",videoMarqueeAnalysis.isShowPlayLogo());
		intent.putExtra("orgLogoLocation",videoMarqueeAnalysis.getPlayLogoLocation());
		intent.putExtra("isPrompt",isPrompt);
		startActivity(intent);
	}
	//初始化您选择对应的答案
	private String initSelectOption(){
		StringBuilder objectAnswerString = new StringBuilder();
		String selectAnswer = null;
		if (appContext.answerQuestion.get(pagerPosition + "") != null) {
			if(!TextUtils.isEmpty(appContext.answerQuestion.get(pagerPosition + "").answer) && !appContext.answerQuestion.get(pagerPosition + "").answer.equals("null")){
				selectAnswer = appContext.answerQuestion.get(pagerPosition + "").answer;
			}else{
				selectAnswer = appContext.answer.toString();
			}

		}else{
			selectAnswer = appContext.answer.toString();
		}
		if(!TextUtils.isEmpty(selectAnswer)){
			objectAnswerString.append(letters[Integer.parseInt(selectAnswer)]);
		}
		return objectAnswerString.toString();
	}
	/**
	 * Builds a new confirmation dialog on each call; the Back key and Cancel also dismiss the
	 * global loading indicator, and OK closes the dialog before starting playback with isPrompt
	 * false.
	 */
	private void setDialog(){
		dialogUtils = new DialogUtils(getActivity(), R.style.dialog_user);
		dialogUtils.setDialog_text("您现在使用的是运营商网络，播放视频会产生超额流量费用");
		dialogUtils.setDialog_ok("播放");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setCanceledOnTouchOutside(false);
		
		dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialogUtils.dismiss();
						DialogUtils.dismissLoading();
					}
				}
				// Returning false leaves the Back key to the dialog's default handling after the
				// dismiss calls above.
				return false;
			}
		});
		dialogUtils.setOnCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				DialogUtils.dismissLoading();
			}
		});
		dialogUtils.setOnOkListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				gotoIJKPlayer(false);

			}
		});
		if(dialogUtils.isShowing()){
			dialogUtils.dismiss();
		}else{
			dialogUtils.show();

		}
	}
}
