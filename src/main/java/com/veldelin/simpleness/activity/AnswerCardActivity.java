/*
 * Shows an exam's answer card list and drives the submission of a paper. Opened from a result
 * screen, it shows analysis using a passed paper or one fetched by recordId; otherwise it lists
 * the card and, when examPaperType is false, submits on the button or at once when time is over.
 * Submission walks the shared pictureQuestion map, then the answerQuestion map, one entry at a
 * time. Each upload runs on the thread pool, and its callback stores the new state and re-enters
 * the walk at the same index; only when every entry has succeeded is the whole paper posted. The
 * handler carries pool results to the main thread, and a broadcast receiver resumes the walk when
 * an upload started elsewhere finishes.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.simpleness.adapter.AnswerCardAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Answer;
import com.veldelin.simpleness.entity.ExamPaper;
import com.veldelin.simpleness.entity.PictureInfo;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExamSubmitUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.tbtifen2016.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnswerCardActivity extends BaseActivity {
	
	private static final String TAG = "AnswerCardActivity";
	private AppContext appContext;
	private TextView title;
	/**
	 * Stays -1 in result mode; otherwise it is read from the intent and sent back in the refresh
	 * broadcast.
	 */
	private int examItemPosition = -1;
	private TextView drawable_left;
	private ListView listView;
	private AnswerCardAdapter answerCardAdapter;
	private boolean isfromAnswerResult;
	private int recordId;
	private ExamPaper examPaper = new ExamPaper();
	private boolean isCorrect;
	private boolean examPaperType;
	private Button btn_submit_exam;
	/**
	 * Keys of the map being walked, in a fixed order so an index stays valid across re-entries. It
	 * holds picture keys first, is cleared, then holds question keys.
	 */
	private List<String> keyList = new ArrayList<String>();
	/**
	 * Index of an entry found in the in-flight state, whose finish is awaited through the
	 * receiver; -1 when nothing is awaited.
	 */
	private int submitingPosition = -1;
	/**
	 * Set when an upload fails, so the next pass skips that failed entry once instead of retrying
	 * it forever.
	 */
	private boolean isReStart = false;
	/**
	 * Starts true, so back simply finishes until a submission has failed.
	 */
	private boolean isSubimt = true;
	private boolean isTimeover = false;
	private int courseTestRecordId;
	private String titleStr = "";
	
	/**
	 * Resumes a paused walk. For questions it resumes only once the awaited entry has left the
	 * in-flight state; for pictures, checkPicture re-pauses by itself if the entry is still in
	 * flight.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.veldelin.simpleness.picture_submitstate".equals(action)) {
				if (submitingPosition != -1) {
					checkPicture(submitingPosition);
				}
			} else if ("com.veldelin.simpleness.submitstate".equals(action)) {
				if (submitingPosition != -1) {
					if (appContext.answerQuestion.get(keyList.get(submitingPosition)) != null
							&& appContext.answerQuestion.get(keyList
							.get(submitingPosition)).submitState != ConstantUtils.submission) {
						checkQuestion(submitingPosition);
					}
				}
			}
		}
	};
	/**
	 * what codes for handler messages; fail may carry a text in obj that replaces the generic
	 * toast.
	 */
	private final int fail = -1;
	private final int success = 1;
	private final int refresh = 2;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Clears isSubmiting so the submit button, or a timed-over restart, can try again.
			case fail:
				appContext.currentPager = 0;
				DialogUtils.dismissLoading();
				appContext.isSubmiting = false;
				if (msg.obj != null) {
					ToastUtils.makeText(AnswerCardActivity.this, (String)msg.obj, 1);
				} else {
					if (UIUtils.isNetworkAvailable()) {
						ToastUtils.makeText(AnswerCardActivity.this, "服务器异常，您有部分试题提交失败，请稍后再试！", 0);
					} else {
						ToastUtils.makeText(AnswerCardActivity.this, "网络异常，您有部分试题提交失败，请稍后再试！", 0);
					}
				}
				isSubimt = false;
				break;
			// Resets the shared exam state, then rebuilds answerQuestion from the paper. Keys are
			// subject indexes as strings, such as "0" and "1", which reSubmitQuesion later parses
			// back into indexes. Subjects with a null type get no entry.
			case success:
				appContext.currentPager = 0;
				if (appContext.answerQuestion.size() > 0) {
					appContext.answerQuestion.clear();
				}
				if (appContext.pictureQuestion.size() > 0) {
					appContext.pictureQuestion.clear();
				}
				appContext.answer.delete(0, appContext.answer.length());
				appContext.isShowAnalysis = false;
				if (examPaper.getSubjectList() != null && examPaper.getSubjectList().size() > 0) {
					for (int i = 0; i < examPaper.getSubjectList().size(); i++) {
						if (examPaper.getSubjectList().get(i).getType() != null) {
							appContext.answerQuestion.put("" + i, ExamSubmitUtils.setAnswerData(examPaper.getSubjectList().get(i)));
						}
					}
				}
				// The adapter exists already when it was built in onCreate; a paper fetched by
				// requestData needs a new one.
				if (answerCardAdapter != null) {
					answerCardAdapter.notifyDataSetChanged();
				} else {
					answerCardAdapter = new AnswerCardAdapter(AnswerCardActivity.this, AnswerCardActivity.this, examPaper, isfromAnswerResult, isCorrect);
					listView.setAdapter(answerCardAdapter);
				}
				DialogUtils.dismissLoading();
				break;
			// Reached only after the whole paper was accepted: tells the exercise list which item
			// changed, then opens the result screen for the same recordId.
			case refresh:
				Intent intent = new Intent();
				intent.setAction(ExerciseActivity.updateExerciseStatus);
				intent.putExtra(ConstantUtils.examItemPosition, examItemPosition);
				sendBroadcast(intent);
				DialogUtils.dismissLoading();
				Intent resultIntent = new Intent(AnswerCardActivity.this, AnswerResultActivity.class);
				resultIntent.putExtra("recordId", recordId);
				AnswerCardActivity.this.startActivity(resultIntent);
				ExitAppUtils.getInstance().clearAllExam(AnswerCardActivity.class);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplicationContext();
		setBaseContentView(R.layout.exercise_answercard);
		initView();
		initListener();
		isfromAnswerResult = getIntent().getBooleanExtra(ConstantUtils.isfromAnswerResult, false);
		// -1 when absent; the submit button then does nothing, and result mode cannot fetch the
		// paper.
		recordId = getIntent().getExtras().getInt("recordId",-1);
		examPaper = (ExamPaper) getIntent().getExtras().get("examPaper");
		courseTestRecordId = getIntent().getExtras().getInt("courseTestRecordId");
		if (isfromAnswerResult) {
			examPaperType = false;
			btn_submit_exam.setVisibility(View.GONE);
			isCorrect = getIntent().getBooleanExtra(ConstantUtils.isCorrect, true);
			if (examPaper == null) {
				if (recordId != -1) {
					DialogUtils.loading(this);
					requestData();
				}
			} else {
				// Sent as a message rather than run inline, so the adapter is built after onCreate
				// returns, on the main looper.
				handler.sendEmptyMessage(success);
			}
			// isCorrect defaults to true, giving the full analysis title; false gives the
			// wrong-answers-only title.
			if (isCorrect) {
				titleStr = "答案解析";
			} else {
				titleStr = "只看错题";
			}
		} else {
			titleStr = "答题卡";
			examItemPosition = getIntent().getIntExtra(ConstantUtils.examItemPosition, -1);
			examPaperType = getIntent().getBooleanExtra(ConstantUtils.examPaperType, true);
			isTimeover = getIntent().getBooleanExtra("isTimeover", false);
			answerCardAdapter = new AnswerCardAdapter(AnswerCardActivity.this, AnswerCardActivity.this, examPaper, isfromAnswerResult, false);
			listView.setAdapter(answerCardAdapter);
			if (examPaperType) {
				btn_submit_exam.setVisibility(View.GONE);
			} else {
				// The empty footer gives the list room below its last row while the submit button
				// is visible.
				View view = LayoutInflater.from(this).inflate(R.layout.list_foot_empty_view, null);
				listView.addFooterView(view);
				btn_submit_exam.setVisibility(View.VISIBLE);
				// Time is over, so the submission starts at once without the confirm dialog. The
				// isSubmiting check stops a second run while one is still going.
				if (isTimeover && !appContext.isSubmiting) {
					DialogUtils.forceLoading(AnswerCardActivity.this, "正在提交中");
					appContext.isSubmiting = true;
					if (keyList.size() > 0) {
						keyList.clear();
					}
					for (String key : appContext.pictureQuestion.keySet()) {
						keyList.add(key);
					}
					if (keyList.size() > 0) {
						checkPicture(0);
					} else {
						checkQuestion(0);
					}
					
					// A notice that time is up. It has only an OK button and is not dismissed by
					// touching outside it.
					final DialogUtils dialogUtils = new DialogUtils(AnswerCardActivity.this, R.style.dialog_user);
					dialogUtils.setCanceledOnTouchOutside(false);
					dialogUtils.setDialog_text("考试时间到");
					dialogUtils.setDialog_ok("确定");
					dialogUtils.hideCancel();
					dialogUtils.setOnOkListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogUtils.dismiss();
						}
					});
					dialogUtils.show();
				}
			}
		}
		title.setText(titleStr);
	}

	private void initView() {
		title = (TextView) this.findViewById(R.id.title);
		drawable_left = (TextView) this.findViewById(R.id.drawable_left);
		listView = (ListView) this.findViewById(R.id.listView);
		btn_submit_exam = (Button) this.findViewById(R.id.btn_submit_exam);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.veldelin.simpleness.submitstate");
		intentFilter.addAction("com.veldelin.simpleness.picture_submitstate");
		// Registered here and unregistered in onDestroy, so resumes only reach a live activity.
		registerReceiver(receiver, intentFilter);
		// The flag lives in the shared application context; clearing it on entry keeps a flag left
		// set elsewhere from blocking submission here.
		appContext.isSubmiting = false;
	}
	
	private void initListener() {
		drawable_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backOperation();
			}
		});
		btn_submit_exam.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

    			final DialogUtils dialogUtils = new DialogUtils(AnswerCardActivity.this, R.style.dialog_user);
    			dialogUtils.setDialog_text("提交答案");
    			dialogUtils.setDialog_cancel("否");
    			dialogUtils.setDialog_ok("是");
    			dialogUtils.setOnCancelListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View arg0) {
    					dialogUtils.dismiss();
    				}
    			});
    			dialogUtils.setOnOkListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View arg0) {
    					// Both conditions must hold, otherwise the tap only closes the dialog.
    					// Pictures go first; with none, questions start directly.
    					if (recordId != -1 && !appContext.isSubmiting) {
    						DialogUtils.forceLoading(AnswerCardActivity.this, "正在提交中");
    	    				appContext.isSubmiting = true;
    	    				if (keyList.size() > 0) {
    							keyList.clear();
    						}
    						for (String key : appContext.pictureQuestion.keySet()) {
    							keyList.add(key);
    						}
    						if (keyList.size() > 0) {
    							checkPicture(0);
    						} else {
    							checkQuestion(0);
    						}
    					}
    					dialogUtils.dismiss();
    				}
    			});
    			dialogUtils.show();
			
			}
		});
	}
	
	/**
	 * Fetches the analysis paper for recordId, filtered by isCorrect. Every outcome posts either
	 * success or a fail message carrying a toast text.
	 */
	private void requestData() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("recordId", "" + recordId);
		params.put("isCorrect", "" + isCorrect);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				String json = HttpHelper.doCookiePost(AnswerCardActivity.this, UrlHelper.getPaperAnalysis, params);
				Message error = null;
				try {
					if (!TextUtils.isEmpty(json)) {
						// The field is replaced from the pool thread; the success message then
						// makes the main thread read it.
						examPaper = JsonParse.getExamPaper(json);
						if (examPaper != null && examPaper.isSuccess()) {
							handler.sendEmptyMessage(success);
						} else {
							error = new Message();
							// Reached also when examPaper is null; the resulting exception is
							// caught below and reported with the generic text.
							if (!TextUtils.isEmpty(examPaper.getMessage())) {
								error.obj = examPaper.getMessage();
							} else {
								error.obj = "试卷数据请求失败，请稍后再试！";
							}
							error.what = fail;
							handler.sendMessage(error);
						}
					} else {
						error = new Message();
						error.obj = "试卷数据请求失败，请稍后再试！";
						error.what = fail;
						handler.sendMessage(error);
					}
				} catch (Exception e) {
					e.printStackTrace();
					error = new Message();
					error.obj = "试卷数据请求失败，请稍后再试！";
					error.what = fail;
					handler.sendMessage(error);
				}
			}
		});
	}
	
	/**
	 * Scans pictures from position. The first entry that is unsent or failed is uploaded and the
	 * method returns; its callback calls back here with the same index. An entry in flight pauses
	 * the scan for the receiver.
	 */
	private void checkPicture(int position) {
		submitingPosition = -1;
		for (int j = position; j < appContext.pictureQuestion.size(); j++) {
			// 0/3: not sent or failed, 1: being sent, 2: sent
			switch (appContext.pictureQuestion.get(keyList.get(j)).submitState) {
			// Each failed entry is retried only once per run. After a failure isReStart is true,
			// so re-entry at that index skips the entry and clears the flag.
			case 0:
			case 3:
				if (!isReStart) {
					reSubmitPicture(j);
					return;
				} else {
					isReStart = false;
				}
				break;
			case 1:
				submitingPosition = j;
				return;
			case 2:
				// Once the upload has succeeded, the local image file is no longer needed here.
				File file = new File(appContext.pictureQuestion.get(keyList.get(j)).path);
				if (file.exists()) {
					file.delete();
				}
				break;
			default:
				break;
			}
		}
		// Every picture must have succeeded; if one has not, the questions are not sent and
		// loading is closed.
		for (int i = 0; i < appContext.pictureQuestion.size(); i++) {
			if (appContext.pictureQuestion.get(keyList.get(i)).submitState != ConstantUtils.submitSuccess) {
				isSubimt = false;
				break;
			} else {
				isSubimt = true;
			}
		}
		// Cleared so checkQuestion rebuilds the list from the answer keys.
		if (keyList.size() > 0) {
			keyList.clear();
		}
		if (isSubimt) {
			checkQuestion(0);
		} else {
			DialogUtils.dismissLoading();
			appContext.isSubmiting = false;
			// This point can be reached on a pool thread through savePictureInfo; ToastUtils shows
			// the toast on the main thread.
			if (UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(this, "服务器异常，您有部分试题提交失败，请稍后再试！", 0);
			} else {
				ToastUtils.makeText(this, "网络异常，您有部分试题提交失败，请稍后再试！", 0);
			}
		}
	}
	
	/**
	 * Works like checkPicture, over answerQuestion. keyList is rebuilt only when empty, so
	 * re-entry from saveQuesionInfo keeps the same order. Example: keys 0, 1, 2 where 1 fails: 0
	 * succeeds, 1 fails and sets isReStart, the re-entry at 1 skips it, 2 succeeds, and the final
	 * check finds 1 unsent, so no paper is posted.
	 */
	private void checkQuestion(int position) {
		submitingPosition = -1;
		if (keyList.size() == 0) {
			for (String key : appContext.answerQuestion.keySet()) {
				keyList.add(key);
			}
		}
		if (keyList.size() > 0) {
			for (int j = position; j < appContext.answerQuestion.size(); j++) {
				if (appContext.answerQuestion.get(keyList.get(j)) != null) {
					AppLog.d(TAG, keyList.get(j) + " mAnswer.submitState = "
							+ appContext.answerQuestion.get(keyList.get(j)).submitState);
					// 0/3: not sent or failed, 1: being sent
					switch (appContext.answerQuestion.get(keyList.get(j)).submitState) {
					case 0:
					case 3:
						if (!isReStart) {
							reSubmitQuesion(j);
							return;
						} else {
							isReStart = false;
						}
						break;
					case 1:
						submitingPosition = j;
						return;
					default:
						break;
					}
				} else {
					AppLog.d(TAG, keyList.get(j) + " mAnswer.submitState = 0");
					Answer mAnswer = new Answer();
					mAnswer.answer = "";
					mAnswer.submitState = ConstantUtils.unSubmit;
					appContext.answerQuestion.put(keyList.get(j), mAnswer);
					reSubmitQuesion(j);
					return;
				}
			}
			for (int i = 0; i < appContext.answerQuestion.size(); i++) {
				if (appContext.answerQuestion.get(keyList.get(i)).submitState != ConstantUtils.submitSuccess) {
					isSubimt = false;
					break;
				} else {
					isSubimt = true;
				}
			}
			
			if (keyList.size() > 0) {
				keyList.clear();
			}
		} else {
			// With no answer entries at all, the paper is posted directly.
			isSubimt = true;
		}
		if (isSubimt) {
			final Map<String, String> params = new HashMap<String, String>();
			params.put("recordId", ""+recordId);//唯一标识
			params.put("startTime", examPaper.getStartTime());
			params.put("courseTestRecordId", ""+courseTestRecordId);
			Log.e("==AnserCardActivity", ""+courseTestRecordId);
			ThreadPoolUtil.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					AppLog.d(TAG, "提交试卷接口");
					String json = HttpHelper.doCookiePost(AnswerCardActivity.this, UrlHelper.getSubmitExampaperURL,
							params);
					AppLog.d(TAG, "提交试卷完成" + json);
					try {
						JSONObject jsonObject = new JSONObject(json);
						// Paper accepted: refresh opens the result screen. Otherwise the server
						// message, possibly empty, goes to the fail toast.
						if (jsonObject.optBoolean("success")) {
							ExitAppUtils.getInstance().clearAllExam(AnswerActivity.class);
							handler.sendEmptyMessage(refresh);
						} else {
							Message error = new Message();
							error.obj = jsonObject.optString("message");
							error.what = fail;
							handler.sendMessage(error);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Also reached when json is null or not JSON; fail then shows a network or
						// server toast based on connectivity.
						handler.sendEmptyMessage(fail);
					}

				}
			});
		} else {
			DialogUtils.dismissLoading();
			appContext.isSubmiting = false;
			if (UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(this, "服务器异常，您有部分试题提交失败，请稍后再试！", 0);
			} else {
				ToastUtils.makeText(this, "网络异常，您有部分试题提交失败，请稍后再试！", 0);
			}
		}
	}
	
	/**
	 * Marks the picture in flight before uploading. Every outcome stores success or failure
	 * through savePictureInfo, which re-enters checkPicture on the pool thread.
	 */
	private void reSubmitPicture(final int position) {
		if (UIUtils.isNetworkAvailable()) {
			final String rasId = keyList.get(position);
			final String path = appContext.pictureQuestion.get(rasId).path;
			savePictureInfo(path, rasId, ConstantUtils.submission, position);
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						String json = ExamSubmitUtils.submitPicture(AnswerCardActivity.this, path, rasId);
						if (!TextUtils.isEmpty(json)) {
							JSONObject object = new JSONObject(json);
							boolean isSuccess = object.optBoolean("success");
							if (isSuccess) {
								isReStart = false;
								savePictureInfo(path, rasId, ConstantUtils.submitSuccess, position);
							} else {
								isReStart = true;
								savePictureInfo(path, rasId, ConstantUtils.submitFial, position);
							}
						} else {
							isReStart = true;
							savePictureInfo(path, rasId, ConstantUtils.submitFial, position);
						}
					} catch (Exception e) {
						e.printStackTrace();
						isReStart = true;
						savePictureInfo(path, rasId, ConstantUtils.submitFial, position);
					}
				}
			});
		} else {
			// With no network the run stops here, leaving later entries unsent; isSubimt false
			// makes back ask before leaving after time over.
			DialogUtils.dismissLoading();
			appContext.isSubmiting = false;
			isSubimt = false;
			ToastUtils.makeText(this, "网络异常，请检查网络！", 0);
		}
	}
	
	/**
	 * Stores a fresh PictureInfo for rasId. An in-flight state only records; any final state
	 * continues the walk at the same position.
	 */
	private void savePictureInfo(String path, String rasId, int submitState, int position) {
		PictureInfo pictureInfo = new PictureInfo(path, submitState);
		appContext.pictureQuestion.put(rasId, pictureInfo);
		if (submitState != ConstantUtils.submission) {
			checkPicture(position);
		}
	}
	
	/**
	 * The map key is the subject's index. A key past the end of the subject list is stored as
	 * failed without a request.
	 */
	private void reSubmitQuesion(final int position) {
		if (UIUtils.isNetworkAvailable()) {
			final String answerPosition = keyList.get(position);
			final Answer mAnswer = appContext.answerQuestion.get(answerPosition);
			if (examPaper.getSubjectList().size() - 1 >= Integer.parseInt(answerPosition)) {
				Subject subject = examPaper.getSubjectList().get(Integer.parseInt(answerPosition));
				try {
					// Set before the request so the receiver, or a re-entry, sees the entry as in
					// flight.
					mAnswer.submitState = ConstantUtils.submission;
					String studentAnswer = ExamSubmitUtils.studentAnswer(subject, mAnswer.answer);
					final Map<String, String> map = new HashMap<String, String>();
					map.put("studentAnswer", studentAnswer);
					map.put("recordId", "" + recordId);
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						
						@Override
						public void run() {
							String json = HttpHelper.doCookiePost(appContext, UrlHelper.getSubmitQuestionURL, map);
							if (!TextUtils.isEmpty(json)) {
								try {
									JSONObject object = new JSONObject(json);
									boolean isSuccess = object.optBoolean("success");
									if (isSuccess) {
										isReStart = false;
										saveQuesionInfo(mAnswer, position, answerPosition, ConstantUtils.submitSuccess);
									} else {
										isReStart = true;
										saveQuesionInfo(mAnswer, position, answerPosition, ConstantUtils.submitFial);
									}
								} catch (Exception e) {
									e.printStackTrace();
									isReStart = true;
									saveQuesionInfo(mAnswer, position, answerPosition, ConstantUtils.submitFial);
								}
							} else {
								isReStart = true;
								saveQuesionInfo(mAnswer, position, answerPosition, ConstantUtils.submitFial);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					isReStart = true;
					saveQuesionInfo(mAnswer, position, answerPosition, ConstantUtils.submitFial);
				}
			} else {
				isReStart = true;
				saveQuesionInfo(mAnswer, position, answerPosition, ConstantUtils.submitFial);
			}
		} else {
			DialogUtils.dismissLoading();
			appContext.isSubmiting = false;
			isSubimt = false;
			ToastUtils.makeText(this, "网络异常，请检查网络！", 0);
		}
	}
	
	/**
	 * Stores the final state under the same key and continues the walk at the same position, on
	 * whichever thread finished the upload.
	 */
	private void saveQuesionInfo(Answer mAnswer, int position, String answerPosition, int submitState) {
		mAnswer.submitState = submitState;
		appContext.answerQuestion.put(""+answerPosition, mAnswer);
		AppLog.d(TAG, answerPosition + " mAnswer = " + mAnswer.toString());
		checkQuestion(position);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only ACTION_DOWN is handled, so one key press runs backOperation once and not again
			// on key up. The key goes no further: backOperation finishes where leaving is allowed.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				backOperation();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * After time is over, a failed submission must be confirmed before leaving. Confirming wipes
	 * the shared exam state so the next exam starts empty; in every other case the screen just
	 * finishes.
	 */
	private void backOperation() {
		if (!isSubimt && isTimeover) {
			final DialogUtils dialogUtils = new DialogUtils(AnswerCardActivity.this, R.style.dialog_user);
			dialogUtils.setDialog_text("退出考试");
			dialogUtils.setDialog_ok("是");
			dialogUtils.setDialog_cancel("否");
			dialogUtils.setOnOkListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					appContext.currentPager = 0;
					if (appContext.answerQuestion.size() > 0) {
						appContext.answerQuestion.clear();
					}
					if (appContext.pictureQuestion.size() > 0) {
						appContext.pictureQuestion.clear();
					}
					if (keyList.size() > 0) {
						keyList.clear();
					}
					appContext.answer.delete(0, appContext.answer.length());
					appContext.isShowAnalysis = false;
					dialogUtils.dismiss();
					ExitAppUtils.getInstance().clearAllExam(AnswerActivity.class);
					finish();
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
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
