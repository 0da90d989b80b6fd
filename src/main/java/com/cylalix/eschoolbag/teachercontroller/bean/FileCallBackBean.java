/*
 * Parses a file-upload reply into a result code, a description and an optional Data holding file
 * metadata. That metadata covers local and remote names and paths, the extension, the MD5, the
 * size, position and length, and the posted progress. All keys are read with opt* calls, so an
 * absent string becomes "" and an absent number becomes 0. Data is an inner, non-static class, so
 * it is created through an enclosing FileCallBackBean.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

import org.json.JSONObject;

public class FileCallBackBean {

	private String	result;

	private Data	data;
	private String	resultDesc;

	/**
	 * Leaves result, data and resultDesc all null.
	 */
	public FileCallBackBean() {
		super();
	}

	/**
	 * A missing "data" object leaves data null.
	 */
	public FileCallBackBean(JSONObject j) {
		// A missing "result" becomes "".
		this.result = j.optString("result");

		JSONObject dataJson = j.optJSONObject("data");
		// Callers must null-check getData; a "data" value that is not an object also yields null
		// here.
		this.data = dataJson == null ? null : new Data(dataJson);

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
		/**
		 * fileSize is kept as a string, while fileLength is parsed as a long; the two are not
		 * cross-checked.
		 */
		private String	fileSize;
		private long	filePos;
		private long	fileLength;
		private String	fileNameLocal;
		private long	fid;
		private String	postedTime;
		private String	fileMd5;
		private long	postedLength;
		private String	filePathLocal;
		private String	isDeleted;
		private String	userId;
		private String	postedPercent;
		private String	postComplete;
		private String	fileExt;
		private String	fileNameRemote;
		private String	filePathRemote;

		/**
		 * Leaves every string null rather than "", unlike the JSON constructor.
		 */
		public Data() {
			super();
		}

		public Data(JSONObject j) {
			fileSize = j.optString("fileSize");
			// optLong gives 0 for a missing or non-numeric key and converts numeric strings, so
			// "1024" becomes 1024.
			filePos = j.optLong("filePos");
			fileLength = j.optLong("fileLength");
			fileNameLocal = j.optString("fileNameLocal");
			// fid is read as a long with the same 0 default when it is absent.
			fid = j.optLong("fid");
			postedTime = j.optString("postedTime");
			fileMd5 = j.optString("fileMd5");
			postedLength = j.optLong("postedLength");
			filePathLocal = j.optString("filePathLocal");
			// isDeleted, postedPercent and postComplete below stay as raw strings, so any test
			// must compare against their string form.
			isDeleted = j.optString("isDeleted");
			userId = j.optString("userId");
			postedPercent = j.optString("postedPercent");
			postComplete = j.optString("postComplete");
			fileExt = j.optString("fileExt");
			fileNameRemote = j.optString("fileNameRemote");
			filePathRemote = j.optString("filePathRemote");

		}

		public String getFileSize() {
			return fileSize;
		}

		public void setFileSize(String fileSize) {
			this.fileSize = fileSize;
		}

		public long getFilePos() {
			return filePos;
		}

		public void setFilePos(long filePos) {
			this.filePos = filePos;
		}

		public long getFileLength() {
			return fileLength;
		}

		public void setFileLength(long fileLength) {
			this.fileLength = fileLength;
		}

		public String getFileNameLocal() {
			return fileNameLocal;
		}

		public void setFileNameLocal(String fileNameLocal) {
			this.fileNameLocal = fileNameLocal;
		}

		public long getFid() {
			return fid;
		}

		public void setFid(long fid) {
			this.fid = fid;
		}

		public String getPostedTime() {
			return postedTime;
		}

		public void setPostedTime(String postedTime) {
			this.postedTime = postedTime;
		}

		public String getFileMd5() {
			return fileMd5;
		}

		public void setFileMd5(String fileMd5) {
			this.fileMd5 = fileMd5;
		}

		public long getPostedLength() {
			return postedLength;
		}

		public void setPostedLength(long postedLength) {
			this.postedLength = postedLength;
		}

		public String getFilePathLocal() {
			return filePathLocal;
		}

		public void setFilePathLocal(String filePathLocal) {
			this.filePathLocal = filePathLocal;
		}

		public String getIsDeleted() {
			return isDeleted;
		}

		public void setIsDeleted(String isDeleted) {
			this.isDeleted = isDeleted;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getPostedPercent() {
			return postedPercent;
		}

		public void setPostedPercent(String postedPercent) {
			this.postedPercent = postedPercent;
		}

		public String getPostComplete() {
			return postComplete;
		}

		public void setPostComplete(String postComplete) {
			this.postComplete = postComplete;
		}

		public String getFileExt() {
			return fileExt;
		}

		public void setFileExt(String fileExt) {
			this.fileExt = fileExt;
		}

		public String getFileNameRemote() {
			return fileNameRemote;
		}

		public void setFileNameRemote(String fileNameRemote) {
			this.fileNameRemote = fileNameRemote;
		}

		public String getFilePathRemote() {
			return filePathRemote;
		}

		public void setFilePathRemote(String filePathRemote) {
			this.filePathRemote = filePathRemote;
		}
	}
}
