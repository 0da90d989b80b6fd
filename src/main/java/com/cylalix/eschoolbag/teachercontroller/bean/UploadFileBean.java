/*
 * Holds a parsed upload response. The outer object keeps a result code and a description, and the
 * nested Data keeps the uploaded file's record. The JSON constructor reads the top-level fields
 * and hands the "data" object straight to Data's JSON constructor, so one call parses the whole
 * response top-down. Absent string keys read as empty strings and absent numeric keys as 0,
 * through org.json's opt getters. The no-argument constructors and setters let callers fill the
 * same shapes by hand.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

import org.json.JSONObject;

public class UploadFileBean {

	/**
	 * Kept as text: optString turns a numeric value into its string form and an absent key into an
	 * empty string, so callers compare strings rather than test for null.
	 */
	private String result;
	/**
	 * Set by the JSON constructor; the no-argument constructor leaves it null until setData is
	 * called.
	 */
	private Data data;
	private String resultDesc;

	public UploadFileBean() {

	}

	/**
	 * Expects a non-null object whose "data" entry is itself an object, because the value from
	 * optJSONObject goes straight into Data's constructor, which reads from it without a null
	 * check.
	 */
	public UploadFileBean(JSONObject json) {
		result = json.optString("result");
		data = new Data(json.optJSONObject("data"));
		resultDesc = json.optString("resultDesc");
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

	@Override
	public String toString() {
		// Embeds the nested Data's own toString, so the output lists every file field as well.
		return "UploadFileBean [result=" + result + ", data=" + data + ", resultDesc=" + resultDesc + "]";
	}

	/**
	 * An inner, not static, class: each instance is bound to an enclosing UploadFileBean, so code
	 * outside this class creates one as bean.new Data().
	 */
	public class Data {
		/**
		 * Size is read as text, while the position and length fields below are read as numbers; a
		 * JSON number here becomes its decimal string, so 2048 is stored as "2048".
		 */
		private String fileSize;
		/**
		 * The long fields use optLong, so a missing key reads as 0; a fid of 0 therefore cannot be
		 * told apart from an absent id.
		 */
		private long filePos;
		private long fileLength;
		private String fileNameLocal;
		private long fid;
		private String postedTime;
		private String fileMd5;
		private long postedLength;
		private String isDeleted;
		private String userId;
		private String postComplete;
		private String filePathLocal;
		private String fileExt;
		private String fileNameRemote;
		private String filePathRemote;

		public Data() {

		}

		/**
		 * Copies each key with the opt getters, so absent string keys become empty strings rather
		 * than null and absent numeric keys become 0. No check is made between related values such
		 * as postedLength and fileLength.
		 */
		public Data(JSONObject json) {
			fileSize = json.optString("fileSize");
			filePos = json.optLong("filePos");
			fileLength = json.optLong("fileLength");
			fileNameLocal = json.optString("fileNameLocal");
			fid = json.optLong("fid");
			postedTime = json.optString("postedTime");
			fileMd5 = json.optString("fileMd5");
			postedLength = json.optLong("postedLength");
			isDeleted = json.optString("isDeleted");
			userId = json.optString("userId");
			postComplete = json.optString("postComplete");
			filePathLocal = json.optString("filePathLocal");
			fileExt = json.optString("fileExt");
			fileNameRemote = json.optString("fileNameRemote");
			filePathRemote = json.optString("filePathRemote");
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

		public String getPostComplete() {
			return postComplete;
		}

		public void setPostComplete(String postComplete) {
			this.postComplete = postComplete;
		}

		public String getFilePathLocal() {
			return filePathLocal;
		}

		public void setFilePathLocal(String filePathLocal) {
			this.filePathLocal = filePathLocal;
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

		@Override
		public String toString() {
			return "Data [fileSize=" + fileSize + ", filePos=" + filePos + ", fileLength=" + fileLength
					+ ", fileNameLocal=" + fileNameLocal + ", fid=" + fid + ", postedTime=" + postedTime + ", fileMd5="
					+ fileMd5 + ", postedLength=" + postedLength + ", isDeleted=" + isDeleted + ", userId=" + userId
					+ ", postComplete=" + postComplete + ", filePathLocal=" + filePathLocal + ", fileExt=" + fileExt
					+ ", fileNameRemote=" + fileNameRemote + ", filePathRemote=" + filePathRemote + "]";
		}

	}
}
