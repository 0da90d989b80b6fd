/*
 * Keeps the app's settings, login data and per-account workbook data in one private
 * SharedPreferences file, reached through a single instance returned by I(). Typed getters and
 * setters wrap the file directly, and each write commits at once through one shared editor.
 * Account, person id and password are stored Base64-encoded and decoded on read. Workbook lists
 * are stored as Gson JSON under keys that end with an account id. The last opened book id is
 * stored under a second such key, so a saved list and the saved id can be matched back to a
 * position.
 */
package net.cylalix.app.eyu;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.cylalix.app.eyu.ui.archives.ArchivesActivity;
import net.cylalix.app.eyu.ui.work.bean.WorkBookBean;
import net.cylalix.app.eyu.utils.Base64;

public class EyuPreference {
	/**
	 * Name of the preferences file; every key below lives in this one file.
	 */
	private static final String CONFIG = "eyu.config";
	/**
	 * Created on the first call to I() and reused for the life of the process.
	 */
	private static EyuPreference instance = null;
	public static final String IFHASLOGIN = "ifhaslogin";
	public static final String CLOSE_FOREVER = "close_forever";
	public static final String CLOSE_ONLY_ONE = "close_only_one";
	public static final String ISFIRSTUSE = "isfirstuse";
	public static final String ISALREADYAUTHSINA = "IsAlreadyAuthSina";
	public static final String ISALREADYAUTHTENXUN = "IsAlreadyAuthTenxun";
	public static final String GUIDE_ADD_PARENT = "GuideAddParent";
	public static final String GUIDE_CLASS_MANAGEMENT = "GuideClassManagement";
	
	public static final String UPDATE_TIME = "updateTime";
	public static final String PROCHECKTIME = "proCheckTime";
	
	public static final String PUSH_SETUP = "PushSetUp";
	public static final String SHAKE_ALLOW = "isNotifyShakeAllow";
	public static final String SOUND_ALLOW = "isNotifySoundAllow";

	public static final String ISGROUPDETAIL_SET_PHOTO = "is_group_set_photo";
	
	public static final String RECEIVE_GROUP_MSG = "isReceiveGroupMsgALlow";

	public static final String JOIN_GROUP = "join_group";
	/**
	 * Stored values for the JOIN_GROUP key; JOIN_GROUP_DEF is what getJoinGroupEntrance returns
	 * when nothing has been saved.
	 */
	public static final int JOIN_GROUP_DEF = 0;
	public static final int NEW_CHOOSE_CONTACTS_JOIN_GROUP = 1;
	public static final int OLD_CHOOSE_CONTACTS_JOIN_GROUP = 2;
	
	public static final String VOICE_TYPE = "voiceType"; //发音人
	public static final String STREAM_TYPE = "streamType"; //音频流类型
	
	private SharedPreferences preferences;
	/**
	 * One editor is reused for all writes; each put method commits right after staging its change.
	 */
	private SharedPreferences.Editor editor;
	public static final String MUTI_PLATFORM_INFO = "muti_platform_";	
	public static final String LOGIN_TIME = "login_time";
	public static final String RELATIVE_TIME = "Relative_time";
	public static final String OTHERAPP_CHECK_TIME = "otherapp_check_time";	
	public static final String VERSION_CHECK_TIME = "version_check_time";	

	/**
	 * Value is stored Base64-encoded; read and write it through getAccount and setAccount rather
	 * than the raw string methods.
	 */
	public static final String ACCOUNT = "eyu.account";
	public static final String PERSONID = "eyu.personid";
	public static final String PWD = "eyu.pwd";
	public static final String REALNAME = "realName";			
	public static final String USERTYPE = "user.type";	
	public static final String REALTYPE = "user.real.type";
	public static final String AREACODE = "user.areacode";
	public static final String GRADE = "user.grade";
	public static final String SCHOOLID = "user.schoolid";
	
	public static final String AUTHORITY_TYPE = "authorityType";
	/**
	 * Values for the AUTHORITY_TYPE key; DEFAULT_AUTHORITY has the same value as AUTHORITY_FULLY.
	 */
	public static final int AUTHORITY_FULLY = 1;
	public static final int AUTHORITY_TOALL = 2;
	public static final int AUTHORITY_TOSPECIFIED = 3;
	public static final int DEFAULT_AUTHORITY = 1;

	//第三方登录
	public static final String THIRD_LOGIN_FLAG = "third_login_flag";
	public static final String THIRD_LOGIN_UID = "third_login_uid";	
	public static final String THIRD_LOGIN_TYPE = "third_login_type";	

	public static final String INTERNET_ADDR = "internet_addr";
	public static final String INTERNET_PORT = "internet_port";

	/**
	 * Creates the instance lazily, which opens the preferences file through EyuApplication.I, so
	 * that application object must already be set before the first call.
	 */
	public static EyuPreference I() {
		if (instance == null)
			instance = new EyuPreference();
		return instance;
	}

	private EyuPreference() {
		preferences = EyuApplication.I.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public String getString(String key, String defalut) {
		return preferences.getString(key, defalut);
	}

	public int getInt(String key, int defalut) {
		return preferences.getInt(key, defalut);
	}
	
	
	/**
	 * Returns a boxed Long, auto-boxed from the primitive that SharedPreferences gives back.
	 */
	public Long getLong(String key,long defalut){
		return preferences.getLong(key, defalut);
	}

	public boolean getBoolean(String key, boolean defalut) {
		return preferences.getBoolean(key, defalut);
	}

	public void putString(String key, String value) {
		// commit() writes to disk synchronously on the calling thread and returns only after the
		// write.
		editor.putString(key, value).commit();
	}

	public void putInt(String key, int value) {
		editor.putInt(key, value).commit();
	}
	
	public void putLong(String key, long value) {
		editor.putLong(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value).commit();
	}

	public void removeKey(String key) {
		editor.remove(key).commit();
	}

	/**
	 * When the key is absent the default is the encoded form of an empty string; an empty stored
	 * value returns "" without decoding, and anything else is Base64-decoded back to text with the
	 * platform charset.
	 */
	public String getAccount() {
		String defaultString = new String(Base64.encode("".getBytes(), Base64.DEFAULT));
		String str = getString(ACCOUNT, defaultString);
		if (TextUtils.isEmpty(str)) {
			return "";
		} else {
			return new String(Base64.decode(str, Base64.DEFAULT));
		}
	}

	public void setAccount(String value) {
		// The value must be non-null, since getBytes() is called on it; it is encoded with the
		// platform charset, which getAccount also uses when decoding.
		String account = new String(Base64.encode(value.getBytes(), Base64.DEFAULT));
		putString(ACCOUNT, account);
	}
	
	public int getJoinGroupEntrance(){
		return getInt(JOIN_GROUP, JOIN_GROUP_DEF);
	}
	
	public void setJoinGroupEntrance(int entrance){
		putInt(JOIN_GROUP, entrance);
	}
	
	/**
	 * Reads the person id the same way getAccount reads the account: empty gives "", otherwise the
	 * stored text is Base64-decoded.
	 */
	public String getPersonId() {
		String defaultString = new String(Base64.encode("".getBytes(), Base64.DEFAULT));
		String str = getString(PERSONID, defaultString);
		if (TextUtils.isEmpty(str)) {
			return "";
		} else {
			return new String(Base64.decode(str, Base64.DEFAULT));
		}
	}

	public void setPersonId(String value) {
		String personId = new String(Base64.encode(value.getBytes(), Base64.DEFAULT));
		putString(PERSONID, personId);
	}
	
	public String getRealName(){
		return getString(REALNAME, "");
	}
	
	public void setRealName(String value){
		// Null or empty input is stored as "", so getRealName never returns null.
		String realName=TextUtils.isEmpty(value)?"":value;
		putString(REALNAME, realName);
	}
	
	public String getUserType(){
		String userType=getString(USERTYPE, "");
		userType=TextUtils.isEmpty(userType)?"":userType;
		return userType;
	}
	
	public void setUserType(String value){
	    String userType=TextUtils.isEmpty(value)?"":value;
		putString(USERTYPE, userType);
	}
	
	/**
	 * 获取实名认证类型
	 */
	public String getRealType(){
	    String isReal=getString(REALTYPE,""); 
	    isReal=TextUtils.isEmpty(isReal)?"":isReal;
	    return isReal;
	}
	
	/**
	 * 设置实名认证类型
	 */
	public void setRealType(String value){
	    String isReal=TextUtils.isEmpty(value)?"":value;
	    putString(REALTYPE, isReal);
	}
	
	/**
	 * Reads the password the same way as getAccount: empty gives "", otherwise it is
	 * Base64-decoded.
	 */
	public String getPwd() {
		String defaultString = new String(Base64.encode("".getBytes(), Base64.DEFAULT));
		String str = getString(PWD, defaultString);
		if (TextUtils.isEmpty(str)) {
			return "";
		} else {
			return new String(Base64.decode(str, Base64.DEFAULT));
		}
	}

	public void setPwd(String value) {
		String pwd = new String(Base64.encode(value.getBytes(), Base64.DEFAULT));
		putString(PWD, pwd);
	}

	/**
	 * Logging out also clears the list view state on the static ArchivesActivity restore bean and
	 * turns off its restore flag, when that bean exists; logging in touches only the flag.
	 */
	public void setIfHasLogin(boolean setLogin) {
		if (setLogin) {
			putBoolean(IFHASLOGIN, true);
		} else {
			putBoolean(IFHASLOGIN, false);
			if(ArchivesActivity.mArchivesRestoreBean != null ){
		        ArchivesActivity.mArchivesRestoreBean.setListViewState(null);
		        ArchivesActivity.mArchivesRestoreBean.setRestore(false);
			}
		}
	}
	
	/**
	 * Serialises the list to JSON under "BookListData_" plus the account id; a null list leaves
	 * any earlier saved value in place.
	 */
	public void saveBookListData(String accoutBangId,ArrayList<WorkBookBean> list){
		if(list != null){
			Gson gson = new Gson();
			// The TypeToken carries the generic element type, so Gson writes and reads
			// WorkBookBean entries rather than plain maps.
			Type type = new TypeToken<ArrayList<WorkBookBean>>(){}.getType(); 
			String jsonContentListBean = gson.toJson(list, type);
			putString("BookListData_" + accoutBangId, jsonContentListBean);
		}
	}
	
	public ArrayList<WorkBookBean> readBookListData(String accoutBangId){
		String jsonContentListBean = getString("BookListData_" + accoutBangId, "");
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<WorkBookBean>>(){}.getType();
		// With nothing saved the JSON string is "", and Gson returns null for empty input, so
		// callers must handle a null list.
		return gson.fromJson(jsonContentListBean, type);
	}
	
	public void saveLastBookId(String accoutBangId,String id){
		putString("LastBookId_" + accoutBangId, id);
	}
	
	/**
	 * Finds the position in list of the book whose id was saved by saveLastBookId for this
	 * account. For example, ids [a, b, c] with "b" saved give 1. A null or empty list, no saved
	 * id, or an id not in the list all give 0, the same as the first book.
	 */
	public int readLastBookIndex(String accoutBangId,ArrayList<WorkBookBean> list){
		if(list == null || list.size() <= 0){
			return 0;
		}
		String id = getString("LastBookId_" + accoutBangId, "");
		if(TextUtils.isEmpty(id)){
			return 0;
		}
		int index = 0;
		for (int i = 0; i < list.size(); i++) {
			if(id.equals(list.get(i).getId())){
				index = i;
				break;
			}
		}
		return index;
	}
 
	/**
	 * Removes every key in the file, including the account, password and login flag, and commits
	 * at once.
	 */
	public void clear() {
		editor.clear();
		editor.commit();
	}

}
