/*
 * Represents one page of class notices: the page number, a record count, a total and the items on
 * that page. paserClassNotifyList fills these from a JSON object, reading the counters with optInt
 * and converting the "rows" array with Gson. It can refill an existing object instead of creating
 * a new one.
 */
package net.cylalix.app.eyu.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级通知列表
 */
public class ClassNotifyList implements Serializable{
	private static final long serialVersionUID = 1L;

	private int page;
	
	private int records;
	
	private int total;
	
	/**
	 * Null until a response containing "rows" has been parsed.
	 */
	private List<ClassNotifyItem> classNotifyItems;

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

	public List<ClassNotifyItem> getClassNotifyItems() {
		return classNotifyItems;
	}

	public void setClassNotifyItems(List<ClassNotifyItem> classNotifyItems) {
		this.classNotifyItems = classNotifyItems;
	}



	/**
	 * 解析班级通知列表
	 * @param classNotifyList 为null时新建
	 * @param jsonObject
	 * @return
	 */
	public static ClassNotifyList paserClassNotifyList(ClassNotifyList classNotifyList ,JSONObject jsonObject){
		// Builds the result on the object passed in, overwriting its counters, or on a new one
		// when null is passed. A null jsonObject throws a NullPointerException at the first
		// optInt.
		if (classNotifyList ==null) {
			classNotifyList= new ClassNotifyList();
		}
		
		// optInt returns 0 for a missing or non-numeric key, so an empty object gives page 0,
		// records 0 and total 0.
		classNotifyList.setPage(jsonObject.optInt("page"));
		classNotifyList.setRecords(jsonObject.optInt("records"));
		classNotifyList.setTotal(jsonObject.optInt("total"));
		 
		 // The anonymous TypeToken subclass keeps the generic element type so Gson knows to build
		 // ClassNotifyItem objects, not plain maps.
		 Type type=new TypeToken<List<ClassNotifyItem>>(){}.getType();  
		 JSONArray classArray =  jsonObject.optJSONArray("rows");
		 // When "rows" is missing, the item list is left as it was, which is null for a new object
		 // and the previous page's items for a reused one.
		 if (classArray !=null) {
			 Gson gson=new Gson();  
			 // The JSON array is turned back into text and converted by Gson; the new list
			 // replaces the old one rather than being appended to it.
			 List<ClassNotifyItem> classNotifyItems=gson.fromJson(classArray.toString(), type);
			 classNotifyList.setClassNotifyItems(classNotifyItems);
		 }
		 
		 return classNotifyList;
	}
	
}
