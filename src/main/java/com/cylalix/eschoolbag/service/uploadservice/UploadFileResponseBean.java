package com.cylalix.eschoolbag.service.uploadservice;

import java.util.List;

/**
 * The classroom PC's answer (command 902) to the announced files.
 */
public class UploadFileResponseBean {

	private int command;
	private List<UploadFileResultBean> params;

	public int getCommand() {
		return command;
	}

	public List<UploadFileResultBean> getParams() {
		return params;
	}

	@Override
	public String toString() {
		// params prints through each UploadFileResultBean's own toString.
		return "UploadFileResponseBean [command=" + command + ", params=" + params + "]";
	}
}
