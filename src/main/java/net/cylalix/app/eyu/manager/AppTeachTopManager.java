/*
 * Loads the top (header) articles for the teaching-research screen and parses them into
 * AppTeachTopArticle objects. findTopArticle reads the stored user's grade and subject lists,
 * which are held as JSON strings, and joins them into comma-separated parameters. It sends these
 * with the optional category and topic ids to TEACH_TOP_T_NEW, whatever the user type.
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
import net.cylalix.app.eyu.entity.AppTeachTopArticle;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.SubjectBean;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 头部数据
 * @ClassName: AppTeachTopManager
 * @Description: 应用教研-头部数据
 * 
 */
public class AppTeachTopManager extends AbstractWebLoadManager<List<AppTeachTopArticle>> {

	public void findTopArticle(String typeId, String specialId) {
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
		// typeId and specialId are each sent only when non-empty, so either, both or neither may
		// narrow the request.
		if (!TextUtils.isEmpty(typeId)) {
			params.put("typeId", typeId);
		}
		if(!TextUtils.isEmpty(specialId)){
			params.put("specialId", specialId);
		}
		// Grade and subject are always sent. An empty list yields an empty string value.
		params.put("grade", getGradeList(gradelist));
		String type1 = user.getUsertype();
		params.put("subject", getSubjectList(subjectlist));
		startLoad(HttpActions.TEACH_TOP_T_NEW, params);
	}
	
	
	/**
	 * Joins grades with commas and no trailing separator, so ["1","2"] gives "1,2".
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
	 * Uses each bean's subject id, not the bean itself, so ids 4 and 6 give "4,6".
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
	protected List<AppTeachTopArticle> paserJSON(String string) {
		List<AppTeachTopArticle> list = null;
		if (TextUtils.isEmpty(string)) {
		} else {
			Gson gson = new Gson();
			Type type = new TypeToken<List<AppTeachTopArticle>>() {
			}.getType();
			list = gson.fromJson(string, type);
		}
		return list;
	}

}
