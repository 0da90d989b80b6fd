package net.cylalix.app.eyu.manager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 文件传到云存储后，向 cms-gateway 登记该文件；应答 JSON 的 result 为 "000000" 表示成功
 */
public class UploadFileCmsManager extends AbstractWebLoadManager<String> {

	/**
	 * 登记到作业等模块使用的 cms-gateway
	 */
	public void send(String destName, String userId, File file, String fileMD5) {
		// The reply is raw JSON, and its result field is checked by the caller.
		startLoad(HttpActions.CMS_UPLOAD_BOS_FILE, fileParams(destName, userId, file, fileMD5));
	}

	/**
	 * 登记到用户所在平台的云盘 cms-gateway
	 */
	public void sendLocal(String destName, String userId, File file, String fileMD5) {
		// The parameters are the same as send(); only the gateway host differs, with the path
		// fixed.
		startLoad(HttpActions.NETDISK_CMS_GATEWAY + "/cms-gateway/finishUploadBosFile",
				fileParams(destName, userId, file, fileMD5));
	}

	private Map<String, String> fileParams(String destName, String userId, File file,
			String fileMD5) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("destName", destName);
		params.put("userId", userId);
		// Only the file name is sent, not the local path.
		params.put("fileName", file.getName());
		// The size is in bytes when the call is made. File.length() gives 0 for a missing file.
		params.put("fileSize", String.valueOf(file.length()));
		params.put("md5", fileMD5);
		return params;
	}

	@Override
	protected String paserJSON(String json) {
		return json;
	}

}
