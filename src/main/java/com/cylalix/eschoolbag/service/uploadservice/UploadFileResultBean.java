package com.cylalix.eschoolbag.service.uploadservice;

/**
 * The classroom PC's state of one announced file: how much of it (filePos) it already holds.
 */
public class UploadFileResultBean {

	private int fid;
	private String fileName;
	/**
	 * int here, unlike the long UploadFileBean.fileSize, so values fit only up to 2,147,483,647.
	 */
	private int fileSize;
	private int filePos;

	public int getFid() {
		return fid;
	}

	public String getFileName() {
		return fileName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getFilePos() {
		return filePos;
	}

	@Override
	public String toString() {
		return "UploadFileResultBean [fid=" + fid + ", fileName=" + fileName + ", fileSize=" + fileSize
				+ ", filePos=" + filePos + "]";
	}
}
