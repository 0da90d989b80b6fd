package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业列表（分页）
 */
public class NewHomeworkList implements Serializable {

	private static final long serialVersionUID = 1L;
	private String desc;
	private String result;
	private int totalPage;

	private List<NewHomeWorkItem> homeWorkItems;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public List<NewHomeWorkItem> getHomeWorkItems() {
		return homeWorkItems;
	}

	public void setHomeWorkItems(List<NewHomeWorkItem> homeWorkItems) {
		this.homeWorkItems = homeWorkItems;
	}

	/**
	 * Fills homeWorkList when one is given, otherwise a new one. Fields whose keys are absent keep
	 * earlier values.
	 */
	public static NewHomeworkList paserHomeWorkList(NewHomeworkList homeWorkList,
			JSONObject jsonObject) {
		if (homeWorkList == null)
			homeWorkList = new NewHomeworkList();
		try {
			homeWorkList.setDesc(jsonObject.optString("desc"));
			homeWorkList.setResult(jsonObject.optString("result"));
			// "data" is parsed from its string form, so it may arrive as an object or as a JSON
			// string. A missing or unparsable "data" throws, and after the catch only desc and
			// result are set.
			JSONObject dataObject = new JSONObject(jsonObject.optString("data"));
			JSONObject pageInfo = dataObject.optJSONObject("pageInfo");
			if (pageInfo != null) {
				homeWorkList.setTotalPage(pageInfo.optInt("totalPage"));
			}
			JSONArray jsonArray = dataObject.optJSONArray("hwGuidanceList");
			if (jsonArray != null) {
				List<NewHomeWorkItem> items = new ArrayList<NewHomeWorkItem>();
				for (int i = 0; i < jsonArray.length(); i++) {
					items.add(NewHomeWorkItem.parserNewHomeWorkItem(jsonArray.optJSONObject(i)));
				}
				// homeWorkItems stays null when "hwGuidanceList" is absent.
				homeWorkList.setHomeWorkItems(items);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return homeWorkList;
	}

}
