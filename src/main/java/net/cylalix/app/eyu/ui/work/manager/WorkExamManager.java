/*
 * Searches quality questions, loads the points of a chapter and a question's detail, and publishes
 * a question set to classes, all through JSON bodies passed to startWorkJSONObjectLoad. paserJSON
 * keeps only the result and data fields as strings in a WorkResponse. For publishing, getClassData
 * combines the chosen classes with the organize list cached under "eyu.organize" to attach each
 * class's student roster.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.work.bean.WorkClassBean;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkExamManager extends AbstractWebLoadManager<WorkResponse> {

	@Override
	protected WorkResponse paserJSON(String string) {

		Log.d("peng", "WorkExamManager, string = " + string);
		// null is returned only for an empty reply; a non-empty reply that fails to parse still
		// yields a WorkResponse whose fields stay unset.
		WorkResponse workResponse = null;
		if (TextUtils.isEmpty(string)) {
		} else {
			workResponse = new WorkResponse();
			try {
				JSONObject jsonObject = new JSONObject(string);
				workResponse.setResult(jsonObject.optString("result"));
				workResponse.setData(jsonObject.optString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return workResponse;
	}
	
	public void getQualityQuestion(String pageNum, String periodId, String subjectId, String treeType, String chapterId, String exampointId, String questionType, String minDegree, String maxDegree){
	    try {
	    	JSONObject json = new JSONObject();
	    	json.put("pageNum", pageNum);
	    	// Page size is fixed at "10" and sent as a string, like pageNum.
	    	json.put("pageSize", "10");
	    	json.put("periodId", periodId);
	    	json.put("subjectId", subjectId);
	    	json.put("treeType", treeType);
	    	// Each optional filter (chapterId, exampointId, minDegree, maxDegree) is added only
	    	// when non-empty, so a blank filter is absent rather than ""; questypeId is always
	    	// sent.
	    	if(!TextUtils.isEmpty(chapterId)){
	    		json.put("chapterId", chapterId);
	    	}
	    	if(!TextUtils.isEmpty(exampointId)){
	    		json.put("exampointId", exampointId);
	    	}
	    	json.put("questypeId", questionType);
	    	if(!TextUtils.isEmpty(minDegree)){
	    		json.put("minDegree", minDegree);
	    	}
	    	if(!TextUtils.isEmpty(maxDegree)){
	    		json.put("maxDegree", maxDegree);
	    	}
	    	
	    	startWorkJSONObjectLoad(HttpActions.WORK_QUALITY_QUESTION_LIST, json);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void getQuestionPoint(String chapterId, String childNodesFlag){
	    try {
	    	JSONObject json = new JSONObject();
	    	json.put("chapterId", chapterId);
	    	json.put("childNodesFlag", childNodesFlag);
	    	
	    	startWorkJSONObjectLoad(HttpActions.WORK_QUALITY_QUESTION_POINT, json);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void getQuestionDetailById(String quesId){
		try {
			JSONObject json = new JSONObject();
			json.put("quesId", quesId);
			
			startWorkJSONObjectLoad(HttpActions.WORK_QUALITY_QUESTION_DETAIL, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void publishQuestion(String userId, String userName, String title, String questionIdType, String periodId,
															String chapterId, String chapterName, String subjectId, String subjectName, String textbookId,
															String textbookName, JSONArray questionIdList, List<WorkClassBean> classes){
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("userName", userName);
			json.put("title", title);
			json.put("chapterId", chapterId);
			json.put("chapterName", chapterName);
			json.put("subjectId", subjectId);
			json.put("subjectName", subjectName);
			json.put("textbookId", textbookId);
			json.put("textbookName", textbookName);
			json.put("questionIdType", questionIdType);
			json.put("periodId", periodId);
			json.put("questionIdList", questionIdList);
			// classList is built from the organize cache as well as from classes; see
			// getClassData.
			json.put("classList", getClassData(classes));
			
			startWorkJSONObjectLoad(HttpActions.WORK_PUBLISH_QUESTION, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an empty array when no organize list is cached, and drops any class with no matching
	 * organize or no student members. For example, two selected classes where only the first
	 * matches an organize holding three students give one entry with a three-item studentList.
	 */
	private JSONArray getClassData(List<WorkClassBean> classes){
		JSONArray classArray = new JSONArray();
		Object object = EyuApplication.I.readObject("eyu.organize");
		ArrayList<Organize> organzie = null;
		if (object != null) {
			organzie = (ArrayList<Organize>) object;
			try {
				for(int i=0; i<classes.size(); i++){
					JSONObject classObject = new JSONObject();
					JSONArray studentArray = new JSONArray();
					for( int j=0; j<organzie.size(); j++){
						if(organzie.get(j).getOrganizeId().equals(classes.get(i).getClassId())){
							List<OrganizeMember> members = organzie.get(j).getList();
							for(OrganizeMember member : members){
								// Only members whose user type equals UserType.STUDENT's string
								// form are listed; other members of the same organize are skipped.
								if(member.getUsertype().equals(UserType.STUDENT.toString())){
									JSONObject studentObject = new JSONObject();
									studentObject.put("studentId", member.getPersonid());
									studentObject.put("studentName", member.getName());
									studentArray.put(studentObject);
								}
							}
							// Stops at the first organize whose id matches, so a duplicated
							// organize id contributes students only once.
							break;
						}
					}
					if(studentArray.length()>0){
						classObject.put("id", classes.get(i).getClassId());
						classObject.put("name", classes.get(i).getClassName());
						classObject.put("studentList", studentArray);
						classArray.put(classObject);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return classArray;
	}

}
