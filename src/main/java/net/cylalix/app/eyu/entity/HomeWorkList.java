/*
 * Paged list of homework rows: the static parser copies the paging numbers from a response object
 * and turns its "rows" array into HomeWorkItem objects with Gson. It can fill a caller's existing
 * instance or create a new one.
 */
package net.cylalix.app.eyu.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeWorkList implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int page;
	private int records;
	private int total;
	private List<HomeWorkItem> homeWorkItems;
	
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getRecords() {
		return records;
	}
	public void setRecords(int records) {
		this.records = records;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public List<HomeWorkItem> getHomeWorkItems() {
		return homeWorkItems;
	}
	public void setHomeWorkItems(List<HomeWorkItem> homeWorkItems) {
		this.homeWorkItems = homeWorkItems;
	}
	
	/**
	 * jsonObject must be non-null. optInt gives 0 when a key is missing or not numeric, so a
	 * response without "page" yields page 0.
	 */
	public static HomeWorkList paserHomeWorkList(HomeWorkList homeWorkList,JSONObject jsonObject){
		if(homeWorkList == null){
			homeWorkList = new HomeWorkList();
		}
		homeWorkList.setPage(jsonObject.optInt("page"));
		homeWorkList.setRecords(jsonObject.optInt("records"));
		// Total is read from "total", which holds the page count.
		homeWorkList.setTotal(jsonObject.optInt("total"));
		
		JSONArray jsonArray = jsonObject.optJSONArray("rows");
		// When "rows" is missing or is not an array, the item list is left as it was: null for a
		// new instance, or the previous list for a reused one.
		if(jsonArray != null){
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic type List<HomeWorkItem>, which
			// Gson needs in order to build typed elements.
			Type type = new TypeToken<List<HomeWorkItem>>()
			{}.getType();
			List<HomeWorkItem> homeWorkItems = gson.fromJson(jsonArray.toString(), type);
			homeWorkList.setHomeWorkItems(homeWorkItems);
		}
		
		return homeWorkList;
	}
}
