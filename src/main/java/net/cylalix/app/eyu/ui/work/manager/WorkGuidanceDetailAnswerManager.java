/*
 * Submits an answer to a guidance item. One overload sends free text with attached files; the
 * other sends per-question answers built from the exam question list. Both post to the same
 * add-answer action through startWorkJSONObjectLoad, and paserJSON turns the reply into a
 * WorkResponse.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.ExamQuestionBean;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkGuidanceDetailAnswerManager extends AbstractWebLoadManager<WorkResponse> {

	public WorkGuidanceDetailAnswerManager() {
	}

	public void addAnswer(String guidanceId, String userId, String userName, String answerContent,
			JSONArray fileList) {
		
		try {
			JSONObject object = new JSONObject();
			object.put("guidanceId", guidanceId);
			object.put("userId", userId);
			object.put("userName", userName);
			// Empty text is left out, so an answer with only files has no answerContent key.
			if(!TextUtils.isEmpty(answerContent)){
				object.put("answerContent", answerContent);
			}
			if(fileList!=null){
				object.put("fileList", fileList);
			}
			startWorkJSONObjectLoad(HttpActions.POST_HOMEWORK_GUIDANCE_ADD_ANSWER, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * answerMap is keyed by each question's list position as a string, so questionList.get(0)
	 * reads answerMap.get("0"). Questions with no entry are skipped, so the posted array can be
	 * shorter than the list.
	 */
	public void addAnswer(String guidanceId, String userId, String userName,HashMap<String, Object> answerMap,List<ExamQuestionBean> questionList) {
		
		try {
			JSONArray questionAnswers = new JSONArray();
			int size = questionList.size();
			for(int j=0; j<size; j++)
			{
				ExamQuestionBean questionBean = questionList.get(j);
				int type = questionBean.getType();
				//题目id
				String questionId = questionBean.getId();
				Object answer = answerMap.get(String.valueOf(j));
				if(answer!=null){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("questionId", questionId);
					//非填空题：答案为选项下标列表
					if(type != 3)
					{
						// Type 3 is the fill-in case. Every other type must hold a List<Integer>,
						// and a value of another type throws ClassCastException, which the
						// JSONException catch does not handle.
						List<Integer> answerList=(List<Integer>)answer;
						Integer[] answerArray = answerList.toArray(new Integer[answerList.size()]);  
						Arrays.sort(answerArray);
						JSONArray temp = new JSONArray();//转换成json数组
						for(int i=0;i<answerArray.length ; i++){
							temp.put(answerArray[i]);
						}
						// Sorting and then stripping the brackets turns the picks [2, 0] into the
						// string "0,2".
						String a = temp.toString();
						a = a.replace("[", "");
						a = a.replace("]", "");
						jsonObject.put("answers", a);
					}
					else//填空
					{
						String[] answerArray=(String[])answer;
						StringBuilder str = new StringBuilder();
						// Blanks are joined with "@@" and get no trailing separator, so {"x", "y"}
						// becomes "x@@y" and a single blank is sent as it is.
						for(int i=0,len=answerArray.length;i<len;i++)
						{
							Log.i("peng", "answerArray["+i+"] = "+answerArray[i]);
							str.append(answerArray[i]);
							if(i!=len-1)
							{
								str.append("@@");
							}
						}
						Log.i("peng", "str = "+str);
						jsonObject.put("answers", str);
					}
					questionAnswers.put(jsonObject);
				
				}
			}
			
			JSONObject object = new JSONObject();
			object.put("guidanceId", guidanceId);
			object.put("userId", userId);
			object.put("userName", userName);
			if(questionAnswers!=null){
				object.put("questionAnswers", questionAnswers);
			}
			
			startWorkJSONObjectLoad(HttpActions.POST_HOMEWORK_GUIDANCE_ADD_ANSWER, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected WorkResponse paserJSON(String string) {
		WorkResponse response=null;
		try {
			// Any failure, including Gson rejecting malformed text, is caught here and gives null.
			response = TextUtils.isEmpty(string) ? null : new Gson().fromJson(string, WorkResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

}
