/*
 * Sends a parent-school entry to the server: the text fields go in one map and the resource file
 * in a second map, both handed to the base loader, and the reply comes back as the raw response
 * string.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

public class AppParentSchoolManager extends AbstractWebLoadManager<String> {

	public void insertParentSchool(String title, String sele_cur,
			String resfile,String excelPath,String teacherid,String teacher,String commonVo) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		map.put("sele_cur", sele_cur);
		map.put("excelPath", excelPath);
		map.put("teacherid", teacherid);
		// The server field is teachername, while the method parameter is teacher.
		map.put("teachername", teacher);
		map.put("commonVo", commonVo);
		Map<String, String> files = new HashMap<String, String>();
		files.put("resfile", resfile);
		startLoad(HttpActions.APP_PARENT_SCHOOL, map, files);
	}

	@Override
	protected String paserJSON(String string) {
		return string;
	}

}
