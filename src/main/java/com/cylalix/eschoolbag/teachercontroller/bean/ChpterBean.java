/*
 * Parses a JSON reply into a result code, a description and a Data wrapper holding chapter
 * records. Every read uses opt* calls, so missing keys become "" or 0 instead of throwing. Data
 * accepts "list" either as an array or as a single object, and it skips array entries that are not
 * objects. Data and List are inner, non-static classes, so each needs an enclosing ChpterBean,
 * which the parsing constructor supplies implicitly. Inside this file the name List refers to the
 * inner class, not java.util.List.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChpterBean {

	private String	result;

	private Data	data;
	private String	resultDesc;

	/**
	 * Leaves data null, unlike the JSON constructor, which always creates one.
	 */
	public ChpterBean() {
		super();
	};

	/**
	 * A missing "data" object gives a Data with an empty list.
	 */
	public ChpterBean(JSONObject j) {
		// A missing "result" becomes "".
		this.result = j.optString("result");

		JSONObject d = j.optJSONObject("data");
		// A "data" value that is present but not an object is treated the same as an absent one.
		this.data = new Data(d != null ? d : new JSONObject());

		this.resultDesc = j.optString("resultDesc");

	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public class Data {

		private ArrayList<List>	list;

		/**
		 * Leaves list null; only the JSON constructor guarantees a list.
		 */
		public Data() {
			super();
		}

		// "list" may be either an array or a single object
		public Data(JSONObject j) {
			// After this line the list is never null, even when nothing is found.
			list = new ArrayList<>();
			JSONArray arraylist = j.optJSONArray("list");
			if (arraylist != null) {
				int length = arraylist.length();
				for (int i = 0; i < length; i++) {
					// Non-object entries are skipped; for example, [{"chapterId":"a"}, 5] yields
					// one chapter.
					JSONObject m = arraylist.optJSONObject(i);
					if (m != null) {
						list.add(new List(m));
					}
				}
			}else{
				// If "list" is absent or is neither an array nor an object, the list stays empty.
				JSONObject m=j.optJSONObject("list");
				if (m != null) {
					list.add(new List(m));
				}
			}

		}

		public ArrayList<List> getList() {
			return list;
		}

		public void setList(ArrayList<List> list) {
			this.list = list;
		}

	}

	public class List {
		private String	status;
		private int		sortNum;
		private String	chapterId;
		private String	isLeaf;
		private String	chapterTitle;
		private int		depth;
		private String	chapterPtitle;
		private String	textbookId;
		private String	createTime;
		private String	chapterPid;

		public List() {
			super();
		}

		public List(JSONObject j) {
			status = j.optString("status");
			// optInt gives 0 when the key is missing or not numeric, and converts numeric strings
			// such as "3" to 3.
			sortNum = j.optInt("sortNum");
			chapterId = j.optString("chapterId");
			// isLeaf and status are kept as the raw strings received, with no boolean or enum
			// conversion.
			isLeaf = j.optString("isLeaf");
			chapterTitle = j.optString("chapterTitle");
			depth = j.optInt("depth");
			chapterPtitle = j.optString("chapterPtitle");
			textbookId = j.optString("textbookId");
			createTime = j.optString("createTime");
			chapterPid = j.optString("chapterPid");
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public int getSortNum() {
			return sortNum;
		}

		public void setSortNum(int sortNum) {
			this.sortNum = sortNum;
		}

		public String getChapterId() {
			return chapterId;
		}

		public void setChapterId(String chapterId) {
			this.chapterId = chapterId;
		}

		public String getIsLeaf() {
			return isLeaf;
		}

		public void setIsLeaf(String isLeaf) {
			this.isLeaf = isLeaf;
		}

		public String getChapterTitle() {
			return chapterTitle;
		}

		public void setChapterTitle(String chapterTitle) {
			this.chapterTitle = chapterTitle;
		}

		public int getDepth() {
			return depth;
		}

		public void setDepth(int depth) {
			this.depth = depth;
		}

		public String getChapterPtitle() {
			return chapterPtitle;
		}

		public void setChapterPtitle(String chapterPtitle) {
			this.chapterPtitle = chapterPtitle;
		}

		public String getTextbookId() {
			return textbookId;
		}

		public void setTextbookId(String textbookId) {
			this.textbookId = textbookId;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getChapterPid() {
			return chapterPid;
		}

		public void setChapterPid(String chapterPid) {
			this.chapterPid = chapterPid;
		}
	}
}
