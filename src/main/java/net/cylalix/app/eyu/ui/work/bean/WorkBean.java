package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;

import net.cylalix.app.eyu.entity.ResInfo;

/**
 * 待发送的一个附件（录音、图片、视频、文档或资源）。
 */
public class WorkBean implements Serializable {
	/**
	 * Changing this value makes instances serialized earlier fail to read back with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private int extraType;
	private String extraTypeStr;
	private String url;
	private String thumbUrl;
	private String download_url;
	private String resourceId;
	private String resourceName;
	private String resourceExt;
	private String resourceSize;
	private String voice_lenght;
	private String data;
	/**
	 * Serializing a WorkBean also serializes resInfo. A non-null ResInfo must itself be
	 * Serializable, or writing fails with NotSerializableException.
	 */
	private ResInfo resInfo;

	public int getExtraType() {
		return extraType;
	}

	public void setExtraType(int extraType) {
		this.extraType = extraType;
	}

	public String getExtraTypeStr() {
		return extraTypeStr;
	}

	public void setExtraTypeStr(String extraTypeStr) {
		this.extraTypeStr = extraTypeStr;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceExt() {
		return resourceExt;
	}

	public void setResourceExt(String resourceExt) {
		this.resourceExt = resourceExt;
	}

	public String getResourceSize() {
		return resourceSize;
	}

	public void setResourceSize(String resourceSize) {
		this.resourceSize = resourceSize;
	}

	public String getVoice_lenght() {
		return voice_lenght;
	}

	public void setVoice_lenght(String voice_lenght) {
		this.voice_lenght = voice_lenght;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public ResInfo getResInfo() {
		return resInfo;
	}

	public void setResInfo(ResInfo resInfo) {
		this.resInfo = resInfo;
	}
}
