/*
 * Parses a JSON array into a list of ClassEntity with Gson. The TypeToken keeps the list's element
 * type, which erasure would otherwise lose.
 */
package net.cylalix.app.eyu.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.cylalix.app.eyu.entity.ClassEntity;

public class ClassEntitysManager {

	/**
	 * 解析含有的班级信息
	 * 
	 * @param json
	 */
	public static List<ClassEntity> paserClassEntities(String json) {

		Type type = new TypeToken<List<ClassEntity>>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson(json, type);
	}

	
}
