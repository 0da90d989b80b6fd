package net.cylalix.app.eyu.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.cylalix.app.eyu.entity.TeacheSubject;
import net.cylalix.app.eyu.ui.settings.ClassListBean;

public class TeacheSubjectlistManager {

	/**
	 * 解析教师任教的班级科目（teachesubjectlist）
	 * 
	 * @param json
	 */
	public static List<TeacheSubject> paserTeachesubjects(String json) {
		Type type = new TypeToken<List<TeacheSubject>>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson(json, type);
	}

	/**
	 * 解析含有任教科目的班级信息（classEntitys）
	 * 
	 * @param json
	 */
	public static List<ClassListBean> pasersubjects(String json) {
		Type type = new TypeToken<List<ClassListBean>>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson(json, type);
	}

}
