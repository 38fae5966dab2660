/*
 * Shows an exam or exercise paper one question per ViewPager page, with one extra blank page at
 * the end that opens the answer card. The paper either arrives in the launching intent (review
 * mode) or is fetched on a pool thread and handed back through the main-thread handler, which
 * fills subjectList, seeds the shared answer map and starts the countdown for exams. On each page
 * change and on pause, the text collected in appContext.answer for the previously shown question
 * is normalised and cached in appContext.answerQuestion under its position string. In exams it is
 * also posted to the server, and the result comes back through the handler. Questions of type "6"
 * or "7" get a draggable split pane for the stem, with optional audio driven by PlayerAuto
 * messages.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.TopicAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Answer;
import com.veldelin.simpleness.entity.ExamPaper;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.exercise.PlayerAuto;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExamSubmitUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.HtmlTextView;
import com.veldelin.tbtifen2016.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Most state lives in AppContext: the answer buffer, the answer map keyed by position string,
 * currentPager, isShowAnalysis and isSubmiting. The question fragments and the answer card read
 * and write the same objects, so resetting them here affects those screens too.
 */
public class AnswerActivity extends BaseActivityNotSwipe implements
		ViewPager.OnPageChangeListener {

	private static final String TAG = "AnswerActivity";

	/** app全局类 **/
	private AppContext appContext;

	/**
	 * Request code for both answer-card launches; onActivityResult only reacts to this code with
	 * RESULT_OK.
	 */
	private final int ANSWER_CARD = 1;
	/** 当前题目数 **/
	public TextView currentPage;
	/** 总题目数 **/
	public TextView totalPage;
	/** 题干 **/
	public HtmlTextView insideView;
	/** 答题卡 **/
	public ImageView answerCard;
	/** 该试卷的题目内容 **/
	private List<Subject> subjectList = new ArrayList<Subject>();
	/** 该试卷 **/
	private ExamPaper examPaper;
	/** 设置适配器 **/
	private TopicAdapter topicAdapter;

	/** 2个layout **/
	public ScrollView insideLayout;
	public RelativeLayout outsideLayout;
	public ImageView handles;
	RelativeLayout.LayoutParams inLayoutParams;
	RelativeLayout.LayoutParams outLayoutParams;

	/** 屏幕高度 **/
	private int mScreenHigh;
	private LinearLayout lne_count_time;
	private TextView txt_count_time;

	/** 倒计时：几分钟 **/
	private int count_minute = 0;
	/** 秒 **/
	private int count_second = 0;
	/** 初始为0 **/
	private int beforePosition = 0;
	/**
	 * Set by onActivityResult when the card jumps to a different question, so the next
	 * onPageSelected skips pausing the old fragment and saving, then clears the flag.
	 */
	private boolean fromTheAnswerCard = false;
	/** 其余handle的位置 **/
	private int top = 0;
	private int bottom = 0;

	/** handle initial y **/
	private int StartY;
	public ImageView mBack;
	private boolean isfromAnswerResult;
	private Answer mAnswer;
	private int recordId;
	private boolean isExercise;
	public ViewPager mViewPager;
	private int courseTestRecordId;
	private String resultJson;

	/**
	 * One-second countdown. count_second starts at 0, so the first tick shows (examLength-1):59.
	 * For example, at 1:00 a tick gives 0:59, and at 0:00 the next tick removes itself and sends
	 * examOver. The five-minute warning fires as 5:00 rolls to 4:59, and only for papers of 10 or
	 * more minutes. While appContext.isSubmiting is set, ticks are skipped but still rescheduled.
	 */
	private final Runnable timeRunnable = new Runnable() {
		public void run() {
			if (count_minute >= 0) {
				if (!appContext.isSubmiting) {
					count_second--;
					if (count_second == -1) {
						if (count_minute == 0) {
							handler.removeCallbacks(timeRunnable);
							handler.sendEmptyMessage(examOver);
							return;
						} else {
							if (examPaper.getExamLength() >= 10 && 5 == count_minute)
								handler.sendEmptyMessage(countTimeHandler);
						}
						count_minute--;
						count_second = 59;
					}
					txt_count_time.setText(count_minute + ":"
							+ new DecimalFormat("00").format(count_second));
				}
				handler.postDelayed(timeRunnable, 1000);
			}
		}
	};
	/**
	 * what codes for handler messages; they are separate from the request code, which shares the
	 * value 1.
	 */
	private final int countTimeHandler = 1;
	private final int downInfoHandler = 2;
	private final int saveAnswerHandler = 3;
	private final int examOver = 4;

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity (the
	 * main thread). It receives messages from the timer, the download and submit threads, and
	 * PlayerAuto (999, 998, 997, 1000).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case countTimeHandler:
				ToastUtils.makeText(AnswerActivity.this, "考试时间还剩5分钟，请尽快答题，提交试卷", Toast.LENGTH_LONG);
				lne_count_time.setBackgroundResource(R.drawable.count_down_red);
				txt_count_time.setTextColor(getResources().getColor(R.color.a12));
				break;
			case downInfoHandler:
				// resultJson was written by the download thread before this message was sent.
				if (!TextUtils.isEmpty(resultJson)) {
					examPaper = JsonParse.getExamPaper(resultJson);
					if (examPaper != null && examPaper.isSuccess()) {
						if (subjectList != null && subjectList.size() > 0)
							subjectList.clear();
						subjectList.addAll(examPaper.getSubjectList());
						if (subjectList == null) {
							DialogUtils.dismissLoading();
							return;
						}
						// Seeds one null entry per question, keyed "0", "1", ... The map is
						// rebuilt only when its size differs, so a cache left for a paper with the
						// same count is kept.
						if (appContext.answerQuestion.size() != subjectList.size()) {
							if (appContext.answerQuestion.size() > 0)
								appContext.answerQuestion.clear();
							for (int i = 0; i < subjectList.size(); i++)
								appContext.answerQuestion.put(i + "", null);
						}

						// 为了增加一个view显示答题卡
						Subject subject = new Subject();
						// Sentinel page: index size-1 has no question, and onPageSelected treats
						// selecting it as a request for the answer card.
						subjectList.add(subject);
						initData();
						if (!isExercise) {
							lne_count_time.setVisibility(View.VISIBLE);
							// The exam length counts as minutes, with seconds starting at 0 for
							// the timer.
							count_minute = examPaper.getExamLength();
							handler.post(timeRunnable);
						} else {
							lne_count_time.setVisibility(View.GONE);
						}
					} else {
						String message = "试卷数据请求失败，请稍后再试！";
						String errorMsg = examPaper != null ? examPaper.getMessage() : null;
						if (!TextUtils.isEmpty(errorMsg)) {
							message = examPaper.getMessage();
						}
						ToastUtils.makeText(AnswerActivity.this, message, 0);
					}
				} else {
					ToastUtils.makeText(AnswerActivity.this, "试卷数据请求失败，请稍后再试！", 0);
				}
				// The loading dialog opened in DownInfoData is closed on every outcome of the
				// download.
				DialogUtils.dismissLoading();
				break;
			// Runs on the main thread with the submit result. The answer carried in the message
			// is stored under the position carried in the message.
			case saveAnswerHandler:
				if (msg.getData() != null) {
					Answer submitted = (Answer) msg.obj;
					if (msg.getData().getBoolean("success")) {
						submitted.submitState = ConstantUtils.submitSuccess;
					} else {
						submitted.submitState = ConstantUtils.submitFial;
					}
					// The position comes from the Bundle, not from beforePosition, because the
					// user may have moved on before the reply arrived.
					int position = msg.getData().getInt("beforePosition");
					appContext.answerQuestion.put(position + "", submitted);
					AppLog.d(TAG, position + " mAnswer = " + submitted.toString());
					// Tells any registered receivers that a submit state changed.
					Intent intent = new Intent("com.veldelin.simpleness.submitstate");
					sendBroadcast(intent);
				}
				break;
			case examOver: {
				// Auto-submit papers go straight to the card with isTimeover true. Otherwise "继续"
				// only dismisses the dialog; the timer has already removed itself.
				if (examPaper.isAutoSubmit()) {
					saveAnswerGotoActivity(true);
				} else {
					final DialogUtils dialogUtils = new DialogUtils(AnswerActivity.this, R.style.dialog_user);
					dialogUtils.setDialog_text("考试时间到");
					dialogUtils.setDialog_ok("继续");
					dialogUtils.setDialog_cancel("提交");
					dialogUtils.setOnCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							saveAnswerGotoActivity(true);
							dialogUtils.dismiss();
						}
					});
					dialogUtils.setOnOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogUtils.dismiss();
						}
					});
					dialogUtils.show();
				}
				break;
			}
			case 999: {
				Bundle bundle = msg.getData();
				// Times arrive in milliseconds and are cut to whole seconds. For example, 75000 of
				// 300000 gives 75 and 300, progress max*75/300 (25 for a max of 100), and the text
				// "1:15/5:00". Out-of-range positions reset the bar and show only the length.
				long currentPosition = bundle.getLong("currentPosition") / 1000;
				long duration = bundle.getLong("duration") / 1000;
				if (duration > 0) {
					if (currentPosition <= duration && currentPosition >= 0) {
						long pos = progress_audio.getMax() * currentPosition / duration;
						progress_audio.setProgress((int) pos);
						txt_progress.setText(currentPosition / 60 + ":" + new DecimalFormat("00").format(currentPosition % 60) + "/" + duration / 60 + ":"
								+ new DecimalFormat("00").format(duration % 60));
					} else {
						progress_audio.setProgress(0);
						txt_progress.setText(duration / 60 + ":" + new DecimalFormat("00").format(duration % 60));
					}
				}
				break;
			}
			case 998:// 接着播放
				progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_layer));
				img_audio.setImageResource(R.drawable.onplay_auto_exam);
				break;
			case 997:// 取消播放
				// Dropping the reference makes the next tap on the audio frame request a new
				// player.
				if (playerAuto != null) {
					playerAuto = null;
				}
				progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
				img_audio.setImageResource(R.drawable.onpause_auto_exam);
				break;
			case 1000: {// 完成
				// msg.obj carries the total length in milliseconds. For example, 185000 becomes
				// 185 seconds and then "3:05/3:05".
				int totalTime = (Integer) msg.obj / 1000;
				String totalTimes = totalTime / 60 + ":" + new DecimalFormat("00").format(totalTime % 60);
				progress_audio.setProgress(100);
				txt_progress.setText(totalTimes + "/" + totalTimes);
				img_audio.setImageResource(R.drawable.onpause_auto_exam);
				// Offline, the player reference is dropped so a later tap must pass the network
				// check again.
				if (!UIUtils.isNetworkAvailable()) {
					if (playerAuto != null) {
						playerAuto = null;
					}
				}
				break;
			}
			}
		}
	};
	private RelativeLayout frame_audio;
	private ProgressBar progress_audio;
	private ImageView img_audio;
	private TextView txt_progress;
	private PlayerAuto playerAuto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_answer);
		appContext = (AppContext) getApplication();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen height in pixels is the base for all split-pane margin calculations.
		mScreenHigh = dm.heightPixels;

		mBack = (ImageView) findViewById(R.id.img_back);
		currentPage = (TextView) findViewById(R.id.current_page);
		totalPage = (TextView) findViewById(R.id.total_page);
		answerCard = (ImageView) findViewById(R.id.answer_card);
		initHeadView();
		outsideLayout = (RelativeLayout) findViewById(R.id.outside_layout);
		inLayoutParams = (RelativeLayout.LayoutParams) insideLayout.getLayoutParams();
		outLayoutParams = (RelativeLayout.LayoutParams) outsideLayout.getLayoutParams();
		handles = (ImageView) findViewById(R.id.handle);

		mViewPager = (ViewPager) findViewById(R.id.viewpager); // 创建Viewpager
		lne_count_time = (LinearLayout) findViewById(R.id.lne_count_time);
		txt_count_time = (TextView) findViewById(R.id.txt_count_time);
		// Clears a flag that might be left from an earlier paper and would freeze the countdown.
		appContext.isSubmiting = false;
		isfromAnswerResult = getIntent().getExtras().getBoolean(ConstantUtils.isfromAnswerResult, false);// 是否来自答案查看
		// Review mode uses the paper from the intent, shows no timer, and opens the requested
		// 1-based question.
		if (isfromAnswerResult) {
			isExercise = false;
			lne_count_time.setVisibility(View.GONE);
			int questionNumber = getIntent().getExtras().getInt("questionNumber", 1);
			examPaper = (ExamPaper) getIntent().getExtras().get("examPaper");
			if (examPaper != null) {
				subjectList.clear();
				subjectList.addAll(examPaper.getSubjectList());
				Subject subject = new Subject();
				subjectList.add(subject);
				initData();
				mViewPager.setCurrentItem(questionNumber - 1);
			}
		} else {
			// With no type extra the screen is treated as an exercise, so no timer or per-question
			// upload happens.
			isExercise = getIntent().getBooleanExtra(ConstantUtils.examPaperType, true);
			recordId = getIntent().getExtras().getInt("recordId", 0);
			courseTestRecordId = getIntent().getExtras().getInt("courseTestRecordId");
			DownInfoData();
		}

		initListener();
	}

	private void initHeadView() {
		insideLayout = (ScrollView) findViewById(R.id.inside_layout);
		insideView = (HtmlTextView) findViewById(R.id.webview_question);
		frame_audio = (RelativeLayout) findViewById(R.id.frame_audio);
		progress_audio = (ProgressBar) findViewById(R.id.progress_audio);
		img_audio = (ImageView) findViewById(R.id.img_audio);
		txt_progress = (TextView) findViewById(R.id.txt_progress);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// appContext.currentPager lets the screen reopen on the last viewed question. The total
		// comes from the paper's count, not from the list, which includes the sentinel.
		currentPage.setText("" + (appContext.currentPager + 1));
		totalPage.setText("/" + examPaper.getAllQuestionCount());

		topicAdapter = new TopicAdapter(getSupportFragmentManager(), subjectList, isExercise, recordId, examPaper.getVieoAnalysis());
		mViewPager.setAdapter(topicAdapter);
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setCurrentItem(appContext.currentPager);
		mViewPager.addOnPageChangeListener(this);
		// The bound excludes the sentinel page, which has no type.
		if (subjectList.size() - 1 > appContext.currentPager) {
			if (subjectList.get(appContext.currentPager).getType().equals("6") || subjectList.get(appContext.currentPager).getType().equals("7")) {
				showHandles(appContext.currentPager);
			}
		}
		answerCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false marks a manual visit to the card rather than a timeout.
				saveAnswerGotoActivity(false);
			}
		});
	}

	private void initListener() {
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Outside review mode, leaving asks for confirmation. Confirming wipes the shared
				// answer state so the next paper starts empty.
				if (!isfromAnswerResult) {
					final DialogUtils dialogUtils = new DialogUtils(AnswerActivity.this, R.style.dialog_user);
					if (isExercise) {
						dialogUtils.setDialog_text("退出练习");
					} else {
						dialogUtils.setDialog_text("退出考试");
					}
					dialogUtils.setDialog_ok("是");
					dialogUtils.setDialog_cancel("否");
					dialogUtils.setOnOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (appContext.answerQuestion.size() > 0)
								appContext.answerQuestion.clear();
							if (appContext.pictureQuestion.size() > 0)
								appContext.pictureQuestion.clear();
							appContext.answer.delete(0, appContext.answer.length());
							appContext.isShowAnalysis = false;
							appContext.currentPager = 0;
							AnswerActivity.this.finish();
							dialogUtils.dismiss();
						}
					});
					dialogUtils.setOnCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogUtils.dismiss();
						}
					});
					dialogUtils.show();
				} else {
					// Review mode only resets the remembered page before closing.
					appContext.currentPager = 0;
					AnswerActivity.this.finish();
				}

			}
		});
		// Dragging the handle moves both panes. top is clamped to 0..outMax and top+bottom stays
		// outMax+inMax. For example, with outMax 760 and inMax 740, an offset of 300 gives top 300
		// and bottom 1200. Returning true keeps the gesture, so MOVE events keep arriving.
		handles.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int Y = (int) event.getRawY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					RelativeLayout.LayoutParams outLParams = (RelativeLayout.LayoutParams) outsideLayout.getLayoutParams();
					StartY = Y - outLParams.topMargin;
					break;

				case MotionEvent.ACTION_MOVE:
					final int outMax = mScreenHigh - getResources().getDimensionPixelSize(R.dimen.dp580);
					final int inMax = getResources().getDimensionPixelSize(R.dimen.dp370);
					RelativeLayout.LayoutParams outLayoutParams = (RelativeLayout.LayoutParams) outsideLayout.getLayoutParams();
					RelativeLayout.LayoutParams inLayoutParams = (RelativeLayout.LayoutParams) insideLayout.getLayoutParams();
					if (Y - StartY > 0 && Y - StartY < outMax) {
						top = Y - StartY;
						bottom = outMax - (Y - StartY) + inMax;
					} else if (Y - StartY >= outMax) {
						top = outMax;
						bottom = inMax;
					} else {
						top = 0;
						bottom = outMax + inMax;
					}
					outLayoutParams.topMargin = top;
					outsideLayout.setLayoutParams(outLayoutParams);
					inLayoutParams.bottomMargin = bottom;
					insideLayout.setLayoutParams(inLayoutParams);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Opens the answer card and forwards the position and correctness extras from the launching
	 * intent. The current answer is saved by onPause, which runs as the card comes to the front.
	 */
	private void saveAnswerGotoActivity(boolean isTimeover) {
		Intent intent = new Intent(this, AnswerCardActivity.class);
		intent.putExtra("examPaper", examPaper);
		intent.putExtra("recordId", recordId);
		intent.putExtra("isTimeover", isTimeover);
		intent.putExtra("courseTestRecordId", courseTestRecordId);
		intent.putExtra(ConstantUtils.examPaperType, isExercise);
		intent.putExtra(ConstantUtils.examItemPosition, getIntent().getIntExtra(ConstantUtils.examItemPosition, -1));
		intent.putExtra(ConstantUtils.isfromAnswerResult, isfromAnswerResult);
		intent.putExtra(ConstantUtils.isCorrect, getIntent().getExtras().getBoolean(ConstantUtils.isCorrect));
		startActivityForResult(intent, ANSWER_CARD);
	}

	/**
	 * Posts recordId and courseTestRecordId with cookies on a pool thread. Parsing and all UI work
	 * wait for downInfoHandler on the main thread.
	 */
	private void DownInfoData() {
		DialogUtils.loading(this);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("recordId", String.valueOf(recordId));
		params.put("courseTestRecordId", "" + courseTestRecordId);

		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				resultJson = HttpHelper.doCookiePost(AnswerActivity.this, UrlHelper.getExamPaperUrl, params);
				AppLog.d(TAG, "resultJson = " + resultJson);
				handler.sendEmptyMessage(downInfoHandler);
			}

		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(final int position) {
		// Unless the jump came from the answer card, the previous fragment is paused and its
		// keyboard hidden.
		if (!fromTheAnswerCard) {
			if (topicAdapter.fragmentList.get(beforePosition) != null) {
				topicAdapter.fragmentList.get(beforePosition).onPause();
				UIUtils.hideInputMethod(topicAdapter.fragmentList.get(beforePosition).getView(), this);
			}
			System.gc();
		}

		// Real question: update the counter and remember the page. Split-pane types show the
		// handle; others stop audio and reset the panes to a fixed layout.
		if (position != subjectList.size() - 1) {
			currentPage.setText("" + (position + 1));
			// 记录当前页是第几页，让下次直接进入
			appContext.currentPager = position;
			if (subjectList.get(position).getType().equals("6") || subjectList.get(position).getType().equals("7")) {
				showHandles(position);
			} else {
				pauseAudio();
				outLayoutParams.topMargin = 0;
				outsideLayout.setLayoutParams(outLayoutParams);
				inLayoutParams.bottomMargin = mScreenHigh - getResources().getDimensionPixelSize(R.dimen.dp210);
				insideLayout.setLayoutParams(inLayoutParams);
				handles.setVisibility(View.GONE);
			}
		} else {
			// Selecting the sentinel snaps back to the last real question (size-2) and opens the
			// answer card instead.
			mViewPager.setCurrentItem(subjectList.size() - 2);
			Intent intent = new Intent(this, AnswerCardActivity.class);
			intent.putExtra("examPaper", examPaper);
			intent.putExtra("recordId", recordId);
			intent.putExtra("courseTestRecordId", courseTestRecordId);
			intent.putExtra(ConstantUtils.examPaperType, isExercise);
			intent.putExtra(ConstantUtils.examItemPosition, getIntent().getIntExtra(ConstantUtils.examItemPosition, -1));
			intent.putExtra(ConstantUtils.isfromAnswerResult, isfromAnswerResult);
			intent.putExtra(ConstantUtils.isCorrect, getIntent().getExtras().getBoolean(ConstantUtils.isCorrect));
			startActivityForResult(intent, ANSWER_CARD);
		}
		// Saving is skipped after an answer-card jump because onPause already saved that question
		// when the card opened.
		if (!isfromAnswerResult) {
			if (!fromTheAnswerCard) {
				prepareSubmitQuestion();
				appContext.isShowAnalysis = false;
			} else {
				fromTheAnswerCard = false;
			}
		}
		// beforePosition never points at the sentinel, so the next save targets a real question.
		if (position != subjectList.size() - 1) {
			beforePosition = position;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 显示抽屉handle
	 */
	private void showHandles(final int position) {
		// The stem and audio are reloaded only when the text changes, so returning to a question
		// that shares the same stem does not restart its audio.
		if (insideView.getmText() == null || !insideView.getmText().equals(subjectList.get(position).getContent())) {
			insideView.setHtmlFromString(subjectList.get(position).getContent());
			pauseAudio();
			if (!TextUtils.isEmpty(subjectList.get(position).getAudioUrl()) && !"null".equals(subjectList.get(position).getAudioUrl())) {
				frame_audio.setVisibility(View.VISIBLE);
				frame_audio.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The first tap builds the shared player and starts it with this handler
						// for progress messages. Later taps toggle it, and the boolean result
						// picks the playing or paused look.
						if (playerAuto == null) {
							if (UIUtils.isNetworkAvailable()) {
								playerAuto = PlayerAuto.getInstance();
								playerAuto.updateData(AnswerActivity.this, subjectList.get(position).getAudioUrl(), handler);
							} else {
								ToastUtils.makeText(AnswerActivity.this, "网络异常，请检查网络！", 0);
							}
						} else {
							if (playerAuto.isPausePlay()) {
								progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_layer));
								img_audio.setImageResource(R.drawable.onplay_auto_exam);
							} else {
								progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
								img_audio.setImageResource(R.drawable.onpause_auto_exam);
							}
						}
					}
				});
			} else {
				frame_audio.setVisibility(View.GONE);
			}
		}

		// On a question's first display the pane opens fully dragged (top outMax, bottom inMax).
		// After that the last dragged margins apply to every split-pane question.
		if (subjectList.get(position).isFrist()) {
			top = mScreenHigh - getResources().getDimensionPixelSize(R.dimen.dp580);
			bottom = getResources().getDimensionPixelSize(R.dimen.dp370);
			subjectList.get(position).setFrist(false);
		}
		outLayoutParams.topMargin = top;
		outsideLayout.setLayoutParams(outLayoutParams);
		inLayoutParams.bottomMargin = bottom;
		insideLayout.setLayoutParams(inLayoutParams);

		handles.setVisibility(View.VISIBLE);
	}

	private void pauseAudio() {
		// Resets the audio bar and drops the player, so the next tap starts from scratch.
		if (playerAuto != null) {
			progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
			progress_audio.setProgress(0);
			txt_progress.setText("");
			img_audio.setImageResource(R.drawable.onpause_auto_exam);
			playerAuto.onPause();
			playerAuto = null;
		}
	}

	/**
	 * 做题页面点击指定题号时要保存上一题的答案
	 */
	public void prepareSubmitQuestion() {
		// The empty string turns the integer position into the map key, for example 3 becomes "3".
		String str = "";
		if (appContext.answer != null) {
			// A cached Answer is reused as is. Otherwise a new one takes the buffer text and the
			// buffer is emptied for the next question.
			if (appContext.answerQuestion.get(beforePosition + str) != null) {// 本地有缓存
				mAnswer = appContext.answerQuestion.get(beforePosition + str);
				handleQuestionAnswer();
			} else {
				mAnswer = new Answer();
				mAnswer.answer = appContext.answer.toString();
				mAnswer.oldAnswer = "";
				mAnswer.isShowAnalysis = false;
				mAnswer.submitState = ConstantUtils.unSubmit;
				appContext.answer.delete(0, appContext.answer.length());
				handleQuestionAnswer();
			}
			// Exams upload only answers still unSubmit; handleQuestionAnswer resets the state
			// whenever the text changed. Exercises are only cached locally.
			if (!isExercise) {
				if (mAnswer.submitState == ConstantUtils.unSubmit) {
					submitQuesion(beforePosition);
				}
			} else {
				appContext.answerQuestion.put(beforePosition + str, mAnswer);
			}
		}
	}

	/**
	 * 处理区别答案
	 */
	private void handleQuestionAnswer() {
		// Type "2", or type "7" with a type "2" child, has its answer sorted so the same choices
		// compare equal. Then trailing separators are trimmed: "A,B,,," becomes "A,B" and "A,B,"
		// becomes "A,B".
		if (!mAnswer.answer.equals("")) {
			if (subjectList.get(beforePosition).getType().equals("2")) {
				mAnswer.answer = StringUtils.sortStringBuilder(mAnswer.answer);
			} else if (subjectList.get(beforePosition).getType().equals("7")) {
				if (subjectList.get(beforePosition).getChildQuestion().getType().equals("2")) {
					mAnswer.answer = StringUtils.sortStringBuilder(mAnswer.answer);
				}
			}
			if (mAnswer.answer.length() > 2 && mAnswer.answer.substring(mAnswer.answer.length() - 3, mAnswer.answer.length()).equals(",,,")) {
				mAnswer.answer = mAnswer.answer.substring(0, mAnswer.answer.length() - 3);
			} else if (mAnswer.answer.length() > 0 && mAnswer.answer.substring(mAnswer.answer.length() - 1, mAnswer.answer.length()).equals(",")) {
				mAnswer.answer = mAnswer.answer.substring(0, mAnswer.answer.length() - 1);
			}
		}
		// An edited answer becomes the new baseline and is marked for upload again.
		if (!mAnswer.answer.equals(mAnswer.oldAnswer)) {// 判断答案是否有更改，有则更新oldAnswer 和submitState
			mAnswer.oldAnswer = mAnswer.answer;
			mAnswer.submitState = ConstantUtils.unSubmit;
		}

		if (isExercise) {
			// For exercises, having once viewed the analysis sticks to the answer even after the
			// global flag is cleared.
			if (!mAnswer.isShowAnalysis && appContext.isShowAnalysis)// 练习题，用户看过分析时记录下来
				mAnswer.isShowAnalysis = appContext.isShowAnalysis;
		}
	}

	/**
	 * 提交答案
	 * 
	 * @param beforePosition
	 */
	private void submitQuesion(final int beforePosition) {
		// The Answer is marked in submission and cached before the request, so pages revisited
		// meanwhile see it in flight. The same object travels as msg.obj and saveAnswerHandler
		// sets its final state.
		if (UIUtils.isNetworkAvailable()) {
			final Message message = new Message();
			final Bundle bundle = new Bundle();
			bundle.putInt("beforePosition", beforePosition);
			message.what = saveAnswerHandler;
			message.obj = mAnswer;
			try {
				mAnswer.submitState = ConstantUtils.submission;
				appContext.answerQuestion.put(beforePosition + "", mAnswer);
				String studentAnswer = ExamSubmitUtils.studentAnswer(subjectList.get(beforePosition), mAnswer.answer);
				final Map<String, String> map = new HashMap<String, String>();
				map.put("studentAnswer", studentAnswer);
				map.put("recordId", recordId + "");
				ThreadPoolUtil.getInstance().execute(new Runnable() {// 提交答案到我答案表
					@Override
					public void run() {
						// On the pool thread, an empty reply, unparsable JSON or a missing
						// "success" flag all report failure.
						String resultJson = HttpHelper.doCookiePost(appContext, UrlHelper.getSubmitQuestionURL, map);
						if (!TextUtils.isEmpty(resultJson)) {
							try {
								JSONObject jb = new JSONObject(resultJson);
								bundle.putBoolean("success", jb.optBoolean("success"));
								message.setData(bundle);
								handler.sendMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
								bundle.putBoolean("success", false);
								message.setData(bundle);
								handler.sendMessage(message);
							}
						} else {
							bundle.putBoolean("success", false);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				bundle.putBoolean("success", false);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		} else {
			// Offline, the answer stays unSubmit so a later save retries it.
			mAnswer.submitState = ConstantUtils.unSubmit;
			appContext.answerQuestion.put(beforePosition + "", mAnswer);
			ToastUtils.makeText(AnswerActivity.this, "网络异常，请检查网络！", 0);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Outside review mode, the back key is consumed on both down and up, and the exit dialog
		// appears only on down.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !isfromAnswerResult) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				final DialogUtils dialogUtils = new DialogUtils(AnswerActivity.this, R.style.dialog_user);
				if (isExercise) {
					dialogUtils.setDialog_text("退出练习");
				} else {
					dialogUtils.setDialog_text("退出考试");
				}
				dialogUtils.setDialog_ok("是");
				dialogUtils.setDialog_cancel("否");
				dialogUtils.setOnOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (appContext.answerQuestion.size() > 0)
							appContext.answerQuestion.clear();
						if (appContext.pictureQuestion.size() > 0)
							appContext.pictureQuestion.clear();
						appContext.answer.delete(0, appContext.answer.length());
						appContext.isShowAnalysis = false;
						appContext.currentPager = 0;
						AnswerActivity.this.finish();
						dialogUtils.dismiss();
					}
				});
				dialogUtils.setOnCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogUtils.dismiss();
					}
				});
				dialogUtils.show();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/** 保存题目列表，供重建时恢复 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The question list is stored so it can be restored after the activity is recreated.
		if (subjectList != null) {
			AppLog.d(TAG, "onSaveInstanceState" + subjectList.size());
			outState.putSerializable("subjectList", (Serializable) subjectList);
		}
		super.onSaveInstanceState(outState);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (subjectList == null)
			subjectList = new ArrayList<Subject>();
		// Only refills an empty list, so a list already loaded in onCreate is kept.
		if (subjectList.size() == 0) {
			subjectList.addAll((List<Subject>) savedInstanceState.getSerializable("subjectList"));
		}
		AppLog.d(TAG, "onRestoreInstanceState" + subjectList.size());
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the visible question whenever the activity leaves the foreground, including when
		// the answer card opens.
		if (!isfromAnswerResult) {
			prepareSubmitQuestion();
			appContext.isShowAnalysis = false;
		}
		pauseAudio();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further countdown ticks after destruction.
		handler.removeCallbacks(timeRunnable);
		if (!DialogUtils.isDissMissLoading()) {
			DialogUtils.dismissLoading();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ANSWER_CARD && resultCode == RESULT_OK) {
			// The card returns a 1-based number. The flag is set only when the target differs from
			// the current page, because selecting the current item does not fire onPageSelected
			// and would leave the flag set.
			int questionNumber = data.getExtras().getInt("questionNumber", 1);
			fromTheAnswerCard = (questionNumber - 1 == beforePosition ? false : true);
			mViewPager.setCurrentItem(questionNumber - 1);
		}
	}
}
