/*
 * Builds the request bodies for creating, publishing, editing, listing, fetching and scoring
 * guidance items, and sends each one with its own action through startWorkJSONObjectLoad. The
 * create, add and publish calls read the signed-in user from the "eyu.user" cache. The calls that
 * target classes expand each chosen class into its student roster with getClassData, which reads
 * the "eyu.organize" cache. Every reply goes through one paserJSON, which keeps only the result
 * and data fields as strings.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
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

public class WorkGuidanceManager extends AbstractWebLoadManager<WorkResponse> {

	public WorkGuidanceManager() {
	}

	/**
	 * The body is the same as addGuidance's plus classList, but it is sent to the create action
	 * instead of the add action.
	 */
	public void createAndPush(String chapterId, String chapterName, String subjectId, String subjectName,
			String textbookId, String textbookName, String title, String content, String needAnswer,
			String answerType, List<WorkClassBean> classList, JSONArray resourceList) {

		// The cached user must be present, because its person id, name, org and area code are
		// copied into the body. A missing entry leaves user null, and the first getter throws.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String userId = user.getPersonid();
		String userName = user.getName();
		String orgId = user.getOrgid();
		String orgName = user.getOrganame();
		String areaId = user.getAreaCode();
		try {
			JSONObject object = new JSONObject();
			object.put("userId", userId);
			object.put("userName", userName);
			object.put("orgId", orgId);
			object.put("orgName", orgName);
			object.put("areaId", areaId);
			object.put("chapterId", chapterId);
			object.put("chapterName", chapterName);
			object.put("subjectId", subjectId);
			object.put("subjectName", subjectName);
			object.put("textbookId", textbookId);
			object.put("textbookName", textbookName);
			object.put("title", title);
			object.put("content", content);
			object.put("needAnswer", needAnswer);
			object.put("answerType", answerType);
			// getClassData drops classes that have no students in the organize cache, so the sent
			// list can be shorter than classList.
			object.put("classList", getClassData(classList));
			if (resourceList != null) {
				object.put("resourceList", resourceList);
			}
			startWorkJSONObjectLoad(HttpActions.WORK_CREATE_GUIDANCE, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发布辅导接口
	 * 
	 * @param guidanceId
	 *            辅导主键
	 * @param classList
	 *            班级列表 数组，需要发布到的班级信息
	 */
	public void publishGuidance(String guidanceId, List<WorkClassBean> classList) {
		// Only the user's id and name are sent here; org and area are not.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String userId = user.getPersonid();
		String userName = user.getName();
		try {
			JSONObject object = new JSONObject();
			object.put("userId", userId);
			object.put("userName", userName);
			object.put("guidanceId", guidanceId);
			object.put("classList", getClassData(classList));
			startWorkJSONObjectLoad(HttpActions.WORK_PUBLISH_GUIDANCEL, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改并发布辅导接口
	 */
	public void updateAndPush(String guidanceId, String title, String content, String needAnswer, String answerType,
			List<WorkClassBean> classList, JSONArray resourceList) {
		// No user fields are sent when updating; the guidance is identified by guidanceId alone.
		try {
			JSONObject object = new JSONObject();
			object.put("guidanceId", guidanceId);
			object.put("title", title);
			object.put("content", content);
			object.put("needAnswer", needAnswer);
			object.put("answerType", answerType);
			object.put("classList", getClassData(classList));
			if (resourceList != null) {
				object.put("resourceList", resourceList);
			}
			startWorkJSONObjectLoad(HttpActions.WORK_UPDATE_AND_PUSH_GUIDANCEL, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改辅导接口
	 */
	public void updateGuidance(String guidanceId, String title, String content, String needAnswer, String answerType,
			JSONArray resourceList) {
		// The body is the same as updateAndPush's minus classList, and it is sent to the plain
		// update action.
		try {
			JSONObject object = new JSONObject();
			object.put("guidanceId", guidanceId);
			object.put("title", title);
			object.put("content", content);
			object.put("needAnswer", needAnswer);
			object.put("answerType", answerType);
			if (resourceList != null) {
				object.put("resourceList", resourceList);
			}
			startWorkJSONObjectLoad(HttpActions.WORK_UPDATE_GUIDANCEL, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void addGuidance(String chapterId, String chapterName, String subjectId, String subjectName,
			String textbookId, String textbookName, String title, String content, String needAnswer,
			String answerType, JSONArray resourceList) {

		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String userId = user.getPersonid();
		String userName = user.getName();
		String orgId = user.getOrgid();
		String orgName = user.getOrganame();
		String areaId = user.getAreaCode();
		try {
			JSONObject object = new JSONObject();
			object.put("userId", userId);
			object.put("userName", userName);
			object.put("orgId", orgId);
			object.put("orgName", orgName);
			object.put("areaId", areaId);
			object.put("chapterId", chapterId);
			object.put("chapterName", chapterName);
			object.put("subjectId", subjectId);
			object.put("subjectName", subjectName);
			object.put("textbookId", textbookId);
			object.put("textbookName", textbookName);
			object.put("title", title);
			object.put("content", content);
			object.put("needAnswer", needAnswer);
			object.put("answerType", answerType);
			if (resourceList != null) {
				object.put("resourceList", resourceList);
			}
			startWorkJSONObjectLoad(HttpActions.WORK_ADD_GUIDANCEL, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 我的辅导接口
	 * 
	 * @param userId
	 *            用户主键
	 * @param chapterId
	 *            课目主键
	 * @param currPage
	 *            当前页
	 */
	public void myGuidance(String userId, String chapterId, int currPage) {
		try {
			JSONObject object = new JSONObject();
			object.put("userId", userId);
			object.put("chapterId", chapterId);
			// The type is fixed to "0" and the page size to 10, so callers only choose the page.
			object.put("type", "0");
			JSONObject object2 = new JSONObject();
			object2.put("currPage", currPage);
			object2.put("pageSize", 10);
			object.put("pageInfo", object2);
			startWorkJSONObjectLoad(HttpActions.WORK_MY_GUIDANCEL, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 作业辅导详情接口
	 */
	public void getGuidance(String userId, String guidanceId) {
		try {
			JSONObject object = new JSONObject();
			object.put("userId", userId);
			object.put("guidanceId", guidanceId);
			startWorkJSONObjectLoad(HttpActions.WORK_GET_GUIDANCEL, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expands each chosen class into an object with classId, className and studentList. For each
	 * class, the first cached Organize with the same id is used, and only members whose usertype
	 * equals UserType.STUDENT are listed. For example, classes A and B, where A has two students
	 * and B has only teachers, give a one-element array for A. The output keeps classList order.
	 */
	private JSONArray getClassData(List<WorkClassBean> classList) {
		JSONArray classData = new JSONArray();
		ArrayList<Organize> organizes = (ArrayList<Organize>) EyuApplication.I.readObject("eyu.organize");
		// Without the organize cache, the result is an empty array, not null.
		if (organizes != null) {
			try {
				for (int i = 0; i < classList.size(); i++) {
					JSONObject classObject = new JSONObject();
					JSONArray studentAray = new JSONArray();
					for (int j = 0; j < organizes.size(); j++) {
						if (organizes.get(j).getOrganizeId().equals(classList.get(i).getClassId())) {
							List<OrganizeMember> memberList = organizes.get(j).getList();
							for (OrganizeMember organizeMember : memberList) {
								if (organizeMember.getUsertype().equals(UserType.STUDENT.toString())) {
									JSONObject studentObject = new JSONObject();
									studentObject.put("studentId", organizeMember.getPersonid());
									studentObject.put("studentName", organizeMember.getName());
									studentAray.put(studentObject);
								}
							}
							// The search stops at the first matching organization, so a repeated
							// id is listed only once.
							break;
						}
					}
					// A class with no students, or with no matching organization, is left out.
					if (studentAray.length() > 0) {
						classObject.put("classId", classList.get(i).getClassId());
						classObject.put("className", classList.get(i).getClassName());
						classObject.put("studentList", studentAray);
						classData.put(classObject);
					}
				}
			} catch (JSONException e) {
				// A JSONException stops the loop, and the classes added so far are returned.
				e.printStackTrace();
			}
		}

		return classData;
	}
	
	//作业辅导批量评论接口
	public void batchComment(String userId,String userName,String historyId,JSONArray answerId,JSONArray studentList,String commentContent){
		
		// The answer id list and the student list are passed through as given, and the comment
		// text is sent under the "score" key.
		try {
			JSONObject object = new JSONObject();
			object.put("userId", userId);
			object.put("userName", userName);
			object.put("historyId", historyId);
			object.put("answerIdList", answerId);
			object.put("studentList", studentList);
			object.put("score", commentContent);
			
			startWorkJSONObjectLoad(HttpActions.GUIDANCE_BATCH_COMMENT, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//作业辅导打分接口
	public void batchCommentScore(String userId,String userName,String answerId,String score){
		
		try {
			JSONObject object = new JSONObject();
			object.put("answerId", answerId);
			object.put("userId", userId);
			object.put("userName", userName);
			object.put("score", score);
			// This sends to the same add-comment action, with scoreOnly set to "1" and no comment
			// text.
			object.put("scoreOnly", "1");
			
			startWorkJSONObjectLoad(HttpActions.GUIDANCE_ADD_COMMENT, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected WorkResponse paserJSON(String string) {
		// This parse does not use Gson, and it returns a non-null WorkResponse for any non-empty
		// reply.
		Log.e("peng", "WorkGuidanceManager, string = " + string);
		WorkResponse response = null;
		if (TextUtils.isEmpty(string))
			return response;

		response = new WorkResponse();
		try {
			JSONObject jsonObject = new JSONObject(string);
			// optString yields "" for a missing key and keeps data as raw text. For example,
			// {"result":"ok","data":{"a":1}} gives data as the string {"a":1}.
			response.setResult(jsonObject.optString("result"));
			response.setData(jsonObject.optString("data"));
		} catch (JSONException e) {
			// Text that is not a JSON object leaves result and data unset, but the response is
			// still returned.
			e.printStackTrace();
		}

		return response;
	}

}
