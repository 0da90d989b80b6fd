/*
 * Submits a student's exam answers as two parallel JSON arrays: question ids, and answer strings
 * in the same order. send walks the ordered question list, looks up each answer by position and
 * encodes it by question type. paserJSON passes the raw response through and turns an empty one
 * into null.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.ExamQuestionBean;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamAnswerManager extends AbstractWebLoadManager<String> {
    /**
     * questionList 存储是完整的有序的所有试卷的所有试题
     *
     *
     * */
    public void send(String studentId, String paperId,
                     HashMap<String, Object> answerMap, List<ExamQuestionBean> questionList) {

        JSONObject obj;//要提交的参数
        try {

            JSONArray paperQuesIdList = new JSONArray();//所有题的id
            JSONArray paperQuesAnswerList = new JSONArray();//所有题的对应答案

            // answerMap keys are question positions written as decimal strings, so the third
            // question's answer is found under "2". An Integer key would never match and would be
            // sent as unanswered.
            for (int i = 0; i < questionList.size(); i++) {//i是对应的题目的位置，也是答案的key值

                ExamQuestionBean item = questionList.get(i);//第i个题目
                int itemType = item.getType();//第i个题目的类型
                String itemId = item.getId();//第i个题目的id

                Object object = answerMap.get(i + "");//存储的第i个题目答案

                // Every question id is added with an answer; an unanswered question gets an empty
                // one, so each answer stays in line with its id in the two lists.
                paperQuesIdList.put(itemId);
                if (object != null) {

                    // Type 3 answers must be a String[] and all other types a List<Integer>. A
                    // value of the wrong type throws ClassCastException, which the JSONException
                    // handler does not catch.
                    if (itemType == 3) {//主观题，答案为字符串数组
                        String[] arr = (String[]) object;

                        StringBuilder stringBuilder = new StringBuilder();
                        // Parts are joined with "@@" and no trailing separator, so {"x", "y", "z"}
                        // becomes "x@@y@@z" and a one-element array is sent unchanged.
                        for (int j = 0; j < arr.length; j++) {
                            Log.i("peng", "answerArray[" + j + "] = " + arr[j]);
                            stringBuilder.append(arr[j]);
                            if (j != (arr.length - 1)) {
                                stringBuilder.append("@@");
                            }
                        }
                        Log.i("peng", "str = " + stringBuilder);
                        paperQuesAnswerList.put(stringBuilder);

                    } else {//非主观题

                        List<Integer> optionList = (List<Integer>) object;
                        Integer[] answerArray = optionList.toArray(new Integer[optionList.size()]);
                        // Sorting makes the result independent of the order options were picked.
                        // After the brackets are stripped, [3, 1] is sent as "1,3" and an empty
                        // selection as an empty string.
                        Arrays.sort(answerArray);

                        JSONArray optionListJSONArray = new JSONArray();
                        for (int j = 0; j < answerArray.length; j++) {
                            optionListJSONArray.put(answerArray[j]);
                        }

                        String string = optionListJSONArray.toString();
                        string = string.replace("[", "");
                        string = string.replace("]", "");
                        paperQuesAnswerList.put(string);
                    }
                } else {
                    paperQuesAnswerList.put("");
                }
            }

            obj = new JSONObject();
            obj.put("studentId", studentId);
            obj.put("paperId", paperId);
            obj.put("paperQuesIdList", paperQuesIdList);
            obj.put("paperQuesAnswerList", paperQuesAnswerList);

            startWorkJSONObjectLoad(HttpActions.EXAM_COMMIT_ANSWER, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String paserJSON(String result) {
        return TextUtils.isEmpty(result) ? null : result;
    }
}
