/*
 * Converts between a Subject and the answer data exchanged with the server. studentAnswer turns a
 * student's raw response string into a JSON object holding a questionList array, setAnswerData
 * reads the graded slots of a Subject back into an Answer, and submitPicture sends an answer image
 * through UploadUtil. In both converters the question type string picks the branch: 1–3 use one
 * slot, 4 and 5 use one entry per slot, 6 uses a single answer slot, and 7 wraps one child
 * question. Multi-slot answers use ",,," between slots in both directions, so the two converters
 * must keep that separator in step.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;

import com.veldelin.simpleness.entity.Answer;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.http.UrlHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交答案的工具类
 */
public class ExamSubmitUtils {
	
	/**
	 * 返回学生的答案json
	 * @param mAdapterInfo 题目
	 * @param mResponse 学生作答内容
	 * @throws JSONException 
	 */
	public static String studentAnswer(Subject mAdapterInfo, String mResponse) throws JSONException {
			String mAnswerString;
			JSONObject mAnswerObj = new JSONObject();
			JSONArray mQuestionListArray = new JSONArray();
			JSONObject mQuestionObj = null;
			String[] studentAnswers = null;
			// Integer.parseInt throws NumberFormatException on a non-numeric type. A type outside
			// 1–7 matches no case, questionList is never set, and the method returns "{}".
			switch (Integer.parseInt(mAdapterInfo.getType())) {
			case 1:
			case 2:
			case 3:  // 单选、多选、判断
				mQuestionObj = new JSONObject();
				mQuestionObj.put("examTopicQuestionId", mAdapterInfo.getExamTopicQuestionId());
				mQuestionObj.put("questionId", mAdapterInfo.getId());
				mQuestionObj.put("audioUrl", "");
				mQuestionObj.put("totalScore", mAdapterInfo.getScore());
				mQuestionObj.put("questionType", mAdapterInfo.getType());
				mQuestionObj.put("parentId", "");
				// mAnswerListArray, mAnswerListObj and s are declared in this branch but reused by
				// later cases, since all cases share the switch block's scope; putting braces
				// around this case would stop the later ones compiling.
				JSONArray mAnswerListArray = new JSONArray();
				JSONObject mAnswerListObj = new JSONObject();
				// Types 1–3 send exactly one answer entry, keyed to the first answer slot, so an
				// empty slot list throws at get(0).
				mAnswerListObj.put("answerSlotId",mAdapterInfo.getAnswerSlotList().get(0).getId());
			    String[] s = StringUtils.convertStrToArray(mResponse, ",", -1);
			    // Each item equal to the next one is blanked before the items are rejoined with
			    // commas: "A,A,B" gives ",A,B", while "A,B" stays "A,B". A single item skips the
			    // loop and the response is sent unchanged.
			    if (s.length > 1) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < s.length; i++) {
						if (i + 1 <= s.length - 1) {
							if (s[i].equals(s[i + 1])) {
								s[i] = "";
							}
						}
						if (i != s.length - 1) {
							sb.append(s[i] + ",");
						} else {
							sb.append(s[i]);
						}
					}
					mResponse = sb.toString();
				}  
				mAnswerListObj.put("answer", mResponse);
				mAnswerListArray.put(mAnswerListObj);
				mQuestionObj.put("answerList", mAnswerListArray);
				mQuestionListArray.put(mQuestionObj);
				mAnswerObj.put("questionList", mQuestionListArray);
				break;
			case 4: // 多空题
			case 5: // 文件问答题
				mQuestionObj = new JSONObject();
				mQuestionObj.put("examTopicQuestionId", mAdapterInfo.getExamTopicQuestionId());
				mQuestionObj.put("questionId", mAdapterInfo.getId());
				mQuestionObj.put("audioUrl", "");
				mQuestionObj.put("totalScore", mAdapterInfo.getScore());
				mQuestionObj.put("questionType", mAdapterInfo.getType());
				mQuestionObj.put("parentId", "");
				studentAnswers = new String[mAdapterInfo.getAnswerSlotList().size()];
		    	// An empty response gives each slot a " " placeholder, which the loop below turns
		    	// back into "", so every slot still gets an entry.
		    	if(mResponse.equals("")){
		    		for (int i = 0; i < mAdapterInfo.getAnswerSlotList().size(); i++) {
		    			studentAnswers[i] = " ";
					}
		    	}else {
		    		// The split count is the slot count, and the loop below indexes studentAnswers
		    		// by slot position, so the array must hold at least one entry per slot.
		    		studentAnswers = StringUtils.convertStrToArray(mResponse, ",,,", mAdapterInfo.getAnswerSlotList().size());
				}
				mAnswerListArray = new JSONArray();
				for (int i = 0; i < mAdapterInfo.getAnswerSlotList().size(); i++) {
					mAnswerListObj = new JSONObject();
					mAnswerListObj.put("answerSlotId", mAdapterInfo.getAnswerSlotList().get(i).getId());
					// Any slot whose answer is exactly one space is sent as empty, whether that
					// space came from the placeholder or from the split.
					if (studentAnswers[i].equals(" ")) {
						studentAnswers[i] = "";
					}
					mAnswerListObj.put("answer", studentAnswers[i]);
					mAnswerListArray.put(mAnswerListObj);
				}
				mQuestionObj.put("answerList", mAnswerListArray);
				mQuestionListArray.put(mQuestionObj);
				mAnswerObj.put("questionList", mQuestionListArray);
				break;
			case 6: // 打印题
				mQuestionObj = new JSONObject();
				mQuestionObj.put("examTopicQuestionId", mAdapterInfo.getExamTopicQuestionId());
				// questionId here comes from the single answer slot's question id rather than
				// getId(), and the raw response goes through unchanged.
				mQuestionObj.put("questionId", mAdapterInfo.getAnswerSlot().getQuestionId());
				mQuestionObj.put("audioUrl", "");
				mQuestionObj.put("totalScore", mAdapterInfo.getScore());
				mQuestionObj.put("questionType", mAdapterInfo.getType());
				mQuestionObj.put("parentId", "");
				mAnswerListArray = new JSONArray();
				mAnswerListObj = new JSONObject();
				mAnswerListObj.put("answerSlotId", mAdapterInfo.getAnswerSlot().getId());
				mAnswerListObj.put("answer", mResponse);
				mAnswerListArray.put(mAnswerListObj);
				mQuestionObj.put("answerList", mAnswerListArray);
				mQuestionListArray.put(mQuestionObj);
				mAnswerObj.put("questionList", mQuestionListArray);
				break;
			case 7: // 小题
				mQuestionObj = new JSONObject();
				mQuestionObj.put("examTopicQuestionId", mAdapterInfo.getExamTopicQuestionId());
				mQuestionObj.put("questionId", mAdapterInfo.getId());
				mQuestionObj.put("audioUrl", "");
				mQuestionObj.put("totalScore", mAdapterInfo.getScore());
				mQuestionObj.put("questionType", mAdapterInfo.getType());
				mQuestionObj.put("parentId", "");
				mAnswerListArray = new JSONArray();
				mAnswerListObj = new JSONObject();
				// The parent entry carries one empty answer object; the child's answers go in a
				// second entry of the same questionList, so type 7 always yields two entries.
				mAnswerListArray.put(mAnswerListObj);
				mQuestionObj.put("answerList", mAnswerListArray);
				mQuestionListArray.put(mQuestionObj);
				JSONObject mChildArray = new JSONObject();
				mChildArray.put("examTopicQuestionId", mAdapterInfo.getChildQuestion().getExamTopicQuestionId());
				mChildArray.put("questionId", mAdapterInfo.getChildQuestion().getId());
				mChildArray.put("audioUrl", "");
				mChildArray.put("totalScore", mAdapterInfo.getChildQuestion().getScore());
				mChildArray.put("questionType", mAdapterInfo.getChildQuestion().getType());
				// The child entry gets its parent's id, whereas every top-level entry sends an
				// empty parentId.
				mChildArray.put("parentId", mAdapterInfo.getChildQuestion().getParentQuestionId());
				String[] ss = null;
				// ss stays null for an empty response to a non-type-4 child and for the comma
				// branch below; then every child slot gets the whole mResponse, such as "" or
				// "A,C".
				if(mResponse.equals("")){
					if (mAdapterInfo.getChildQuestion().getType().equals("4")) {
						ss = new String[mAdapterInfo.getChildQuestion().getAnswerList().size()];
		    			for (int j = 0; j < mAdapterInfo.getChildQuestion().getAnswerList().size(); j++) {
		    				ss[j] = " ";
						}
					}
					
				}else if (mResponse.contains(",,,") && !mAdapterInfo.getChildQuestion().getType().equals("2")) {
					ss = StringUtils.convertStrToArray(mResponse, ",,,", mAdapterInfo.getChildQuestion().getAnswerList().size());
				}else{
					// Same adjacent-duplicate blanking as for types 1–3, reusing s from that
					// branch.
					s = StringUtils.convertStrToArray(mResponse, ",", -1);
					if (s.length > 1) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < s.length; i++) {
							if (i + 1 <= s.length - 1) {
								if (s[i].equals(s[i + 1])) {
									s[i] = "";
								}
							}
							if (i != s.length - 1) {
								sb.append(s[i] + ",");
							} else {
								sb.append(s[i]);
							}
						}
						mResponse = sb.toString();
					}
				}
				mAnswerListArray=new JSONArray();
				for (int i = 0; i < mAdapterInfo.getChildQuestion().getAnswerList().size(); i++) {
					JSONObject mAnswerList = new JSONObject();
					mAnswerList.put("answerSlotId", mAdapterInfo.getChildQuestion().getAnswerList().get(i).getId());
					if(ss != null){
						if (ss[i].equals(" ")) {
							ss[i] = "";
						}
						mAnswerList.put("answer", ss[i]);
					}else{
						mAnswerList.put("answer", mResponse);
					}
					mAnswerListArray.put(mAnswerList);
				}
				mChildArray.put("answerList", mAnswerListArray);
				mQuestionListArray.put(mChildArray);
				mAnswerObj.put("questionList", mQuestionListArray);
				break;
			}
			mAnswerString = mAnswerObj.toString();
		return mAnswerString;
	}

	/**
	 * 将答案解析到Answer中
	 * @param mAdapterInfo 题目
	 * @return 解析后的答案
	 */
	public static Answer setAnswerData(Subject mAdapterInfo) {
		// The Answer is filled from stored grading data, not from a response string. Every result
		// gets isShowAnalysis true, and types outside the handled cases return with isRight and
		// answer as a new Answer has them.
		Answer mAnswer = new Answer();
		mAnswer.isShowAnalysis = true;
		// 根据题型进行相应操作
		switch (Integer.parseInt(mAdapterInfo.getType())) {
		// 单选、多选、判断直接取答案slot
		case 1:
		case 2:
		case 3:
			// Types 1–3 read correctness and the objective answer from the first slot only.
			mAnswer.isRight = mAdapterInfo.getAnswerSlotList().get(0).isRight();
			mAnswer.answer = mAdapterInfo.getAnswerSlotList().get(0).getStuObjectiveAnswer();
			break;
		// 多空题取所有slot
		case 4:
			// Correctness comes from the Subject, not a slot. Slot answers are joined with ",,,":
			// slots "x", "y", "z" give "x,,,y,,,z", and one slot gives its answer alone, which is
			// the separator studentAnswer splits on.
			mAnswer.isRight = mAdapterInfo.isRight();
			StringBuilder s2 = new StringBuilder();
			if (mAdapterInfo.getAnswerSlotList().size() == 1) {
				s2.append(mAdapterInfo.getAnswerSlotList().get(0).getStuSubjectiveAnswer());
			} else {
				for (int j = 0; j < mAdapterInfo.getAnswerSlotList().size(); j++) {
					s2.append(mAdapterInfo.getAnswerSlotList().get(j).getStuSubjectiveAnswer());
					if (j != mAdapterInfo.getAnswerSlotList().size() - 1) {
						s2.append(",,,");
					}
				}
			}
			mAnswer.answer = s2.toString();
			break;
		case 5:
			// Type 5 reads only the first slot's subjective answer, with correctness taken from
			// the Subject.
			mAnswer.isRight = mAdapterInfo.isRight();
			mAnswer.answer = mAdapterInfo.getAnswerSlotList().get(0).getStuSubjectiveAnswer();
			break;
			// 打印题取单个slot
		case 6:
			// Type 6 uses the single answer slot, matching the slot studentAnswer reads for this
			// type.
			mAnswer.isRight = mAdapterInfo.getAnswerSlot().isRight();
			mAnswer.answer = mAdapterInfo.getAnswerSlot().getStuObjectiveAnswer();
			break;
			// 以下开始小题
		case 7:
			// The child's type applies the same rules to the child's answer list; child types
			// other than 1–5 leave isRight and answer unset.
			switch (Integer.parseInt(mAdapterInfo.getChildQuestion().getType())) {
			case 1:
			case 2:
			case 3:
				mAnswer.isRight = mAdapterInfo.getChildQuestion().getAnswerList().get(0).isRight();
				mAnswer.answer = mAdapterInfo.getChildQuestion().getAnswerList().get(0).getStuObjectiveAnswer();
				break;
			case 4:
				// Same ",,," join as type 4, over the child's answer list.
				mAnswer.isRight = mAdapterInfo.getChildQuestion().isRight();
				StringBuilder s3 = new StringBuilder();
				if (mAdapterInfo.getChildQuestion().getAnswerList().size() == 1) {
					s3.append(mAdapterInfo.getChildQuestion().getAnswerList().get(0).getStuSubjectiveAnswer());
				} else {
					for (int j = 0; j < mAdapterInfo.getChildQuestion().getAnswerList().size(); j++) {
						s3.append(mAdapterInfo.getChildQuestion().getAnswerList().get(j).getStuSubjectiveAnswer());
						if (j != mAdapterInfo.getChildQuestion().getAnswerList().size() - 1) {
							s3.append(",,,");
						}
					}
				}
				mAnswer.answer = s3.toString();
				break;
			case 5:
				mAnswer.isRight = mAdapterInfo.getChildQuestion().isRight();
				mAnswer.answer = mAdapterInfo.getChildQuestion().getAnswerList().get(0).getStuSubjectiveAnswer();
				break;
			}
			break;
		}
		return mAnswer;
	}
	

	/**
	 * 上传答案图片
	 */
	public static String submitPicture(Context act,String filePath,String rasId) throws IOException{
		// rasId goes as a plain form parameter and the file path under the "files" key.
		// UploadUtil.UploadAnswerPicture sends the request, its string result is returned as is,
		// and an IOException passes to the caller.
		Map<String,String> param=new HashMap<String, String>();
		param.put("rasId", rasId);
		Map<String,String>	pic=new HashMap<String, String>();
		pic.put("files",filePath);
		return UploadUtil.UploadAnswerPicture(act,UrlHelper.uploadAnswerPictureURL,param,pic);
	}
}
