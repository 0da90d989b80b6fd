/*
 * Holds app update data read from JSON by Gson: version code, download URL, fix content, update
 * way and update frequency. Except for the frequency getter, the accessors return the stored
 * values unchanged.
 */
package net.cylalix.app.eyu.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class AppInfo implements Serializable{
    private static final long serialVersionUID = -8221392090174721956L;
    private int versioncode;
    private String downUrl; 
    private String fixContent;
    private int updateWay;
    private String updateFrequency;

	public AppInfo(){}
	
	/**
	 * Malformed JSON makes Gson throw JsonSyntaxException. That exception is printed and null is
	 * returned, so callers must check for null. Fields that are missing from the JSON keep their
	 * defaults: 0 for ints and null for strings.
	 */
	public static AppInfo parseJSON(String json){
		Type type = new TypeToken<AppInfo >(){}.getType();
		AppInfo info=null;
		try {
			Gson gson = new Gson();
			info = gson.fromJson(json, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return info;
	}
	

	/**
     * @return versioncode
     */
    public int getVersioncode() {
        return versioncode;
    }

    /**
     * @param versioncode 要设置的 versioncode
     */
    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    /**
     * @return downUrl
     */
    public String getDownUrl() {
        return downUrl;
    }

    /**
     * @param downUrl 要设置的 downUrl
     */
    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    /**
     * @return fixContent
     */
    public String getFixContent() {
        return fixContent;
    }

    /**
     * @param fixContent 要设置的 fixContent
     */
    public void setFixContent(String fixContent) {
        this.fixContent = fixContent;
    }

    /**
     * @return updateWay
     */
    public int getUpdateWay() {
        return updateWay;
    }

    /**
     * @param updateWay 要设置的 updateWay
     */
    public void setUpdateWay(int updateWay) {
        this.updateWay = updateWay;
    }

    /**
     * A null or empty frequency is reported as "0", so this getter never returns null.
     */
    public String getUpdateFrequency() {
        return TextUtils.isEmpty(updateFrequency) ?"0" : updateFrequency;
    }

    public void setUpdateFrequency(String updateFrequency) {
        this.updateFrequency = updateFrequency;
    }
}
