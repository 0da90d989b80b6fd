package com.cylalix.eschoolbag.service.uploadservice;

import java.io.File;

/**
 * One file announced to the classroom PC before its upload: id, name and size.
 */
public class UploadFileBean {

	private int fid;
	private String fileName;
	private long fileSize;

	/**
	 * Null when the path names no file.
	 */
	public static UploadFileBean createBean(String path, int fid) {
		File file = new File(path);
		// Directories and missing paths give null.
		if (!file.isFile()) {
			return null;
		}
		UploadFileBean bean = new UploadFileBean();
		// fid is whatever the caller passes; it is not checked for duplicates.
		bean.fid = fid;
		bean.fileName = file.getName();
		// The size is read at creation, so later changes to the file are not seen.
		bean.fileSize = file.length();
		return bean;
	}

	public int getFid() {
		return fid;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	@Override
	public String toString() {
		return "UploadFileBean [fid=" + fid + ", fileName=" + fileName + ", fileSize=" + fileSize + "]";
	}
}
