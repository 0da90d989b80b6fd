/*
 * Describes one network-disk resource. The static parser builds it from a JSON object, after which
 * getResourceIcon picks a drawable from the format code and the extension. getDownLoadFilePath
 * derives the local file path under FileUtil.getResourcesFilePath(). Fields start as empty
 * strings, empty lists or fixed defaults, so a bean made with the constructor alone can still be
 * passed to both methods.
 */
package net.cylalix.app.eyu.ui.netdisk.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.utils.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesBean implements Serializable {

	public String contentId = "";
	public String title = "";
	public String createTime = "";

	public String resId = "";

	public String userId = "";
	public String userName = "";
	/**
	 * Default format code; getResourceIcon treats only "FMT03" specially and the parser treats
	 * only "0" specially.
	 */
	public String format = "FMT06";// "0" 表示URL
	public ArrayList<String> tagNameList = new ArrayList<String>();
	public ArrayList<String> tagIdList = new ArrayList<String>();
	public String fileExt = "";

	public String soruceUrl = "";
	public String fileLength = "0";
	public String type = "";
	public String resSource = "";
	public String url = "";
	public String thumbnailUrl = "";
	public String fid = "";
	public String fileMd5 = "";
	
	public String prevUrl="";
	public String playUrl="";
	public String html4Path="";

	/**
	 * Every key is read with getString, so a missing key throws JSONException. url, thumbnailUrl,
	 * prevUrl, playUrl and html4Path are not read and keep their empty defaults.
	 */
	public static ResourcesBean parseDataFromBoutiqueJson(JSONObject jsonObj)
			throws JSONException {
		Gson gson = new Gson();
		ResourcesBean bean = new ResourcesBean();

		bean.contentId = jsonObj.getString("contentId");
		bean.title = jsonObj.getString("title");
		bean.createTime = jsonObj.getString("createTime");
		bean.resId = jsonObj.getString("resId");

		bean.userId = jsonObj.getString("userId");
		bean.userName = jsonObj.getString("userName");
		bean.format = jsonObj.getString("format");

		// When format is "0" the fileExt key is not read at all and "url" is stored instead, so
		// such entries need not carry an extension.
		if (bean.format.equals("0")) {
			bean.fileExt = "url";
		} else {
			bean.fileExt = jsonObj.getString("fileExt");
		}

		bean.soruceUrl = jsonObj.getString("soruceUrl");
		bean.fileLength = jsonObj.getString("fileLength");
		bean.type = jsonObj.getString("type");
		bean.resSource = jsonObj.getString("resSource");
		bean.fid = jsonObj.getString("fid");
		bean.fileMd5 = jsonObj.getString("fileMd5");

		// The tag lists arrive as strings holding JSON arrays; the TypeToken captures
		// ArrayList<String> so Gson returns a typed list rather than a raw one.
		Type colletionType = new TypeToken<ArrayList<String>>() {
		}.getType();
		bean.tagNameList = gson.fromJson(jsonObj.getString("tagNameList"),
				colletionType);
		bean.tagIdList = gson.fromJson(jsonObj.getString("tagIdList"),
				colletionType);

		return bean;
	}

	public static final int TYPE_MAX = 7;

	/**
	 * 根据资源格式和文件扩展名，返回图标资源ID
	 */
	public int getResourceIcon() {
		// The "FMT03" format wins over any extension, so an audio-format entry ending in ".pdf"
		// still gets the audio icon. The other checks compare the lower-cased extension, so "DOCX"
		// matches "docx". Anything unmatched, including an empty extension, falls to the "other"
		// icon.
		if (fileExt != null) {
			String ext = fileExt.toLowerCase();

			if (format.equals("FMT03")) {
				return R.drawable.icon_work_extra_audio;
			} else if (ext.equals("doc") || ext.equals("docx")) {
				return R.drawable.icon_work_extra_doc;
			} else if (ext.equals("ppt") || ext.equals("pptx")) {
				return R.drawable.icon_work_extra_ppt;
			} else if (ext.equals("xls") || ext.equals("xlsx")) {
				return R.drawable.icon_work_extra_xls;
			} else if (ext.equals("mp3")) {
				return R.drawable.icon_work_extra_audio;
			} else if (ext.equals("mp4") || ext.equals("avi")) {
				return R.drawable.icon_work_extra_video;
			} else if (ext.equals("pdf")) {
				return R.drawable.icon_work_extra_pdf;
			} else if (ext.equals("png") || ext.equals("bmp")
					|| ext.equals("gif") || ext.equals("jpg")
					|| ext.equals("jpeg")) {
				return R.drawable.icon_work_extra_image;
			} else if (ext.equals("txt")) {
				return R.drawable.icon_work_extra_txt;
			} else if (ext.equals("html")) {

				return R.drawable.icon_work_extra_html;
			} else if (ext.equals("tir")) {
				return R.drawable.icon_work_extra_courseware;
			} else {
				return R.drawable.icon_work_extra_other;
			}
		} else {
			return R.drawable.icon_work_extra_other;
		}
	}

	/**
	 * Builds <resources dir>/<resId>.<fileExt>; for example, resId "42" and fileExt "pdf" give
	 * ".../42.pdf". The dot is dropped when the extension is empty.
	 */
	public String getDownLoadFilePath() {
		if (!TextUtils.isEmpty(resId)) {
			if (!TextUtils.isEmpty(fileExt)) {
				return FileUtil.getResourcesFilePath() + File.separator + resId
						+ "." + fileExt;
			} else {
				return FileUtil.getResourcesFilePath() + File.separator + resId;
			}
		} else {
			// Without a resId, the title prefixed with "fff" names the file, so title "notes" with
			// fileExt "txt" gives ".../fffnotes.txt".
			if (!TextUtils.isEmpty(fileExt)) {
				return FileUtil.getResourcesFilePath() + File.separator + "fff"
						+ title + "." + fileExt;
			} else {
				return FileUtil.getResourcesFilePath() + File.separator + "fff"
						+ title;
			}
		}
	}

}
