/*
 * Fetches the score breakdown for one answer record and shows it: a header with earned and total
 * score, a note when subjective parts are unmarked, then one row per question type. The POST runs
 * on the thread pool and reports to handler: what 1 carries a parsed AnswerResult, and -1 carries
 * a server message or nothing. Leaving by the back image or the Back key clears the shared answer
 * state on AppContext. The analysis button opens the answer card with flags marking that it came
 * from here.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.AnswerResultAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.AnswerResult;
import com.veldelin.simpleness.entity.QuestionTypeStatistics;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AnswerResultActivity extends BaseActivity {
	private Button btn_answer_analysis;
	private ListView list_type_score;
	private List<QuestionTypeStatistics> questionTypeList = new ArrayList<QuestionTypeStatistics>();
	private AnswerResultAdapter resultAdapter;
	private TextView txt_getScore, is_include_subjective,txt_total_score;
	private int recordId;
	/**
	 * Starts as an empty AnswerResult, so the analysis button reads a fresh object's recordId
	 * until the load succeeds.
	 */
	private AnswerResult answerResult = new AnswerResult();
	private ImageView img_back;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_answer_result);
		appContext= (AppContext) getApplication();
		// Extras are read directly, so the activity expects them; without recordId it gets -1 and
		// no request is made.
		recordId = getIntent().getExtras().getInt(
				"recordId", -1);
		initView();
		resultData();
		initListener();
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		list_type_score = (ListView) findViewById(R.id.list_type_score);
		btn_answer_analysis = (Button) findViewById(R.id.btn_answer_analysis);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.list_answer_result_header, null);
		txt_getScore = (TextView) headView.findViewById(R.id.txt_getScore);
		is_include_subjective = (TextView) headView
				.findViewById(R.id.is_include_subjective);
		txt_total_score = (TextView) headView
				.findViewById(R.id.txt_total_score);
		// The header is added before setAdapter, which older Android versions require for
		// addHeaderView.
		list_type_score.addHeaderView(headView);
		resultAdapter = new AnswerResultAdapter(AnswerResultActivity.this,
				questionTypeList);
		list_type_score.setAdapter(resultAdapter);
	}

	private void resultData() {
		DialogUtils.loading(AnswerResultActivity.this);
		if (-1 != recordId) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("recordId", "" + recordId);
			ThreadPoolUtil.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					String result = HttpHelper.doCookiePost(
							AnswerResultActivity.this,
							UrlHelper.getResultAnalysisURL, params);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A reply whose success is not true sends -1 with the server's message
						// text; a parse exception sends -1 with no object, which selects the
						// fallback toast.
						if (jsonObject.optBoolean("success")) {
							Message msg = new Message();
							msg.obj = JsonParse.answerResult(result);
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Message message = new Message();
							message.obj = jsonObject.optString("message");
							message.what = -1;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}

				}
			});
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The parsed result replaces the field, so the analysis button later passes its
				// recordId.
				answerResult = (AnswerResult) msg.obj;
				initData(answerResult);
				DialogUtils.dismissLoading();
				break;
			case -1:
				DialogUtils.dismissLoading();
				if (null != msg.obj) {
					ToastUtils.makeText(AnswerResultActivity.this, (String) msg.obj, Toast.LENGTH_LONG);
				} else {
					ToastUtils.makeText(AnswerResultActivity.this, "答题结果请求失败，请稍后再试！",Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
			}
		};
	};

	private void initData(AnswerResult answerResult) {
		if (null != answerResult) {
			txt_getScore.setText(answerResult.scored + "分");
			if (answerResult.isMarked) {
				is_include_subjective.setVisibility(View.GONE);
			} else {
				is_include_subjective.setVisibility(View.VISIBLE);
			}
			txt_total_score.setText("总分:" + answerResult.totalScore + "分");
			// Type rows are appended, not replaced, to the list the adapter holds.
			if (answerResult.questionTypeStatisticses.size() > 0) {
				questionTypeList.addAll(answerResult.questionTypeStatisticses);
				resultAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void initListener() {
		
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the answers, picture answers, answer text and analysis flag held on
				// AppContext before closing; dispatchKeyEvent repeats the same steps for the Back
				// key.
				if (appContext.answerQuestion.size()>0) {
					appContext.answerQuestion.clear();
				}
				if (appContext.pictureQuestion.size()>0) {
					appContext.pictureQuestion.clear();
				}
				appContext.answer.delete(0, appContext.answer.length());
				appContext.isShowAnalysis = false;
				finish();
			}
		});
		
		btn_answer_analysis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the shared currentPager to 0, then passes both flags and the loaded
				// recordId to the answer card.
				appContext.currentPager = 0;
				Intent intent = new Intent(AnswerResultActivity.this,
						AnswerCardActivity.class);
				intent.putExtra(ConstantUtils.isfromAnswerResult, true);
				intent.putExtra(ConstantUtils.isCorrect, true);
				intent.putExtra("recordId",answerResult.recordId);
				startActivity(intent);
			}
		});
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN runs the cleanup, so one press clears state once; the event still goes
		// to super after finish.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				 && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (appContext.answerQuestion.size()>0) {
				appContext.answerQuestion.clear();
			}
			if (appContext.pictureQuestion.size()>0) {
				appContext.pictureQuestion.clear();
			}
			appContext.answer.delete(0, appContext.answer.length());
			appContext.isShowAnalysis = false;
			finish();
			return super.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}
}
