/*
 * Loads a page of teaching-research articles, either by category or by special topic, and parses
 * the reply into an AppTeachList. Both load methods read the stored user. loadType also joins the
 * user's grades, and for teachers the subject ids, into comma-separated parameters, then picks an
 * endpoint by user type. paserJSON delegates to the static paser, which can also be called without
 * an instance.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.AppTeachList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.SubjectBean;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 列表数据  校级与老师的区别
 * 
 * @ClassName: AppTeachListManager
 */
public class AppTeachListManager extends AbstractWebLoadManager<AppTeachList> {

	/**
	 * The kind, page and rows are sent. The parsed grade and subject lists and the user type are
	 * read but never reach the request.
	 */
	public void loadKind(String kind, int page, int rows) {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");

		String gradelistjson = user.getGradeList();
		String subjectlistjson = user.getSubjectList();
		Gson gson = new Gson();
		Type type = new TypeToken<List<String>>() {
		}.getType();
		List<String> gradelist = gson.fromJson(gradelistjson, type);
		type = new TypeToken<List<SubjectBean>>() {
		}.getType();
		List<SubjectBean> subjectlist = gson.fromJson(subjectlistjson, type);

		Map<String, String> params = new HashMap<String, String>();
		params.put("typeId", kind);
		params.put("page", page + "");
		params.put("rows", rows + "");

		String type1 = user.getUsertype();
		startLoad(HttpActions.TEACH_LIST_T_NEW, params);
	}
	
	/**
	 * Sends specialId, page, rows and the joined grade list. Type "1" also sends the joined
	 * subject ids to TEACH_LIST_T. Type "2" goes to TEACH_LIST without subjects. Any other type
	 * sends nothing.
	 */
	public void loadType(String specialId, int page, int rows) {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String gradelistjson = user.getGradeList();
		String subjectlistjson = user.getSubjectList();
		Gson gson = new Gson();
		Type type = new TypeToken<List<String>>() {
		}.getType();
		List<String> gradelist = gson.fromJson(gradelistjson, type);
		type = new TypeToken<List<SubjectBean>>() {
		}.getType();
		List<SubjectBean> subjectlist = gson.fromJson(subjectlistjson, type);


		Map<String, String> params = new HashMap<String, String>();
		params.put("specialId", specialId);
		params.put("page", page + "");
		params.put("rows", rows + "");
		params.put("grade", getGradeList(gradelist));

		String type1 = user.getUsertype();
		if (type1.equals("1")) {
			// 教师
			params.put("subject", getSubjectList(subjectlist));
			startLoad(HttpActions.TEACH_LIST_T, params);
		} else if (type1.equals("2")) {
			// 校级管理员
			startLoad(HttpActions.TEACH_LIST, params);
		}
	}
	
	/**
	 * Joins grade strings with commas and no trailing separator. For example, ["7","8","9"] gives
	 * "7,8,9", a single entry gives just that entry, and an empty list gives an empty string.
	 */
	private String getGradeList(List<String> gradelist) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < gradelist.size(); i++) {
			sb.append(gradelist.get(i));
			if (i != gradelist.size() - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Joins each SubjectBean's subject id by the same rule, so ids 3 and 12 give "3,12".
	 */
	private String getSubjectList(List<SubjectBean> subjectlist) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < subjectlist.size(); i++) {
			sb.append(subjectlist.get(i).getSubjectId());
			if (i != subjectlist.size() - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	@Override
	protected AppTeachList paserJSON(String string) {
		return paser(string);
	}

	/**
	 * Returns null for null or empty input. Otherwise Gson maps the JSON object onto AppTeachList.
	 */
	public static AppTeachList paser(String strResult) {
		AppTeachList list = null;
		if (TextUtils.isEmpty(strResult)) {
		} else {
			Gson gson = new Gson();
			Type type = new TypeToken<AppTeachList>() {
			}.getType();
			list = gson.fromJson(strResult, type);
		}
		return list;
	}

}
