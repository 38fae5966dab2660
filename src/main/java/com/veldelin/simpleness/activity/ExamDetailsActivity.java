/*
 * Shows the details of one exam paper fetched from the server and sends the user either into
 * answering or to the result screen. onCreate reads the launch extras and binds views. Every
 * onResume starts a background GET for recordId, and getExamDetails turns the JSON into header
 * strings plus three aligned lists that feed ExamDetailsAdapter. The start button's label and
 * action depend on isExercise and on the status string, where "norecord" means not yet answered.
 * The back view and the system back both set EXAMDETAIL_BACK as the result and finish.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.simpleness.adapter.ExamDetailsAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.ExamDetails;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.tbtifen2016.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExamDetailsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds name, description, total score and exam length as strings, in that order, and is
	 * passed to the adapter as header data.
	 */
	private String[] name_description = new String[4];
	private TextView start;
	private ListView listView;
	private ExamDetailsAdapter detailsAdapter;
	private int recordId;
	/**
	 * typeLists, scoreLists and question_type are filled in the same type order and skip the same
	 * zero counts, so index i in each refers to the same question type.
	 */
	private List<Integer> typeLists;
	private List<Integer> question_type;
	private List<Double> scoreLists;
	private TextView drawable_left;
	private TextView title;
	private Context context;
	private AppContext appContext;
	/**
	 * Status string from the last successful fetch; onClick compares it with "norecord" on the
	 * exam path.
	 */
	private String examStatus;
	private boolean isExercise;
	private int examItemPosition;
	/**
	 * -1 means no course test record; any other value adds extras and switches the submit URL in
	 * onClick.
	 */
	private int courseTestRecordId;
	public static final int EXAMDETAIL_BACK = 2333;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.exam_details);
		context = this;
		appContext = (AppContext) this.getApplication();
		getintent();
		init();
		initListener();
	}
	@Override
	protected void onResume(){
		super.onResume();
		// The null checks matter because the first resume runs before any fetch has created the
		// lists.
		if(typeLists !=null){
			this.typeLists.clear();
		}
		if(this.scoreLists !=null){
			this.scoreLists.clear();
		}
		// The details are refetched on every resume, so coming back from answering refreshes the
		// status and the button label.
		getInfo();
	}
	/**
	 * 读取启动参数
	 */
	private void getintent() {
		Intent intent = getIntent();
		// recordId falls back to 0 when the extra is missing; the fetch URL is built from it.
		recordId = intent.getIntExtra("recordId", 0);
		courseTestRecordId = intent.getIntExtra("courseTestRecordId", -1);
		// With no paper-type extra the screen behaves as an exercise.
		isExercise = intent.getBooleanExtra(ConstantUtils.examPaperType,true);
		examItemPosition = intent.getIntExtra(ConstantUtils.examItemPosition, -1);
	}

	private void initListener() {
		drawable_left.setOnClickListener(this);
		start.setOnClickListener(this);
	}

	private void init() {
		 title = (TextView) findViewById(R.id.title);
		 title.setText("考试卷详情");
		listView = (ListView) findViewById(R.id.listView);
		start = (TextView) findViewById(R.id.start);
		drawable_left = (TextView) findViewById(R.id.drawable_left);
	}
	/**
	 * 获取考试详情
	 */
	private void getInfo() {
		// The loading dialog is shown on the UI thread before the request and closed in
		// onPostExecute.
		DialogUtils.loading(this);
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				// Runs off the main thread; the id is appended to the base URL, so recordId 15
				// ends the URL with "15".
				return HttpHelper.doCookieGet(ExamDetailsActivity.this, UrlHelper.examDetailsUrl+recordId);
			}
			
			protected void onPostExecute(String result) {
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				// Parsing happens in onPostExecute because it writes to views and sets the
				// adapter.
				getExamDetails(result);
				super.onPostExecute(result);
			}
			
		}.execute();

	}

	/**
	 * Any exception, including malformed JSON, is only printed and leaves the list as it was; a
	 * null parse result gives the network error toast instead.
	 */
	private void getExamDetails(String result) {
		try {
			Gson gson = new Gson();
			ExamDetails examDetails = gson.fromJson(result, ExamDetails.class);
			if (examDetails != null) {
				if (examDetails.isSuccess()) {
					// The status is passed directly because examStatus is assigned only on the
					// next line.
					setStartText(examDetails.getStatus());
					examStatus = examDetails.getStatus();
					// Each successful fetch builds fresh lists, so rows never pile up across
					// resumes.
					typeLists = new ArrayList<Integer>();
					scoreLists = new ArrayList<Double>();
					question_type = new ArrayList<Integer>();
					name_description[0] = (examDetails.getResult().getName());
					name_description[1] = (examDetails.getResult()
							.getDescription());
					name_description[2] = (examDetails.getResult()
							.getTotalScore() + "");
					name_description[3] = (examDetails.getResult()
							.getExamLength() + "");
					// These seven calls and the seven below must keep the same order: choice,
					// multichoice, true/false, blank, question-answer, cloze, complex. With counts
					// 10, 0, 5 and the rest 0, typeLists is [10, 5] and question_type is [1, 3].
					setTypeList(examDetails.getResult().getChoiceCount(),
							examDetails.getResult().getChoiceScore());
					setTypeList(examDetails.getResult().getMultichoiceCount(),
							examDetails.getResult().getMultichoiceScore());
					setTypeList(examDetails.getResult().getTruefalseCount(),
							examDetails.getResult().getTruefalseScore());
					setTypeList(examDetails.getResult().getBlankCount(),
							examDetails.getResult().getBlankScore());
					setTypeList(
							examDetails.getResult().getQuestionanswerCount(),
							examDetails.getResult().getQuestionanswerScore());
					setTypeList(examDetails.getResult().getClozeCount(),
							examDetails.getResult().getClozeScore());
					setTypeList(examDetails.getResult().getComplexCount(),
							examDetails.getResult().getComplexScore());
					setQuestion_typeList(examDetails.getResult()
							.getChoiceCount(), 1);
					setQuestion_typeList(examDetails.getResult()
							.getMultichoiceCount(), 2);
					setQuestion_typeList(examDetails.getResult()
							.getTruefalseCount(), 3);
					setQuestion_typeList(examDetails.getResult().getBlankCount(),
							4);
					setQuestion_typeList(examDetails.getResult()
							.getQuestionanswerCount(), 5);
					setQuestion_typeList(examDetails.getResult().getClozeCount(),
							6);
					setQuestion_typeList(examDetails.getResult()
							.getComplexCount(), 7);
					detailsAdapter = new ExamDetailsAdapter(context, typeLists,
							scoreLists, name_description, question_type);
					listView.setAdapter(detailsAdapter);
				} else {
					// On a failed response the result field is shown as the toast text.
					ToastUtils.makeText(this, "" + examDetails.getResult(), 0);
				}
			} else {
				ToastUtils.makeText(this, "网络异常,请稍后重试!", 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exercises always show the start label; exams show it only for "norecord" and otherwise offer
	 * the result view.
	 */
	private void setStartText(String str) {
		if (isExercise) {
			start.setText("开始答题");
		} else {
			if (str.equals("norecord")) {
				start.setText("开始答题");
			} else {
				start.setText("答题结果");
			}
		}
	}

	/**
	 * Zero-count types get no row; the count and its score are added together so both lists stay
	 * the same length.
	 */
	private void setTypeList(int typeList, double score) {
		if (typeList != 0) {
			this.typeLists.add(typeList);
			scoreLists.add(score);
		}
	}

	/**
	 * Uses the same zero test as setTypeList, so the code list stays aligned with the count list.
	 */
	private void setQuestion_typeList(int typeList, int type) {
		if (typeList != 0) {
			this.question_type.add(type);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start:
			try {
				if (isExercise) {
					Intent intent1 = new Intent(this, AnswerActivity.class);
					intent1.putExtra(ConstantUtils.examPaperType, isExercise);
					intent1.putExtra("recordId", recordId);
					
					// The course-test entries are sent only when a course test record id was
					// given; recordId is always sent.
					final HashMap<String,String> params = new HashMap<String,String>();
					if(courseTestRecordId != -1){
						intent1.putExtra("courseTestRecordId",courseTestRecordId);
						params.put("courseTestRecordId", courseTestRecordId+"");
						params.put("isExercise", "true");
						params.put("startTime", System.currentTimeMillis()+"");
					}
					params.put("recordId", recordId+"");
					// The POST runs on a pool thread and its response is ignored, so
					// AnswerActivity starts without waiting for it.
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						
						@Override
						public void run() {
							HttpHelper.doCookiePost(context, courseTestRecordId != -1 ? UrlHelper.getSubmitExampaperURL : UrlHelper.getAppExamPaperURL, params);
						}
					});
					// currentPager lives on the application object and is reset to 0 before
					// AnswerActivity opens.
					appContext.currentPager = 0;
					startActivity(intent1);
				} else {
					if (examStatus.equals("norecord")) {// 开始答题
						final DialogUtils dialogUtils = new DialogUtils(
								ExamDetailsActivity.this, R.style.dialog_user);
						dialogUtils.setDialog_text("是否开始考试");
						dialogUtils.setDialog_ok("是");
						dialogUtils.setDialog_cancel("否");
						// Confirming opens AnswerActivity in exam mode with the item position;
						// cancelling only closes the dialog.
						dialogUtils.setOnOkListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								appContext.currentPager = 0;
								Intent intent = new Intent(
										ExamDetailsActivity.this,
										AnswerActivity.class);
								intent.putExtra("recordId", recordId);
								if(courseTestRecordId != -1){
									intent.putExtra("courseTestRecordId",courseTestRecordId);
								}
								intent.putExtra(ConstantUtils.examPaperType, false);
								intent.putExtra(ConstantUtils.examItemPosition, examItemPosition);
								startActivity(intent);
								dialogUtils.dismiss();
							}
						});
						dialogUtils.setOnCancelListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dialogUtils.dismiss();
							}
						});
						dialogUtils.show();
					} else {// 答题结果
						// Any status other than "norecord" leads to the result screen.
						Intent intent = new Intent(this,
								AnswerResultActivity.class);
						intent.putExtra("recordId", recordId);
						startActivity(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.drawable_left:
			// Uses the same result code as onBackPressed, so both ways out look the same to the
			// caller.
			setResult(EXAMDETAIL_BACK);
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(EXAMDETAIL_BACK);
		finish();
	}
}
